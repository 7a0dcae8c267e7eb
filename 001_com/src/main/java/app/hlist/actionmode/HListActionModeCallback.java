/*
 * Wraps an ItemCheckedCallback for a horizontal list view and forwards every action-mode event to
 * it. Around those calls it disables long clicks once the mode is created and restores them when
 * the mode ends. On destroy it also clears the list's choices and forces a relayout, and it
 * finishes the mode once no item is checked. setCallback must run before the mode starts, because
 * each forward dereferences callback unchecked.
 */
package app.hlist.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

public class HListActionModeCallback implements ItemCheckedCallback {

    private ItemCheckedCallback callback;

    private AbsHListView listView;

    public HListActionModeCallback(AbsHListView listView) {
        this.listView = listView;
    }

    public void setCallback(final ItemCheckedCallback callback) {
        this.callback = callback;
    }

    public boolean hasCallback() {
        return null != callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // If the delegate declines, long clicks stay enabled.
        if (callback.onCreateActionMode(mode, menu)) {
            listView.setLongClickable(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
        // Reset the list's choice state and lay it out again
        listView.choiceActionMode = null;
        listView.clearChoices();
        it.sephiroth.android.library.widget.AdapterView adapterView = listView;
        adapterView.dataChanged = true;
        adapterView.rememberSyncState();
        listView.requestLayout();
        listView.setLongClickable(true);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {

        callback.onItemCheckedStateChanged(mode, position, id, checked);

        // Finishing at zero checked items leads to onDestroyActionMode, which resets the list.
        if (listView.getCheckedItemCount() == 0) {
            mode.finish();
        }
    }
}
