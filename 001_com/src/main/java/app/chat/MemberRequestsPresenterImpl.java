/*
 * Connects a member requests view to a BinderFeedsInteractor for one binder and to the app event
 * bus. initialize must run first: it creates the interactor and registers on the bus, and the
 * other methods skip their work while the interactor is null. onViewCreate subscribes to pending
 * invites and pushes the first batch to the view. Later feed changes reach the view through
 * onBinderFeedsCreated and onBinderFeedsUpdated. Approve and deny only set a feed's status through
 * the interactor.
 */
package app.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.MemberRequestsPresenter;
import com.belrazo.binder.ui.chat.MemberRequestsView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements MemberRequestsPresenter, BinderFeedsInteractor.OnBinderFeedCallback {
    private static final String TAG = "g";
    private MemberRequestsView view;
    private BinderFeedsInteractor interactor;
    private BinderObject binder;

    @Override
    public void initialize(UserBinderVO binder) {
        interactor = new BinderFeedsInteractorImpl();

        // The BinderObject passed to the interactor and returned by getBinder carries only the
        // binder id.
        UserBinder userBinder = binder.toUserBinder();
        BinderObject binderObject = new BinderObject();
        this.binder = binderObject;
        binderObject.setObjectId(userBinder.getBinderId());

        interactor.init(this.binder, this);

        // Registration lets subscribeEvents receive ActionEvents; cleanup undoes it, and Otto
        // throws when unregistering an object that was never registered, so cleanup expects
        // initialize to have run.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");
        if (interactor != null) {
            interactor.cleanup();
            // Nulled so that approve, deny and subscribe calls do nothing after cleanup.
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // Only ACTION_MY_ROLE_UPDATED_IN_BINDER is handled; its tag is cast to BinderMember.
        switch (event.getId()) {
            case ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER: {
                BinderMember member = (BinderMember) event.getTag();
                // close the view for a member who is neither delegate nor owner
                if (member != null && !member.isDelegate() && !member.isOwner() && view != null) {
                    view.close();
                }
            }
            break;
        }
    }

    @Override
    public void onViewCreate(MemberRequestsView view) {
        // Stored before subscribing so the completion callback can reach it; after onViewDestroy
        // clears it, the callback drops its result.
        this.view = view;
        if (interactor != null) {
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> binderFeeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    if (MemberRequestsPresenterImpl.this.view != null && binderFeeds != null) {
                        // Copied into an ArrayList because the view takes a List; the view itself
                        // keeps only status 10 feeds.
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList(binderFeeds));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public void denyInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // 30 is the status the row binder shows as rejected; both callbacks only log and leave
            // the view alone.
            interactor.setFeedStatus(feed, 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void approveInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // 20 is the status the row binder shows as approved; as with deny, the callbacks only
            // log.
            interactor.setFeedStatus(feed, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void denyAllRequests(List<BinderFeed> feeds) {
        Log.i(TAG, "denyAllRequests()");
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveAllRequests(List<BinderFeed> feeds) {
        Log.i(TAG, "approveAllRequests()");
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                approveInviteRequest(feed);
            }
        }
    }

    @Override
    public void onBinderFeedsCreated(List feeds) {
        if (view != null) {
            view.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List feeds) {
        if (view != null) {
            view.notifyItemsUpdated(feeds);
        }
    }

    /**
     * Deletions are not forwarded, so the view is not told when a feed is removed.
     */
    @Override
    public void onBinderFeedsDeleted(List feeds) {
    }

}
