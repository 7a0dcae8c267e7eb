package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that shows its first lines and expands to the whole text on a tap (and shrinks again on the
 * next), used for to-do and meet descriptions. A tap that expands or shrinks is reported to the
 * OnExpandListener before the view's own click listener runs, so a screen can tell such a tap
 * apart from a tap meant to edit.
 */
public class ExpandableTextView extends TextView {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;
    private OnExpandListener expandListener;

    public ExpandableTextView(Context context) {
        super(context);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        collapse();
    }

    public void setExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean performClick() {
        if (expanded) {
            collapse();
            if (expandListener != null) {
                expandListener.onShrink(this);
            }
        } else if (isCut()) {
            expanded = true;
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
            if (expandListener != null) {
                expandListener.onExpand(this);
            }
        }
        return super.performClick();
    }

    private void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Whether the collapsed text hides part of the text, so that a tap has something to expand.
     */
    private boolean isCut() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        return layout.getLineCount() > COLLAPSED_LINES
                || layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }
}
