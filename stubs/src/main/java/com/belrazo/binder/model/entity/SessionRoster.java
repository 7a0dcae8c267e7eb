/*
 * Stand-in for the maker's core SDK data model: a participant of a meet; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;
import java.util.*;

public class SessionRoster extends UserObject implements com.belrazo.meetsdk.Participant {

    public SessionRoster() {
    }

    public SessionRoster(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** A roster rebuilt from a parcel: its session (unused), item id and object id. */
    public SessionRoster(Object session, String itemId, String objectId) {
        super(objectId, itemId);
    }

    /** Where an invitee stands in a meet. */
    public enum InviteState {
        WAIT_FOR_RESPONSE, JOINED, NO_RESPONSE, LEFT
    }

    /** What changed in the last roster update. */
    public enum UpdatedType {
        Roster, Voip, Telephony
    }

    public String getAvatar() {
        return str("avatar");
    }

    public String getAvatar2x() {
        return str("avatar2x");
    }

    /** The participant's unique id, which the roster keeps from the user's record. */
    public String getIdentifyId() {
        return str("unique_id");
    }

    public InviteState getInvitedState() {
        return obj("invited_state");
    }

    public String getParticipantId() {
        return str("participant_id");
    }

    public Object getParticipantNum() {
        return obj("participant_num");
    }

    public int getSsrc() {
        return (int) num("ssrc");
    }

    public UserTeam getTeam() {
        return obj("team");
    }

    public UpdatedType getUpdatedType() {
        return obj("updated_type");
    }

    /** Set by the meet engine stand-in (com.belrazo.meetsdk.internal). */
    public com.belrazo.meetsdk.Participant.VideoStatus getVideoStatus() {
        Object v = field("video_status");
        return v instanceof com.belrazo.meetsdk.Participant.VideoStatus ? (com.belrazo.meetsdk.Participant.VideoStatus) v : com.belrazo.meetsdk.Participant.VideoStatus.None;
    }

    /** Set by the meet engine stand-in (com.belrazo.meetsdk.internal). */
    @Override
    public com.belrazo.meetsdk.Participant.VoipStatus getVoipStatus() {
        Object v = field("voip_status");
        return v instanceof com.belrazo.meetsdk.Participant.VoipStatus ? (com.belrazo.meetsdk.Participant.VoipStatus) v : com.belrazo.meetsdk.Participant.VoipStatus.None;
    }

    /** Set by the meet engine stand-in (com.belrazo.meetsdk.internal). */
    @Override
    public com.belrazo.meetsdk.Participant.CallInStatus getCallInStatus() {
        Object v = field("call_in_status");
        return v instanceof com.belrazo.meetsdk.Participant.CallInStatus ? (com.belrazo.meetsdk.Participant.CallInStatus) v : com.belrazo.meetsdk.Participant.CallInStatus.None;
    }

    public Constants.WaitingStatus getWaitingStatus() {
        return obj("waiting_status");
    }

    public boolean isAudioStateChanged() {
        return bool("audio_state_changed");
    }

    public boolean isHost() {
        return bool("host");
    }

    public boolean isInTelephonyChannel() {
        return bool("in_telephony_channel");
    }

    public boolean isInVideoChannel() {
        return bool("in_video_channel");
    }

    public boolean isInVoipChannel() {
        return bool("in_voip_channel");
    }

    public boolean isPresenter() {
        return bool("presenter");
    }

    public boolean isPureCallinUser() {
        return bool("pure_callin_user");
    }

    public boolean isRosterOnline() {
        return bool("roster_online");
    }

    public boolean isTeamRoster() {
        return bool("team_roster");
    }

    public boolean isTelephonyMuted() {
        return bool("telephony_muted");
    }

    public boolean isVideoBroadcasting() {
        return bool("video_broadcasting");
    }

    public boolean isVoipMuted() {
        return bool("voip_muted");
    }

    /** Whether the participant joined from a web browser; those of this process use the app. */
    public static boolean isWebClient(String participantId) {
        for (String[] ids : StandInServer.get().find("roster", null)) {
            Map<String, Object> r = StandInServer.get().record(ids[0], ids[1]);
            if (participantId != null && participantId.equals(r.get("participant_id"))) {
                return Boolean.TRUE.equals(r.get("web_client"));
            }
        }
        return false;
    }
}
