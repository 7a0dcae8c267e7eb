/*
 * Runs the second stage of inviting a list of User objects, once the session-owner cap fetch
 * started by MeetSessionImpl returns. checkAndInvite enforces the user cap, groups the users by
 * organization and makes one invite call, whose result goes to InviteUsersApiCallback. A failed
 * fetch goes to onError, which maps the code and reports it to the caller, and no invite is sent.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class InviteUsersCallback implements Interactor.Callback {
    final MeetSessionImpl owner;
    final List users;
    final LiveMeetManager manager;
    final ApiCallback callback;

    InviteUsersCallback(MeetSessionImpl owner, List users, LiveMeetManager manager, ApiCallback callback) {
        this.owner = owner;
        this.users = users;
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * The requested users and the rosters currently JOINED count together against the cap. For
     * example, a cap of 5 with 2 joined and 4 requested gives 6, so the caller gets SDK error 4
     * and no one is invited. A cap of zero or less disables the check.
     */
    public void checkAndInvite(Void aVoid) {
        long cap = UserCapUtil.getSessionUserMaxValue();
        int count = users.size();
        for (Participant p : manager.getAllParticipants()) {
            if (p != null && p instanceof SessionRoster) {
                SessionRoster sessionRoster = (SessionRoster) p;
                if (sessionRoster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    count++;
                }
            }
        }

        if (cap > 0 && count > cap) {
            Log.e(MeetSessionImpl.TAG, "inviteParticipants: number of meet members exceeded.");
            if (callback != null) {
                String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(4);
                callback.onError(4, errorMsg);
            }
            return;
        }

        Map<String, List<String>> invitees = new HashMap<>();
        List<String> noOrgIdUniqueIds = new ArrayList<>();
        // Every element must be a User or the cast throws. Users with the same orgId share one
        // list under that key, while users with a null or empty orgId go to a separate list passed
        // as the fourth invite argument. For example, A(org1), B(org1) and C(no org) become
        // {org1:[A,B]} plus [C].
        for (Object object : users) {
            User user = (User) object;
            if (invitees.keySet().contains(user.getOrgId())) {
                invitees.get(user.getOrgId()).add(user.getUniqueId());
            } else if (StringUtils.isEmpty(user.getOrgId())) {
                noOrgIdUniqueIds.add(user.getUniqueId());
            } else {
                List<String> userUniqueIds = new ArrayList<>();
                userUniqueIds.add(user.getUniqueId());
                invitees.put(user.getOrgId(), userUniqueIds);
            }
        }
        LiveMeetManager.getInst().invite(null, null, null, noOrgIdUniqueIds, invitees, "", new InviteUsersApiCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetSessionImpl.TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (callback != null) {
            int error = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
            callback.onError(error, errorMsg);
        }
    }

    @Override
    public void onCompleted(Object o) {
        this.checkAndInvite((Void) o);
    }
}
