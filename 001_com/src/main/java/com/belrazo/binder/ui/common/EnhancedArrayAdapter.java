/*
 * Holds rows in a plain list. Each mutator changes the list under mLock and then, unless batching,
 * announces the change with notifyDataSetChanged. getView makes a row through the subclass's
 * newView only when no recycled view is given, and always fills it through bindView. bindView must
 * therefore reset every part of a reused row.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of objects, like ArrayAdapter, whose rows are made by newView (given
 * the row's view type) and filled by bindView. Each change notifies the list unless the caller
 * turned that off with setNotifyOnChange(false) to batch changes.
 */
public abstract class EnhancedArrayAdapter extends BaseAdapter {

    protected final Object mLock = new Object();
    /**
     * A raw list, also handed out by getItems; changes made straight through it are not announced.
     */
    protected List mObjects = new ArrayList();

    private final Context mContext;
    private boolean mNotifyOnChange = true;

    public EnhancedArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    public void add(Object item) {
        synchronized (mLock) {
            mObjects.add(item);
        }
        notifyIfWanted();
    }

    public void addAll(Collection items) {
        if (items == null) {
            return;
        }
        synchronized (mLock) {
            mObjects.addAll(items);
        }
        notifyIfWanted();
    }

    public void addAll(Object... items) {
        // Arrays.asList wraps the array without copying it before the items are appended.
        if (items == null) {
            return;
        }
        addAll(Arrays.asList(items));
    }

    public void insert(Object item, int index) {
        synchronized (mLock) {
            // An index outside 0..size makes the list throw IndexOutOfBoundsException.
            mObjects.add(index, item);
        }
        notifyIfWanted();
    }

    public void remove(Object item) {
        synchronized (mLock) {
            // Removes only the first element equal to item.
            mObjects.remove(item);
        }
        notifyIfWanted();
    }

    public void clear() {
        synchronized (mLock) {
            mObjects.clear();
        }
        notifyIfWanted();
    }

    public void sort(Comparator comparator) {
        synchronized (mLock) {
            Collections.sort(mObjects, comparator);
        }
        notifyIfWanted();
    }

    public List getItems() {
        return mObjects;
    }

    public int getPosition(Object item) {
        return mObjects.indexOf(item);
    }

    /**
     * Turning notifying off lasts only until the next notifyDataSetChanged:
     * setNotifyOnChange(false), add, add, notifyDataSetChanged gives one refresh and leaves
     * notifying on again.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    private void notifyIfWanted() {
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Also turns change notifications back on after a batch.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= mObjects.size()) {
            return null;
        }
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses the same row views as the list.
        return getView(position, convertView, parent);
    }
}
