/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The camera a participant sends video from. The stand-in opens no camera; it keeps which
 * camera is chosen and whether it is on.
 */
package com.belrazo.meetsdk;

public interface CameraCapture {
    /** Ordered as the camera facings (0 back, 1 front) that MXCamerasUtil gives. */
    enum VideoCaptureSource {
        Back, Front
    }

    VideoCaptureSource getCaptureSource();

    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);
}
