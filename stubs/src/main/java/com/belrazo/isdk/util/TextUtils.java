/*
 * Stand-in for the maker's core SDK (text utilities); not the real SDK.
 */
package com.belrazo.isdk.util;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
