package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * What the chat list adapter asks of the binder it shows: its id (to find the binder's
 * ChatController), whether the binder is external, and the texts it builds for feeds.
 */
public interface BinderChatProvider {

    String getBinderId();

    boolean isExternal();

    /**
     * The binder description to show for a feed when the binder itself has none.
     */
    String getBinderDescription(BinderFeed lastUpdateFeed);

    /**
     * The display text of the feed's content (file or page name, to-do title ...).
     */
    String getFeedContentText(BinderFeed feed);
}
