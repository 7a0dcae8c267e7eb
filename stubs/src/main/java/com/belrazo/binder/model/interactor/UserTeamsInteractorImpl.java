/*
 * Stand-in for the maker's core SDK (user teams interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInTeams;
import com.belrazo.binder.model.entity.*;
import com.belrazo.binder.model.vo.UserContactSearchItem;

public class UserTeamsInteractorImpl extends StandInInteractor implements UserTeamsInteractor {

    public UserTeamsInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
    }

    /** The members of the signed-in user's teams, but the user. */
    private List<TeamMember> teamMembers() {
        List<TeamMember> out = new ArrayList<>();
        for (UserTeam team : StandInTeams.teamsOf(server.getUserId())) {
            for (TeamMember m : team.getMembers()) {
                if (!m.isMyself()) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    @Override
    public UserObject getContactByPhoneNum(String phone) {
        return UserContactsInteractorImpl.byPhone(teamMembers(), phone);
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        return UserContactsInteractorImpl.byUserId(teamMembers(), userId);
    }

    /** The members of the user's teams whose name, e-mail or number holds the text. */
    @Override
    public void search(String text, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserContactSearchItem> out = new ArrayList<>();
        for (TeamMember m : teamMembers()) {
            if (StandInBinders.matches(m, text)) {
                out.add(new UserContactSearchItem(m, text));
            }
        }
        okRaw(callback, out);
    }

    /** The teams the signed-in user belongs to. */
    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.answerNow(callback, StandInTeams.teamsOf(server.getUserId()));
    }
}
