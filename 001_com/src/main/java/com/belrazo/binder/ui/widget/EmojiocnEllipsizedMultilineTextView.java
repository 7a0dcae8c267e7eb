package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text of up to two lines, ellipsized at the end (a subscription's last article title).
 */
public class EmojiocnEllipsizedMultilineTextView extends AppCompatTextView {

    public EmojiocnEllipsizedMultilineTextView(Context context) {
        this(context, null);
    }

    public EmojiocnEllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
