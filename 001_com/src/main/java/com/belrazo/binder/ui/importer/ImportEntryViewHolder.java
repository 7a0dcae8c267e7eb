/*
 * Holds the text and icon views of one import-entry row, looked up once by item_text and item_icon
 * so that binding code can reuse them.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;

public class ImportEntryViewHolder extends RecyclerView.ViewHolder {
    final TextView text;
    final ImageView icon;

    public ImportEntryViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.item_text);
        icon = itemView.findViewById(R.id.item_icon);
    }
}
