/*
 * Clickable text span that draws with no underline, shadow or background, in either a fixed color
 * or the paint's link color. Each click is handed, with the span itself, to an optional listener.
 */
package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class ClickableSpanNoUnderline extends ClickableSpan {

    public interface OnClickListener<T extends ClickableSpanNoUnderline> {
        /**
         * Performs the click action associated with this span.
         */
        void onClick(View widget, T span);
    }

    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    private int color;
    private OnClickListener listener;

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The value -206 makes the span use the paint's own link color. Any other value is applied
        // as the text color as given.
        if (color == -206) {
            ds.setColor(ds.linkColor);
        } else {
            ds.setColor(color);
        }
        ds.clearShadowLayer();
        ds.setUnderlineText(false); // to remove underline default link blue
        ds.bgColor = 0;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget, this);
        } else {
            Log.w("ClickableSpan", "listener was null");
        }
    }
}
