/*
 * Wraps a video surface container in a gray backing frame that shows through as a 2-pixel border
 * around it. Selecting the wrapper recolors that border with the branding meet color, and
 * deselecting it restores gray; setSurfaceFrameColor sets any other color directly.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXVideoSurfaceWrapperView extends FrameLayout {
    private MXVideoSurfaceContainerView surfaceContainer;
    private FrameLayout backgroundFrame;
    MXVideoSurfaceContainerView.OnSurfaceContainerViewListener surfaceListener = null;

    public MXVideoSurfaceWrapperView(Context context,
            MXVideoSurfaceContainerView.OnSurfaceContainerViewListener listener) {
        super(context);
        // The listener must be stored before setupViews runs, because setupViews passes it on to
        // the new container; set afterwards, the container would keep a null listener.
        this.surfaceListener = listener;
        setupViews();
    }

    protected void setupViews() {
        setBackgroundResource(android.R.color.background_dark);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundFrame = new FrameLayout(getContext());
        addView(backgroundFrame);
        backgroundFrame.setLayoutParams(params);

        surfaceContainer = new MXVideoSurfaceContainerView(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(surfaceListener);

        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // These 2-pixel margins match the inset that onLayout applies by hand.
        params1.setMargins(2, 2, 2, 2);
        params1.gravity = Gravity.CENTER;

        backgroundFrame.addView(surfaceContainer);
        backgroundFrame.setBackgroundColor(Color.GRAY);
        surfaceContainer.setLayoutParams(params1);
    }

    public void setSurfaceFrameColor(int color) {
        backgroundFrame.setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Skips recoloring while the backing frame has not been created yet.
        if (backgroundFrame != null) {
            if (selected) {
                backgroundFrame.setBackgroundColor(OrgBranding.getInstance().getMeetColor());
            } else {
                backgroundFrame.setBackgroundColor(Color.GRAY);
            }
        }
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return surfaceContainer;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed directly here rather than through their layout params. The
        // frame fills the wrapper and the container is inset 2 px on every side, so a 100x60
        // wrapper puts the container at (2,2)-(98,58) and leaves a 2-px border of frame color.
        int width = r - l;
        int height = b - t;
        backgroundFrame.layout(0, 0, width, height);

        surfaceContainer.layout(2, 2, width - 2, height - 2);

    }
}
