/*
 * First step of declining a sign file: once the chat's binder has loaded, it asks the shared
 * interactor to decline the signature file with the given reason and passes itself to
 * DeclineSignFileCallback so the final result reaches the stored callback.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DeclineSignFileLoadCallback implements ApiCallback<BinderObject> {
    final SignFile signFile;
    final String reason;
    /**
     * The caller's callback, completed or failed later by DeclineSignFileCallback.
     */
    final ApiCallback callback;
    final ChatDetailImpl chatDetail;

    DeclineSignFileLoadCallback(ChatDetailImpl chatDetail, SignFile signFile, String reason, ApiCallback callback) {
        this.chatDetail = chatDetail;
        this.signFile = signFile;
        this.reason = reason;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.i(ChatDetailImpl.TAG, "declineSignFile() loadBinder() success!");
        // signFile must be a SignFileImpl, because the cast throws ClassCastException for any
        // other SignFile. The decline acts on the binder that was just loaded.
        chatDetail.binderInteractor.declineSignatureFile(((SignFileImpl) signFile).getSignatureFile(), reason, new DeclineSignFileCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ChatDetailImpl.TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessge = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        // A load failure ends the chain here, and no decline request is made.
        callback.onError(sdkErrorCode, sdkErrorMessge);
    }

}
