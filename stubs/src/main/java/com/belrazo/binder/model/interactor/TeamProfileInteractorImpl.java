/*
 * Stand-in for the maker's core SDK (team profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class TeamProfileInteractorImpl extends StandInInteractor implements TeamProfileInteractor {

    private UserTeam mTeam;
    private OnTeamProfileCallback mCallback;

    /** Refuses a request on a team that is gone or of which the user is no member. */
    private boolean noTeam(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return true;
        }
        if (mTeam == null || !server.exists(mTeam.getTeamId(), "m" + server.getUserId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "team not found");
            return true;
        }
        return false;
    }

    /** Refuses a change that only the team's owner may make. */
    private boolean notOwner(Interactor.Callback<?> callback) {
        if (noTeam(callback)) {
            return true;
        }
        if (!mTeam.isOwner()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "only the team owner may do this");
            return true;
        }
        return false;
    }

    public TeamProfileInteractorImpl() {
    }

    /** Turns the server's pushes about this team into the callback's calls. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mTeam == null || !mTeam.getTeamId().equals(parentId)) {
            return;
        }
        if (StandInTeams.KIND_TEAM.equals(kind)) {
            mCallback.onTeamUpdated();
        } else if (StandInTeams.KIND_TEAM_MEMBER.equals(kind)) {
            List<TeamMember> members = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onTeamMembersAdded(members);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onTeamMembersUpdated(members);
            } else {
                mCallback.onTeamMembersRemoved(members);
            }
        }
    }

    @Override
    public void addMembers(InviteesVO invitees, Interactor.Callback<Void> callback) {
        if (noTeam(callback)) {
            return;
        }
        for (String email : invitees.getEmails()) {
            StandInTeams.addMember(mTeam.getTeamId(), StandInBinders.userByEmail(email), false);
        }
        for (String id : invitees.getUserIds()) {
            if (StandInBinders.userIdIfKnown(id) != null) {
                StandInTeams.addMember(mTeam.getTeamId(), id, false);
            }
        }
        ok(callback);
    }

    @Override
    public void deleteTeam(Interactor.Callback<UserTeam> callback) {
        if (notOwner(callback)) {
            return;
        }
        for (TeamMember m : mTeam.getMembers()) {
            StandInTeams.removeMember(mTeam.getTeamId(), m.getUserId());
        }
        server.remove(mTeam.getTeamId(), "");
        server.answer(callback, mTeam);
    }

    @Override
    public void init(UserTeam team, TeamProfileInteractor.OnTeamProfileCallback callback) {
        mTeam = team;
        mCallback = callback;
    }

    @Override
    public void leaveTeam(Interactor.Callback<Void> callback) {
        if (noTeam(callback)) {
            return;
        }
        StandInTeams.removeMember(mTeam.getTeamId(), server.getUserId());
        ok(callback);
    }

    @Override
    public void removeMember(TeamMember member, Interactor.Callback<TeamMember> callback) {
        if (notOwner(callback)) {
            return;
        }
        StandInTeams.removeMember(mTeam.getTeamId(), member.getUserId());
        server.answer(callback, member);
    }

    @Override
    public void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> callback) {
        if (notOwner(callback)) {
            return;
        }
        TeamMember me = new TeamMember(mTeam.getTeamId(), "m" + server.getUserId());
        server.record(me.getObjectId(), me.getId()).put("owner", false);
        server.record(member.getObjectId(), member.getId()).put("owner", true);
        server.push(StandInTeams.KIND_TEAM_MEMBER, mTeam.getTeamId(), StandInServer.OP_UPDATED, Arrays.<EntityBase>asList(me, member));
        server.answer(callback, member);
    }

    @Override
    public void subscribe() {
        listen();
    }

    @Override
    public void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> callback) {
        if (noTeam(callback)) {
            return;
        }
        server.answerNow(callback, mTeam.getMembers());
    }

    @Override
    public void unsubscribe() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void updateTeamName(String name, Interactor.Callback<UserTeam> callback) {
        if (notOwner(callback)) {
            return;
        }
        server.record(mTeam.getTeamId(), "").put("name", name);
        for (TeamMember m : mTeam.getMembers()) {
            server.record(m.getObjectId(), m.getId()).put("team_name", name);
        }
        server.push(StandInTeams.KIND_TEAM, mTeam.getTeamId(), StandInServer.OP_UPDATED, mTeam);
        server.answer(callback, mTeam);
    }
}
