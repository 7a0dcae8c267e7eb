/*
 * Stand-in for the maker's core SDK (user teams interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

public class UserTeamsInteractorImpl extends StandInInteractor implements UserTeamsInteractor {

    public UserTeamsInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
    }

    @Override
    public UserObject getContactByPhoneNum(String phone) {
        // No teams, so no team members to find.
        return null;
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        return null;
    }

    @Override
    public void search(String text, Interactor.Callback callback) {
        subscribe(callback);
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        // Teams are org groups; a user of the stand-in server belongs to none.
        server.answerNow(callback, new ArrayList<UserTeam>());
    }
}
