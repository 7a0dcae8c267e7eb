/*
 * First step of removing a member: after the chat's binder loads, it looks in the loaded binder's
 * member list for the member whose unique id and org id both match and asks the shared interactor
 * to remove it, with RemoveMemberCallback reporting the result. If no member matches, it fails
 * with code 7 and makes no request.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class RemoveMemberLoadCallback implements ApiCallback<BinderObject> {
    final String uniqueId;
    final String orgId;
    /**
     * The caller's callback, completed later by RemoveMemberCallback or failed here.
     */
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    RemoveMemberLoadCallback(ChatDetailImpl chatDetail, String uniqueId, String orgId, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.uniqueId = uniqueId;
        this.orgId = orgId;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "removeMember() load success.");
        List<BinderMember> members = chatDetail.binderInteractor.getBinder().getMembers();
        for (BinderMember member : members) {
            // equals is called on the stored ids, so a null uniqueId or orgId throws
            // NullPointerException, while a null id on a member simply does not match. Only the
            // first matching member is removed.
            if (uniqueId.equals(member.getUniqueId()) && orgId.equals(member.getOrgId())) {
                chatDetail.binderInteractor.removeMember(member, new RemoveMemberCallback(this));
                // Returning here keeps the not-found error below from also firing after a removal
                // has started.
                return;
            }
        }
        Log.e(ChatDetailImpl.TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", uniqueId, orgId);
        // Reached only when no member matches both ids; code 7 goes to the caller without any
        // server call.
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
        callback.onError(7, sdkErrorMessage);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        callback.onError(sdkErrorCode, sdkErrorMessage);


    }
}
