/*
 * Adapts a list of AbsTodo items to a RecyclerView, adding one footer row after the last item when
 * the list is not empty. Row holders are FlowTodosViewHolder. They read their item through getItem
 * by position and resolve binder ids through the shared TrackingListProvider. The footer is a
 * HighLightsEmptyViewHolder. setItems replaces the list outright; clearItems empties it and also
 * invalidates the provider's cache.
 */
package com.belrazo.binder.ui.highlights.todo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.highlights.TrackingListProvider;
import com.belrazo.binder.ui.widget.ItemViewHolder;

import app.highlights.HighLightsEmptyViewHolder;
import app.highlights.UserBinderCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FlowTodosAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private List items = new ArrayList();
    private final TrackingListProvider trackingListProvider;
    private FlowTodosViewHolder.OnActionListener actionListener;
    /**
     * Private and assigned only here, so every non-empty list gets a footer; getItemCount,
     * getItemViewType and getItem all depend on it.
     */
    private boolean showFooter = true;

    private Comparator<AbsTodo> comparator = new Comparator<AbsTodo>() {
        @Override
        public int compare(AbsTodo lhs, AbsTodo rhs) {
            return compareByCreatedTime(lhs, rhs);
        }
    };

    public FlowTodosAdapter() {
        trackingListProvider = new UserBinderCache();
    }

    /**
     * Orders by created time ascending and compares instead of subtracting, so the difference of
     * two long timestamps can never overflow an int result.
     */
    private int compareByCreatedTime(AbsTodo lhs, AbsTodo rhs) {
        long ts1 = lhs.getCreatedTime();
        long ts2 = rhs.getCreatedTime();
        if (ts1 == ts2) {
            return 0;
        }
        return ts1 > ts2 ? 1 : -1;
    }

    public TrackingListProvider getTrackingListProvider() {
        return trackingListProvider;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return createFooterViewHolder(parent);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_list_item_flow_todos, parent, false);
        FlowTodosViewHolder holder = new FlowTodosViewHolder(itemView, this);
        holder.setActionListener(actionListener);
        return holder;
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == 100) {
            HighLightsEmptyViewHolder emptyViewHolder = (HighLightsEmptyViewHolder) holder;
            emptyViewHolder.bindItem(position);
        } else {
            holder.bindItem(position);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not a lone footer. Example: 3 items give 4 rows,
        // positions 0 to 2 for to-dos and 3 for the footer.
        int size = items.size();
        if (size == 0)
            return 0;

        return showFooter ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer, type 100; every other row is type 101, which
        // onCreateViewHolder and bindHolder switch on.
        if (showFooter && position == getItemCount() - 1) {
            //footer
            return 100;
        } else
            return 101;
    }

    public void setItems(List items) {
        // Keeps the caller's list itself rather than a copy, so a later clearItems empties that
        // same list.
        this.items = items;
        refreshItems();
    }

    public void clearItems() {
        items.clear();

        if (trackingListProvider != null) {
            trackingListProvider.invalidateCache();
        }
        super.notifyDataSetChanged();
    }

    public AbsTodo getItem(int position) {
        // Returns null at the footer position, which FlowTodosViewHolder treats as nothing to
        // show.
        if (showFooter && position == getItemCount() - 1) {
            return null;
        } else {
            return (AbsTodo) items.get(position);
        }
    }

    public void setActionListener(FlowTodosViewHolder.OnActionListener listener) {
        this.actionListener = listener;
    }

    public void refreshItems() {
        super.notifyDataSetChanged();
    }

    protected ItemViewHolder createFooterViewHolder(ViewGroup parent) {
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer, parent, false);
        return new HighLightsEmptyViewHolder(emptyView, null, 2);
    }
}
