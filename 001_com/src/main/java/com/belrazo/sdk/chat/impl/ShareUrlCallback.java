/*
 * Turns the public view link result for shared folders into the caller's ApiCallback outcome,
 * through the callback field of FolderRepoImpl.ShareFoldersCallback.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Second stage of shareFolders: hands the public view link of the folders to the caller.
 */
class ShareUrlCallback implements OnRequestPublicViewUrlCallback {

    private static final String TAG = "ShareUrlCallback";

    private final FolderRepoImpl.ShareFoldersCallback shareCallback;

    ShareUrlCallback(FolderRepoImpl.ShareFoldersCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
        Log.i(TAG, "shareFolders() success!");
        // Only the full url and the extra value reach ShareData; the short url is ignored.
        shareCallback.callback.onCompleted(new ShareData(url, extra));
    }

    @Override
    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
        Log.e(TAG, "shareFolders() failed with errorCode={}, message={}", errorCode, message);
        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        // The caller sees the converted SDK code and a message derived from it, while the original
        // message is only logged here.
        shareCallback.callback.onError(errCode, ErrorCodeUtils.convertToSDKErrorMessage(errCode));
    }
}
