/*
 * Drives the timeline view from the user-binders interactor and the subscription-app manager.
 * initialize must run before onViewCreate: it creates both interactors and starts listening for
 * subscription changes, and without them onViewCreate attaches the view but requests nothing.
 * onViewCreate asks for the full binder list, which replaces the view's items, and from then on
 * created, updated and deleted batches arrive through the OnUserBinderCallback methods, along with
 * connection status changes. Every callback checks the view first, because onViewDestroy and
 * cleanup clear it while requests may still answer. The TimelineProvider methods derive each row's
 * title, time and preview text.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Presenter of the timeline. It keeps the view's list in step with the user's binders (the first
 * full list, then created/updated/deleted batches), reports the connection status, and turns row
 * taps, menu entries and invitation buttons into interactor calls or navigation.
 */
public class TimelinePresenterImpl implements TimelinePresenter, TimelineProvider,
        UserBindersInteractor.OnUserBinderCallback {
    private static final String TAG = "TimelinePresenterImpl";

    /**
     * May be null; every use is null-checked, and the subscriptions row then reports no
     * subscriptions.
     */
    private final SortedSubscriptionAppManager subscriptionAppManager;
    /**
     * Created once in the constructor, so getSubscriptionsUserBinder hands the view the same row
     * object every time.
     */
    private final SubscriptionsUserBinder subscriptionsUserBinder;
    /**
     * Created in initialize and set to null in cleanup; while it is null, mute, markAsFavorite,
     * acceptBinder and declineBinder return without effect.
     */
    private UserBindersInteractor userBindersInteractor;
    /**
     * Same lifetime as userBindersInteractor; while it is null, onFilterButtonClick does nothing.
     */
    private UserCategoriesInteractor categoriesInteractor;
    /**
     * Set in onViewCreate and cleared in onViewDestroy and cleanup; every callback checks it
     * before use.
     */
    private TimelineView view;

    /**
     * Kept in a field so that cleanup removes the same instance that initialize added.
     */
    private final SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener subscriptionListener =
            new SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener() {
                @Override
                public void onSubscriptionAppUpdated() {
                    if (view != null) {
                        view.notifySubscriptionsUpdated();
                    }
                }
            };

    public TimelinePresenterImpl(SortedSubscriptionAppManager subscriptionAppManager) {
        this.subscriptionAppManager = subscriptionAppManager;
        this.subscriptionsUserBinder = new SubscriptionsUserBinder(subscriptionAppManager);
    }

    @Override
    public void initialize(Void model) {
        userBindersInteractor = new UserBindersInteractorImpl();
        categoriesInteractor = new UserCategoriesInteractorImpl();
        if (subscriptionAppManager != null) {
            subscriptionAppManager.addOnSubscriptionAppUpdatedListener(subscriptionListener);
        }
    }

    @Override
    public void onViewCreate(TimelineView view) {
        this.view = view;
        // Without initialize there is no interactor, so the view is kept but no data flows to it.
        if (userBindersInteractor == null) {
            return;
        }
        // The created, updated and deleted batches come back to this presenter's onUserBinders
        // methods.
        userBindersInteractor.setOnUserBinderCallback(this);
        userBindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                // Reads the current field, not a captured view, so an answer that arrives after
                // onViewDestroy is dropped.
                if (TimelinePresenterImpl.this.view != null) {
                    // Copies the collection into a list; a null result becomes an empty list,
                    // which still clears the view.
                    List<UserBinder> list = binders != null
                            ? new ArrayList<>(binders) : new ArrayList<UserBinder>();
                    TimelinePresenterImpl.this.view.setListItems(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribe(), errorCode={}, message={}", errorCode, message);
                if (TimelinePresenterImpl.this.view != null) {
                    TimelinePresenterImpl.this.view.showError(message);
                }
            }
        });
        userBindersInteractor.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                // A null status is skipped because updateConnectionStatus takes an int, and
                // unboxing null would throw.
                if (TimelinePresenterImpl.this.view != null && status != null) {
                    TimelinePresenterImpl.this.view.updateConnectionStatus(status);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "registerConnectionStatusCallback(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // Only the view is dropped here; the interactors and the subscription listener stay until
        // cleanup.
        view = null;
    }

    @Override
    public void cleanup() {
        // The view is cleared first, so answers that arrive during teardown are ignored.
        view = null;
        if (subscriptionAppManager != null) {
            subscriptionAppManager.removeOnSubscriptionAppUpdatedListener(subscriptionListener);
        }
        if (userBindersInteractor != null) {
            // Each interactor is cleaned and then nulled, so later actions hit the null checks and
            // return.
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
    }

    /**
     * The subscriptions row opens the subscription list, a meet its details, and any other binder
     * the binder itself.
     */
    @Override
    public void onItemClick(UserBinder binder) {
        if (view == null || binder == null) {
            return;
        }
        // Checked before isMeet because the subscriptions row is a UserBinder too.
        if (binder instanceof SubscriptionsUserBinder) {
            view.openSubscriptionList();
        } else if (binder.isMeet()) {
            view.openMeetInfo(binder);
        } else {
            view.openBinder(binder);
        }
    }

    @Override
    public void markAsRead(UserBinder binder) {
        if (binder == null) {
            return;
        }
        // Goes through the binder, not the interactor, so it does not depend on initialize or
        // cleanup.
        binder.markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "markAsRead(), done");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "markAsRead(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void onMenuSettings(UserBinder binder) {
        if (view != null && binder != null) {
            view.showBinderSettings(binder);
        }
    }

    @Override
    public void mute(UserBinder binder, boolean mute) {
        if (userBindersInteractor == null || binder == null) {
            return;
        }
        // Success is only logged; on failure the error message is shown in the view.
        userBindersInteractor.mute(binder, mute, newErrorReporter("mute"));
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean favorite) {
        if (userBindersInteractor == null || binder == null) {
            return;
        }
        userBindersInteractor.markBinderAsFavorite(binder, favorite, newErrorReporter("markAsFavorite"));
    }

    @Override
    public void onFilterButtonClick() {
        if (categoriesInteractor == null) {
            return;
        }
        // Each tap subscribes again. A failure still opens the dropdown, with an empty category
        // list.
        categoriesInteractor.subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> categories) {
                if (view != null) {
                    view.showFilters(categories != null ? categories : Collections.<UserCategory>emptyList());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showFilters(Collections.<UserCategory>emptyList());
                }
            }
        });
    }

    @Override
    public SubscriptionsUserBinder getSubscriptionsUserBinder() {
        return subscriptionsUserBinder;
    }

    @Override
    public boolean hasSubscriptions() {
        return subscriptionsUserBinder.hasSubscriptions();
    }

    @Override
    public void acceptBinder(UserBinder binder) {
        if (userBindersInteractor == null || binder == null) {
            return;
        }
        userBindersInteractor.acceptBinder(binder, newErrorReporter("acceptBinder"));
    }

    /**
     * After a decline the view may offer to leave a message for the binder's owner.
     */
    @Override
    public void declineBinder(final UserBinder binder) {
        if (userBindersInteractor == null || binder == null) {
            return;
        }
        userBindersInteractor.declineBinder(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view == null) {
                    return;
                }
                // The follow-up needs the owner's id: with no owner or no id, a successful decline
                // shows nothing.
                BinderMember owner = binder.getOwner();
                if (owner != null && owner.getUserId() != null) {
                    // The invitees hold exactly one user id, the owner's.
                    InviteesVO invitees = new InviteesVO();
                    List<String> userIds = new ArrayList<>();
                    userIds.add(owner.getUserId());
                    invitees.setUserIds(userIds);
                    view.onDeclineBinderSuccess(invitees);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineBinder(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    /**
     * Shared callback for actions with no result: with what = "mute", success logs "mute(), done"
     * and failure logs the code and shows the message.
     */
    private Interactor.Callback<Void> newErrorReporter(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "{}(), done", what);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "{}(), errorCode={}, message={}", what, errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        };
    }

    /**
     * Each batch is passed to the view unchanged; with no view it is dropped.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> list) {
        if (view != null) {
            view.notifyItemsAdded(list);
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> list) {
        if (view != null) {
            view.notifyItemsUpdated(list);
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> list) {
        if (view != null) {
            view.notifyItemsDeleted(list);
        }
    }

    @Override
    public String getTitle(UserBinder binder) {
        // A null binder gives ""; a meet shows its topic, which may be empty, and any other binder
        // its display title.
        if (binder == null) {
            return "";
        }
        if (binder.isMeet()) {
            return BinderUtil.getMeetTopic(binder);
        }
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public long getTimestamp(UserBinder binder) {
        if (binder == null) {
            return 0;
        }
        if (binder.isMeet()) {
            // A started meet shows when it actually began, and a meet not yet started shows its
            // scheduled start.
            return binder.isMeetStarted() ? binder.getMeetStartTime() : binder.getScheduledStartTime();
        }
        long time = binder.getLastFeedTimestamp();
        // A feed time of 0 or less falls back to the inner binder's update time, so a binder with
        // no feeds still shows a time; with no inner binder the result stays as it was.
        if (time <= 0 && binder.getInnerBinder() != null) {
            time = binder.getInnerBinder().getUpdatedTime();
        }
        return time;
    }

    @Override
    public String getDefaultMeetTopic(UserBinder binder) {
        String topic = BinderUtil.getMeetTopic(binder);
        // A null or empty topic falls back to the Meet string resource.
        if (topic == null || topic.isEmpty()) {
            topic = ApplicationDelegate.getString(R.string.Meet);
        }
        return topic;
    }

    @Override
    public String getLastContent(UserBinder binder) {
        if (binder == null) {
            return "";
        }
        String content = BinderFeedUtil.getLastFeedContent(binder);
        // Null content becomes "", so the row never receives null text.
        return content != null ? content : "";
    }
}
