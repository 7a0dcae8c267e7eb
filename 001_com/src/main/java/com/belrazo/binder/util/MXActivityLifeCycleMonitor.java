/*
 * Tracks activity lifecycle events for the whole app once initialize supplies the Application and
 * register hooks this singleton into it. Created activities are kept in a list and dropped when
 * destroyed. The last resumed activity is remembered as the top one. Resume and stop events
 * recompute whether the app is in the background by asking ActivityManager whether the app's own
 * process runs at foreground importance. Before initialize runs, register does nothing and the
 * list stays null.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MXActivityLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = MXActivityLifeCycleMonitor.class.getSimpleName();
    private static MXActivityLifeCycleMonitor instance;

    /**
     * The last activity that was resumed. It is cleared only if that same activity is later
     * destroyed, so it may still point at a paused or stopped activity.
     */
    private Activity topActivity;
    /**
     * True when the latest resume or stop check found no foreground process for this package. It
     * starts as false.
     */
    protected boolean appBackground;
    private List activities;
    private Application application;

    public static MXActivityLifeCycleMonitor getInstance() {
        synchronized (MXActivityLifeCycleMonitor.class) {
            if (instance == null) {
                instance = new MXActivityLifeCycleMonitor();
            }
        }

        return instance;
    }

    /**
     * Returns true only when some running process has this app's package name and
     * IMPORTANCE_FOREGROUND. With no application yet, or a null process list, it reports false,
     * which callers treat as background.
     */
    private boolean isAppInForeground() {
        if (application == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.processName.equals(application.getPackageName()) &&
                    process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public void initialize(Application application) {
        this.application = application;
        this.activities = new ArrayList();
    }

    public void setActivityMonitorListener(ActivityMonitorListener listener) {
    }

    /**
     * Unregisters first, so calling register twice does not leave the callbacks attached twice.
     */
    public void register() {
        if (application != null) {
            unregister();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isAppBackground() {
        return appBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
        if (activities != null) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed activity=" + activity);
        topActivity = activity;
        boolean background = !isAppInForeground();
        Log.d(TAG, "onActivityResumed isAppBackground=" + background);
        if (appBackground != background) {
            appBackground = background;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Checked again on stop because the stopped activity may have been the last visible one,
        // which flips the flag to background.
        boolean background = !isAppInForeground();
        Log.d(TAG, "onActivityStopped isAppBackground=" + background + " activity=" + activity);
        if (appBackground != background) {
            appBackground = background;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed activity=" + activity);
        if (topActivity == activity) {
            topActivity = null;
        }
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public interface ActivityMonitorListener {
    }

    /**
     * Returns the live list itself, which is null until initialize runs. It holds only activities
     * created after register.
     */
    public List<Activity> getActivitiesList() {
        return activities;
    }
}
