/*
 * Turns the public view link result into the caller's ApiCallback outcome, reaching that callback
 * through the wrapping ShareFilesCallback.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Second stage of shareFiles: hands the public view link of the files to the caller.
 */
class ShareFilesInteractorCallback implements OnRequestPublicViewUrlCallback {

    private final ShareFilesCallback shareCallback;

    ShareFilesInteractorCallback(ShareFilesCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
        Log.i(FileRepoImpl.LOG_TAG, "shareFiles() success!");
        // The short link is dropped; ShareData gets the full url and the extra value.
        shareCallback.callback.onCompleted(new ShareData(url, extra));
    }

    @Override
    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
        Log.e(FileRepoImpl.LOG_TAG, "shareFiles() failed with errorCode={}, message={}", errorCode, message);
        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        // The error message comes from the converted SDK code; the server message only goes to the
        // log under FileRepoImpl's tag.
        shareCallback.callback.onError(errCode, ErrorCodeUtils.convertToSDKErrorMessage(errCode));
    }
}
