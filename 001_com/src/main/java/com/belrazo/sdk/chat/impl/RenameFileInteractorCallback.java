/*
 * Ends a renameFile request. On success it logs the name the caller asked for, not the name with
 * the extension added, and completes the caller's callback with null. An interactor error reaches
 * the caller as an SDK code and message.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class RenameFileInteractorCallback implements Interactor.Callback {
    final RenameFileCallback renameFileCallback;

    RenameFileInteractorCallback(RenameFileCallback renameFileCallback) {
        this.renameFileCallback = renameFileCallback;
    }

    public void onFileRenamed(Void result) {
        Log.i(FileRepoImpl.LOG_TAG, "renameFile() success with name = {}", this.renameFileCallback.newName);
        this.renameFileCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "renameFile() failed with errorCode={}, message={}", errorCode, errorMessage);
        // Converted exactly as in RenameFileCallback, so both stages report errors in one form.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.renameFileCallback.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onFileRenamed((Void) result);
    }
}
