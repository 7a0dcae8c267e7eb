/*
 * Stand-in for the maker's core SDK data model: a team of users; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class UserTeam extends UserObject {

    public UserTeam() {
    }

    public UserTeam(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getMemberCount() {
        return getMembers().size();
    }

    public List<TeamMember> getMembers() {
        return com.belrazo.binder.model.StandInTeams.members(getTeamId());
    }

    /** A user's team is named by the user (object id) and the team (item id). */
    public String getTeamId() {
        Object id = rec().get("team_id");
        return id != null ? String.valueOf(id) : mId == null || mId.isEmpty() ? mObjectId : mId;
    }

    /** Its name and other fields are the team's. */
    @Override
    protected java.util.Map<String, Object> fallback() {
        return com.belrazo.binder.model.StandInServer.get().record(getTeamId(), "");
    }

    /** Whether the signed-in user owns the team. */
    public boolean isOwner() {
        String me = com.belrazo.binder.model.StandInServer.get().getUserId();
        return Boolean.TRUE.equals(com.belrazo.binder.model.StandInServer.get().record(getTeamId(), "m" + me).get("owner"));
    }

    public boolean isDelegate() {
        return bool("delegate");
    }
}
