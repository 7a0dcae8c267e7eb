package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for HListView's {@code AdapterView} (not served by any registry): a view group whose
 * children come from an {@link Adapter}, with the item click listener and the context menu info
 * of a list child.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    /** Set when the adapter's data changed; the next layout rebuilds every child. */
    public boolean dataChanged;

    /** Position of the first child at the last remembered state; layout keeps it in view. */
    int syncPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /** Context menu info for a child: its view, adapter position and row id. */
    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public View targetView;
        public int position;
        public long id;

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract int getFirstVisiblePosition();

    /** Remembers the first visible position, so the next layout after a data change keeps it. */
    public void rememberSyncState() {
        if (getChildCount() > 0) {
            syncPosition = getFirstVisiblePosition();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Tells the click listener of a click on the child; true when a listener heard it. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
