package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's own language, chosen through ChatClient.setLanguage and kept across runs. Each
 * activity wraps its base context with setLocale so its resources use that language; with no
 * choice made the system language stays.
 */
public final class LocaleManager {

    private static final String PREFS_NAME = "locale_manager";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    private LocaleManager() {
    }

    public static Context setLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String language = prefs.getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        return updateResources(context, language, prefs.getString(KEY_COUNTRY, null));
    }

    /**
     * Stores the language (and country, may be null) and returns the context in it.
     */
    public static Context setNewLocale(Context context, String language, String country) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language)
                .putString(KEY_COUNTRY, country)
                .apply();
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        return updateResources(context, language, country);
    }

    public static Locale getLocale(Resources res) {
        return res.getConfiguration().getLocales().get(0);
    }

    private static Context updateResources(Context context, String language, String country) {
        Locale locale = TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
