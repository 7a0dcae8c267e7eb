/*
 * Stand-in for the maker's core SDK (subscription channels, newest first); not the real SDK.
 */
package com.belrazo.core.webapp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's subscription channels; the stand-in server has none until one is added. */
public class SortedSubscriptionAppManager extends WebAppManager {

    public interface OnSubscriptionAppUpdatedListener {
        void onSubscriptionAppUpdated();
    }

    private final List<SubscriptionApp> mApps = new ArrayList<>();
    private final List<OnSubscriptionAppUpdatedListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean isEnabled() {
        return !mApps.isEmpty();
    }

    public List<SubscriptionApp> getSubscriptionApps() {
        return new ArrayList<>(mApps);
    }

    public void addOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener l) {
        mListeners.remove(l);
    }

    /** When the app's newest article came, or 0. */
    public static long getLastTimeStamp(SubscriptionApp app) {
        SubscriptionArticle a = app.getLastArticle();
        return a == null ? 0 : a.getTimestamp();
    }
}
