/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. One participant's video. The stand-in captures no video, so no track ever carries frames.
 */
package com.belrazo.meetsdk;

public interface VideoTrack {
    enum VideoQuality {
        HD, Low
    }

    /** Size of a video track's frames. */
    class VideoDimension {
        public int width;
        public int height;

        public VideoDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    Participant getSender();

    VideoDimension getVideoDimension();

    void attach(RenderViewGroup view, VideoQuality quality);

    void detach(RenderViewGroup view);
}
