/*
 * Feeds the subscription list view from a SortedSubscriptionAppManager. setView must be called
 * first, because it links the view back to this presenter and setVisible uses the view without a
 * null check. While visible, the current apps are pushed once and then again on every update event
 * from the manager; when hidden, the update listener is removed.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import com.belrazo.core.webapp.SortedSubscriptionAppManager;

/**
 * This is the presenter for {@code SubscriptionListFragment}.
 */
public class SubscriptionListPresenter implements SubscriptionListContract.Presenter {
    private final SortedSubscriptionAppManager subscriptionAppManager;
    private SubscriptionListContract.View view;
    private boolean visible = false;

    public SubscriptionListPresenter(SortedSubscriptionAppManager manager) {
        subscriptionAppManager = manager;
    }

    @Override
    public void setView(SubscriptionListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            view.showSubscriptionApps(subscriptionAppManager.getSubscriptionApps());
            subscriptionAppManager.addOnSubscriptionAppUpdatedListener(updateListener);
        } else {
            subscriptionAppManager.removeOnSubscriptionAppUpdatedListener(updateListener);
        }
    }

    private final SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener updateListener =
            new SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener() {
                @Override
                public void onSubscriptionAppUpdated() {
                    // Skips updates that arrive after visibility has been turned off.
                    if (visible) {
                        view.showSubscriptionApps(subscriptionAppManager.getSubscriptionApps());
                    }
                }
            };
}
