/*
 * Carries a deleteFiles request through its first step. Once the user binder loads, it binds the
 * shared file-folder interactor and asks it to delete the unwrapped files.
 * DeleteFilesInteractorCallback then reports the outcome to the caller's callback. If the binder
 * fails to load, the request ends here.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class DeleteFilesCallback implements ApiCallback {
    final ApiCallback callback;
    final List files;
    final FileRepoImpl repo;

    DeleteFilesCallback(FileRepoImpl repo, List files, ApiCallback callback) {
        this.repo = repo;
        this.files = files;
        this.callback = callback;
    }

    public void onBinderLoaded(BinderObject userBinder) {
        Log.i(FileRepoImpl.LOG_TAG, "deleteFiles() and loadBinder() success!");
        this.repo.fileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.changedCallback, null);
        this.repo.fileFolderInteractor.deleteFiles(this.repo.unwrapFiles(this.files), new DeleteFilesInteractorCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
        // The code is converted first and the message is then derived from the converted code, so
        // the caller gets a code and message that belong together.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onBinderLoaded((BinderObject) result);
    }
}
