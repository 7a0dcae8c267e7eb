/*
 * Receives the 2FA result requested by AddFileClickListener. A true result toggles the attach
 * button and opens the add-file panel, as the no-2FA path does. A false result or an error only
 * logs and leaves the UI unchanged.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class TwoFactorCallback implements ApiCallback<Boolean> {
    final AddFileClickListener listener;

    TwoFactorCallback(AddFileClickListener listener) {
        this.listener = listener;
    }

    public void onCompleted(Boolean result) {
        Log.i("chat_fragment", "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
        if (result.booleanValue()) {
            this.listener.chatFragment.toggleAttachButton();
            this.listener.chatFragment.toggleAddFilePanel();
        }
    }

    public void onError(int errorCode, String errorMsg) {
        Log.e("chat_fragment", "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
    }
}
