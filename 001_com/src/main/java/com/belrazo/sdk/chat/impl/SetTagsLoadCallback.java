/*
 * First step of setting tags: after the chat's binder loads, it copies the caller's tags into a
 * new map with "API_" added in front of each key and sends that map to the shared interactor's
 * createUniqueTags, with SetTagsCreateCallback reporting the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SetTagsLoadCallback implements ApiCallback<BinderObject> {
    /**
     * The caller's tags, stored as a raw Map. Keys are iterated as String and values are cast to
     * String.
     */
    final Map tags;
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    SetTagsLoadCallback(ChatDetailImpl chatDetail, Map tags, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.tags = tags;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "setTags() load success.");

        // Prefix each key with API_.
        Map<String, String> newTags = new HashMap<>();
        // A null tags map throws NullPointerException here, after the load has already succeeded.
        Set<String> keys = tags.keySet();
        for (String key : keys) {
            String value = (String) tags.get(key);
            // Example: {"color":"red"} becomes {"API_color":"red"}. A value that is not a String
            // throws ClassCastException at the cast above.
            newTags.put("API_" + key, value);
        }
        chatDetail.binderInteractor.createUniqueTags(newTags, new SetTagsCreateCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}",
                errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no tags are sent.
        callback.onError(sdkErrorCode, sdkErrorMessage);

    }
}
