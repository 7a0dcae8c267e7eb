/*
 * Shows checklist templates in a RecyclerView, each row giving the template's name and its
 * sub-task count, and passes a tapped row's template to OnViewsClickListener. Filtering by name
 * prefix follows a fixed order: setFilterText stores the query, then applyFilter hands it to an
 * Android Filter. performFiltering reads from originalChecklists, an unfiltered snapshot guarded
 * by lock, and publishResults swaps the result into checklists and refreshes the list.
 * setChecklists and the filter share these two lists, so the shown list can be a filtered subset
 * of the last data supplied.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExistChecklistAdapter extends RecyclerView.Adapter {

    /**
     * Rows currently on screen; publishResults replaces this with each filter result, so it can
     * hold fewer entries than setChecklists last received.
     */
    private List checklists;

    private OnViewsClickListener listener;

    /**
     * Unfiltered copy of the checklists, taken the first time filtering runs.
     */
    private List originalChecklists;

    /**
     * Lock used while copying the unfiltered list.
     */
    protected final Object lock = new Object();

    /**
     * The filter used to filter the elements in the array
     */
    protected Filter filter;

    /**
     * The filter string input by user
     */
    protected CharSequence filterText;

    /**
     * The interface of click action
     */
    public interface OnViewsClickListener {
        void onItemClick(ChecklistTemplate t);
    }

    public ExistChecklistAdapter(OnViewsClickListener listener) {
        this.listener = listener;
    }

    class ExistChecklistViewHolder extends ItemViewHolder {

        private TextView nameView;
        private TextView subTaskCountView;

        public ExistChecklistViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_checklist_name);
            subTaskCountView = itemView.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void bindItem(int position) {
            // Position indexes the current, possibly filtered, list; a null entry leaves whatever
            // a recycled row showed before.
            final ChecklistTemplate checklist = (ChecklistTemplate) checklists.get(position);
            if (checklist == null) {
                return;
            }
            if (nameView != null) {
                nameView.setText(checklist.getName());
            }
            if (subTaskCountView != null) {
                subTaskCountView.setText(ApplicationDelegate.getQuantityString(
                        R.plurals.x_subtasks, checklist.getTasks().size(), checklist.getTasks().size()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (listener != null) {
                // The template comes from the filtered list at that position, so the index matches
                // the row the user sees.
                listener.onItemClick((ChecklistTemplate) checklists.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        return new ExistChecklistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        bindHolder(vh, position);
    }

    public void bindHolder(ItemViewHolder holder, final int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return checklists.size();
    }

    /**
     * Before any filtering there is no snapshot, so only the shown list changes. After that the
     * snapshot is refreshed too, but the shown list stays unfiltered until applyFilter runs again.
     */
    public void setChecklists(List checklists) {
        this.checklists = checklists;
        synchronized (lock) {
            if (originalChecklists != null) {
                originalChecklists = new ArrayList<Object>(checklists);
            }
        }
    }

    public void setFilterText(String text) {
        // Only stores the query; nothing is filtered until applyFilter is called.
        filterText = text;
    }

    public Filter getFilter() {
        // Created on first use and reused for every later applyFilter call.
        if (filter == null) {
            filter = new ChecklistFilter();
        }
        return filter;
    }

    public void applyFilter() {
        Filter f = getFilter();
        if (f != null) {
            // Filter.filter runs performFiltering off the UI thread and publishResults back on it,
            // so the shown list changes after this method returns.
            f.filter(filterText);
        }
    }

    /**
     * Checks if the given item matches the current filter or not
     */
    protected boolean matchesFilter(Object item) {
        // An empty or null query matches every item.
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        if (TextUtils.isEmpty(item.toString())) {
            return false;
        }

        final ChecklistTemplate checklist = (ChecklistTemplate) item;
        // Case-insensitive prefix match on the name, lowercased with a fixed English locale so the
        // device locale's case rules don't change results. Example: query "gro" matches "Grocery
        // run" but not "Weekly groceries".
        return checklist.getName().toString().toLowerCase(Locale.ENGLISH).startsWith(filterText.toString().toLowerCase(Locale.ENGLISH));
    }

    private class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken once, from whatever checklists holds at the first filtering.
            // Later setChecklists calls replace it with a copy of the new list, so every later
            // filter starts from the latest data.
            if (originalChecklists == null) {
                synchronized (lock) {
                    originalChecklists = new ArrayList<Object>(checklists);
                }
            }

            // An empty prefix publishes a full copy of the snapshot, which restores the unfiltered
            // list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Object> list;
                synchronized (lock) {
                    list = new ArrayList<Object>(originalChecklists);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<Object> values;
                // The snapshot is copied under the lock so setChecklists cannot replace it
                // mid-copy; the loop then reads only the private copy.
                synchronized (lock) {
                    values = new ArrayList<Object>(originalChecklists);
                }

                final int count = values.size();
                final ArrayList<Object> newValues = new ArrayList<Object>();

                for (int i = 0; i < count; i++) {
                    final Object value = values.get(i);
                    value.toString();
                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }


                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the whole list is swapped, so a full data-set refresh
            // follows.
            checklists = (List) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return super.convertResultToString(resultValue);
        }

    }
}
