package com.belrazo.sdk.common;

import android.view.View;

/**
 * Lets the host app take over a user action in the SDK's UI (open a chat, a feed, a user...):
 * called with the view that was tapped and the action's data.
 */
public interface ActionListener<T> {

    void onAction(View view, T data);
}
