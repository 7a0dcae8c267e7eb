/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Follows the app's activities:
 * which one is on top and whether the app went to the background, and tells its listener.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {

    public interface OnActivityChangeListener {
        void onActivityChanged(boolean background, Activity topActivity);

        void onAppStateChanged(boolean background, Activity topActivity);
    }

    private static final MxActivityMonitor INSTANCE = new MxActivityMonitor();

    private Application application;
    private OnActivityChangeListener listener;
    private Activity topActivity;
    private int startedCount;

    public static MxActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void initialize(Application app) {
        if (application == app || app == null) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void setOnActivityChangeListener(OnActivityChangeListener l) {
        listener = l;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && listener != null) {
            listener.onAppStateChanged(false, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != topActivity) {
            topActivity = activity;
            if (listener != null) {
                listener.onActivityChanged(false, activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0 && listener != null) {
            listener.onAppStateChanged(true, topActivity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == topActivity) {
            topActivity = null;
        }
    }
}
