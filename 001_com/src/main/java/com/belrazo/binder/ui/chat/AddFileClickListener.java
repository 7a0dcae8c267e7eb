/*
 * Handles taps on the chat attach button. When the chat controller has a 2FA action listener and
 * the button is not already selected, it asks that listener to approve first. Otherwise it toggles
 * the button and the add-file panel directly.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.util.Log;

class AddFileClickListener implements View.OnClickListener {
    final ChatFragment chatFragment;

    AddFileClickListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onClick(View view) {
        if (this.chatFragment.chatController != null && this.chatFragment.chatController.get2FAActionListener() != null && !this.chatFragment.attachButton.isSelected()) {
            this.chatFragment.chatController.get2FAActionListener().onAction(this.chatFragment.attachButton, new TwoFactorCallback(this));
        } else {
            Log.i("chat_fragment", "ChatFragment add file 2FA: no 2FA required");
            this.chatFragment.toggleAttachButton();
            this.chatFragment.toggleAddFilePanel();
        }
    }
}
