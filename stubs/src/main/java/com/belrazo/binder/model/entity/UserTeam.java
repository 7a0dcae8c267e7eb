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
        return (int) num("member_count");
    }

    public List<TeamMember> getMembers() {
        return list("members");
    }

    public String getTeamId() {
        return str("team_id");
    }

    public boolean isOwner() {
        return bool("owner");
    }

    public boolean isDelegate() {
        return bool("delegate");
    }
}
