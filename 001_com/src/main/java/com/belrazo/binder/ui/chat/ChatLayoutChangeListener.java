/*
 * Reacts to layout changes of the chat list by giving wide layouts side padding, then posting a
 * ChatLayoutAdapterRefresher so the rows redraw at the new width.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;

class ChatLayoutChangeListener implements View.OnLayoutChangeListener {
    final ChatFragment chatFragment;

    ChatLayoutChangeListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int padding = 0;
        // Wide layouts get 10% horizontal padding on each side
        if (width > UIDevice.dip2px(this.chatFragment.getActivity(), 600.0F)) {
            padding = width * 10 / 100;
        }

        // unreadCount holds the last padding applied here, so an unchanged width does no work.
        // Example: a 1200px width that exceeds 600dp on the device gives 120px per side, applied
        // once until the width changes.
        if (this.chatFragment.unreadCount != padding) {
            this.chatFragment.chatListView.setPadding(padding, this.chatFragment.chatListView.getPaddingTop(), padding, this.chatFragment.chatListView.getPaddingBottom());
            this.chatFragment.chatListView.post(new ChatLayoutAdapterRefresher(this));
            this.chatFragment.unreadCount = padding;
        }

    }
}
