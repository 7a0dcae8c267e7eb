/*
 * Runs the second stage of inviting participants by unique ID into one organization, after the
 * session-owner cap fetch started by MeetSessionImpl returns. onCompleted forwards to
 * checkAndInvite, which checks the user cap and only then sends the invite; InviteIdsApiCallback
 * reports the result of that invite. onError converts the fetch error and reports it, so no invite
 * is sent after a failed fetch.
 */
package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InviteIdsCallback implements Interactor.Callback {
    final MeetSessionImpl owner;
    final List uniqueIds;
    final LiveMeetManager manager;
    final ApiCallback callback;
    final String orgId;

    InviteIdsCallback(MeetSessionImpl owner, List uniqueIds, LiveMeetManager manager, ApiCallback callback, String orgId) {
        this.owner = owner;
        this.uniqueIds = uniqueIds;
        this.manager = manager;
        this.callback = callback;
        this.orgId = orgId;
    }

    /**
     * Counts the requested IDs plus every roster now in the JOINED state. For example, a cap of 10
     * with 3 joined and 8 requested gives 11, which fails with SDK error 4 and invites no one. A
     * cap of zero or less skips the check.
     */
    public void checkAndInvite(Void aVoid) {
        long cap = UserCapUtil.getSessionUserMaxValue();
        int count = uniqueIds.size();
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

        Map invitees = new HashMap();
        String currentOrgId;
        // A null or empty orgId falls back to the local user's roster organization, so every ID is
        // invited under a single organization key.
        if (TextUtils.isEmpty(orgId)) {
            currentOrgId = manager.getMyRoster().getOrgId();
        } else {
            currentOrgId = orgId;
        }
        invitees.put(currentOrgId, uniqueIds);
        LiveMeetManager.getInst().invite(null, null, null, null, invitees, "", new InviteIdsApiCallback(this));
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
