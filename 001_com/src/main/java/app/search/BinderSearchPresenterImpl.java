/*
 * Drives the binder search screen. When the view is created it loads the mention and favorite
 * counts and shows progress until both loads answer or 3 seconds pass. It then keeps the two
 * counts current from the feed create and delete callbacks. search runs one request to show a
 * result count per category, then posts a BinderSearchEvent that SearchResultPresenterImpl
 * subscribes to, so the result lists run the same query. initialize must come before onViewCreate
 * and search, because it creates the interactors. The view, the counts and the latch are shared
 * between the interactor callbacks and the timeout Runnable, which all run through the main
 * thread.
 */
package app.search;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.AbsFavoritesInteractor;
import com.belrazo.binder.model.interactor.AbsMentionsInteractor;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.binder.BinderSearchPresenter;
import com.belrazo.binder.ui.search.binder.BinderSearchView;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BinderSearchPresenterImpl implements BinderSearchPresenter,
        MentionsInteractor.OnMentionFeedCallback, FavoritesInteractor.OnFavoriteFeedCallback {
    private static final String TAG = "b";
    /**
     * May be null; it is handed to each interactor and to every search.
     */
    private BinderObject binder;
    /**
     * Set in onViewCreate and cleared in onViewDestroy; every callback checks it before use.
     */
    private BinderSearchView view;

    private AbsMentionsInteractor mentionsInteractor;
    private AbsFavoritesInteractor favoritesInteractor;

    /**
     * Recreated with a count of 2 in each onViewCreate, one for each count load. It is only
     * counted down and read, never awaited.
     */
    private CountDownLatch latch;
    /**
     * Set by the initial load and then moved by create and delete deltas: a load of 5, then 2
     * created and 1 deleted, shows 5, 7 and 6.
     */
    private int mentionsCount;
    private int starredCount;

    private BinderSearchInteractor searchInteractor;

    private String query;

    /**
     * Bound to the main looper so the timeout touches the view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ends the progress shown while the counts load. The view may have been cleared by
     * onViewDestroy in the meantime.
     */
    private final Runnable progressTimeout = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.hideProgress();
            }
        }
    };

    /**
     * Does nothing when the interactor is null (before initialize or after cleanup); the latch
     * then never reaches zero, and only the timeout ends the progress.
     */
    private void loadMentionsCount() {
        if (mentionsInteractor != null) {
            mentionsInteractor.subscribe(new Interactor.Callback() {
                @Override
                public void onCompleted(Object arg) {
                    // The result is treated as a List; a null result counts as 0.
                    onMentionsLoaded((List) arg);
                }

                public void onMentionsLoaded(List mentionFeeds) {
                    if (mentionFeeds != null) {
                        mentionsCount = mentionFeeds.size();
                    } else {
                        mentionsCount = 0;
                    }
                    // Counted down on success and on error alike, so the progress started in
                    // onViewCreate ends once both loads have answered either way.
                    latch.countDown();
                    if (view != null) {
                        view.showMentionsCount(mentionsCount);
                    }
                    onCountLoaded();
                }

                @Override
                public void onError(int errCode, String err) {
                    // On error the count keeps the 0 set in onViewCreate and the view is not
                    // updated, but the latch still counts down.
                    Log.i(TAG, "onError(), errorCode={}, message={}", errCode, err);
                    latch.countDown();
                    onCountLoaded();
                }
            });
        }
    }

    /**
     * Mirrors loadMentionsCount for the starred count, sharing the same latch.
     */
    private void loadFavoritesCount() {
        if (favoritesInteractor != null) {
            favoritesInteractor.subscribe(new Interactor.Callback() {
                @Override
                public void onCompleted(Object arg) {
                    onFavoritesLoaded((List) arg);
                }

                public void onFavoritesLoaded(List feeds) {
                    if (feeds != null) {
                        starredCount = feeds.size();
                    } else {
                        starredCount = 0;
                    }
                    // Same countdown rule as for mentions, so whichever load answers second ends
                    // the progress.
                    latch.countDown();
                    if (view != null) {
                        view.showStarredItemsCount(starredCount);
                    }
                    onCountLoaded();

                }

                @Override
                public void onError(int errCode, String err) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errCode, err);
                    latch.countDown();
                    onCountLoaded();
                }
            });
        }
    }

    /**
     * Both count interactors get this object as their feed callback, which routes later create,
     * update and delete changes to the methods below.
     */
    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        mentionsInteractor = new BinderMentionsInteractorImpl();
        mentionsInteractor.init(binder, this);

        favoritesInteractor = new BinderFavoritesInteractorImpl();
        favoritesInteractor.init(binder, this);

        searchInteractor = new BinderSearchInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Nulling each interactor makes a later load call a no-op instead of using a released
        // interactor.
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BinderSearchView view) {
        this.view = view;

        // Each view creation starts over: a fresh latch of 2 and both counts reset to 0, so a
        // reattached view is not left with an old, already finished latch.
        view.showProgress();
        latch = new CountDownLatch(2);
        mentionsCount = 0;
        starredCount = 0;
        loadMentionsCount();
        loadFavoritesCount();
        // The loads answer on this (main) thread, so blocking it to wait for them would only hold
        // them back. The progress ends once both have answered, or after at most 3 seconds;
        // later callbacks still push their counts to the view if it is attached.
        handler.removeCallbacks(progressTimeout);
        // Removing first keeps only one timeout pending when onViewCreate runs again.
        handler.postDelayed(progressTimeout, 3000);
    }

    /**
     * Called as each load answers; the progress ends with the last of them.
     */
    private void onCountLoaded() {
        // Reaches zero only after both loads have answered. The pending timeout is removed and the
        // Runnable is run at once to hide the progress now.
        if (latch.getCount() == 0) {
            handler.removeCallbacks(progressTimeout);
            progressTimeout.run();
        }
    }

    @Override
    public void onViewDestroy() {
        // Dropping the pending timeout and the view stops any later callback from touching a
        // destroyed view.
        handler.removeCallbacks(progressTimeout);
        this.view = null;
    }

    @Override
    public void onMentionFeedsCreated(List feeds) {
        if (feeds != null) {
            // Adds the created feeds to the running count; a null list changes nothing but still
            // refreshes the view.
            mentionsCount += feeds.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List feeds) {
        // do nothing
    }

    @Override
    public void onMentionFeedsDeleted(List feeds) {
        if (feeds != null) {
            // Subtracts deleted feeds from the running count.
            mentionsCount -= feeds.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onFavoriteFeedsCreated(List feeds) {
        if (feeds != null) {
            starredCount += feeds.size();
        }
        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List feeds) {
        // do nothing
    }

    @Override
    public void onFavoriteFeedsDeleted(List feeds) {
        if (feeds != null) {
            starredCount -= feeds.size();
        }
        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void search(String query) {
        // Delegates with fromTime and toTime of 0 and a scope of 0.
        search(query, 0, 0, 0);
    }

    @Override
    public void search(String query, long fromTime, long toTime, int searchScope) {
        this.query = query;
        // Progress is shown only when a search will actually run.
        if (view != null && searchInteractor != null) {
            view.showProgress();
        }

        final int offset = 0;
        // The counts shown are the sizes of the lists returned for this request at offset 0 and
        // count 100.
        final int count = 100;
        if (searchInteractor != null) {
        searchInteractor.search(query, binder, offset, count, fromTime, toTime, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List feeds, List pages, List files, List todos, List transactions, String keyword) {
                if (view != null) {
                    view.hideProgress();
                    if (feeds != null) {
                        view.showMessagesResultCount(feeds.size());
                    } else {
                        view.showMessagesResultCount(0);
                    }

                    if (pages != null) {
                        view.showPagesResultCount(pages.size());
                    } else {
                        view.showPagesResultCount(0);
                    }

                    // Pages and files share one count. With 3 pages and 2 files the pages count is
                    // first shown as 3 and then replaced by 5; with no pages and 4 files it
                    // becomes 4; with no files the pages count stands.
                    if (files != null) {
                        if (pages != null) {
                            view.showPagesResultCount(pages.size() + files.size());
                        } else {
                            view.showPagesResultCount(files.size());
                        }
                    }

                    if (todos != null) {
                        view.showTodoResultCount(todos.size());
                    } else {
                        view.showTodoResultCount(0);
                    }
                }
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
        }

        // Posted even when no search interactor exists, carrying the time range and scope so the
        // result presenters run the same query.
        BinderSearchEvent eve = new BinderSearchEvent(query, fromTime, toTime, searchScope);
        BusProvider.getInstance().post(eve);
    }
}
