package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.SubscriptionApp;

import java.util.List;

/**
 * The one timeline row that stands for all subscription apps: it lists their names, shows a badge
 * while any has unread articles, and sorts by the newest of their time stamps. Tapping it opens the
 * subscription list.
 */
public class SubscriptionsUserBinder extends UserBinder {

    private final SortedSubscriptionAppManager subscriptionAppManager;

    public SubscriptionsUserBinder(SortedSubscriptionAppManager subscriptionAppManager) {
        this.subscriptionAppManager = subscriptionAppManager;
    }

    private List getApps() {
        return subscriptionAppManager != null ? subscriptionAppManager.getSubscriptionApps() : null;
    }

    public boolean hasSubscriptions() {
        List apps = getApps();
        return apps != null && !apps.isEmpty();
    }

    /**
     * The apps' names, comma separated, in the manager's order.
     */
    public String getSubscriptionNames() {
        StringBuilder sb = new StringBuilder();
        List apps = getApps();
        if (apps != null) {
            for (Object o : apps) {
                SubscriptionApp app = (SubscriptionApp) o;
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(app.getName());
            }
        }
        return sb.toString();
    }

    public boolean hasUnreadArticles() {
        List apps = getApps();
        if (apps != null) {
            for (Object o : apps) {
                if (((SubscriptionApp) o).hasUnreadArticles()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The newest time stamp over all apps, 0 with none.
     */
    public long getLatestTimestamp() {
        long latest = 0;
        List apps = getApps();
        if (apps != null) {
            for (Object o : apps) {
                long ts = SortedSubscriptionAppManager.getLastTimeStamp((SubscriptionApp) o);
                if (ts > latest) {
                    latest = ts;
                }
            }
        }
        return latest;
    }
}
