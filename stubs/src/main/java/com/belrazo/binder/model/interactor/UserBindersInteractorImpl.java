/*
 * Stand-in for the maker's core SDK (user binders interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class UserBindersInteractorImpl extends StandInInteractor implements UserBindersInteractor {

    private OnUserBinderCallback mCallback;
    private Interactor.Callback<Collection<UserBinder>> mSubscriber;
    private boolean mMeetsToo;
    /**
     * The binders the listener has heard of, in the subscription's first answer or as created: a
     * "created" push queued before that answer tells of a binder it already holds.
     */
    private final Set<String> mHeard = new HashSet<>();

    public UserBindersInteractorImpl() {
    }

    private boolean shown(UserBinder ub) {
        return mMeetsToo || !ub.isMeet();
    }

    /** Passes the pushes about the signed-in user's binders on to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (!StandInBinders.KIND_USER_BINDER.equals(kind) || parentId == null || !parentId.equals(server.getUserId())) {
            return;
        }
        List<UserBinder> binders = new ArrayList<>();
        for (EntityBase e : items) {
            UserBinder ub = (UserBinder) e;
            if (op == StandInServer.OP_DELETED) {
                mHeard.remove(ub.getBinderId());
            } else if (op == StandInServer.OP_CREATED && shown(ub) && !mHeard.add(ub.getBinderId())) {
                continue;
            }
            if (op == StandInServer.OP_DELETED || shown(ub)) {
                binders.add(ub);
            }
        }
        if (binders.isEmpty() || mCallback == null) {
            return;
        }
        if (op == StandInServer.OP_CREATED) {
            mCallback.onUserBindersCreated(binders);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onUserBindersUpdated(binders);
        } else {
            mCallback.onUserBindersDeleted(binders);
        }
    }

    private List<UserBinder> myBinders(boolean meetsToo) {
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            if (meetsToo || !ub.isMeet()) {
                out.add(ub);
            }
        }
        return out;
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
        mSubscriber = null;
    }

    @Override
    public void createBinder(String name, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "a binder needs a name");
            return;
        }
        okRaw(callback, StandInBinders.createBinder(name.trim(), false, false));
    }

    @Override
    public void fetchUserBinder(String binderId, Interactor.Callback callback) {
        queryBinder(binderId, callback);
    }

    @Override
    public void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(binder.getObjectId(), binder.getId()).put("notification_off", mute);
        server.push(StandInBinders.KIND_USER_BINDER, binder.getObjectId(), StandInServer.OP_UPDATED, binder);
        ok(callback);
    }

    @Override
    public void queryBinder(String binderId, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (!StandInBinders.binderExists(binderId) || StandInBinders.myMember(binderId) == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not found");
            return;
        }
        // a lookup in the user's known binders answers at once: callers such as
        // UserBinderUtils.getUserBinder read the result right after the call
        if (callback != null) {
            callback.onCompleted(new UserBinder(server.getUserId(), binderId));
        }
    }

    @Override
    public void registerConnectionStatusCallback(Interactor.Callback<Integer> callback) {
        // The server lives in this process: connected while a user is signed in.
        server.answer(callback, server.getUserId() != null ? 1 : 0);
    }

    @Override
    public void retrieveBinders(boolean meetsToo, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, myBinders(meetsToo));
    }

    @Override
    public void retrieveConversations(InviteesVO invitees, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, conversationsWith(invitees));
    }

    @Override
    public void setNotificationLevel(UserBinder binder, int level, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(binder.getObjectId(), binder.getId()).put("notification_level", level);
        server.push(StandInBinders.KIND_USER_BINDER, binder.getObjectId(), StandInServer.OP_UPDATED, binder);
        ok(callback);
    }

    @Override
    public void setOnUserBinderCallback(UserBindersInteractor.OnUserBinderCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void startConversation(InviteesVO invitees, boolean reuse, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (reuse) {
            List<UserBinder> found = conversationsWith(invitees);
            if (!found.isEmpty()) {
                okRaw(callback, found.get(0));
                return;
            }
        }
        List<String> userIds = userIds(invitees);
        StringBuilder name = new StringBuilder();
        UserBinder ub = StandInBinders.createBinder("", true, false);
        for (String uid : userIds) {
            BinderMember m = StandInBinders.addMember(ub.getBinderId(), uid, StandInBinders.ROLE_EDITOR, false);
            if (name.length() > 0) {
                name.append(", ");
            }
            name.append(m.getName());
        }
        StandInBinders.binderRecord(ub.getBinderId()).put("name", name.toString());
        okRaw(callback, ub);
    }

    @Override
    public void subscribe(boolean meetsToo, Interactor.Callback<Collection<UserBinder>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        mMeetsToo = meetsToo;
        mSubscriber = callback;
        listen();
        List<UserBinder> binders = myBinders(meetsToo);
        mHeard.clear();
        for (UserBinder ub : binders) {
            mHeard.add(ub.getBinderId());
        }
        server.answerNow(callback, (Collection<UserBinder>) binders);
    }

    @Override
    public void queryMeet(String meetKey, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        for (UserBinder ub : myBinders(true)) {
            if (ub.isMeet() && meetKey != null && meetKey.equals(ub.getSessionKey())) {
                server.answer(callback, ub);
                return;
            }
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "no meet with this key");
    }

    private List<String> userIds(InviteesVO invitees) {
        List<String> out = new ArrayList<>();
        for (String uid : invitees.getUserIds()) {
            if (StandInBinders.userIdIfKnown(uid) != null && !uid.equals(server.getUserId())) {
                out.add(uid);
            }
        }
        for (String email : invitees.getEmails()) {
            out.add(StandInBinders.userByEmail(email));
        }
        for (String uniqueId : invitees.getUniqueIds()) {
            String uid = StandInBinders.userByUniqueId(uniqueId);
            if (uid != null) {
                out.add(uid);
            }
        }
        return out;
    }

    private List<UserBinder> conversationsWith(InviteesVO invitees) {
        Set<String> wanted = new HashSet<>(userIds(invitees));
        wanted.add(server.getUserId());
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder ub : myBinders(false)) {
            if (!ub.isConversation()) {
                continue;
            }
            Set<String> have = new HashSet<>();
            for (BinderMember m : StandInBinders.members(ub.getBinderId())) {
                have.add(m.getUserId());
            }
            if (have.equals(wanted)) {
                out.add(ub);
            }
        }
        return out;
    }

    @Override
    public void acceptBinder(UserBinder binder, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        // Accepting answers the invitation (status 10, see StandInBinders.invite): the membership is
        // active, status 0 as a joined member's, which the program reads as accepted.
        server.record(binder.getObjectId(), binder.getId()).put("status", 0);
        server.push(StandInBinders.KIND_USER_BINDER, binder.getObjectId(), StandInServer.OP_UPDATED, binder);
        ok(callback);
    }

    @Override
    public void declineBinder(UserBinder binder, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        StandInBinders.removeMember(binder.getBinderId(), server.getUserId());
        ok(callback);
    }

    @Override
    public void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(binder.getObjectId(), binder.getId()).put("favorite", favorite);
        server.push(StandInBinders.KIND_USER_BINDER, binder.getObjectId(), StandInServer.OP_UPDATED, binder);
        ok(callback);
    }
}
