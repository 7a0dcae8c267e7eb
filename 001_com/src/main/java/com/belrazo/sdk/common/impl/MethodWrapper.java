/*
 * Adapts internal model and interactor calls to the SDK's public ApiCallback style. fetchAvatar
 * and importFileToChat each start a request. Their listeners log the outcome, then either pass the
 * result on through onCompleted, or convert the raw error code with ErrorCodeUtils before calling
 * onError. getTransactionData only packs fields into a TransactionData. The two helpers are
 * static, while importFileToChat is an instance method, which is why ToolKit creates a new
 * MethodWrapper for each upload.
 */
package com.belrazo.sdk.common.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MethodWrapper {

    private static final String LOG_TAG = "MethodWrapper";

    public static void fetchAvatar(@NonNull String path, @NonNull String id, @NonNull final ApiCallback<String> apiCallback) {
        Log.i(LOG_TAG, "fetchAvatar() called");

        // The user object is built only from the given path and id, and its 2x picture is
        // downloaded. On success the callback receives the local file path.
        UserObject user = new UserObject(path, id);
        user.downloadPicture2x(new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String fileid, String filePath) {
                Log.i(LOG_TAG, "fetchAvatar() onComplete(): path = {}", filePath);

                apiCallback.onCompleted(filePath);
            }

            @Override
            public void onError(String fileId, int errorCode, String msg) {
                Log.e(LOG_TAG, "fetchAvatar(): onError() called with: errorCode = {}, message = {}", errorCode, msg);

                int sdkError = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                apiCallback.onError(sdkError, sdkMsg);
            }

            // Progress updates are ignored, so callers only hear about completion or failure.
            @Override
            public void onProgressUpdate(String fileid, long bytesCompleted, long bytesTotal) {

            }
        });
    }

    public static TransactionData getTransactionData(BinderTransaction binderTransaction, BinderTransaction.Step step, String buttonId, String payload, boolean processEvent) {
        Log.i(LOG_TAG, "getTransactionData() called with binderTransaction = {}, step = {}, buttonId = {}, , payload = {}.", binderTransaction, step, buttonId, payload);
        // Logs when input is missing; returns null without a transaction or step.
        if (binderTransaction == null || step == null || StringUtils.isEmpty(buttonId)) {
            Log.e(LOG_TAG, "getTransactionData() error with unsatisfied data.");
            if (binderTransaction == null || step == null) {
                return null;
            }
        }
        // Only the transaction's object id and sequence and the step's id are read here. buttonId,
        // payload and processEvent pass through unchanged, so an empty buttonId still yields a
        // TransactionData.
        final String objectId = binderTransaction.getObjectId();
        final String stepId = step.getId();
        final long sequence = binderTransaction.getSequence();
        return new TransactionData(objectId, sequence, stepId, buttonId, payload, processEvent);
    }

    public void importFileToChat(Chat sdkChat, Folder folder, String file, String url, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "importFile() called with filePath = {}, to folder = {}, callback = {}.", file, folder, apiCallback);

        // The size check runs before any interactor is created. An oversized file ends the call at
        // once with SDK code 4 and a localized message, instead of a converted server error.
        if (UserCapUtil.checkFileSize(file)) {
            if (apiCallback != null) {
                apiCallback.onError(4, ApplicationDelegate.getString(R.string.Upload_file_size_limitation_alert_info));
            }
            return;
        }

        FileImportInteractor interactor = InteractorFactory.getInstance().makeFileImportInteractor();
        BinderObject binderObject = new BinderObject();
        // sdkChat must be a ChatImpl, or the cast throws ClassCastException. The interactor is
        // initialized with a fresh BinderObject that carries only that binder id, before the
        // upload starts.
        binderObject.setObjectId(((ChatImpl) sdkChat).getUserBinder().getBinderId());
        interactor.init(binderObject);

        BinderFolder visibleFolder = null;
        // Without a folder, null is passed to the upload as the target folder.
        if (folder != null) {
            FolderImpl sdkfolder = (FolderImpl) folder;
            visibleFolder = sdkfolder.getBinderFolder();
        }

        interactor.uploadResourceFile(visibleFolder, file, url, false, new Interactor.Callback() {
            // Success is reported with no value. The uploaded file is used only for its name in
            // the log.
            public void onFileUploaded(BinderFile binderFile) {
                Log.i(LOG_TAG, "importFile() onCompleted with file name = {}", binderFile.getName());
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "importFile() onError called with: errorCode = {}, message = {}", i, s);

                int sdkError = ErrorCodeUtils.convertToSDKErrorCode(i);
                String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                apiCallback.onError(sdkError, sdkMsg);
            }

            // The interactor delivers results through onCompleted. It casts the result to
            // BinderFile and routes it to onFileUploaded.
            @Override
            public void onCompleted(Object o) {
                onFileUploaded((BinderFile) o);
            }
        });
    }

}
