/*
 * Holds one importer cell: its id, label text, icon resource and click listener. The public
 * constructor assigns id 22, the id the fragment uses for host-supplied entries; built-in entries
 * go through the package constructor with their own id.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;

public final class ImportEntry {
    private final int id;
    private String label;
    private int iconRes;
    private View.OnClickListener listener;

    public ImportEntry(String label, int iconRes, View.OnClickListener onClickListener) {
        this(22, label, iconRes, onClickListener);
    }

    ImportEntry(int id, String label, int iconRes, View.OnClickListener onClickListener) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
        this.listener = onClickListener;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public View.OnClickListener getOnClickListener() {
        return this.listener;
    }
}
