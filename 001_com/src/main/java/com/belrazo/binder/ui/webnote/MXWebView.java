/*
 * Extends WebView so it always reports itself as a text editor. It also keeps the input connection
 * that the base WebView creates in a public field, which lets other code reach the keyboard input
 * channel directly.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MXWebView extends WebView {
    /**
     * Null until the first onCreateInputConnection call, then replaced by each new connection.
     */
    public BaseInputConnection inputConnection;

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
    public MXWebView(final Context context) {
        super(context);
    }
    public MXWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public MXWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The cast requires the base connection to be a BaseInputConnection or null.
        inputConnection = (BaseInputConnection) super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }
}
