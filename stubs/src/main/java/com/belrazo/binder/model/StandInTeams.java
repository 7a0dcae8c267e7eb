/*
 * Stand-in for the maker's server (org teams); not the real server. A team is a record named by
 * its id, its members records under it, and each member's user-team record names it in the
 * member's list, as user binders do for binders. Teams are made as an org admin makes them on
 * the server (createTeam); the program's team screens read and change them.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StandInTeams {

    public static final String KIND_TEAM = "team";
    public static final String KIND_TEAM_MEMBER = "team_member";
    public static final String KIND_USER_TEAM = "user_team";
    /** The type of a team an org admin makes, whose owner the team screens let rename or delete it. */
    public static final int TYPE_TEAM = 10;

    private StandInTeams() {
    }

    private static StandInServer server() {
        return StandInServer.get();
    }

    /** Makes a team, as an org admin does, owned by the first of its members (user ids); its id. */
    public static String createTeam(String name, String ownerId, String... memberIds) {
        String teamId = "g" + StandInServer.newId();
        Map<String, Object> t = server().record(teamId, "");
        t.put("kind", KIND_TEAM);
        t.put("name", name);
        t.put("type", TYPE_TEAM);
        t.put("team_id", teamId);
        t.put("created_time", StandInBinders.now());
        addMember(teamId, ownerId, true);
        for (String id : memberIds) {
            addMember(teamId, id, false);
        }
        return teamId;
    }

    /** Adds a user to a team and the team to the user's teams; pushed to the team's watchers. */
    public static TeamMember addMember(String teamId, String userId, boolean owner) {
        Map<String, Object> m = server().record(teamId, "m" + userId, KIND_TEAM_MEMBER, teamId);
        m.put("user_id", userId);
        m.put("team_id", teamId);
        m.put("team_name", server().record(teamId, "").get("name"));
        m.put("owner", owner);
        server().record(userId, teamId, KIND_USER_TEAM, userId).put("team_id", teamId);
        TeamMember member = new TeamMember(teamId, "m" + userId);
        server().push(KIND_TEAM_MEMBER, teamId, StandInServer.OP_CREATED, member);
        return member;
    }

    /** Takes a user out of a team and the team out of the user's teams. */
    public static void removeMember(String teamId, String userId) {
        server().remove(teamId, "m" + userId);
        server().remove(userId, teamId);
        server().push(KIND_TEAM_MEMBER, teamId, StandInServer.OP_DELETED, new TeamMember(teamId, "m" + userId));
    }

    public static List<TeamMember> members(String teamId) {
        List<TeamMember> out = new ArrayList<>();
        for (String[] ids : server().find(KIND_TEAM_MEMBER, teamId)) {
            out.add(new TeamMember(ids[0], ids[1]));
        }
        return out;
    }

    /** The user ids of a team's members but the signed-in user's (a team invited invites them). */
    public static List<String> memberUserIds(String teamId) {
        List<String> out = new ArrayList<>();
        for (TeamMember m : members(teamId)) {
            if (!m.isMyself()) {
                out.add(m.getUserId());
            }
        }
        return out;
    }

    /** The teams the user belongs to. */
    public static List<UserTeam> teamsOf(String userId) {
        List<UserTeam> out = new ArrayList<>();
        for (String[] ids : userId == null ? new ArrayList<String[]>() : server().find(KIND_USER_TEAM, userId)) {
            if (server().exists(ids[1], "")) {
                out.add(new UserTeam(ids[0], ids[1]));
            }
        }
        return out;
    }
}
