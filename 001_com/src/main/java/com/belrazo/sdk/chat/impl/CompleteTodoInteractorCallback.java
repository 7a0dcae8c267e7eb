package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class CompleteTodoInteractorCallback implements Interactor.Callback<Void> {
    final CompleteTodoLoadCallback loadCallback;

    CompleteTodoInteractorCallback(CompleteTodoLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Void result) {
        Log.i(BaseToDoRepo.TAG, "completeTodo success");
        loadCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(BaseToDoRepo.TAG, "completeTodo: onError() called with: errorCode = {}, message = {}", errCode, errMsg);
        // The message is looked up from the mapped SDK code, so the interactor's errMsg is logged
        // but not passed to the caller.
        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
        loadCallback.callback.onError(errCode, errMsg);
    }
}
