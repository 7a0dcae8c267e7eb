package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground: one of its activities is resumed. Going to the
 * background is reported after a short delay, so moving between two activities does not count.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Foreground";
    public static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground sInstance;
    private static Application sApplication;

    private boolean mForeground = false;
    private boolean mPaused = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private Runnable mCheck;

    /**
     * Registers the tracker with the application; later calls return the same one.
     */
    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
        }
        if (sApplication != application) {
            // one tracker per process, following the application it is given
            if (sApplication != null) {
                sApplication.unregisterActivityLifecycleCallbacks(sInstance);
            }
            sApplication = application;
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static synchronized Foreground get(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                init((Application) app);
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot be from this context");
            }
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isBackground() {
        return !mForeground;
    }

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            Log.i(TAG, "became foreground");
            for (Listener l : mListeners) {
                try {
                    l.onBecameForeground();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler.postDelayed(mCheck = new Runnable() {
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                    Log.i(TAG, "went background");
                    for (Listener l : mListeners) {
                        try {
                            l.onBecameBackground();
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Listener threw exception!", e);
                        }
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // only resume and pause change the state
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // only resume and pause change the state
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // only resume and pause change the state
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing is saved
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // only resume and pause change the state
    }
}
