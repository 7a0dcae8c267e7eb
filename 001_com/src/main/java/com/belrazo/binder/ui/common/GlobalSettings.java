package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Settings kept across runs for the whole app (meet state to restore, last web clip address,
 * tips already shown, ringing options). The type of the default picks how a value is read.
 */
public final class GlobalSettings {

    private static final String PREFS_NAME = "global_settings";

    private GlobalSettings() {
    }

    private static SharedPreferences prefs() {
        return ApplicationDelegate.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean read(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static String read(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static int read(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static long read(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void write(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void write(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void write(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void delete(String key) {
        prefs().edit().remove(key).apply();
    }
}
