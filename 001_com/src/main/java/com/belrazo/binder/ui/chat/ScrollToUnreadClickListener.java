/*
 * When the unread badge is tapped, loads items up to the unread marker, posts a scroll that places
 * the marker near the top, and hides the badge.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

class ScrollToUnreadClickListener implements View.OnClickListener {
    final ChatFragment chatFragment;

    ScrollToUnreadClickListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onClick(View view) {
        if (this.chatFragment.chatAdapter != null) {
            int position = this.chatFragment.chatAdapter.loadUntilMarker();
            // A return of -1 means there is no marker position to scroll to; the badge is still
            // hidden below.
            if (position != -1) {
                this.chatFragment.chatListView.post(new ScrollToTopRunnable(this, position));
            }
        }

        this.chatFragment.unreadBadgeLayout.setVisibility(View.GONE);
    }
}
