/*
 * Wraps a SessionRoster entry as a MeetParticipant. The identity strings are copied out once in
 * the constructor, while every status query reads the roster live. Roster enum values are turned
 * into the SDK's own enums by ordinal position. Equality and hashing delegate to the roster.
 * Parcelling carries only the roster's id and object id, which createFromParcel uses to rebuild a
 * roster and a new wrapper.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.model.MeetParticipant;

public class MeetParticipantImpl implements MeetParticipant {

    private final String participantId;
    private final String uniqueId;
    private final String orgId;

    private MeetParticipantState state;
    final private SessionRoster sessionRoster;


    public static final Parcelable.Creator<MeetParticipantImpl> CREATOR = new Parcelable.Creator<MeetParticipantImpl>() {
        @Override
        public MeetParticipantImpl createFromParcel(Parcel in) {
            // Reads must follow the order writeToParcel writes them: id first, then object id.
            String id = in.readString();
            String objectId = in.readString();
            // The rebuilt roster gets only these two strings and a null first argument, so the new
            // wrapper's identity fields are whatever that roster reports.
            SessionRoster sessionRoster = new SessionRoster(null, id, objectId);
            return new MeetParticipantImpl(sessionRoster);
        }

        @Override
        public MeetParticipantImpl[] newArray(int size) {
            return new MeetParticipantImpl[size];
        }
    };

    public MeetParticipantImpl(SessionRoster sessionRoster) {
        this.participantId = sessionRoster.getParticipantId();
        this.uniqueId = sessionRoster.getUniqueId();
        this.orgId = sessionRoster.getOrgId();
        // Maps by ordinal, so it relies on the roster's invited-state enum and
        // MeetParticipantState listing their values in the same order.
        this.state = MeetParticipantState.valueOf(sessionRoster.getInvitedState().ordinal());
        this.sessionRoster = sessionRoster;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public MeetParticipantState getState() {
        // Recomputed from the roster on each call, not taken from the state field captured in the
        // constructor.
        return MeetParticipantState.valueOf(sessionRoster.getInvitedState().ordinal());
    }

    @Override
    public boolean isInVoIP() {
        return sessionRoster.isInVoipChannel();
    }

    @Override
    public boolean isVoipMuted() {
        return sessionRoster.isVoipMuted();
    }

    @Override
    public boolean isInVideo() {
        return sessionRoster.isInVideoChannel();
    }

    @Override
    public boolean isCameraOn() {
        // Only the InCameraOn status counts as on; every other video status returns false.
        return sessionRoster.getVideoStatus() == Participant.VideoStatus.InCameraOn;
    }

    @Override
    public boolean isInTelephony() {
        return sessionRoster.isInTelephonyChannel();
    }

    @Override
    public boolean isPureTelephony() {
        return sessionRoster.isPureCallinUser();
    }

    @Override
    public boolean isTelephonyMuted() {
        return sessionRoster.isTelephonyMuted();
    }

    @Override
    public MeetParticipantUpdateType getUpdateType() {
        // Uses the same ordinal mapping as the state, so the two update-type enums must keep
        // matching order.
        return MeetParticipantUpdateType.valueOf(sessionRoster.getUpdatedType().ordinal());
    }

    public SessionRoster getSessionRoster() {
        return sessionRoster;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a subclass instance never equals a MeetParticipantImpl,
        // even when it holds the same roster.
        if (o == null || getClass() != o.getClass()) return false;
        MeetParticipantImpl that = (MeetParticipantImpl) o;
        // Two wrappers are equal when their rosters are, which keeps this consistent with hashCode
        // below.
        return sessionRoster.equals(that.sessionRoster);
    }

    @Override
    public int hashCode() {
        return sessionRoster.hashCode();
    }

    @Override
    public String toString() {
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mParticipantId='" + participantId + '\'' +
                '}';
    }

    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sessionRoster.getId());
        parcel.writeString(sessionRoster.getObjectId());
    }
}
