package picker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State of the local file picker: the folder shown (never above the root it started at), its
 * entries (folders first, then by name) and the files picked so far, across folders.
 */
public class PickerPresenter {

    private final File root;
    private File current;
    private final List<PickerItem> items = new ArrayList<>();
    private final List<PickerItem> selected = new ArrayList<>();
    private Runnable onFolderChanged;

    public PickerPresenter(File root) {
        this.root = root;
        this.current = root;
        load();
    }

    private void load() {
        items.clear();
        File[] files = current != null ? current.listFiles() : null;
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File f : list) {
            if (f.isHidden()) {
                continue;
            }
            PickerItem item = new PickerItem(f);
            item.selected = isSelected(item.value);
            items.add(item);
        }
    }

    private boolean isSelected(String path) {
        for (PickerItem item : selected) {
            if (item.value.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Run when back moves to another folder, so the screen shows it.
     */
    public void setOnFolderChanged(Runnable onFolderChanged) {
        this.onFolderChanged = onFolderChanged;
    }

    public List<PickerItem> getItems() {
        return items;
    }

    public File getCurrentFolder() {
        return current;
    }

    /**
     * A folder opens; a file is picked, or dropped if it was picked.
     */
    public void onItemClick(PickerItem item) {
        if (item.folder) {
            current = new File(item.value);
            load();
            return;
        }
        if (item.selected) {
            item.selected = false;
            for (int i = selected.size() - 1; i >= 0; i--) {
                if (selected.get(i).value.equals(item.value)) {
                    selected.remove(i);
                }
            }
        } else {
            item.selected = true;
            selected.add(item);
        }
    }

    public List<PickerItem> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    /**
     * Goes up one folder; false at the root, where back leaves the screen.
     */
    public boolean handleBack() {
        if (current == null || root == null || current.equals(root)) {
            return false;
        }
        File parent = current.getParentFile();
        if (parent == null) {
            return false;
        }
        current = parent;
        load();
        if (onFolderChanged != null) {
            onFolderChanged.run();
        }
        return true;
    }
}
