/*
 * Stand-in for the maker's core SDK (member profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.isdk.MxBinderSdk;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class MemberProfileInteractorImpl extends StandInInteractor implements MemberProfileInteractor {

    private UserObject mUser;

    public MemberProfileInteractorImpl() {
    }

    @Override
    public void cleanup() {
        mUser = null;
    }

    @Override
    public void fetchSharedBinders(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserBinder> shared = new ArrayList<>();
        String uid = mUser == null ? null : mUser.getUserId();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            if (uid != null && server.exists(ub.getBinderId(), StandInBinders.memberItemId(uid))) {
                shared.add(ub);
            }
        }
        okRaw(callback, shared);
    }

    @Override
    public void init(MxBinderSdk sdk, UserObject user) {
        mUser = user;
    }

    @Override
    public void lookupEmailStatus(Interactor.Callback<Integer> callback) {
        if (!signedIn(callback)) {
            return;
        }
        // 1: the address belongs to a user who has signed in; 0: only invited so far.
        String uid = mUser == null ? null : mUser.getUserId();
        boolean active = uid != null && server.record(uid, "").get("unique_id") != null;
        server.answer(callback, active ? 1 : 0);
    }

    @Override
    public void removeContact(Interactor.Callback<UserObject> callback) {
        if (!signedIn(callback)) {
            return;
        }
        String uid = mUser == null ? null : mUser.getUserId();
        String me = server.getUserId();
        if (uid == null || !server.exists(me, "k" + uid)) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "not among the contacts added");
            return;
        }
        server.remove(me, "k" + uid);
        server.push("contact", me, StandInServer.OP_DELETED, StandInBinders.contactOf(uid));
        server.answer(callback, mUser);
    }
}
