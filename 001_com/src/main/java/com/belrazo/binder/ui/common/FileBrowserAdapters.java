package com.belrazo.binder.ui.common;

import android.widget.ListAdapter;

import java.util.List;

/**
 * Adapters of the file browser. Each folder level shown has its own TopAdapter: its label (the
 * title while it is on top), its tag (the folder it lists) and the items picked in it.
 */
public final class FileBrowserAdapters {

    private FileBrowserAdapters() {
    }

    public interface TopAdapter extends ListAdapter {

        String getLabel();

        void setLabel(String label);

        Object getTag();

        void setTag(Object tag);

        /**
         * Replaces the listed items.
         */
        void setItems(List items);

        /**
         * Picks the item, or unpicks it when it is picked already.
         */
        void toggleSelection(Object item);

        List getSelectedItems();

        void clearSelection();
    }
}
