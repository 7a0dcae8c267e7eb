package com.belrazo.binder.ui.util;

import android.util.Patterns;

import java.util.Iterator;
import java.util.Locale;

/**
 * Null-safe string helpers used by the UI and the SDK layer.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal texts, two nulls included.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    /**
     * The text, or "" for null: safe as a map key or a log value.
     */
    public static String avoidNull(String s) {
        return s == null ? "" : s;
    }

    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item != null) {
                sb.append(item);
            }
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        return join(java.util.Arrays.asList(items), separator);
    }

    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static String lowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.getDefault());
    }

    /**
     * Whether the text is a web address (http, https, or a bare host with a path).
     */
    public static boolean isWeblink(String s) {
        return !isEmpty(s) && Patterns.WEB_URL.matcher(s).matches();
    }
}
