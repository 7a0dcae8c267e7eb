/*
 * Stand-in for the maker's core SDK (main-thread handler); not the real SDK.
 */
package com.belrazo.binder.model;

import android.os.Handler;
import android.os.Looper;

public final class HandlerOnUIThread {

    private static final HandlerOnUIThread INSTANCE = new HandlerOnUIThread();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private HandlerOnUIThread() {
    }

    public static HandlerOnUIThread getInstance() {
        return INSTANCE;
    }

    /** Runs now when already on the main thread, else posts it there. */
    public void postImmediately(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }
}
