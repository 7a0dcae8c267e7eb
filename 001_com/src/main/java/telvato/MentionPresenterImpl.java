/*
 * Presents the current user's mention feeds and opens the binder, flow or to-do behind a chosen
 * mention. initialize registers on the event bus and starts a mentions interactor with this
 * presenter as its live-change callback. reload subscribes, filters out dismissed feeds, hands the
 * list to the view, records the newest update time in a profile tag and posts a badge event.
 * Opening a mention first runs loadBinder on one shared binder interactor, then either finds the
 * feed by sequence or builds the binder object. Any failure shows a deleted alert and adds the
 * feed to dismissedFeeds so later reloads hide it. initialize must run before reload, because
 * every interactor call is skipped while mentionsInteractor is null.
 */
package telvato;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.highlights.mention.MentionPresenter;
import com.belrazo.binder.ui.highlights.mention.MentionView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MentionPresenterImpl extends MvpPresenterBase<MentionView, Void> implements MentionPresenter, MentionsInteractor.OnMentionFeedCallback {

    private static final String TAG = "a";

    private MentionsInteractor mentionsInteractor;

    /**
     * Newest feed update time seen by this presenter, starting at 0. It is combined with the
     * stored profile tag when deciding whether to show the new-activities layout.
     */
    private long lastAccessTime;

    // Storing the to be delete feeds
    private List<BinderFeed> dismissedFeeds = new ArrayList<BinderFeed>();

    /**
     * At most one exists at a time. loadBinder releases the previous one before creating another,
     * and cleanupBinderInteractor releases it.
     */
    private BinderInteractor binderInteractor;

    public MentionPresenterImpl() {
        lastAccessTime = 0l;
    }

    @Override
    public void initialize(Void param) {

        // Lets processEvent receive bus events. cleanup unregisters it.
        BusProvider.getInstance().register(this);

        mentionsInteractor = new UserMentionsInteractorImpl();
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Passing this presenter routes created, updated and deleted mention feeds to the
        // onMentionFeeds callbacks below.
        mentionsInteractor.init(user, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);

        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        // After cleanup, dismissedFeeds is null, so the null checks in reload and markFeedDeleted
        // skip filtering and recording.
        if (dismissedFeeds != null) {
            dismissedFeeds.clear();
            dismissedFeeds = null;
        }

        cleanupBinderInteractor();
    }

    @Override
    public void onViewCreate(MentionView mvpView) {
        super.onViewCreate(mvpView);

        // Each view creation triggers a fresh subscription and shows the progress indicator.
        reload();
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void reload() {
        if (mView != null) {
            mView.showProgress();
        }

        if (mentionsInteractor != null) {
            mentionsInteractor.subscribe(new Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    // skip the feeds which were marked as deleted
                    List<BinderFeed> renderedFeedList = new ArrayList<BinderFeed>();
                    for (BinderFeed feed : feeds) {
                        // Filtering uses List.contains, so it relies on how BinderFeed defines
                        // equality.
                        if (dismissedFeeds != null && dismissedFeeds.contains(feed)){
                            continue;
                        }
                        renderedFeedList.add(feed);
                    }
                    if (mView != null) {
                        mView.setListData(renderedFeedList);
                        mView.hideProgress();
                        mView.hideRefreshIndicator();
                        // This sorts renderedFeedList in place from newest to oldest and stores
                        // the newest time as the access tag.
                        updateHighlightsAccessTime(renderedFeedList);
                    }
                    // Posted even when no view is attached, so the badge event goes out after
                    // every successful load.
                    final ActionEvent e = new ActionEvent(false, ActionEvent.ACTION_SHOW_HIGHLIGHTS_BADGE);
                    BusProvider.getInstance().post(e);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.hideRefreshIndicator();
                    }
                }
            });
        }
    }

    @Override
    public void removeMention(final BinderFeed feed) {
        showProgress();
        if (mentionsInteractor != null) {
            mentionsInteractor.removeMention(feed, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                    if (mView != null) {
                        // Passes true here, while onMentionFeedsDeleted passes false, so the view
                        // can tell a removal made from this list apart from a pushed deletion.
                        mView.notifyItemsDeleted(Arrays.asList(feed), true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {
        if (mView != null) {
            mView.notifyItemsCreated(feeds);
        }
        if (feeds != null && !feeds.isEmpty()) {
            // Only the first feed of the batch is checked against the access time.
            refreshNewActivitiesIndicator(feeds.get(0));
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
        if (mView != null) {
            mView.notifyItemsDeleted(feeds, false);
        }
    }

    /**
     * Loads the feed's binder and, once it is loaded or already up to date, passes the binder id
     * to the callback. Load failures and errors never reach the callback; they mark the feed
     * deleted instead.
     */
    private void loadBinder(final BinderFeed feed, final Callback callback) {
        showProgress();

        // Releases any earlier binder interactor so that only one stays alive.
        cleanupBinderInteractor();

        final String binderId = feed.getBinderId();
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean successful) {
                if (successful) {
                    if (callback != null) {
                        callback.onCompleted(binderId);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String msg) {
                // Each failure path releases the interactor, hides progress and treats the feed as
                // deleted.
                binderInteractor.cleanup();
                hideProgress();
                markFeedDeleted(feed);
            }

            @Override
            public void onBinderLoadError(int errorCode, String msg) {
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
            public void onBinderUpToDateFailed(int errorCode, String msg) {
                binderInteractor.cleanup();
                hideProgress();
                markFeedDeleted(feed);
            }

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
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long tick) {
            }
        });

        // Errors reported by load itself also mark the feed deleted. Success is signalled through
        // the binder callback above, not here.
        binderInteractor.load(binderId, new Callback<Constants.BinderState>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                markFeedDeleted(feed);
            }

            @Override
            public void onCompleted(Constants.BinderState binderState) {
            }
        });
    }

    /**
     * Subscribes to all feeds of the binder through a short-lived feeds interactor, finds the
     * mention's feed and opens what it points to. The feeds interactor is released in both the
     * success and the error path.
     */
    private void openFeedFlow(final BinderFeed feed, final String binderId) {
        final BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        interactor.init(binder, null);
        interactor.subscribeAllFeeds(new Callback<Collection<BinderFeed>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();

                interactor.cleanup();
                cleanupBinderInteractor();
            }

            @Override
            public void onCompleted(Collection<BinderFeed> feedCollection) {
                BinderFeed target = null;

                Iterator<BinderFeed> iterator = feedCollection.iterator();
                while (iterator.hasNext()) {
                    BinderFeed f = iterator.next();
                    // Feeds are matched by sequence number, not by object identity.
                    if (f.getSequence() == feed.getSequence()) {
                        target = f;
                        break;
                    }
                }

                // With a flow, it is opened. Without a flow, a to-do feed opens its to-do detail.
                // Any other feed, or no match at all, is treated as deleted.
                if (target != null) {
                    BinderFlow flow = target.getFlow();
                    if (flow != null) {
                        if (mView != null) {
                            mView.openFlow(flow);
                        }
                    } else {
                        Log.e(TAG, "Flow is null when open flow in mention list");
                        if (target.isTodoFeed()) {
                            if (mView != null) {
                                mView.openTodoDetail(target.getTodo());
                            }
                        } else {
                            Log.e(TAG, "Flow is null when open flow in bookmark list");
                            markFeedDeleted(feed);
                        }
                    }
                } else {
                    markFeedDeleted(feed);
                }

                // The binder interactor is left alive on this path until cleanupBinderInteractor
                // runs again, either through the flow-detail-closed event, the next loadBinder or
                // cleanup.
                hideProgress();

                interactor.cleanup();
            }
        });
    }

    /**
     * Shows the deleted alert, remembers the feed so reload filters it out, and releases the
     * binder interactor.
     */
    private void markFeedDeleted(final BinderFeed feed) {
        if (mView != null) {
            mView.showFeedDeletedAlert(feed, true);
        }

        // Need to remove the Deleted feed from the subscribedFeed list.
        if (dismissedFeeds != null) {
            dismissedFeeds.add(feed);
        }

        cleanupBinderInteractor();
    }

    /**
     * Shows the new-activities layout unless the later of lastAccessTime and the stored tag is at
     * or after the feed's update time. Without a tag, it is always shown.
     */
    private void refreshNewActivitiesIndicator(BinderFeed userFlow) {
        MxTag tag = getHighlightsAccessTag();
        boolean showNewActivitiesFlag = true;

        if (tag != null) {
            Log.i(TAG, "checkHighLightsTag time = {}, userFlow.getUpdatedTime() = {} ", tag.getValue(), userFlow.getUpdatedTime());
            // The tag value must parse as a long. For example, lastAccessTime 500 and tag "300"
            // give 500: a feed updated at 450 hides the layout, and one updated at 600 shows it.
            long timeStamp = (lastAccessTime > Long.valueOf(tag.getValue())) ? lastAccessTime : Long.valueOf(tag.getValue());
            if (timeStamp >= userFlow.getUpdatedTime()) {
                showNewActivitiesFlag = false;
            }
        }

        if (mView != null) {
            mView.showNewActivitiesLayout(showNewActivitiesFlag);
        }
    }

    /**
     * Returns the first profile tag with the highlights key, or null when none exists.
     */
    private MxTag getHighlightsAccessTag() {

        List<MxTag> tags = MyProfileInteractorImpl.getInstance().getTags();
        MxTag tagAccessTime = null;

        for (MxTag tag : tags) {
            if ("highlights_access_timestamp".equals(tag.getKey())) {
                tagAccessTime = tag;
                break;
            }
        }
        return tagAccessTime;
    }

    /**
     * A null or empty list leaves both lastAccessTime and the tag unchanged.
     */
    private void updateHighlightsAccessTime(List<BinderFeed> mBookmarks) {
        if (mBookmarks == null || mBookmarks.isEmpty()) {
            return;
        }

        Collections.sort(mBookmarks, feedUpdatedComparator);

        // After the descending sort, index 0 is the newest. For example, update times 100, 300 and
        // 200 sort to 300, 200, 100, giving lastAccessTime 300 and the tag value "300".
        lastAccessTime = mBookmarks.get(0).getUpdatedTime();
        Log.i(TAG, "updateHighlightsAccessTime time = {}", lastAccessTime);

        MxTag tagAccessTime = getHighlightsAccessTag();
        if (tagAccessTime == null) {
            MyProfileInteractorImpl.getInstance().createUserTag("highlights_access_timestamp", String.valueOf(lastAccessTime), null);
        } else {
            MyProfileInteractorImpl.getInstance().updateUserTag(tagAccessTime, String.valueOf(lastAccessTime), null);
        }
    }

    /**
     * Orders feeds by update time, newest first. A feed at 300 compared with one at 100 returns
     * -1, so it sorts earlier; equal times return 0.
     */
    private Comparator feedUpdatedComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareFeeds((BinderFeed) obj1, (BinderFeed) obj2);
        }

        private int compareFeeds(BinderFeed o1, BinderFeed o2) {
            long time1 = o1.getUpdatedTime();
            long time2 = o2.getUpdatedTime();

            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }

    };

    @Override
    public void preOpenFlow(final BinderFeed feed) {
        // Chains loadBinder into openFeedFlow. The callback's onError is only reached if
        // loadBinder invokes it.
        loadBinder(feed, new Callback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                cleanupBinderInteractor();
            }

            @Override
            public void onCompleted(String binderId) {
                openFeedFlow(feed, binderId);
            }
        });
    }

    @Override
    public void preOpenBinder(final BinderFeed feed) {
        loadBinder(feed, new Callback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                cleanupBinderInteractor();
            }

            @Override
            public void onCompleted(String binderId) {
                // Builds a binder object from the loaded id and opens it only when it yields a
                // UserBinder.
                BinderObject binderObj = new BinderObject();
                binderObj.setObjectId(binderId);
                UserBinder userBinder = binderObj.getUserBinder();
                if (userBinder != null) {
                    if (mView != null) {
                        mView.openBinder(userBinder, feed);
                    } else {
                        Log.e(TAG, "Open binder from mention me list: userBinder is null");
                    }
                }

                // Released right after opening, whether or not a UserBinder was found.
                cleanupBinderInteractor();
            }
        });
    }

    /**
     * Repeated calls are no-ops once the field is null, which is why it can be called from many
     * paths.
     */
    @Override
    public void cleanupBinderInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        switch (event.getId()) {
            // Only this event is handled: it releases the binder interactor. Every other id is
            // ignored.
            case ActionEvent.ACTION_FLOW_DETAIL_CLOSED:
                cleanupBinderInteractor();
                break;
        }
    }

}
