/*
 * Stand-in for the maker's core SDK (user contacts interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.isdk.MxBinderSdk;
import java.util.*;
import com.belrazo.binder.model.entity.*;
import com.belrazo.binder.model.vo.UserContactSearchItem;

import java.util.List;

public class UserContactsInteractorImpl extends StandInInteractor implements UserContactsInteractor {

    private OnUserContactCallback mCallback;

    /** New people in the user's binders become contacts; the listener hears of them. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || server.getUserId() == null) {
            return;
        }
        if ("contact".equals(kind) && server.getUserId().equals(parentId)) {
            List<UserContact> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onContactsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onContactsUpdated(l);
            } else {
                mCallback.onContactsDeleted(l);
            }
        } else if (StandInBinders.KIND_MEMBER.equals(kind) && op == StandInServer.OP_CREATED
                && StandInBinders.myMember(parentId) != null) {
            List<UserContact> added = new ArrayList<>();
            for (EntityBase e : items) {
                String uid = ((BinderMember) e).getUserId();
                if (!uid.equals(server.getUserId())) {
                    added.add(StandInBinders.contactOf(uid));
                }
            }
            if (!added.isEmpty()) {
                mCallback.onContactsCreated(added);
            }
        }
    }

    public UserContactsInteractorImpl() {
    }

    @Override
    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (StandInBinders.userIdIfKnown(userId) == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "no such user");
            return;
        }
        String me = server.getUserId();
        Map<String, Object> r = server.record(me, "k" + userId);
        r.put("kind", "contact");
        r.put("parent", me);
        r.put("user_id", userId);
        UserContact contact = StandInBinders.contactOf(userId);
        server.push("contact", me, StandInServer.OP_CREATED, contact);
        server.answer(callback, contact);
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public UserObject getContactByPhoneNum(String phone) {
        return server.getUserId() == null ? null : byPhone(StandInBinders.contacts(), phone);
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        return server.getUserId() == null ? null : byUserId(StandInBinders.contacts(), userId);
    }

    /** The first of the users with this number as any of theirs (digits and '+' compared), or null. */
    static UserObject byPhone(List<? extends UserObject> users, String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9+]", "");
        for (UserObject u : users) {
            for (String v : new String[]{u.getPhoneNum(), u.getWorkPhoneNum(), u.getExtPhoneNum()}) {
                if (!digits.isEmpty() && v != null && v.replaceAll("[^0-9+]", "").equals(digits)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The first of the users with this user id, or null. */
    static UserObject byUserId(List<? extends UserObject> users, String userId) {
        for (UserObject u : users) {
            if (u.getUserId().equals(userId)) {
                return u;
            }
        }
        return null;
    }

    @Override
    public void init(MxBinderSdk sdk, UserContactsInteractor.OnUserContactCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void search(String text, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserContactSearchItem> out = new ArrayList<>();
        for (UserContact c : StandInBinders.contacts()) {
            if (StandInBinders.matches(c, text)) {
                out.add(new UserContactSearchItem(c, text));
            }
        }
        okRaw(callback, out);
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.contacts());
    }
}
