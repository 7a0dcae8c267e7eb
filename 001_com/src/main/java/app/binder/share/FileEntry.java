package app.binder.share;

import com.belrazo.binder.ui.importer.FileImportEntryUtils;

/**
 * One entry of the add-file bar (folder, clip, gallery, camera, ..., a cloud provider, more): its
 * id, whether the user has it switched on, and whether the user may remove or edit it.
 */
public class FileEntry {

    /**
     * The "More" entry that ends the bar and opens the repositories list.
     */
    public static final FileEntry MORE = new FileEntry(21, true, false, false);

    private final int id;
    private boolean enabled;
    private boolean removable;
    private boolean editable;

    public FileEntry(int id, boolean enabled) {
        this(id, enabled, !FileImportEntryUtils.isUnRemovableEntry(id), true);
    }

    private FileEntry(int id, boolean enabled, boolean removable, boolean editable) {
        this.id = id;
        this.enabled = enabled;
        this.removable = removable;
        this.editable = editable;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Built-in icons take the branding tint; provider icons keep their own colours.
     */
    public boolean useColorFilter() {
        return !FileImportEntryUtils.isNoColorFilter(id);
    }

    @Override
    public String toString() {
        return "FileEntry{id=" + id + ", enabled=" + enabled + "}";
    }
}
