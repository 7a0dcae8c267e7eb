package com.belrazo.binder.ui.timeline.subscriptions;

import java.util.List;

/**
 * The subscriptions list: the view shows the subscription apps, the presenter pushes them while
 * the list is visible.
 */
public interface SubscriptionListContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showSubscriptionApps(List subscriptionApps);
    }

    interface Presenter {
        /**
         * Links the view, which then gets this presenter back through setPresenter.
         */
        void setView(View view);

        /**
         * Visible: pushes the current apps and follows updates; hidden: stops following.
         */
        void setVisible(boolean visible);
    }
}
