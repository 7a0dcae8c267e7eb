package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen of pending join requests: it is given the request feeds and told of changes.
 */
public interface MemberRequestsView extends MvpView {

    void setListItems(List items);

    void notifyItemsCreated(List items);

    void notifyItemsUpdated(List items);

    /**
     * Called when no request is left to decide, or the binder is gone.
     */
    void close();
}
