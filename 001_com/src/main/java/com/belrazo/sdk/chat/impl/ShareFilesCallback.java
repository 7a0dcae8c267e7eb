/*
 * Carries a shareFiles request through its first step. Once the user binder loads, it binds the
 * shared interactor and asks it for a public view URL covering the unwrapped files, handing the
 * reply to ShareFilesInteractorCallback. A binder-load failure goes straight to the caller as a
 * converted SDK error.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class ShareFilesCallback implements ApiCallback {
    final ApiCallback callback;
    final List files;
    final FileRepoImpl repo;

    ShareFilesCallback(FileRepoImpl repo, List files, ApiCallback callback) {
        this.repo = repo;
        this.files = files;
        this.callback = callback;
    }

    public void onBinderLoaded(BinderObject userBinder) {
        Log.i(FileRepoImpl.LOG_TAG, "shareFiles() and loadBinder() success!");
        this.repo.fileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.changedCallback, null);
        // Every file must be a FileImpl, since unwrapFiles casts each one before the request is
        // made.
        this.repo.fileFolderInteractor.requestPublicViewUrl(this.repo.unwrapFiles(this.files), null, new ShareFilesInteractorCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onBinderLoaded((BinderObject) result);
    }
}
