/*
 * One-shot global layout listener. On the chat list's first layout pass it unregisters itself, so
 * later passes schedule nothing more. After one second it then runs ScrollToFeedRunnable to
 * highlight and select the stored position.
 */
package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

class ScrollToFeedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final int position;
    final ChatFragment chatFragment;

    ScrollToFeedLayoutListener(ChatFragment chatFragment, int position) {
        this.chatFragment = chatFragment;
        this.position = position;
    }

    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The remove method was renamed in API 16, so older devices need the old name.
            this.chatFragment.chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.chatFragment.chatListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        this.chatFragment.chatListView.postDelayed(new ScrollToFeedRunnable(this), 1000L);
    }
}
