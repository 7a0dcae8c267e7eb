/*
 * Holds the state of one meeting participant taken from a SessionRoster entry: id, name, roles and
 * flags for video, mute and block. The constructor and updateRole read from the roster, copyFrom
 * overwrites this object's fields from another instance, and the setters keep values the roster
 * does not supply, such as muted, blocked and the video dimension.
 */
package roster;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack;

public class ParticipantInfo {
    private String participantId;
    private String name;
    private boolean videoBroadcasting;
    private boolean host;
    private boolean presenter;
    private boolean myself;
    private boolean muted;
    private boolean blocked;
    private VideoTrack.VideoDimension videoDimension;

    /**
     * muted and blocked start false and videoDimension starts null; only the setters or copyFrom
     * change them.
     */
    public ParticipantInfo(SessionRoster roster) {

        videoBroadcasting = roster.isVideoBroadcasting();
        name = roster.getName();
        host = roster.isHost();
        presenter = roster.isPresenter();
        myself = roster.isMyself();
        participantId = roster.getParticipantId();
    }

    /**
     * True only when both ids are non-null and this id ends with the other's, so "abc-12" against
     * "12" is true while "12" against "abc-12" is false.
     */
    public boolean isSameParticipant(ParticipantInfo p) {
        if (p == null) return false;
        String meetId = getParticipantId();
        String yourId = p.getParticipantId();

        if (meetId != null && yourId != null) {
            return meetId.endsWith(yourId);
        }

        return false;
    }

    /**
     * Refreshes only host and presenter; name, id and the other flags keep their values.
     */
    public void updateRole(SessionRoster roster) {
        host = roster.isHost();
        presenter = roster.isPresenter();
    }

    /**
     * Copies every field except videoDimension, which keeps its current value.
     */
    public void copyFrom(ParticipantInfo p) {
        videoBroadcasting = p.isVideoBroadcasting();
        name = p.getName();
        host = p.isHost();
        presenter = p.isPresenter();
        myself = p.isMyself();
        participantId = p.getParticipantId();
        muted = p.isMuted();
        blocked = p.isBlocked();
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getName() {
        return name;
    }

    public boolean isVideoBroadcasting() {
        return videoBroadcasting;
    }

    public void setVideoBroadcasting(boolean boo) {
        videoBroadcasting = boo;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isHost() {
        return host;
    }

    public void setVideoDimension(VideoTrack.VideoDimension videoDimension) {
        this.videoDimension = videoDimension;
    }

    public VideoTrack.VideoDimension getVideoDimension() {
        return videoDimension;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces for example Guest:p1 videoStart=true isBlocked=false isPresenter=false; muted,
        // host and myself are left out.
        sb.append(getName())
                .append(":")
                .append(getParticipantId())
                .append(" videoStart=")
                .append(isVideoBroadcasting())
                .append(" isBlocked=").append(blocked)
                .append(" isPresenter=").append(isPresenter());
        return sb.toString();
    }
}
