/*
 * Hands this view, the text size it had when it was built and a minimum size to
 * ViewUtil.resizeText each time the text or the view's size changes. The minimum comes from the
 * ResizingText styleable and falls back to the initial size when the attribute is absent.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.ViewUtil;

public abstract class AutoResizeEditText extends AppCompatEditText {

    private final int initialTextSize;
    private final int minTextSize;

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, before any resize call, so every later call gets the size set by XML or theme
        // rather than the current size.
        initialTextSize = (int) getTextSize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        minTextSize = (int) a.getDimension(R.styleable.ResizingText_resizing_text_min_size,
                initialTextSize);
        a.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }

}
