/*
 * Keeps a list of mention feeds sorted newest first. After each load or change it posts a bus
 * event saying whether the highlights badge should show. initialize must run first: it registers
 * on the bus, creates the mentions interactor with this presenter as its feed callback, and
 * subscribes for the first load. The later create, update and delete callbacks all edit that same
 * list, and profile tag updates re-run the unread check. cleanup drops the interactor and undoes
 * both registrations.
 */
package app.highlights;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.highlights.HighLightsFragmentView;
import com.belrazo.binder.ui.highlights.HighLightsPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HighLightsPresenterImpl extends MvpPresenterBase<HighLightsFragmentView, Void> implements HighLightsPresenter, MentionsInteractor.OnMentionFeedCallback, MyProfileInteractor.OnMyProfileCallback {
    private MentionsInteractor mentionsInteractor;
    private HighLightsFragmentView view;
    /**
     * Shared by every callback. Once the list is sorted, index 0 is the newest feed, and the
     * unread check depends on that.
     */
    private List feeds = new ArrayList();

    /**
     * Unread means the access-timestamp tag is missing or its value is older than the newest
     * feed's updated time. Example: a tag value of 1000 against a newest time of 1500 posts true,
     * while a tag value of 2000 posts false. An empty list posts false, which clears the badge.
     */
    private void postUnreadEvent() {
        boolean isUnread = false;
        List list = this.feeds;
        if (list != null && list.size() > 0) {
            BinderFeed lastFeed = (BinderFeed) this.feeds.get(0);
            MxTag accessTimestampTag = findAccessTimestampTag();
            if (accessTimestampTag == null || Long.valueOf(accessTimestampTag.getValue()).longValue() < lastFeed.getUpdatedTime()) {
                isUnread = true;
            } else {
                isUnread = false;
            }
        }
        ActionEvent event = new ActionEvent(Boolean.valueOf(isUnread), ActionEvent.ACTION_SHOW_HIGHLIGHTS_BADGE);
        BusProvider.getInstance().post(event);
    }

    /**
     * Scans the current user's profile tags and returns the first tag whose key matches, or null
     * if none does.
     */
    private MxTag findAccessTimestampTag() {
        List tags = MyProfileInteractorImpl.getInstance().getTags();
        MxTag accessTimestampTag = null;
        Iterator it = tags.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MxTag tag = (MxTag) it.next();
            if ("highlights_access_timestamp".equals(tag.getKey())) {
                accessTimestampTag = tag;
                break;
            }
        }
        return accessTimestampTag;
    }

    @Override
    public void initialize(Void unused) {
        BusProvider.getInstance().register(this);
        this.mentionsInteractor = new UserMentionsInteractorImpl();
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        this.mentionsInteractor.init(user, this);
        this.mentionsInteractor.subscribe(new Interactor.Callback() {
            public void onFeedsLoaded(List fs) {
                // A null or empty load keeps the current list and posts no event. A non-empty load
                // is sorted and replaces the list outright.
                if (fs != null && !fs.isEmpty()) {
                    Collections.sort(fs, HighLightsPresenterImpl.this.feedComparator);
                    HighLightsPresenterImpl.this.feeds = fs;
                    HighLightsPresenterImpl.this.postUnreadEvent();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onCompleted(Object result) {
                onFeedsLoaded((List) result);
            }
        });
    }

    @Override
    public void onViewCreate(HighLightsFragmentView view) {
        // Registration with the profile interactor happens here rather than in initialize, so tag
        // changes reach onTagUpdated only once a view has been created. cleanup removes the
        // registration.
        this.view = view;
        MyProfileInteractorImpl.getInstance().addMyProfileCallback(this);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        MentionsInteractor mentionsInteractor = this.mentionsInteractor;
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            this.mentionsInteractor = null;
        }
        MyProfileInteractorImpl.getInstance().removeMyProfileCallback(this);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Each deleted feed is removed with List.remove, which matches by equals. Feeds that are not
     * held are skipped.
     */
    public void onMentionFeedsDeleted(List feeds) {
        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : (List<BinderFeed>) feeds) {
                this.feeds.remove(feed);
            }
            Collections.sort(this.feeds, this.feedComparator);
            postUnreadEvent();
        }
    }

    /**
     * Only re-sorts the held list and re-checks the badge. The passed feeds are neither added nor
     * swapped in.
     */
    public void onMentionFeedsUpdated(List feeds) {
        Collections.sort(this.feeds, this.feedComparator);
        postUnreadEvent();
    }

    public void onMentionFeedsCreated(List feeds) {
        if (feeds != null && !feeds.isEmpty()) {
            this.feeds.addAll(feeds);
            Collections.sort(this.feeds, this.feedComparator);
            postUnreadEvent();
        }
    }

    public void onProfileUpdated() {
    }

    public void onEmailVerified() {
    }

    public void onUserOrgUpdated() {
    }

    /**
     * Any tag change re-runs the check, since the changed tag may be the access timestamp.
     */
    public void onTagUpdated(MxTag tag) {
        postUnreadEvent();
    }

    public void onMeetRoomUpdated(BinderObject meetRoom) {
    }

    public void onUserUpgrading() {
    }

    public void onUserUpgradeCompleted() {
    }

    public void onOrgUpToDate() {
    }

    // Newest feed first
    private Comparator feedComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(BinderFeed feed1, BinderFeed feed2) {
            if (feed1.getUpdatedTime() < feed2.getUpdatedTime()) {
                return 1;
            }
            if (feed1.getUpdatedTime() > feed2.getUpdatedTime()) {
                return -1;
            }
            return 0;
        }
    };
}
