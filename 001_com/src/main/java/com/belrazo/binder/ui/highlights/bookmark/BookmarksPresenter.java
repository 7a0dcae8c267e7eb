/*
 * Presenter side of the bookmarks screen, bound to a BookmarksView. It reloads the list, removes a
 * bookmark, prepares to open a feed's binder or flow, and releases its binder interactor.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BookmarksPresenter extends MvpPresenter<BookmarksView, Void> {

    public void cleanupBinderInteractor();

    void reload();

    /***
     * preOpenBinder before open bookmark Binder
     *
     * @param favoriteFeed
     */
    void preOpenBinder(BinderFeed favoriteFeed);

    void removeBookmark(BinderFeed item);

    void preOpenFlow(BinderFeed itemVO);
}
