package com.belrazo.binder.ui.common;

import java.util.Locale;

/**
 * Uri schemes an image can be loaded from, with helpers to build such Uri strings.
 */
public enum Scheme {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    ANDROID_RESOURCE("android.resource"),
    ASSETS("assets"),
    UNKNOWN("");

    private final String scheme;
    private final String prefix;

    Scheme(String scheme) {
        this.scheme = scheme;
        this.prefix = scheme + "://";
    }

    /**
     * The scheme of a Uri string, UNKNOWN when none of these.
     */
    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s != UNKNOWN && s.belongsTo(uri)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    private boolean belongsTo(String uri) {
        return uri.toLowerCase(Locale.US).startsWith(prefix);
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The path put behind this scheme, e.g. FILE.wrap("/sdcard/a.png") is "file:///sdcard/a.png".
     */
    public String wrap(String path) {
        return prefix + path;
    }

    public String toUriString(String path) {
        return wrap(path);
    }

    /**
     * The path without this scheme.
     */
    public String crop(String uri) {
        if (uri == null || !belongsTo(uri)) {
            throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
        }
        return uri.substring(prefix.length());
    }
}
