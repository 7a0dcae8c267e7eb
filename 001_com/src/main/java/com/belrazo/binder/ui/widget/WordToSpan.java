package com.belrazo.binder.ui.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * Marks every occurrence of a search keyword in a text, ignoring case, with the highlight colour,
 * so that a result row shows why it matched.
 */
public class WordToSpan {

    private int highlightColor = 0xFFFFFF00;

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * A null text gives an empty one; a null or empty keyword marks nothing.
     */
    public Highlight highlight(String text, String keyword) {
        String source = text == null ? "" : text;
        SpannableString span = new SpannableString(source);
        if (!TextUtils.isEmpty(keyword) && !source.isEmpty()) {
            String lowerText = source.toLowerCase(Locale.ROOT);
            String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
            // Lower-casing can change the length of some characters; matches are only marked
            // where both lower-cased strings line up with the original.
            if (lowerText.length() == source.length()) {
                int from = lowerText.indexOf(lowerKeyword);
                while (from >= 0) {
                    int to = from + lowerKeyword.length();
                    span.setSpan(new BackgroundColorSpan(highlightColor), from, to,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    from = lowerText.indexOf(lowerKeyword, to);
                }
            }
        }
        return new Highlight(span);
    }

    /**
     * The marked text, to be put into a TextView.
     */
    public static class Highlight {
        private final SpannableString text;

        Highlight(SpannableString text) {
            this.text = text;
        }

        public SpannableString getText() {
            return text;
        }

        /**
         * Sets the marked text on the view; a null view is skipped.
         */
        public void into(TextView view) {
            if (view != null) {
                view.setText(text);
            }
        }
    }
}
