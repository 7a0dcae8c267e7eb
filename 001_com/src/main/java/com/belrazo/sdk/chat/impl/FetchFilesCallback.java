/*
 * Carries a fetchFiles request through its first step. After the user binder loads, it subscribes
 * the shared interactor to the sub-files of the given folder and hands the result to
 * FetchFilesInteractorCallback, which wraps the files for the caller. If the binder fails to load,
 * the caller's callback gets the converted error and no subscription is made.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class FetchFilesCallback implements ApiCallback {
    final ApiCallback callback;
    final Folder folder;
    final FileRepoImpl repo;

    FetchFilesCallback(FileRepoImpl repo, Folder folder, ApiCallback callback) {
        this.repo = repo;
        this.folder = folder;
        this.callback = callback;
    }

    public void onBinderLoaded(BinderObject userBinder) {
        // Binds the interactor to the loaded binder, keeping the listener's callback, before
        // subscribing. The folder must be a FolderImpl.
        this.repo.fileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.changedCallback, null);
        this.repo.fileFolderInteractor.subscribeSubFiles(((FolderImpl) this.folder).getBinderFolder(), new FetchFilesInteractorCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
        // The message is looked up from the converted code, not from the raw one.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onBinderLoaded((BinderObject) result);
    }
}
