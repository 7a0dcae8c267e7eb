/*
 * Carries a renameFile request through its first step. Once the user binder loads, it builds the
 * final name, binds the shared interactor and asks it to rename the underlying BinderFile.
 * RenameFileInteractorCallback then reports to the caller. The file must be a FileImpl.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class RenameFileCallback implements ApiCallback {
    final ApiCallback callback;
    final File file;
    final String newName;
    final FileRepoImpl repo;

    RenameFileCallback(FileRepoImpl repo, String newName, File file, ApiCallback callback) {
        this.repo = repo;
        this.newName = newName;
        this.file = file;
        this.callback = callback;
    }

    public void onBinderLoaded(BinderObject userBinder) {
        Log.i(FileRepoImpl.LOG_TAG, "renameFile() and loadBinder() success!");
        String name = this.newName;
        BinderFile binderFile = ((FileImpl) this.file).getBinderFile();
        // keep the file's existing extension on the new name
        if (!StringUtils.isEmpty(binderFile.getExtension())) {
            name = name + "." + binderFile.getExtension();
        }
        // Binds to the just-loaded binder and passes the listener's callback on, as each operation
        // does.
        this.repo.fileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.changedCallback, null);
        this.repo.fileFolderInteractor.renameFile(binderFile, name, new RenameFileInteractorCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FileRepoImpl.LOG_TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
        // The message comes from the converted code, not the raw one.
        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        this.callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
    }

    @Override
    public void onCompleted(Object result) {
        onBinderLoaded((BinderObject) result);
    }
}
