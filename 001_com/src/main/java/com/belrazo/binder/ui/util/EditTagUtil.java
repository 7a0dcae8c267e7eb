/*
 * Appends a space and the localized edited tag to the caller's builder, then styles only the
 * appended range grey at 80% size, and returns that same builder.
 */
package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Marks an edited message: appends the "(edited)" tag, smaller and grey, to its text.
 */
public final class EditTagUtil {

    private static final int TAG_COLOR = 0xFF8A8A8A;

    private EditTagUtil() {
    }

    public static SpannableStringBuilder getEditTagString(SpannableStringBuilder text) {
        String tag = " " + ApplicationDelegate.getString(R.string.edited_tag);
        // The spans start at the old end so the message text keeps its own styling; exclusive
        // bounds keep text appended later unstyled.
        int start = text.length();
        text.append(tag);
        int end = text.length();
        text.setSpan(new ForegroundColorSpan(TAG_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
