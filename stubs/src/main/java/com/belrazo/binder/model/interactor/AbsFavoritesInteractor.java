/*
 * Stand-in for the maker's core SDK (the signed-in user's favourite feeds, in all binders or
 * in one); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFavoritesInteractor extends StandInInteractor implements FavoritesInteractor {

    private String mBinderId;
    private OnFavoriteFeedCallback mCallback;

    @Override
    public void init(EntityBase scope, Object callback) {
        mBinderId = scope instanceof BinderObject ? scope.getObjectId() : null;
        mCallback = callback instanceof OnFavoriteFeedCallback ? (OnFavoriteFeedCallback) callback : null;
        listen();
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    private boolean inScope(String binderId) {
        return mBinderId == null || mBinderId.equals(binderId);
    }

    /** The favourite feeds in scope, newest first. */
    private List<BinderFeed> favorites() {
        List<BinderFeed> out = new ArrayList<>();
        List<String> binders = new ArrayList<>();
        if (mBinderId != null) {
            binders.add(mBinderId);
        } else {
            for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
                binders.add(ub.getBinderId());
            }
        }
        for (String b : binders) {
            for (BinderFeed f : StandInBinders.feeds(b)) {
                if (f.isFavorite()) {
                    out.add(0, f);
                }
            }
        }
        return out;
    }

    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || !"favorite".equals(kind)) {
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        for (EntityBase e : items) {
            if (inScope(e.getObjectId())) {
                feeds.add((BinderFeed) e);
            }
        }
        if (feeds.isEmpty()) {
            return;
        }
        if (op == StandInServer.OP_CREATED) {
            mCallback.onFavoriteFeedsCreated(feeds);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onFavoriteFeedsUpdated(feeds);
        } else {
            mCallback.onFavoriteFeedsDeleted(feeds);
        }
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, favorites());
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(feed.getObjectId(), feed.getId()).put("favorite", false);
        server.push(StandInBinders.KIND_FEED, feed.getObjectId(), StandInServer.OP_UPDATED, feed);
        server.push("favorite", server.getUserId(), StandInServer.OP_DELETED, feed);
        ok(callback);
    }
}
