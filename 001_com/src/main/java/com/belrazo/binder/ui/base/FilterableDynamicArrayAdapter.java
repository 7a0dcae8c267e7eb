/*
 * Abstract list adapter that keeps the full list of items plus a second list that the view shows,
 * holding only items the subclass's matches accepts for the stored filter text. Each mutation
 * changes the full list under the shared lock and then calls refresh, which rebuilds the shown
 * list and reapplies the filter. Subclasses supply the matching, a comparator for sort, and the
 * view creation and binding that getView and getDropDownView use with recycling. Count, item and
 * index lookups all read the shown list.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableDynamicArrayAdapter extends BaseAdapter {

    private static final String TAG = "b";

    protected final Object lock = new Object();

    protected List filteredItems = null;
    protected List items = null;
    protected LayoutInflater inflater;
    protected String filterText = null;
    private Context context;
    private int dropDownLayoutRes;
    private int itemLayoutRes;

    public FilterableDynamicArrayAdapter(Context context) {
        // Layout 0 is stored for both item and drop-down views, and that is the value createView
        // receives.
        init(context, 0, new ArrayList());
    }

    private void init(Context context, int resource, List objects) {
        // With a null context nothing is set up, leaving both lists null.
        if (context == null) {
            return;
        }

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownLayoutRes = resource;
        itemLayoutRes = resource;
        items = objects;
        filteredItems = new ArrayList();
        if (items != null) {
            filteredItems.addAll(items);
        }
    }

    private View obtainView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        // Only a missing convertView creates a new view. A recycled one is bound again for the
        // given position.
        if (convertView == null) {
            view = createView(context, position, parent, layout);
        }
        bindView(view, context, position);
        return view;
    }

    /**
     * Whether the item matches the constraint; items that don't are left out of the filtered list
     */
    public abstract boolean matches(Object item, String constraint);

    public void add(Object object) {
        synchronized (lock) {
            items.add(object);
        }
        refresh();
    }

    public void addAll(Collection collection) {
        synchronized (lock) {
            items.addAll(collection);
        }
        refresh();
    }

    public void insert(Object object, int index) {
        synchronized (lock) {
            items.add(index, object);
        }
        refresh();
    }

    public void remove(Object object) {
        synchronized (lock) {
            // Removes only the first element equal to the object.
            items.remove(object);
        }
        refresh();
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
        refresh();
    }

    public void sort() {
        // Whether caching is toggled is decided from the first shown item alone, and then it
        // applies to every item.
        boolean needEnableCache = false;
        if (filteredItems != null && !filteredItems.isEmpty()
                && filteredItems.get(0) instanceof EntityBase) {
            needEnableCache = true;
        }
        try {
            if (needEnableCache) {
                for (Object item : filteredItems) {
                    ((EntityBase) item).setCacheEnabled(true);
                }
            }

            // Sorts only the shown list. refresh rebuilds it from items in insertion order, so a
            // later mutation or refresh replaces this order.
            Collections.sort(filteredItems, getComparator());

            if (needEnableCache) {
                for (Object item : filteredItems) {
                    ((EntityBase) item).setCacheEnabled(false);
                }
            }
        } catch (IllegalArgumentException e) {
            // Collections.sort may throw this when the comparator breaks its contract, and it is
            // logged here instead of passed on.
            Log.e(TAG, "FilterableDynamicArrayAdapter", "sort()", e);
        }
    }

    /**
     * Get the comparator which sort the list
     */
    protected abstract Comparator getComparator();

    public void refresh() {
        synchronized (lock) {
            filteredItems.clear();
            filteredItems.addAll(items);
            // If the stored text is empty, filter returns at once, leaving the full copy shown.
            filter(filterText);
        }
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    public int indexOf(Object object) {
        return filteredItems.indexOf(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, itemLayoutRes);
    }

    /**
     * Bind the data to the view
     */
    protected abstract void bindView(View view, Context context, int position);

    /**
     * Create the view with the given layout
     */
    protected abstract View createView(Context context, int position, ViewGroup parent, int layout);

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownLayoutRes);
    }

    public void filter(String constraint) {
        // Example: with filterText null and constraint "", nothing changes. With constraint "ab",
        // the method continues and "ab" is stored.
        if (TextUtils.isEmpty(filterText) && TextUtils.isEmpty(constraint)) {
            return;
        }

        // A null constraint leaves both the shown list and the stored text as they were.
        if (constraint == null) {
            return;
        }

        // Stored before filtering so that refresh reapplies it. An empty constraint is stored as
        // well and still runs matches on each item.
        filterText = constraint;

        // Non-matching items are collected and removed after the loop, because removing from
        // filteredItems while iterating it would throw ConcurrentModificationException.
        ArrayList removeValues = new ArrayList();
        filteredItems.clear();
        filteredItems.addAll(items);
        for (Object item : filteredItems) {
            if (!matches(item, constraint)) {
                removeValues.add(item);
            }
        }
        filteredItems.removeAll(removeValues);
    }
}
