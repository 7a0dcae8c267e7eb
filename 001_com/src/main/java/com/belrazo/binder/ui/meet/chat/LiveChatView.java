package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View of the in-meet chat; the lists hold the meet's chat messages.
 */
public interface LiveChatView extends MvpView {

    void setListItems(List items);

    void notifyItemsAdded(List items);

    void notifyItemUpdated(List items);

    void notifyItemRemoved(List items);
}
