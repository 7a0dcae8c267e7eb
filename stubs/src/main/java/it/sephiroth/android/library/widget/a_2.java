package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for HListView's adapter view base (not served by any registry), under the shortened
 * name the program uses for it: a view group whose children come from an {@link Adapter}.
 * {@link AdapterView} adds the listener and menu-info names the program also uses.
 */
public abstract class a_2<T extends Adapter> extends ViewGroup {

    /** Set when the adapter's data changed; the next layout rebuilds every child. */
    public boolean k;

    /** Position of the first child at the last remembered state; layout keeps it in view. */
    int syncPosition = -1;

    /** Context menu info for a child of the list: {@code a} is the child's view. */
    public static class b_2 implements ContextMenu.ContextMenuInfo {
        public View a;

        public b_2(View targetView) {
            this.a = targetView;
        }
    }

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract int getFirstVisiblePosition();

    /** Remembers the first visible position, so the next layout after a data change keeps it. */
    public void h() {
        if (getChildCount() > 0) {
            syncPosition = getFirstVisiblePosition();
        }
    }
}
