/*
 * Stand-in for the maker's video engine (mxvideo); not the real engine. The device's cameras,
 * as android.hardware.Camera reports them. A camera is named by its facing (0 back, 1 front),
 * the order of CameraCapture.VideoCaptureSource and of CameraView's facings.
 */
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

public final class MXCamerasUtil {
    private MXCamerasUtil() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The front camera, or -1 when there is none. */
    public static int getFrontCameraId() {
        return find(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The back camera, or -1 when there is none. */
    public static int getBackCameraId() {
        return find(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int find(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return facing;
            }
        }
        return -1;
    }
}
