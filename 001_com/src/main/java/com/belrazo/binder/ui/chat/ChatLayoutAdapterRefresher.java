/*
 * Posted runnable that redraws the chat list after its padding changes by notifying the fragment's
 * adapter; it does nothing if the adapter is null.
 */
package com.belrazo.binder.ui.chat;

class ChatLayoutAdapterRefresher implements Runnable {
    final ChatLayoutChangeListener listener;

    ChatLayoutAdapterRefresher(ChatLayoutChangeListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener.chatFragment.chatAdapter != null) {
            ((ChatListViewAdapter) this.listener.chatFragment.chatAdapter).notifyDataSetChanged();
        }

    }
}
