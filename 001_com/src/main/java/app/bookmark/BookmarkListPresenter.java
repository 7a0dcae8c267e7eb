/*
 * Presenter for the current user's bookmark list: it pulls the favorited feeds, drops those
 * already found gone or whose binder is deleted, and opens a chosen feed's binder, flow or to-do
 * once its binder has loaded. The favorites interactor set up in initialize feeds both the full
 * list on reload and the incremental create/update/delete events, which go straight to the view.
 * preOpenBinder and preOpenFlow both go through loadBinder, which keeps a single binder interactor
 * in a field and replaces it on each call. Any failure along the open path goes to
 * markFeedDeleted, which alerts the view and records the feed so the next reload leaves it out.
 */
package app.bookmark;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.highlights.bookmark.BookmarksPresenter;
import com.belrazo.binder.ui.highlights.bookmark.BookmarksView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BookmarkListPresenter extends MvpPresenterBase<BookmarksView, Void> implements BookmarksPresenter, FavoritesInteractor.OnFavoriteFeedCallback {

    private static final String TAG = "a";
    /**
     * Set in initialize and nulled in cleanup; while null, reload and removeBookmark do nothing to
     * the model.
     */
    private FavoritesInteractor favoritesInteractor;
    /**
     * Holds at most one binder load at a time; loadBinder releases the old one before making a new
     * one, and every open path ends by clearing it.
     */
    private BinderInteractor binderInteractor;
    // feeds found to be gone while opening them; left out of the list on reload
    private List deletedFeeds = new ArrayList<>();
    @Override
    public void initialize(Void model) {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        favoritesInteractor = new UserFavoritesInteractorImpl();
        // Passing this as the callback routes the interactor's change events to the
        // onFavoriteFeeds methods below, so initialize must run before the view is created and
        // reload is called.
        favoritesInteractor.init(profileInteractor.getCurrentUser(), this);
    }
    @Override
    public void cleanup() {
        super.cleanup();
        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
        // deletedFeeds is nulled here, and both of its readers check for null, so callbacks
        // arriving after cleanup do not throw.
        if (deletedFeeds != null) {
            deletedFeeds.clear();
            deletedFeeds = null;
        }
        cleanupBinderInteractor();
    }

    @Override
    public void cleanupBinderInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BookmarksView mvpView) {
        super.onViewCreate(mvpView);
        // The list is fetched as soon as a view attaches, not when the presenter is initialized.
        reload();
    }

    @Override
    public void reload() {
        // mView is null whenever no view is attached, so every view call in this class is guarded
        // the same way.
        if (mView != null) {
            mView.showProgress();
        }
        if (favoritesInteractor != null) {
            favoritesInteractor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> favorites) {
                    List data = new ArrayList();
                    for (BinderFeed feed : favorites) {
                        // Example: favorites A, B and C with B earlier passed to markFeedDeleted
                        // gives a list of A and C, even though the server still lists B.
                        if (deletedFeeds != null && deletedFeeds.contains(feed)) {
                            Log.i(TAG, "feed {} is delete.", feed);
                            continue;
                        }
                        if (feed.getInnerBinder().isDeleted()) {
                            Log.i(TAG, "feed's binder {} is delete.", feed);
                            continue;
                        }
                        data.add(feed);
                    }
                    if (mView != null) {
                        mView.setListData(data);
                        // On success both indicators are hidden; the error path below hides only
                        // the progress one.
                        mView.hideRefreshIndicator();
                        mView.hideProgress();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> feeds) {
        // These incremental events skip the deletedFeeds and deleted-binder filters that reload
        // applies.
        if (mView != null) {
            mView.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> feeds) {
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> feeds) {
        if (mView != null) {
            // The flag is false here, whereas removeBookmark passes true.
            mView.notifyItemsDeleted(feeds, false);
        }
    }

    @Override
    public void preOpenBinder(BinderFeed feed) {
        Log.i(TAG, "preOpenBinder feed = {}", feed);
        // When the binder is ready, its id is wrapped in a new BinderObject and asked for its
        // UserBinder; the view opens only if that is non-null and a view is attached.
        loadBinder(feed, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                onBinderIdLoaded(binderId);
            }

            public void onBinderIdLoaded(String binderId) {
                BinderObject object = new BinderObject();
                object.setObjectId(binderId);
                UserBinder userBinder = object.getUserBinder();
                if (userBinder != null) {
                    if (mView != null) {
                        mView.openBinder(userBinder, feed);
                    } else {
                        Log.e(TAG, "Open binder from bookmark list: userBinder is null");
                    }
                }
                // Released after every open attempt, whether or not the view was told to open.
                cleanupBinderInteractor();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                cleanupBinderInteractor();
            }
        });
    }

    /**
     * Completion comes either from onBinderLoadSuccess with upToDate true or from
     * onBinderUpToDate; a load reported as not up to date waits for the later event. Failures
     * never reach callback.onError here but go to markFeedDeleted instead.
     */
    private void loadBinder(BinderFeed feed, final Interactor.Callback callback) {
        Log.i(TAG, "loadBinder feed = {}", feed);
        showProgress();
        // Releasing first means a previous open that is still loading stops getting events, and
        // the field owns only the newest load.
        cleanupBinderInteractor();
        final String binderId = feed.getBinderId();
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            // Member, typing and thumbnail events are ignored; only the load outcome matters for
            // opening a bookmark.
            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus read) {
            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long typingTime) {
            }

            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                if (upToDate) {
                    if (callback != null) {
                        callback.onCompleted(binderId);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                // The interactor is cleaned up here and again by markFeedDeleted through
                // cleanupBinderInteractor, which also clears the field.
                binderInteractor.cleanup();
                hideProgress();
                markFeedDeleted(feed);
            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMsg) {
                binderInteractor.cleanup();
                hideProgress();
                markFeedDeleted(feed);
            }

            @Override
            public void onBinderUpToDate() {
                if (callback != null) {
                    callback.onCompleted(binderId);
                }
                hideProgress();
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
                binderInteractor.cleanup();
                hideProgress();
                markFeedDeleted(feed);
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });

        // The returned state is ignored; only the error path acts, treating a failed load as a
        // deleted feed.
        binderInteractor.load(binderId, new Interactor.Callback<Constants.BinderState>() {
            @Override
            public void onCompleted(Constants.BinderState state) {
                onBinderStateLoaded(state);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideProgress();
                markFeedDeleted(feed);
            }
            public void onBinderStateLoaded(Constants.BinderState state) {
            }
        });
    }

    @Override
    public void removeBookmark(BinderFeed feed) {
        if (favoritesInteractor != null) {
            // The server call and the view update are independent: the row is removed from the
            // view at once, and a failed unfavorite is only logged, so the feed reappears on the
            // next reload.
            favoritesInteractor.unfavoriteFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onUnfavorited(result);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "errorCode={}, message={}", errCode, errMsg);
                }

                public void onUnfavorited(Void result) {
                }
            });
        }
        if (mView != null) {
            mView.notifyItemsDeleted(Arrays.asList(feed), true);
        }
    }

    @Override
    public void preOpenFlow(BinderFeed feed) {
        Log.i(TAG, "preOpenFlow feed = {}", feed);
        // Unlike preOpenBinder, this needs the binder's feeds to find the bookmarked one, so it
        // continues into loadFeeds with the loaded id.
        loadBinder(feed, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                onBinderIdLoaded(binderId);
            }

            public void onBinderIdLoaded(String binderId) {
                loadFeeds(feed, binderId);
            }

            @Override
            public void onError(int errCode, String errMsg) {
               cleanupBinderInteractor();
            }
        });
    }

    /**
     * Opens the bookmarked feed's flow or to-do by finding its current copy among all feeds of the
     * binder.
     */
    private void loadFeeds(final BinderFeed feed, final String binderId) {
        Log.i(TAG, "loadFeeds feed = {} binderId = {}", feed, binderId);
        BinderFeedsInteractor loader = new BinderFeedsInteractorImpl();
        BinderObject object = new BinderObject();
        object.setObjectId(binderId);

        loader.init(object, null);
        loader.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feeds) {
                onFeedsLoaded(feeds);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideProgress();
                loader.cleanup();
                cleanupBinderInteractor();
            }
            public void onFeedsLoaded(Collection<BinderFeed> feeds) {
                BinderFeed matched = null;
                for (BinderFeed f : feeds) {
                    // Feeds are matched by sequence number, not by object: a bookmark with
                    // sequence 42 picks the first loaded feed whose getSequence() is 42.
                    if (f.getSequence() == feed.getSequence()) {
                       matched = f;
                       break;
                    }
                }
                if (matched != null) {
                    // Checked in order: a flow opens the flow, otherwise a to-do feed opens its
                    // detail, otherwise the feed counts as deleted.
                    final BinderFlow flow = matched.getFlow();
                    if (flow != null) {
                        if (mView != null) {
                            mView.openFlow(flow);
                        }
                    } else if (matched.isTodoFeed()) {
                        if (mView != null) {
                            mView.openTodoDetail(matched.getTodo());
                        }
                    } else {
                        Log.e(TAG, "Flow is null when open flow in bookmark list");
                        markFeedDeleted(feed);
                    }
                } else {
                    markFeedDeleted(feed);
                }
                // Reached on every completed path, so the progress indicator clears and the loader
                // is released even when nothing opens.
                hideProgress();
                loader.cleanup();
            }
        });
    }

    /**
     * Does not change the list on screen; the recorded feed is only filtered out on the next
     * reload.
     */
    private void markFeedDeleted(BinderFeed feed) {
        if (mView != null) {
            mView.showFeedDeletedAlert(feed, true);
        }
        if (deletedFeeds != null) {
            deletedFeeds.add(feed);
        }
        cleanupBinderInteractor();
    }
}
