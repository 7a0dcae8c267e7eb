/*
 * Sets fonts on TextViews and loads font resources by id, using Resources.getFont on API 26 and
 * later and ResourcesCompat on older versions.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

/**
 * Helper methods to get typefaces and apply on {@link TextView}s
 *
 */
public class MXTypefaceUtils {

    /**
     * Applies the bold style to the given text view.
     */
    public static void applyBoldFont(Context context, TextView textView) {
        // Passing a null typeface with Typeface.BOLD makes the TextView use the default family in
        // bold, replacing any custom font; the context is not used.
        textView.setTypeface(null, Typeface.BOLD);
    }

    public static void applyFont(Context context, TextView textView, @FontRes int fontId) {
        // A null context or view makes this a no-op rather than a crash.
        if (context == null || textView == null) {
            return;
        }
        final Typeface typeface;
        // Resources.getFont exists only from Android O, so older devices load the font through the
        // compat library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = context.getResources().getFont(fontId);
        } else {
            typeface = ResourcesCompat.getFont(context, fontId);
        }
        textView.setTypeface(typeface);
    }

    public static Typeface getTypeface(Context context, @FontRes int fontId) {
        // A null context yields a null typeface, which callers must handle.
        if (context == null) {
            return null;
        }

        Typeface typeface;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = context.getResources().getFont(fontId);
        } else {
            typeface = ResourcesCompat.getFont(context, fontId);
        }
        return typeface;
    }

}
