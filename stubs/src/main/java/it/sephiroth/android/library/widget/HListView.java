package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for {@code it.sephiroth.android.library.widget.HListView} (not served by any
 * registry): the horizontal list of {@link AbsHListView}, as layouts name it.
 */
public class HListView extends AbsHListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
