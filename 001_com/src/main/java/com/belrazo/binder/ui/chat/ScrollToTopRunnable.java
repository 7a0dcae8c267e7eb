/*
 * Places the given list position 50 pixels below the top edge of the chat list;
 * ScrollToUnreadClickListener posts it.
 */
package com.belrazo.binder.ui.chat;

class ScrollToTopRunnable implements Runnable {
    final int position;
    final ScrollToUnreadClickListener listener;

    ScrollToTopRunnable(ScrollToUnreadClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void run() {
        this.listener.chatFragment.chatListView.setSelectionFromTop(this.position, 50);
    }
}
