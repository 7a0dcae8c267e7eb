/*
 * Finishes a deleteFiles request: the interactor's outcome is logged and passed to the callback
 * held by the owning DeleteFilesCallback, with success reported as null because deletion yields no
 * value.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DeleteFilesInteractorCallback implements Interactor.Callback {
    final DeleteFilesCallback deleteFilesCallback;

    DeleteFilesInteractorCallback(DeleteFilesCallback deleteFilesCallback) {
        this.deleteFilesCallback = deleteFilesCallback;
    }

    public void onFilesDeleted(Void result) {
        Log.i(FileRepoImpl.LOG_TAG, "deleteFiles() success!");
        this.deleteFilesCallback.callback.onCompleted(null);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
        // Mapped the same way as a binder-load failure: the code first, then the message looked up
        // from the mapped code.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.deleteFilesCallback.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onFilesDeleted((Void) result);
    }
}
