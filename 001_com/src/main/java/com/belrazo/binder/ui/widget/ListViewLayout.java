package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;

import app.ui.delegate.ActionSheetRenderer;
import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

/**
 * A grouped table laid out as plain views in a vertical layout (for tables short enough to sit in
 * a scroll view, like binder settings): for each section of the renderer its header, then its
 * rows. A tap on a row goes to the cell click listener with the row's IndexPath.
 */
public class ListViewLayout extends LinearLayout {

    private ActionSheetRenderer adapter;
    private OnCellClickListener onCellClickListener;

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
    }

    public void setAdapter(ActionSheetRenderer adapter) {
        this.adapter = adapter;
        reloadData();
    }

    /**
     * Builds all sections again from the renderer.
     */
    public void reloadData() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int groupCount = adapter.getItemCount();
        int position = 0;
        for (int group = 0; group < groupCount; group++) {
            IndexPath headerPath = new IndexPath(position++, group, groupCount);
            PlaceholderItem header = adapter.createHeaderView(context, headerPath);
            if (header != null) {
                View headerView = adapter.bindHeaderView(context, headerPath, header, null);
                if (headerView != null) {
                    addView(headerView);
                }
            }
            int rowCount = adapter.getItemViewType(group);
            for (int row = 0; row < rowCount; row++) {
                final IndexPath rowPath = new IndexPath(position++, group, row, groupCount, rowCount);
                ListItem item = adapter.createCellView(context, rowPath);
                Object cell = adapter.bindCellView(context, rowPath, item, null);
                if (!(cell instanceof View)) {
                    continue;
                }
                final View cellView = (View) cell;
                cellView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCellClickListener != null) {
                            onCellClickListener.onCellClick(cellView, rowPath);
                        }
                    }
                });
                addView(cellView);
            }
        }
    }

    /**
     * The renderer's data changed; the rows are built again.
     */
    public void notifyDataChanged() {
        reloadData();
    }
}
