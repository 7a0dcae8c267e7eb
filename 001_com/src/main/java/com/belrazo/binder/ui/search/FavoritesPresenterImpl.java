/*
 * Loads the favorites list for a user or a binder and decides how rows are titled and how a tapped
 * feed is opened. initialize picks the interactor by entity type and must run before onViewCreate,
 * because subscribing only happens when an interactor exists. Results and errors go to the
 * attached FavoritesView. onViewDestroy and cleanup detach the view and release the interactor.
 * The same object also serves as the adapter's title and thumbnail provider.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.List;

import app.binder.share.ChatItem;

public class FavoritesPresenterImpl  implements FavoritesPresenter,
                                                PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final String TAG = "b";

    private FavoritesView view;
    private FavoritesInteractor interactor;
    /**
     * Chosen in initialize and used by getTitle and jumpToFeed to switch between user and binder
     * behavior.
     */
    private boolean isUserFavorites;

    @Override
    public void initialize(EntityBase entity) {
        // Any entity that is not a BinderObject, including null, is treated as user favorites.
        if (entity instanceof BinderObject) {
            isUserFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            isUserFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }
        interactor.init(entity, null);

    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(FavoritesView mView) {
        this.view = mView;
        // Progress is shown before subscribing and is hidden in both the success and error
        // callbacks.
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.subscribe(
                    new Interactor.Callback<List>() {
                        @Override public void onCompleted(List items) {
                            showItems(items);
                        }

                        @Override public void onError(int errorCode, String errorMsg) {
                            // On error, an empty list is set so the empty view is shown, and
                            // the progress indicator is hidden.
                            if (view != null) {
                                view.setListItems(Collections.emptyList());
                                view.hideProgress();
                            }
                        }

                        private void showItems(List items) {
                            if (view != null) {
                                view.setListItems(items);
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override public void onViewDestroy() {
        // After this the callbacks still run but skip the view because it is null.
        view = null;
    }

    @Override
    public String getTitle(Context context, ChatItem chatItem) {
        BinderFeed feed = chatItem.getFeed();
        if (isUserFavorites) {
            // User favorites read as first name, two spaces, a bullet, two spaces, then the feed's
            // display title.
            return String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(feed),
                    BinderUtil.getDisplayTitle(feed));
        } else {
            // Binder favorites show the favorite timestamp with date, time and year, capitalized
            // AM/PM, and the device's 12 or 24 hour setting.
            String dateTime = DateUtils.formatDateTime(
                    context,
                    feed.getFavoriteTimestamp(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_CAP_AMPM | AndroidUtils.getSystemHourFormat(context)
            );
            return String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(feed), dateTime);

        }
    }

    @Override
    public boolean hasThumbnail(ChatItem chatItem) {
        return false;
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        if (interactor != null) {
            // Both callbacks are empty, so a failed unfavorite leaves the row already removed by
            // the fragment.
            interactor.unfavoriteFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    onUnfavorited(v);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                private void onUnfavorited(Void v) {
                }
            });
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        if (view == null) {
            Log.w(TAG, "jumpToFeed(), <mView> cannot be null!");
            return;
        }
        // User favorites open the feed's binder through the view; binder favorites close the
        // screen first and then post an ActionEvent carrying the feed on the shared bus.
        if (isUserFavorites) {
            view.openBinder(feed);
        } else {
            view.close();
            ActionEvent actionEvent = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(actionEvent);
        }
    }
}
