/*
 * Mirrors a RecyclerView.Adapter into plain child views of a LinearLayout, with no recycling and
 * no scrolling. The first setAdapter call creates one inner AdapterBinder. That binder registers
 * an AdapterDataObserver on the adapter and builds the children through refreshViews. Observer
 * callbacks become child edits: range changes rebind holders in place, inserts create holders at
 * their positions, removals delete children by index, and whole-data or move notifications run the
 * full refresh. Each child view carries its ViewHolder and view type as tags, which is how later
 * rebinds find the holder and decide whether the child can be reused.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;

public class MXAdapterLinearLayout extends LinearLayout {

    private AdapterBinder adapterBinder;

    public MXAdapterLinearLayout(Context context) {
        super(context);
    }

    public MXAdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MXAdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MXAdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The binder is created once and reused, so swapping adapters keeps the same observer object.
     * Passing null detaches the old adapter and removes every child.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapterBinder == null) {
            adapterBinder = new AdapterBinder(this);
        }
        adapterBinder.setAdapter(adapter);
    }

    /**
     * Returns null until setAdapter has been called at least once.
     */
    public RecyclerView.Adapter getAdapter() {
        if (adapterBinder != null) {
            return adapterBinder.getAdapter();
        } else
            return null;
    }

    /**
     * Holds the adapter and the observer; container is the enclosing layout, and child index i is
     * treated as adapter position i throughout.
     */
    private class AdapterBinder {

        private ViewGroup container;
        private RecyclerView.Adapter adapter;
        /**
         * A single observer instance per binder, so unregistering in setAdapter removes exactly
         * the object that was registered.
         */
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                refreshViews();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

                // Rebinds the existing holders at the changed positions; no views are created or
                // removed here.
                bindRange(positionStart, itemCount, null);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);

                bindRange(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                addRange(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                // Removes itemCount children starting at positionStart, matching the adapter's
                // removed range by index.
                removeRange(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);

                // A move is handled by the full refresh, which rebinds or replaces each child by
                // position rather than moving views.
                refreshViews();
            }
        };

        public AdapterBinder(ViewGroup container) {
            this.container = container;
        }

        /**
         * Creates one view per inserted position in ascending order, and each addView at index i
         * shifts later children right. Inserting 2 items at position 1 into 3 children leaves the
         * old children 1 and 2 at indexes 3 and 4.
         */
        private void addRange(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                createViewAt(i);
            }
        }

        private void createViewAt(int position) {
            int itemViewType = adapter.getItemViewType(position);

            addViewHolder(itemViewType, position);
        }

        /**
         * Tags the item view with its holder, type and position before inserting it, so
         * refreshViews and getViewHolderAt can read them back. Binding happens after addView, once
         * the view is in the container.
         */
        private void addViewHolder(int type, int position) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(container, type);
            holder.itemView.setTag(R.id.adapter_layout_list_holder, holder);
            holder.itemView.setTag(R.id.adapter_layout_list_view_type, type);
            holder.itemView.setTag(R.id.adapter_layout_list_position, position);
            container.addView(holder.itemView, position);
            adapter.onBindViewHolder(holder, position);
        }

        private void bindRange(int positionStart, int itemCount, Object payload) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                RecyclerView.ViewHolder holder = getViewHolderAt(i);
                adapter.onBindViewHolder(holder, i);
            }
        }

        private void removeRange(int positionStart, int itemCount) {
            container.removeViews(positionStart, itemCount);
        }

        /**
         * Matches the children to the adapter position by position. A child whose stored type
         * equals the adapter's type is rebound, any other child is replaced, missing children are
         * appended, and surplus children are trimmed. For 3 items over 5 children, positions 0 to
         * 2 go through the loop and then children 3 and 4 are removed.
         */
        private void refreshViews() {
            if (adapter == null) {
                container.removeAllViews();
                return;
            }

            int i = 0;
            for (; i < adapter.getItemCount(); i++) {
                int type = adapter.getItemViewType(i);

                if (i < container.getChildCount()) {
                    View childView = container.getChildAt(i);
                    Integer viewType = (Integer) childView.getTag(R.id.adapter_layout_list_view_type);
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) childView.getTag(R.id.adapter_layout_list_holder);
                    if (viewType != null && viewType.intValue() == type && holder != null) {
                        adapter.onBindViewHolder(holder, i);
                    } else {
                        // The new view is inserted at index i first, which pushes the stale child
                        // to i+1. The stale child is then removed by reference, so the replacement
                        // ends up at i.
                        addViewHolder(type, i);
                        container.removeView(childView);
                    }
                } else {
                    addViewHolder(type, i);
                }
            }

            if (i < container.getChildCount()) {
                container.removeViews(i, container.getChildCount() - i);
            }
        }

        /**
         * Detaches the observer from the previous adapter before attaching it to the new one, so
         * the old adapter no longer edits these children. It then refreshes against the new
         * adapter, or clears all children when the new adapter is null.
         */
        public void setAdapter(RecyclerView.Adapter adapter) {
            if (this.adapter != null) {
                try {
                    this.adapter.unregisterAdapterDataObserver(dataObserver);
                } catch (Exception e) {
                    // ignored: the observer may not be registered
                }
            }
            this.adapter = adapter;
            if (this.adapter != null) {
                this.adapter.registerAdapterDataObserver(dataObserver);
            }
            refreshViews();
        }

        public RecyclerView.Adapter getAdapter() {
            return this.adapter;
        }

        /**
         * Returns null when no child exists at that index or the child carries no holder tag.
         */
        public RecyclerView.ViewHolder getViewHolderAt(int position) {
            View itemView = container.getChildAt(position);
            if (itemView == null)
                return null;
            return (RecyclerView.ViewHolder) itemView.getTag(R.id.adapter_layout_list_holder);
        }
    }


}
