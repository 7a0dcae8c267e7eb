/*
 * Flattens a grouped table into ListView positions: each group takes one header position followed
 * by its rows, and the inner adapter maps a position back to an IndexPath by walking the
 * renderer's row counts on every call. The list's adapter is installed once, in the constructor;
 * setAdapter only swaps the renderer and asks for a redraw. Headers and cells are separate view
 * types, and taps reach the cell listener only for non-header positions.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;

import app.ui.delegate.ActionSheetRenderer;
import items.IndexPath;
import items.ListItem;
import items.PlaceholderItem;

/**
 * A grouped table: for each group a header row, then the group's cells. The renderer gives the
 * group count (getItemCount), each group's row count (getItemViewType) and the views; a tap on
 * an enabled cell goes to the OnCellClickListener with the cell's IndexPath.
 */
public class UITableView extends ListView {

    /**
     * Source of group counts, row counts and views; null until setAdapter is called, and while
     * null the table has no positions.
     */
    private ActionSheetRenderer renderer;
    private OnCellClickListener cellClickListener;
    private final TableAdapter tableAdapter = new TableAdapter();

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the one internal adapter for the view's whole life; renderers are later swapped
        // behind it.
        super.setAdapter(tableAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexPath indexPath = tableAdapter.indexPathAt(position);
                // Headers and positions past the end are dropped, as is any tap while no listener
                // is set.
                if (indexPath != null && !indexPath.isHeader() && cellClickListener != null) {
                    cellClickListener.onCellClick(view, indexPath);
                }
            }
        });
    }

    public void setAdapter(ActionSheetRenderer renderer) {
        this.renderer = renderer;
        // The adapter reads the renderer on every call, so a change notice is all a new renderer
        // needs.
        tableAdapter.notifyDataSetChanged();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    /**
     * Redraws the table from the renderer's current data.
     */
    public void reloadData() {
        tableAdapter.notifyDataSetChanged();
    }

    private class TableAdapter extends BaseAdapter {

        /**
         * The group and row of a list position; null past the end.
         */
        IndexPath indexPathAt(int position) {
            // Example with two groups of 2 and 1 rows: position 0 is group 0's header, 1 and 2 are
            // its rows 0 and 1, 3 is group 1's header, 4 is its row 0, and 5 falls past the end
            // and gives null.
            if (renderer == null) {
                return null;
            }
            int groupCount = renderer.getItemCount();
            int start = 0;
            for (int group = 0; group < groupCount; group++) {
                int rowCount = renderer.getItemViewType(group);
                if (position == start) {
                    return new IndexPath(position, group, groupCount);
                }
                // The row index is the position minus the group's start, minus one for the header;
                // start then moves past this header and its rows.
                if (position <= start + rowCount) {
                    return new IndexPath(position, group, position - start - 1, groupCount, rowCount);
                }
                start += rowCount + 1;
            }
            return null;
        }

        @Override
        public int getCount() {
            if (renderer == null) {
                return 0;
            }
            int count = 0;
            for (int group = 0; group < renderer.getItemCount(); group++) {
                // Each group adds one header plus its rows, so the example above counts 3 + 2 = 5.
                count += 1 + renderer.getItemViewType(group);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return indexPathAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns: 0 for headers, 1 for everything
            // else.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            IndexPath indexPath = indexPathAt(position);
            return indexPath != null && indexPath.isHeader() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            IndexPath indexPath = indexPathAt(position);
            if (indexPath == null || indexPath.isHeader()) {
                return false;
            }
            // Headers are never clickable; a cell's enabled state comes from the view the renderer
            // builds for it.
            return renderer.createCellView(getContext(), indexPath).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexPath indexPath = indexPathAt(position);
            if (indexPath.isHeader()) {
                PlaceholderItem header = renderer.createHeaderView(getContext(), indexPath);
                // A recycled view goes to the header binder only if it is a TableHeaderView, and
                // the cell binder below likewise never gets one.
                TableHeaderView reuse = convertView instanceof TableHeaderView ? (TableHeaderView) convertView : null;
                return renderer.bindHeaderView(getContext(), indexPath, header, reuse);
            }
            ListItem item = renderer.createCellView(getContext(), indexPath);
            Object reuse = convertView instanceof TableHeaderView ? null : convertView;
            return (View) renderer.bindCellView(getContext(), indexPath, item, reuse);
        }
    }
}
