/*
 * Holds audio and video enabled flags and an index, all set once by the constructor and only read
 * afterwards, since no setters exist.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

public class ParticipantOptions {
    private boolean audioEnabled, videoEnabled;
    private int index;

    public ParticipantOptions(boolean audioEnabled, boolean videoEnabled, int index) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
        this.index = index;
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public int getIndex() {
        return index;
    }
}
