/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The meet's video.
 */
package com.belrazo.meetsdk;

public interface VideoProvider {
    interface OnVideoEventListener {
        void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean isBlock);

        void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension);

        void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);

        void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoDisconnected(VideoProvider provider, SessionError error);
    }
}
