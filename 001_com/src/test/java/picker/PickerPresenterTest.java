/*
 * Runs PickerPresenter over a real temporary folder that holds one root file and one file in a
 * subfolder. A tap on a folder opens it, and a tap on a file toggles its selection. handleBack
 * climbs one level and returns false at the starting folder. getSelectedItems gathers picks from
 * several folders as absolute paths in each item's value.
 */
package picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The local import screen (LocalImportFragment) picks files through the picker: folders open,
 * files are picked across folders, and back goes up until the starting folder.
 */
public class PickerPresenterTest {

    /**
     * A fresh directory before each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finds an item by display name in the current listing; throwing keeps a missing entry from
     * surfacing later as a null pointer.
     */
    private static PickerItem find(List<PickerItem> items, String name) {
        for (PickerItem item : items) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void picksFilesAcrossFoldersAndBackStopsAtTheRoot() throws IOException {
        File root = tmp.getRoot();
        new File(root, "b.pdf").createNewFile();
        File docs = new File(root, "docs");
        docs.mkdir();
        new File(docs, "c.txt").createNewFile();

        PickerPresenter presenter = new PickerPresenter(root);
        // Folders come before files.
        assertEquals("docs", presenter.getItems().get(0).name);

        presenter.onItemClick(find(presenter.getItems(), "b.pdf"));
        presenter.onItemClick(find(presenter.getItems(), "docs"));
        assertEquals(docs, presenter.getCurrentFolder());
        presenter.onItemClick(find(presenter.getItems(), "c.txt"));

        // True while it moved up; the root file's selection survives leaving and re-entering the
        // root listing.
        assertTrue(presenter.handleBack());
        assertEquals(root, presenter.getCurrentFolder());
        assertTrue(find(presenter.getItems(), "b.pdf").selected);
        assertFalse(presenter.handleBack());

        List<PickerItem> picked = presenter.getSelectedItems();
        assertEquals(2, picked.size());
        assertEquals(new File(root, "b.pdf").getAbsolutePath(), picked.get(0).value);
        assertEquals(new File(docs, "c.txt").getAbsolutePath(), picked.get(1).value);

        // A second tap drops the file again.
        presenter.onItemClick(find(presenter.getItems(), "b.pdf"));
        assertEquals(1, presenter.getSelectedItems().size());
    }
}
