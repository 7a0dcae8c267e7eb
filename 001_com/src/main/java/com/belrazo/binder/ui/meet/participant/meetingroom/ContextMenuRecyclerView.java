/*
 * Records which child of the list was long-pressed, as its adapter position and item id, so a
 * context menu registered on this list can tell which row it was opened for.
 * showContextMenuForChild fills the field, and getContextMenuInfo hands it to the framework. The
 * info therefore always describes the last child that opened a menu.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {

    /**
     * Null until a child first opens a context menu, then replaced on each later one.
     */
    private ChildMenuInfo menuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int longPressPosition = getChildPosition(originalView);
        // A negative position means the view is not bound to an adapter row, so no menu is shown
        // and false is returned.
        if (longPressPosition >= 0) {
            final long longPressId = getAdapter().getItemId(longPressPosition);
            // Stored before calling super, because the menu is built during that call and reads
            // getContextMenuInfo.
            menuInfo = new ChildMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }

        return false;
    }

    public static class ChildMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;
        public final long itemId;

        public ChildMenuInfo(int position, long id) {
            this.position = position;
            this.itemId = id;
        }
    }
}
