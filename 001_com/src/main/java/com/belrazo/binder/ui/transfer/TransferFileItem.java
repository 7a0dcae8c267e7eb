package com.belrazo.binder.ui.transfer;

/**
 * An entry of a remote file source (a drive, folder or file) as the transfer browser shows it.
 */
public class TransferFileItem {

    public enum EntryType {
        ENTRY_DRIVE,
        ENTRY_FOLDER,
        ENTRY_FILE
    }

    public String name;
    public EntryType type;
    public boolean folder;
    /** Formatted for display. */
    public String modifiedTime;
    public long size;
    public boolean hasThumbnail;
    public String thumbnailPath;
    public boolean checked;
    public boolean selectable;
    public boolean downloadable = true;
    public String mimeType;
    /** Where the source finds the entry again: its path, and the source's own object. */
    public String path;
    public Object node;
    /** The source's entry this item shows. */
    public Object entry;

    public boolean isFolder() {
        return folder;
    }

    @Override
    public String toString() {
        return "TransferFileItem{" + name + (folder ? "/" : "") + '}';
    }
}
