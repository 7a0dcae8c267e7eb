/*
 * Stand-in for the maker's core SDK data model: a member of a team; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserObject {

    public TeamMember() {
    }

    public TeamMember(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getTeamId() {
        return str("team_id");
    }

    public String getTeamName() {
        return str("team_name");
    }

    public boolean isOwner() {
        return bool("owner");
    }
}
