package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Lets the host app open a chat itself (from the chat list, a profile or a notification).
 */
public interface OpenChatEventListener {

    /**
     * @param binderId the chat to open
     * @param extras   where to go inside it (feed, page, to-do ...), as the SDK would pass them
     */
    void intentToOpenBinder(String binderId, Bundle extras);
}
