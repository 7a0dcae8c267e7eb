/*
 * Shows one page of emoji as a grid and passes each tap upward. The page's emoji arrive as a
 * parcelable array in the fragment arguments and are copied into a typed array when the view is
 * built. The grid's adapter and the click handler both index that same array. On a tap, the
 * listener is looked up through the parent fragments first and then the activity; findListener is
 * also used by EmojiconsFragment for its backspace key.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.emoji.emoji.Emojicon;

/**
 * One page of the emoji keyboard: a grid of emoji. A tap goes to the first of the parent
 * fragments, or the activity, that implements OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_EMOJICONS = "emojicons";
    private static final String ARG_USE_SYSTEM_DEFAULT = "useSystemDefaults";

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private Emojicon[] emojicons;

    /**
     * The emoji travel in the arguments Bundle so that the page survives the fragment being
     * recreated by the system.
     */
    public static EmojiconGridFragment newInstance(Emojicon[] emojicons, boolean useSystemDefault) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_EMOJICONS, emojicons);
        args.putBoolean(ARG_USE_SYSTEM_DEFAULT, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Bundle gives back a Parcelable[], which cannot be cast to Emojicon[] as a whole, so
        // each element is cast on its own. If the arguments are missing, the grid is empty.
        Parcelable[] parcels = getArguments() != null ? getArguments().getParcelableArray(ARG_EMOJICONS) : null;
        emojicons = new Emojicon[parcels == null ? 0 : parcels.length];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = (Emojicon) parcels[i];
        }
        Context context = inflater.getContext();
        GridView grid = new GridView(context);
        // Sets the cell size as 40dp converted to pixels; at a density of 2.0 this gives 80 px. It
        // also serves as each cell's minimum height.
        int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        grid.setColumnWidth(cell);
        // AUTO_FIT fits as many 40dp columns as the width allows, and STRETCH_COLUMN_WIDTH spreads
        // the leftover width across them.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Resource id 0 is never inflated, because getView below builds its own TextView.
        grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView when the grid offers one and creates a new one
                // otherwise.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setMinHeight(cell);
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looking the listener up on each tap means no reference is held. If nothing implements
        // the interface, the tap is dropped.
        OnEmojiconClickedListener listener = findListener(this, OnEmojiconClickedListener.class);
        if (listener != null) {
            // The adapter is built on this same array, so a grid position is also an index into
            // emojicons.
            listener.onEmojiconClicked(emojicons[position]);
        }
    }

    /**
     * The first parent fragment, else the activity, that is a T.
     */
    static <T> T findListener(Fragment fragment, Class<T> type) {
        // Walks up from the nearest parent, so the closest implementing fragment wins over any
        // outer fragment or the activity.
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParentFragment();
        }
        // If the fragment is detached, getActivity() is null and isInstance returns false, so the
        // result is null.
        return type.isInstance(fragment.getActivity()) ? type.cast(fragment.getActivity()) : null;
    }
}
