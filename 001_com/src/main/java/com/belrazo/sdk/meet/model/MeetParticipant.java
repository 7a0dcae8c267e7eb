package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

/**
 * A participant of a meet session and its audio, video and phone state.
 */
public interface MeetParticipant extends Parcelable {

    /**
     * Whether the participant was invited, joined, did not answer or left. The order is that of
     * the roster's invite states, which are read by position.
     */
    enum MeetParticipantState {
        WAIT_FOR_RESPONSE,
        JOINED,
        NO_RESPONSE,
        LEFT;

        public static MeetParticipantState valueOf(int ordinal) {
            MeetParticipantState[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : WAIT_FOR_RESPONSE;
        }
    }

    /**
     * What changed in the last update. The order is that of the roster's update types.
     */
    enum MeetParticipantUpdateType {
        NONE,
        VOIP,
        TELEPHONY,
        VIDEO;

        public static MeetParticipantUpdateType valueOf(int ordinal) {
            MeetParticipantUpdateType[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
        }
    }

    String getParticipantId();

    String getUniqueId();

    String getOrgId();

    MeetParticipantState getState();

    boolean isInVoIP();

    boolean isVoipMuted();

    boolean isInVideo();

    boolean isCameraOn();

    boolean isInTelephony();

    /**
     * Joined by phone only.
     */
    boolean isPureTelephony();

    boolean isTelephonyMuted();

    MeetParticipantUpdateType getUpdateType();
}
