/*
 * First step of updating the chat topic: after the chat's binder loads, it renames the binder to
 * the new topic through the shared interactor, with UpdateTopicCallback reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class UpdateTopicLoadCallback implements ApiCallback<BinderObject> {
    final String topic;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    UpdateTopicLoadCallback(ChatDetailImpl chatDetail, String topic, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "updateChatTopic() loadBinder() success!");
        // The topic is carried out as a rename of the loaded binder.
        chatDetail.binderInteractor.renameBinder(topic, new UpdateTopicCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no rename is attempted.
        callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
