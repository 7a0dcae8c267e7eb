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

    /** Teams are org groups and the stand-in server has no orgs, so no team can be found. */
    private boolean noTeam(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return true;
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "team not found");
        return true;
    }

    public TeamProfileInteractorImpl() {
    }

    @Override
    public void addMembers(InviteesVO invitees, Interactor.Callback<Void> callback) {
        noTeam(callback);
    }

    @Override
    public void deleteTeam(Interactor.Callback<UserTeam> callback) {
        noTeam(callback);
    }

    @Override
    public void init(UserTeam team, TeamProfileInteractor.OnTeamProfileCallback callback) {
        mTeam = team;
        mCallback = callback;
    }

    @Override
    public void leaveTeam(Interactor.Callback<Void> callback) {
        noTeam(callback);
    }

    @Override
    public void removeMember(TeamMember member, Interactor.Callback<TeamMember> callback) {
        noTeam(callback);
    }

    @Override
    public void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> callback) {
        noTeam(callback);
    }

    @Override
    public void subscribe() {
        listen();
    }

    @Override
    public void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> callback) {
        noTeam(callback);
    }

    @Override
    public void unsubscribe() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void updateTeamName(String name, Interactor.Callback<UserTeam> callback) {
        noTeam(callback);
    }
}
