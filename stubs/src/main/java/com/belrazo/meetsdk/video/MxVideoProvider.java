/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The video of a session.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;

import java.util.List;

public interface MxVideoProvider extends VideoProvider {
    CameraCapture getCameraCapture();

    List<VideoTrack> getVideoTracks();

    void quitVideo(ApiCallback<Void> callback);
}
