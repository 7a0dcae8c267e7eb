package com.belrazo.binder.sdk;

/**
 * Hears a swipe that should switch the chat's tab or pane.
 */
public interface OnSwipeActionListener {

    void onSwipe(int swipeSource);
}
