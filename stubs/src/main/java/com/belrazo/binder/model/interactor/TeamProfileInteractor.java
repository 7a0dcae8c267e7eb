/*
 * Stand-in for the maker's core SDK (team profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface TeamProfileInteractor extends Interactor {

    interface OnTeamProfileCallback {
        void onTeamUpdated();

        void onTeamMembersAdded(List<TeamMember> list);

        void onTeamMembersUpdated(List<TeamMember> list);

        void onTeamMembersRemoved(List<TeamMember> list);

        void onTeamOwnerChanged(TeamMember owner);
    }

    void addMembers(InviteesVO invitees, Interactor.Callback<Void> callback);

    void deleteTeam(Interactor.Callback<UserTeam> callback);

    void init(UserTeam team, TeamProfileInteractor.OnTeamProfileCallback callback);

    void leaveTeam(Interactor.Callback<Void> callback);

    void removeMember(TeamMember member, Interactor.Callback<TeamMember> callback);

    void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> callback);

    void subscribe();

    void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> callback);

    void unsubscribe();

    void updateTeamName(String name, Interactor.Callback<UserTeam> callback);
}
