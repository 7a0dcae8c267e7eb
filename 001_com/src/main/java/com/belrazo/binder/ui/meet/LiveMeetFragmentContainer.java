/*
 * A FrameLayout that watches every touch passing through it for single taps and reports them to an
 * optional listener. dispatchTouchEvent feeds each event to a GestureDetectorCompat before normal
 * dispatch, so child views still receive every touch.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * view container for LiveMeetFragment
 * it can register a motion event listener to listen the click event.
 */
public class LiveMeetFragmentContainer extends FrameLayout {

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout has ruled out a second tap. Its
     * false return does not affect dispatch.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (motionListener != null) {
                motionListener.onClickUp();
            }

            return false;
        }
    });

    private onMotionEventListener motionListener;

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener may be null, and taps are then ignored.
     */
    void setMotionEventListener(onMotionEventListener listener) {
        motionListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so whether the event is consumed is decided only by
        // the normal dispatch.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public interface onMotionEventListener {
        void onClickUp();
    }
}
