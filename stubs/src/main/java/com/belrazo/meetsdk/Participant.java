/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. One member of a meet's roster.
 */
package com.belrazo.meetsdk;

public interface Participant {
    enum VoipStatus {
        None, Mute, Unmute
    }

    /** Whether the participant is in the meet's telephone conference; the stand-in has none. */
    enum CallInStatus {
        None
    }

    enum VideoStatus {
        None, InCameraOff, InCameraOn
    }

    String getParticipantId();

    boolean isMyself();

    VoipStatus getVoipStatus();

    CallInStatus getCallInStatus();
}
