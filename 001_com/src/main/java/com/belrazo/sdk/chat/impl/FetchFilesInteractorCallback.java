/*
 * Ends a fetchFiles request by turning the interactor's list of binder files into FileImpl
 * wrappers through the repo and passing them to the caller, or by passing on a converted error.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.List;

class FetchFilesInteractorCallback implements Interactor.Callback {
    final FetchFilesCallback fetchFilesCallback;

    FetchFilesInteractorCallback(FetchFilesCallback fetchFilesCallback) {
        this.fetchFilesCallback = fetchFilesCallback;
    }

    public void onFilesFetched(List files) {
        Log.i(FileRepoImpl.LOG_TAG, "fetchFiles success with file size = {}", files.size());
        // Each BinderFile becomes one FileImpl in the same order, so three fetched files give the
        // caller a list of three.
        this.fetchFilesCallback.callback.onCompleted(this.fetchFilesCallback.repo.wrapFiles(files));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "fetchFiles() failed with errorCode={}, message={}", errorCode, errorMessage);
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.fetchFilesCallback.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onFilesFetched((List) result);
    }
}
