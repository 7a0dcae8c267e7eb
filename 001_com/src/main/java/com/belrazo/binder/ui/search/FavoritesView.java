package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The bookmark list: shows the starred feeds and opens the one tapped.
 */
public interface FavoritesView extends MvpView {

    /**
     * The starred feeds (BinderFeed), as the interactor delivered them.
     */
    void setListItems(List items);

    /**
     * Closes the screen, before the feed is shown in its open binder.
     */
    void close();

    /**
     * Opens the binder of the feed, scrolled to the feed.
     */
    void openBinder(BinderFeed feed);
}
