package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the starred feeds of the user (a UserObject) or of one binder (a BinderObject).
 */
public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {

    void unfavoriteFeed(BinderFeed feed);

    void jumpToFeed(BinderFeed feed);
}
