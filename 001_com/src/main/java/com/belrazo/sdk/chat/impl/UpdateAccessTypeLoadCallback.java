/*
 * First step of changing a member's access type: after the chat's binder loads, it finds the
 * member whose org id and unique id both equal the user's, turns the requested MemberAccessType
 * into a numeric role, and asks the shared interactor to change that member's role, with
 * UpdateAccessTypeCallback reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class UpdateAccessTypeLoadCallback implements ApiCallback<BinderObject> {
    final User user;
    final ApiCallback callback;
    /**
     * The requested access type, turned into a numeric role in onCompleted.
     */
    final Chat.MemberAccessType type;
    final ChatDetailImpl chatDetail;

    UpdateAccessTypeLoadCallback(ChatDetailImpl chatDetail, User user, ApiCallback callback, Chat.MemberAccessType type) {
        this.chatDetail = chatDetail;
        this.user = user;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "updateUserAccessType() loadBinder() success!");
        List<BinderMember> members = chatDetail.binderInteractor.getBinder().getMembers();
        BinderMember matchedMember = null;
        for (BinderMember member : members) {
            // Uses the null-safe equals of commons-lang, so a user and a member that both lack an
            // org id are treated as the same org. The first matching member wins.
            if (StringUtils.equals(member.getOrgId(), user.getOrgId()) && StringUtils.equals(member.getUniqueId(), user.getUniqueId())) {
                matchedMember = member;
                break;
            }
        }

        if (matchedMember == null) {
            Log.e(ChatDetailImpl.TAG, "updateUserAccessType() - the user is not found.");
            // Code 7 is sent with a fixed message instead of one from ErrorCodeUtils, and no role
            // change is attempted.
            callback.onError(7, "Some object related with the request is invalid");
            return;
        }

        // Mapping: OWNER gives 300, EDITOR gives 200, VIEWER gives 100. Any other constant, such
        // as NONE, leaves role at 0, and a null type throws NullPointerException at the switch.
        int role = 0;
        switch (type) {
            case OWNER:
                role = 300;
                break;
            case EDITOR:
                role = 200;
                break;
            case VIEWER:
                role = 100;
                break;
        }
        // The role change applies to the member found in the binder that was just loaded.
        chatDetail.binderInteractor.changeMemberRole(matchedMember, role, new UpdateAccessTypeCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessge = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and the member list is never read.
        callback.onError(sdkErrorCode, sdkErrorMessge);
    }
}
