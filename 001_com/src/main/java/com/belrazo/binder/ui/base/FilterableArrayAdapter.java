/*
 * Backs a list or auto-complete view with items that a subclass can narrow by text. Each mutator
 * changes the lists under mLock and then notifies, unless notification was turned off. Filtering
 * goes through ItemFilter, which copies the full list, keeps the items isMatched accepts, and
 * swaps that result in as the shown list. getView reuses a recycled row or asks newView for a new
 * one, and binds it in either case.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of objects that can be narrowed by a filter string. mObjects holds
 * what is shown; once a filter ran, mOriginalValues keeps every item and each change goes to
 * both lists. Rows are made by newView and filled by bindView.
 */
public abstract class FilterableArrayAdapter extends BaseAdapter implements Filterable {

    /**
     * Guards both lists while they change or are copied. Filter runs performFiltering on a worker
     * thread, so those copies can happen off the UI thread.
     */
    protected final Object mLock = new Object();

    /**
     * Starts as the constructor's list and is later replaced wholesale by each filter result.
     */
    protected List mObjects;
    /**
     * Stays null until the first filter runs. While it is null, mutators change only mObjects.
     */
    protected ArrayList mOriginalValues;
    protected Filter mFilter;
    /**
     * isMatched reads this field, not the constraint that the filter is handed.
     */
    protected CharSequence mFilterString;

    private boolean mNotifyOnChange = true;
    private final Context mContext;

    public FilterableArrayAdapter(Context context) {
        mContext = context;
        mObjects = new ArrayList();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Whether an item passes the current filter string (mFilterString).
     */
    protected abstract boolean isMatched(Object object);

    protected abstract View newView(Context context, int position, ViewGroup parent, int type);

    protected abstract void bindView(View view, Context context, int position);

    public void add(Object item) {
        synchronized (mLock) {
            // The new item shows at once even if it fails the current filter, and it stays shown
            // until the filter runs again.
            if (mOriginalValues != null) {
                mOriginalValues.add(item);
            }
            mObjects.add(item);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection collection) {
        if (collection == null) {
            return;
        }
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            mObjects.addAll(collection);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Object[] items) {
        if (items != null) {
            // A null array is ignored. Arrays.asList wraps the array so it can take the collection
            // path.
            addAll(Arrays.asList(items));
        }
    }

    public void insert(Object item, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // An index outside a list's bounds throws IndexOutOfBoundsException from List.add.
                mOriginalValues.add(index, item);
            }
            mObjects.add(index, item);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void remove(Object item) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Removes the first element equal to the item, by equals, from each list.
                mOriginalValues.remove(item);
            }
            mObjects.remove(item);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            mObjects.clear();
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void sort(Comparator comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Sorting the full list as well keeps this order when the filter is later cleared.
                Collections.sort(mOriginalValues, comparator);
            }
            Collections.sort(mObjects, comparator);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * A change notifies the list at once only while this is on; callers batching changes turn
     * it off and call notifyDataSetChanged themselves, which turns it back on.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notification switches immediate notifying back on, which ends a batch begun with
        // setNotifyOnChange(false).
        mNotifyOnChange = true;
    }

    /**
     * Stores the filter string and filters the items with it.
     */
    public void setFilterString(String filterString) {
        mFilterString = filterString;
        filter();
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    /**
     * Runs the filter again with the current filter string.
     */
    public void filter() {
        // Filter.filter works asynchronously, so the shown items change only after publishResults
        // runs, not when this returns.
        getFilter().filter(mFilterString);
    }

    public int getPosition(Object item) {
        return mObjects.indexOf(item);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= mObjects.size()) {
            return null;
        }
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever filtering or sorting moves
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The view type is passed so newView can build a different row layout for each type.
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }

    /**
     * Text put into an auto-complete field when a result is picked.
     */
    protected CharSequence convertResultToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards, so every filter call goes through the same
        // ItemFilter.
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    /**
     * Keeps the items isMatched accepts; an empty filter string shows every item.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The first filter copies the items currently shown and keeps that copy as the full
            // list.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList(mObjects);
                }
            }
            ArrayList values;
            synchronized (mLock) {
                // A copy lets matching run without holding the lock and keeps the result separate
                // from mOriginalValues.
                values = new ArrayList(mOriginalValues);
            }
            // An empty constraint keeps every item: with 3 items and filter "", count is 3.
            if (constraint == null || constraint.length() == 0) {
                results.values = values;
                results.count = values.size();
            } else {
                ArrayList matched = new ArrayList();
                for (Object value : values) {
                    if (isMatched(value)) {
                        matched.add(value);
                    }
                }
                results.values = matched;
                results.count = matched.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes mObjects, so later mutators change this list together with
            // mOriginalValues.
            mObjects = (List) results.values;
            // With zero matches the data is reported as invalid instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Hands the conversion to the adapter so that subclasses override one method.
            return FilterableArrayAdapter.this.convertResultToString(resultValue);
        }
    }
}
