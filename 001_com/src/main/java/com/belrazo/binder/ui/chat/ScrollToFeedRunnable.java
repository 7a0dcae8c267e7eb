/*
 * Scrolls the chat list to the position held by its ScrollToFeedLayoutListener. It first asks the
 * adapter to highlight that position for the fragment's currentEntity. It skips everything when
 * the adapter is null, and skips only the highlight when there is no current entity.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.util.Log;

class ScrollToFeedRunnable implements Runnable {
    final ScrollToFeedLayoutListener listener;

    ScrollToFeedRunnable(ScrollToFeedLayoutListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener.chatFragment.chatAdapter != null) {
            if (this.listener.chatFragment.currentEntity != null) {
                ((ChatListViewAdapter) this.listener.chatFragment.chatAdapter).setHighlight(this.listener.chatFragment.currentEntity, this.listener.position);
            }

            Log.e("chat_fragment", "scrollToFeedByPosition:" + this.listener.position);
            this.listener.chatFragment.chatListView.setSelection(this.listener.position);
        }

    }
}
