package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's sample {@code com.google.android.cameraview.CameraView} (not served by
 * any registry): a plain view that keeps which lens faces and whether the camera is open. It
 * opens no camera and shows no preview.
 */
public class CameraView extends FrameLayout {
    private int facing;
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void start() {
        opened = true;
    }

    public void stop() {
        opened = false;
    }
}
