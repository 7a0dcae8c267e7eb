package app.binder.files;

import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.files.SelectableHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps selection state per adapter position and pushes it into the bound holders that are still
 * alive. The state outlives holders, so recycled views get it back when rebound.
 */
public class SelectionManager {

    private HolderCache holderCache = new HolderCache();

    private boolean selectable;
    private boolean active;
    private boolean singleSelect = false;

    /**
     * Keys are adapter positions. A position that was never set reads as unselected.
     */
    private SparseBooleanArray selectedStates = new SparseBooleanArray();


    /**
     * Notifies all live holders to reflect the current selection states
     */
    private void refreshHolders() {
        final List<SelectableHolder> liveHolders = holderCache.getAllHolders();
        for (SelectableHolder holder : liveHolders) {
            applyHolderState(holder);
        }
    }


    /**
     * Updates the state of the {@link SelectableHolder} to reflect what is stored.
     * @param holder the holder to apply shared state
     */
    private void applyHolderState(SelectableHolder holder) {
        if (holder == null) return;
        holder.setSelectable(selectable);
        // Positions with no entry read as false, so a recycled view never keeps the previous
        // item's highlight.
        holder.setActivated(selectedStates.get(holder.getPosition()));
    }

    /**
     * Toggles the selected state of the item in the position provided.
     * @param position the item adapter position to toggle the selection
     * @param itemId the item id, if any, to mark selection
     * @return Returns {@code true} if the selection was toggled
     */
    private boolean toggleSelected(int position, long itemId) {
        // Outside selectable mode a toggle is refused and the caller gets false.
        if (selectable) {
            setSelected(position, itemId, !isSelected(position, itemId));
            return true;
        }
        return false;
    }


    public boolean isSelectable() {
        return selectable;
    }


    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Every live holder is updated now; holders bound later get the flag in onHolderBound.
        refreshHolders();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    /**
     * Tests if the position provided is currently marked as selected.
     * @param position the item's adapter position
     * @param itemId the item's id
     * @return Returns {@code true} if the position is marked as selected
     */
    public boolean isSelected(int position, long itemId) {
        return selectedStates.get(position);
    }

    /**
     * Selects the item at the given position, notifying visible items of the change
     * @param position the selected item position
     * @param itemId the selected item id
     * @param selected {@code true} if the item is to be selected
     */
    public void setSelected(int position, long itemId, boolean selected) {
        selectedStates.put(position, selected);
        // If the holder was recycled or collected, nothing is drawn now and onHolderBound applies
        // the state on the next bind.
        applyHolderState(holderCache.getHolder(position));
        // single selection
        if (singleSelect && selected) {
            // A put on an existing key leaves the size unchanged, so clearing while iterating is
            // safe. Example: with 2 and 5 true, selecting 7 sets 2 and 5 to false.
            for (int i = 0; i < selectedStates.size(); i++) {
                int key;
                if ((key = selectedStates.keyAt(i)) != position && selectedStates.get(key)) {
                    selectedStates.put(key, false);
                    applyHolderState(holderCache.getHolder(key));
                }
            }
        }

    }

    /**
     * Clear selections and exit selectable mode
     */
    public void clearSelection() {
        selectedStates.clear();
        setSelectable(false);
    }

    /**
     * Entries are the Integer keys whose value is true; keys stored as false are skipped.
     */
    public List getSelectedIds() {
        List list = new ArrayList();
        for (int i = 0 ; i < selectedStates.size(); i++) {
            if (selectedStates.valueAt(i))
                list.add(selectedStates.keyAt(i));
        }
        return list;
    }

    /**
     * Notify the Manager that a holder is being rebound to a new adapter position and
     * provide an opportunity to apply any shared selectable state aspects.
     * @param holder the SelectableHolder being rebound
     * @param position the position being bound to the holder
     * @param itemId the itemId of the data being bound to the holder
     */
    public void onHolderBound(SelectableHolder holder, int position, long itemId) {
        holderCache.putHolder(holder, position);
        applyHolderState(holder);
    }

    /**
     * Toggle the selected state of the item related to the {@link SelectableHolder} provided.
     * @param holder the selectable holder
     * @return Returns {@code true} if the change was applied to a selectable holder
     */
    public boolean toggleSelected(SelectableHolder holder) {
        return toggleSelected(holder.getPosition(), holder.getItemId());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
