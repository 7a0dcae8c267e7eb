package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.content.res.Resources;

import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature flags. Each flag is a boolean resource (R.bool.enable_...), so a build or a
 * configuration qualifier decides its default; enable()/disable() override a flag for the
 * process (the SDK's UI customizer does so).
 */
public final class Flaggr {

    private static final String TAG = "Flaggr";

    private static final Flaggr INSTANCE = new Flaggr();

    private final Map<Integer, Boolean> mOverrides = new HashMap<>();
    private Context mContext;

    private Flaggr() {
    }

    public static Flaggr getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized boolean isInitialized() {
        return mContext != null;
    }

    /**
     * A flag overridden with enable()/disable() answers so; otherwise its resource value. Before
     * initialize() every flag is off.
     */
    public synchronized boolean isEnabled(int flagRes) {
        Boolean value = mOverrides.get(flagRes);
        if (value != null) {
            return value;
        }
        if (mContext == null) {
            Log.w(TAG, "isEnabled(): not initialized");
            return false;
        }
        try {
            return mContext.getResources().getBoolean(flagRes);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "isEnabled(): no flag {}", flagRes);
            return false;
        }
    }

    public synchronized void enable(int flagRes) {
        mOverrides.put(flagRes, Boolean.TRUE);
    }

    public synchronized void disable(int flagRes) {
        mOverrides.put(flagRes, Boolean.FALSE);
    }
}
