/*
 * A WebView that guesses whether the soft keyboard is showing and tells an optional listener on
 * every measure pass. It compares the height the view had at its last layout with the height the
 * parent now offers, and reports true when the offered height is smaller.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MXClipWebView extends WebView {

    private OnKeyboardVisibilityListener listener;

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        // getHeight() is the size from the previous layout, so it is 0 on the first pass and the
        // listener hears false then; e.g. a current 1200 against a proposed 700 reports true.
        final int actualHeight = getHeight();

        // A shrinking height means the soft keyboard is showing
        if (actualHeight > proposedheight) {
            if (this.listener != null) {
                this.listener.onVisibilityChange(true);
            }
        } else {
            if (this.listener != null) {
                this.listener.onVisibilityChange(false);
            }
        }

        // The listener runs before super.onMeasure, while the old height is still in place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChange(boolean visible);
    }
}
