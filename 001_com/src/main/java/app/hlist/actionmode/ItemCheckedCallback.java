package app.hlist.actionmode;

import android.view.ActionMode;

/**
 * Adds per-item check notifications to the standard action mode callbacks, so one object handles
 * both the menu and selection changes.
 */
public interface ItemCheckedCallback extends ActionMode.Callback {
    /**
     * Called when an item is checked or unchecked during selection mode.
     *
     * @param mode     The {@link ActionMode} providing the selection mode
     * @param position Adapter position of the item that was checked or unchecked
     * @param id       Adapter ID of the item that was checked or unchecked
     * @param checked  <code>true</code> if the item is now checked, <code>false</code>
     *                 if the item is now unchecked.
     */
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked);
}
