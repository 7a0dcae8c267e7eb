package app.binder.files;

import android.util.SparseArray;

import com.belrazo.binder.ui.files.SelectableHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds and manages weak references to bound view holders.
 */
class HolderCache {
    /**
     * Weak references let recycled or detached holders be collected; this cache does not keep them
     * alive.
     */
    private SparseArray<WeakReference<SelectableHolder>> holders = new SparseArray<>();

    /**
     * Returns the live Selectable holder if it is alive
     * @param position the adapter position for which the holder is to be fetched
     * @return the SelectableHolder bound and active
     */
    public SelectableHolder getHolder(int position) {
        final WeakReference<SelectableHolder> weakRef = holders.get(position);
        if (weakRef == null) {
            return null;
        }
        SelectableHolder ref = weakRef.get();
        if (ref != null) {
            // A holder reused for another position no longer belongs under this key. That stale
            // entry is dropped, the same as a collected one.
            if (ref.getPosition() == position) {
                return ref;
            }
        }
        holders.remove(position);
        return null;
    }

    /**
     * Updates the Selectable holder cache with a new reference
     * @param selectableHolder the SelectableHolder instance to track
     * @param position the adapter position this holder represents
     */
    public void putHolder(SelectableHolder selectableHolder, int position) {
        holders.put(position, new WeakReference<>(selectableHolder));
    }

    /**
     * Only holders that are still alive and still at their keyed position are returned.
     */
    public List<SelectableHolder> getAllHolders() {
        final List<SelectableHolder> result = new ArrayList<>();
        for (int i = 0; i < holders.size(); i++) {
            final SelectableHolder selectableHolder = getHolder(holders.keyAt(i));
            if (selectableHolder != null) {
                result.add(selectableHolder);
            } else {
                i--;
            }
        }
        return result;
    }
}
