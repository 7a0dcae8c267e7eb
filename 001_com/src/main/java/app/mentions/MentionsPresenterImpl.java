/*
 * Loads mention feeds through an interactor and regroups them by day for a MentionsView.
 * initialize picks a binder or user interactor from the entity type. onViewCreate then stores the
 * view, builds the comparators and subscribes. Each completed result fills dates, newest day
 * first, and feedsByDate, newest feed first within each day, and hands both to the view. The two
 * collections are reused, so each result replaces the previous contents in place. onViewDestroy
 * drops the view and cleanup releases the interactor.
 */
package app.mentions;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.search.MentionsPresenter;
import com.belrazo.binder.ui.search.MentionsView;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class MentionsPresenterImpl implements MentionsPresenter, MentionsInteractor.OnMentionFeedCallback {
    private final static String TAG = "g";

    /**
     * Maps each day start to the feeds on that day. The map is handed to the view by reference,
     * and the view's adapter may remove rows from it.
     */
    private Map<Date, List<ChatItem>> feedsByDate = new HashMap<Date, List<ChatItem>>();
    private List<Date> dates = new ArrayList<Date>();
    private Comparator<Date> dateComparator;
    private Comparator<ChatItem> feedComparator;

    private MentionsInteractor interactor;
    private MentionsView view;

    private void prepareData(List<ChatItem> feeds) {
        // Null input leaves the previous grouping untouched.
        if (feeds == null) {
            Log.w(TAG, "prepareData(), no feeds!!");
            return;
        }

        dates.clear();
        feedsByDate.clear();

        for (ChatItem chatItem : feeds) {
            // Truncating to DAY_OF_MONTH zeroes the time of day in the default time zone, so feeds
            // at 09:00 and 17:30 on the same day share one key. The contains check is a linear
            // scan of dates.
            Date date = DateUtils.truncate(new Date(chatItem.getFeed().getTimestamp()), Calendar.DAY_OF_MONTH);
            if (!dates.contains(date)) {
                dates.add(date);
            }
            List<ChatItem> list = (List) feedsByDate.get(date);
            if (list == null) {
                list = new ArrayList<ChatItem>();
                feedsByDate.put(date, list);
            }
            list.add(chatItem);
        }
    }

    private void initComparators() {
        dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                // Swapping the operands sorts days newest first.
                return rhs.compareTo(lhs);
            }
        };

        feedComparator = new Comparator<ChatItem>() {
            @Override
            public int compare(ChatItem lhs, ChatItem rhs) {
                long lts = lhs.getFeed().getTimestamp();
                long rts = rhs.getFeed().getTimestamp();
                // Comparing with < and > instead of subtracting timestamps keeps the sign right
                // for values far apart, and later feeds sort first.
                if (lts > rts) {
                    return -1;
                } else if (lts < rts) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

    }

    @Override
    public void initialize(EntityBase entity) {
        // Any entity that is not a BinderObject, null included, gets the user interactor. init
        // registers this presenter for the mention-feed callbacks below.
        if (entity instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }
        interactor.init(entity, this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(MentionsView mentionsView) {
        this.view = mentionsView;
        // Comparators are built here so they exist before any subscribe result arrives.
        initComparators();
        if (this.view != null) {
            this.view.showProgress();
        }

        // If initialize never ran, the interactor is null, so progress shows but nothing loads.
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> data) {
                    handleFeeds(data);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // On error, progress is hidden and the list keeps its current contents.
                    Log.e(TAG, "errorCode={}, message={}", errCode, errMsg);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                private void handleFeeds(List<BinderFeed> feeds) {
                    List<ChatItem> records = ChatItem.fromFeeds(feeds);
                    // Feed caching is on only while grouping and sorting read timestamps again and
                    // again, and it is switched off before the view gets the data.
                    for (ChatItem feedRecord : records) {
                        feedRecord.getFeed().setCacheEnabled(true);
                    }

                    prepareData(records);

                    // Sorting must follow prepareData, which refills dates in arbitrary order.
                    Collections.sort(dates, dateComparator);
                    for (List list : feedsByDate.values()) {
                        Collections.sort(list, feedComparator);
                    }

                    for (ChatItem feedRecord : records) {
                        feedRecord.getFeed().setCacheEnabled(false);
                    }

                    // If the view was destroyed in the meantime it is null, so a late result
                    // updates the presenter's collections but not the UI.
                    if (view != null) {
                        view.setListItems(feedsByDate, dates);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * These three callbacks leave feedsByDate and dates unchanged.
     */
    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }
}
