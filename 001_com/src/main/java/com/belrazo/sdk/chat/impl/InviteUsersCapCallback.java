/*
 * Runs once the user cap has been fetched for an invite of unique ids from a single org. When the
 * current user owns the binder, it first checks the invite against the board member limit from
 * UserCapUtil and fails with code 4 if the limit would be exceeded. Otherwise it builds an
 * InviteesVO, keyed by org id when one is given, sends it through the shared interactor, and lets
 * InviteUsersInviteCallback report the result.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;

class InviteUsersCapCallback implements Interactor.Callback<Void> {
    final String orgId;

    /**
     * The unique ids to invite, all in orgId. The list is already known to be non-null and
     * non-empty, because inviteUsersWithOrgId rejects those cases.
     */
    final List uniqueIds;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    InviteUsersCapCallback(ChatDetailImpl chatDetail, String orgId, List uniqueIds, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.orgId = orgId;
        this.uniqueIds = uniqueIds;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void response) {
        // The local cap check runs only when the chat's UserBinder exists and belongs to an owner;
        // in every other case the invite is sent directly.
        if (chatDetail.userBinder != null && chatDetail.userBinder.isOwner()) {
            // Local check of the board member cap before inviting.
            List<BinderMember> existingMembers = chatDetail.userBinder.getInnerBinder().getMembers();

            // For each existing member whose org differs from orgId, count each requested id that
            // differs from that member's unique id. Example: members (x,a) and (y,b), orgId x, ids
            // [c,b]: (x,a) is skipped because its org matches, and (y,b) adds 1 for c but nothing
            // for b, so count = 1.
            int count = 0;
            for (BinderMember member : existingMembers) {
                if (!StringUtils.equals(orgId, member.getOrgId())) {
                    for (String uniqueId : (List<String>) uniqueIds) {
                        if (!StringUtils.equals(uniqueId, member.getUniqueId())) {
                            count++;
                        }
                    }
                }
            }

            long capMax = UserCapUtil.getBoardUsersMax();

            // A cap of zero or less disables the check. Example: capMax 3, two ids, count 1 gives
            // 2 < 3, so the invite fails with code 4; with capMax 4 it gives 3 < 3, which is
            // false, so the invite proceeds.
            if ((capMax > 0) && ((capMax - 1) < (uniqueIds.size() + count))) {
                // Over the limit
                Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: exceeded max user limit");
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                callback.onError(4, sdkErrorMessage);
                return;
            }
        }

        InviteesVO invitee = new InviteesVO();
        // TextUtils.isEmpty treats null and "" alike, so without an org id the ids are sent as
        // plain unique ids; otherwise a single map entry ties them to orgId.
        if (!TextUtils.isEmpty(orgId)) {
            HashMap<String, List<String>> orgIdAndUniqueIds = new HashMap<>();
            orgIdAndUniqueIds.put(orgId, uniqueIds);
            invitee.setOrgIds(orgIdAndUniqueIds);
        } else {
            invitee.setUniqueIds(uniqueIds);
        }

        // InviteUsersInviteCallback reports the invite's outcome to the stored callback.
        chatDetail.binderInteractor.inviteMembers(invitee, 200, null, true, true, new InviteUsersInviteCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
