/*
 * Converts milliseconds to whole seconds and splits them into hours, minutes and seconds, leaving
 * out the hour field under an hour.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.util.Locale;

/**
 * Formats a duration given in milliseconds as h:mm:ss, or m:ss under an hour.
 */
public final class DurationUtils {

    private DurationUtils() {
    }

    public static String format(Context context, long durationMillis) {
        // Negative input counts as zero and partial seconds are cut off; e.g. 3725999 ms gives
        // 3725 s, shown as 1:02:05.
        long totalSeconds = Math.max(0, durationMillis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
}
