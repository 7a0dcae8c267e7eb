package picker;

import java.io.File;

/**
 * One entry of the local file picker: a folder to open or a file to pick; value is its path.
 */
public class PickerItem {
    public final String value;
    public final String name;
    public final boolean folder;
    public boolean selected;

    public PickerItem(File file) {
        this.value = file.getAbsolutePath();
        this.name = file.getName();
        this.folder = file.isDirectory();
    }
}
