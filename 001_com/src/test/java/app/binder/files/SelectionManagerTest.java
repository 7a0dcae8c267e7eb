/*
 * Checks that SelectionManager marks and then unmarks a bound row through the SelectableHolder
 * calls. The row is bound, selection mode is switched on, the row is toggled, and then the whole
 * selection is cleared.
 */
package app.binder.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.files.SelectableHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The selection of a list's rows, as its bound rows show it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionManagerTest {

    /** The first row of a list, bound and shown. */
    private static class Row implements SelectableHolder {
        boolean activated;
        boolean selectable;

        @Override public boolean isActivated() { return activated; }
        @Override public void setActivated(boolean activated) { this.activated = activated; }
        @Override public boolean isSelectable() { return selectable; }
        @Override public void setSelectable(boolean selectable) { this.selectable = selectable; }
        @Override public int getPosition() { return 0; }
        @Override public long getItemId() { return 0; }
    }

    @Test
    public void clearingTheSelectionUnmarksTheShownRow() {
        SelectionManager selection = new SelectionManager();
        Row row = new Row();
        // Bound at position 0 with id 0, the same values that Row reports from getPosition and
        // getItemId.
        selection.onHolderBound(row, 0, 0);
        // Selection mode is on before the toggle, and the test expects that toggle to activate the
        // row.
        selection.setSelectable(true);
        selection.toggleSelected(row);
        assertTrue(row.isActivated());

        selection.clearSelection();
        assertFalse(row.isActivated());
    }
}
