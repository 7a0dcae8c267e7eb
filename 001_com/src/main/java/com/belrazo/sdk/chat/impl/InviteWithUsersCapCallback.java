/*
 * Runs once the user cap has been fetched for an invite of User objects that may come from several
 * orgs. When the current user owns the binder, it checks the invite against the board member limit
 * and fails with code 4 if the limit would be exceeded. It then groups the users' unique ids by
 * org id into an InviteesVO, sends it through the shared interactor, and lets
 * InviteWithUsersInviteCallback report the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class InviteWithUsersCapCallback implements Interactor.Callback<Void> {
    /**
     * Non-empty list of User objects, checked by inviteWithUsers before the cap fetch.
     */
    final List users;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    InviteWithUsersCapCallback(ChatDetailImpl chatDetail, List users, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.users = users;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void response) {
        // The cap check is skipped unless the chat's UserBinder exists and the current user is its
        // owner.
        if (chatDetail.userBinder != null && chatDetail.userBinder.isOwner()) {
            // Local check of the board member cap before inviting.
            List<BinderMember> existingMembers = chatDetail.userBinder.getInnerBinder().getMembers();

            // Counts every pair of user and existing member that differ in both org id and unique
            // id, using the null-safe equals of commons-lang. Example: user (x,a) against members
            // (x,b) and (y,c): the first pair shares org x and is not counted, the second differs
            // in both, so count = 1.
            int count = 0;
            for (User user : (List<User>) users) {
                for (BinderMember member : existingMembers) {
                    if (!StringUtils.equals(user.getOrgId(), member.getOrgId()) && !StringUtils.equals(user.getUniqueId(), member.getUniqueId())) {
                        count++;
                    }
                }
            }

            long capMax = UserCapUtil.getBoardUsersMax();

            // A cap of zero or less disables the check. Example: capMax 2, one user, count 1 gives
            // 1 < 2, so the invite fails with code 4.
            if ((capMax > 0) && ((capMax - 1) < (users.size() + count))) {
                // Over the limit
                Log.e(ChatDetailImpl.TAG, "inviteWithUsers: exceeded max user limit");
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                callback.onError(4, sdkErrorMessage);
                return;
            }
        }

        // Groups unique ids by org id in list order. Users sharing an org id append to the same
        // list, and a null org id becomes a null HashMap key.
        Map<String, List<String>> newUsers = new HashMap<>();
        for (User user : (List<User>) users) {
            String orgId = user.getOrgId();
            String uniqueId = user.getUniqueId();
            if (newUsers.keySet().contains(orgId)) {
                newUsers.get(orgId).add(uniqueId);
            } else {
                ArrayList<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(uniqueId);
                newUsers.put(orgId, uniqueIds);
            }
        }

        InviteesVO invitee = new InviteesVO();
        invitee.setOrgIds(newUsers);
        // InviteWithUsersInviteCallback reports the invite's outcome to the stored callback.
        chatDetail.binderInteractor.inviteMembers(invitee, 200, null, true, true, new InviteWithUsersInviteCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
