/*
 * A touch listener that makes clickable spans in a TextView respond to taps. onTouch maps the
 * touch point to a character offset and highlights the span under it on press. On release it opens
 * URL spans in an in-app browser when a feature flag allows it, and otherwise calls the span's own
 * onClick. A long-click flag, set through setLongClick, suppresses the next release click on a
 * link.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.WebBrowserFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;

public class LocalLinkMovementMethod implements View.OnTouchListener {
    private static LocalLinkMovementMethod instance;

    /**
     * Lazily creates one shared instance, so every view using it also shares the long-click flag.
     */
    public static LocalLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new LocalLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        int action = event.getAction();
        TextView textView = (TextView) widget;
        // Text that is not Spannable is copied, so spans can still be looked up and selection
        // calls receive a Spannable.
        Spannable spannableString = textView.getText() instanceof Spannable
                ? (Spannable) textView.getText() : new SpannableString(textView.getText());

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. A tap at x=50 with 16px left padding and no scroll is looked up at x=34.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            final int oof = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(oof, x);

            ClickableSpan[] link = spannableString.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!isLongClick()) {
                        boolean handleClick = false;
                        // The embedded browser flag is checked first, and the web clip browser
                        // only when that flag is off. With neither flag set, the span's onClick
                        // runs.
                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();

                            if (Flaggr.getInstance().isEnabled(R.bool.enable_embedded_web_browser)) {
                                handleClick = true;
                                Navigator.navigateToWebBrowser(ApplicationDelegate.getContext(), url);
                            } else if (Flaggr.getInstance().isEnabled(R.bool.enable_embedded_web_clip_browser)) {
                                handleClick = true;
                                WebBrowserFragment.open(url);
                            }
                        }
                        if (!handleClick) {
                            link[0].onClick(textView);
                        }
                        return true;
                    } else {
                        // A release after a long press is not treated as a click: the flag is
                        // cleared and the event falls through unconsumed.
                        setLongClick(false);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Selecting the span's text on press highlights the link until release.
                    Selection.setSelection(spannableString,
                            spannableString.getSpanStart(link[0]),
                            spannableString.getSpanEnd(link[0]));
                }
            } else {
                Selection.removeSelection(spannableString);
            }
        }
        // Presses and touches off links return false, so the TextView's own touch handling still
        // receives them.
        return false;
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
    }

    private boolean isLongClick = false;
}
