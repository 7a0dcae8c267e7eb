/*
 * A FrameLayout for video that turns a click on itself into an onSingleTapped callback carrying
 * the frame. Each constructor installs the click handler. clearClickListener removes it, and init
 * installs it again. The handler reads eventListener when a click happens, so setOnEventListener
 * works before or after the handler is installed.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    /**
     * Package-private and null by default; a tap with no listener is ignored.
     */
    OnVideoFrameEventsListener eventListener;

    public MXVideoFrame(Context context) {
        super(context);
        initClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    private void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    // v is this frame, since the handler is installed on itself, so the cast
                    // holds.
                    eventListener.onSingleTapped((MXVideoFrame) v);
                }
            }
        });
    }

    /**
     * Sets up tap forwarding again, e.g. after clearClickListener.
     */
    public void init() {
        initClickListener();
    }

    /**
     * Removes tap handling; a later setOnEventListener does not bring it back, init does.
     */
    public void clearClickListener() {
        // Tapping stays off until init is called, whatever listener is set.
        this.setOnClickListener(null);
    }

    public void setOnEventListener(OnVideoFrameEventsListener l) {
        eventListener = l;
    }

    public void setFloatMode(boolean on) {

    }

    public interface OnVideoFrameEventsListener {
        void onSingleTapped(MXVideoFrame frame);
    }
}
