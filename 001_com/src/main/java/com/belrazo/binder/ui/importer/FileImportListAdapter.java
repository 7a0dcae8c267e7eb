/*
 * Renders ImportEntry items as cells in the importer's RecyclerView, choosing between two cell
 * layouts for each item. getItemViewType returns 0 when the color-filter flag is on and
 * FileImportEntryUtils does not exempt the entry's id, and 1 otherwise; onCreateViewHolder then
 * inflates the matching layout. setItems only swaps the array, so callers must refresh the adapter
 * afterwards.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flaggr.Flaggr;

class FileImportListAdapter extends RecyclerView.Adapter<ImportEntryViewHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setItems is called.
     */
    private ImportEntry[] items = new ImportEntry[0];

    public FileImportListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ImportEntry[] items) {
        this.items = items;
    }

    @Override
    public ImportEntryViewHolder onCreateViewHolder(ViewGroup viewGroup, int holderType) {
        View view;
        if (holderType == 0) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_file_import_recycleview_cell, viewGroup, false);
        } else {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, viewGroup, false);
        }
        return new ImportEntryViewHolder(view);
    }

    public int getItemViewType(int position) {
        ImportEntry entry = this.items[position];
        if (Flaggr.getInstance().isEnabled(R.bool.enable_color_filter_for_import_entry) && !FileImportEntryUtils.isNoColorFilter(entry.getId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(ImportEntryViewHolder viewHolder, int position) {
        ImportEntry entry = items[position];
        viewHolder.icon.setImageResource(entry.getIconRes());
        viewHolder.text.setText(entry.getLabel());
        // A tap on the whole cell goes straight to the listener stored in the entry.
        viewHolder.itemView.setOnClickListener(entry.getOnClickListener());
    }

    public int getItemCount() {
        return this.items.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
