/*
 * Stand-in for the maker's core SDK (favorites interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface FavoritesInteractor extends Interactor {

    interface OnFavoriteFeedCallback {
        void onFavoriteFeedsCreated(List<BinderFeed> list);

        void onFavoriteFeedsUpdated(List<BinderFeed> list);

        void onFavoriteFeedsDeleted(List<BinderFeed> list);
    }

    /** Scope: the signed-in user (all binders) or one binder. */
    void init(EntityBase scope, Object callback);

    void subscribe(Interactor.Callback callback);

    void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    void cleanup();
}
