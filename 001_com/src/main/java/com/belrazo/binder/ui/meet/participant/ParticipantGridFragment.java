/*
 * Shows meeting participants in a grid that also has an invite cell, and reports background taps
 * and grid flings to an optional listener. onCreateView inflates the meeting control layout.
 * onViewCreated then wires the background touch handler, applies the session background colour and
 * calls initGridView. initGridView sizes the columns for a tablet or phone, scaled by screen
 * density, and adds a context menu for real participants only.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import roster.MeetRosterAdapter;
import app.meet.participant.RosterAdapter;

public class ParticipantGridFragment extends ParticipantFragment implements
        View.OnTouchListener {

    public interface OnSingleTapListener {

        void onSingleTapConfirmed();
    }

    /**
     * Optional. While it is null, taps and flings are not reported to anyone.
     */
    private OnSingleTapListener tapListener;

    @Override
    protected RosterAdapter createAdapter() {
        return new MeetRosterAdapter(this.getContext());
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position,
                            final long id) {
        // The invite placeholder is matched by reference against the adapter's shared item, so it
        // opens invitations instead of normal item handling.
        if (parent.getItemAtPosition(position) == MeetRosterAdapter.inviteItem) {
            inviteParticipants();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        tapListener = listener;
    }

    /**
     * Any fling is reported as a single tap, whatever its direction or speed. The base onFling
     * returns false, so the fling is not consumed.
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (tapListener != null) {
                tapListener.onSingleTapConfirmed();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.fragment_meet_control_layout) {
            // A touch-down on the background layout is reported as a single tap
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                FlingGestureListener mListener = new FlingGestureListener();
                // The handler is called directly, with the down event as both ends and zero
                // velocity, so the listener fires without going through the gesture detector.
                mListener.onFling(motionEvent, motionEvent, 0, 0);
            }
        } else {
            // Grid touches go through the detector, so only a real fling reaches the listener.
            gestureDetector.onTouchEvent(motionEvent);
        }
        // The event is never consumed, so the grid still scrolls and gets its clicks and long
        // presses.
        return false;
    }

    /**
     * Created once per fragment instance with the application context, because it is a field
     * initializer.
     */
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(), new FlingGestureListener());

    private void initGridView() {

        float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        int cellWidth;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            // Index 0 of the cell-size pair is used as the width. For example, density 2.0 and an
            // entry of 100 give a column 200 pixels wide.
            cellWidth = (int) ((float)AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET[0] * density);
        } else {
            cellWidth = (int)((float)AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE[0] * density);
        }
        // listView comes from the parent class. The cast throws ClassCastException if that view is
        // not a GridView.
        GridView gridView = (GridView)listView;
        gridView.setColumnWidth(cellWidth);
        gridView.setOnTouchListener(this);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView adapterView = gridView;
                if (adapterView == null) return;
                // menuInfo is cast to AdapterContextMenuInfo to get the position that was
                // long-pressed.
                SessionRoster roster = (SessionRoster)adapterView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
                // Empty positions and the invite cell get no menu.
                if (roster != null && roster != MeetRosterAdapter.inviteItem) {
                    addContextMenuItems(menu, roster, 13);
                }
            }
        });
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches on the background layout take the first branch of onTouch.
        mRootView.findViewById(R.id.fragment_meet_control_layout).setOnTouchListener(this);
        // Without a session config, the layout's own background is kept.
        if (sessionConfig != null) {
            int backgroundColor = sessionConfig.getMeetBackgroundColor();
            mRootView.setBackgroundColor(backgroundColor);
        }
        initGridView();
    }
}
