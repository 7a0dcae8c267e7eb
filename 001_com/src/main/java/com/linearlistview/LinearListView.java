/*
 * Shows a list adapter's items as plain children of a divider-aware linear layout, with no
 * recycling: every item view is built with a null convert view. Setting an adapter registers a
 * data set observer, so any change or invalidation rebuilds all children from scratch. Each
 * rebuild also switches visibility between this layout and an optional empty view. XML can supply
 * a static entries array, wrapped in an ArrayAdapter, and a divider thickness, which is stored on
 * the axis of the current orientation and swapped when the orientation changes.
 */
package com.linearlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import divider.DividerLinearLayout;

import com.belrazo.binder.R;

public class LinearListView extends DividerLinearLayout {

    public static interface OnItemClickListener {
    }

    /**
     * The constructor reads these by position, so entries must stay at index 0 and
     * dividerThickness at index 1.
     */
    private static final int[] ATTRS2 = new int[]{
            android.R.attr.entries, R.attr.dividerThickness
    };

    private ListAdapter adapter;
    private View emptyView;
    /**
     * Both callbacks rebuild every child, so any adapter notification costs one full rebuild.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        public void onChanged() {
            refreshViews();
        }

        public void onInvalidated() {
            refreshViews();
        }
    };

    /**
     * Cached only in setAdapter and not reread on data changes; when true, isEnabled is never
     * asked and every item gets a click listener.
     */
    private boolean areAllItemsEnabled;

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray extras = context.obtainStyledAttributes(attrs, ATTRS2);

        // The default of 0 stands for an absent attribute and leaves the inherited divider fields
        // as they are.
        final int dividerThickness = extras.getDimensionPixelSize(1, 0);
        if (dividerThickness != 0) setDividerThickness(dividerThickness);

        final CharSequence[] entries = extras.getTextArray(0);
        // Setting the adapter here builds the children during construction.
        if (entries != null) setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, entries));

        // Recycle only after both reads, since the TypedArray must not be used afterwards.
        extras.recycle();
    }

    /**
     * With an empty view, "empty" hides this layout entirely; without one, this layout stays
     * visible even when it has no children.
     */
    private void updateEmptyView(boolean showEmptyView) {
        if (showEmptyView) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
    }

    // Rebuilds one child view per adapter item.
    private void refreshViews() {
        // Clearing first keeps repeated notifications from piling up duplicate children.
        removeAllViews();
        boolean isEmpty = adapter == null || adapter.isEmpty();
        updateEmptyView(isEmpty);

        if (adapter == null) {
            return;
        }

        // getCount is read on every pass of the loop.
        for (int i = 0; i < adapter.getCount(); ++i) {
            final View view = adapter.getView(i, null, LinearListView.this);
            if (areAllItemsEnabled || adapter.isEnabled(i)) {
                view.setOnClickListener(new ItemClickListener(i));
            }
            // Index -1 appends; adding "in layout" skips a layout request per child, since
            // removeAllViews above has already requested one.
            addViewInLayout(view, -1, view.getLayoutParams(), true);
        }
    }


    @Override
    public void setOrientation(int orientation) {
        if (orientation != getOrientation()) {
            // Keeps the thickness on the axis between children: vertical with dividerHeight 4
            // becomes horizontal with dividerWidth 4. Swapping only on a real change means passing
            // the current orientation never flips the values back.
            final int tmp = dividerHeight;
            dividerHeight = dividerWidth;
            dividerWidth = tmp;
        }
        super.setOrientation(orientation);
    }

    public void setDividerThickness(int thickness) {
        // Only the current axis is set; the other field keeps its old value until an orientation
        // change swaps them.
        if (getOrientation() == VERTICAL) dividerHeight = thickness;
        else dividerWidth = thickness;
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from triggering rebuilds of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            areAllItemsEnabled = adapter.areAllItemsEnabled();
        }

        // A null adapter still rebuilds, which removes all children and shows the empty state.
        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public final OnItemClickListener getOnItemClickListener() {
        return null;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        // Applies the current empty state at once; a previously set empty view keeps whatever
        // visibility it last had.
        Adapter adapter = getAdapter();
        boolean isEmpty = adapter == null || adapter.isEmpty();
        updateEmptyView(isEmpty);
    }

    public View getEmptyView() {
        return emptyView;
    }

    private class ItemClickListener implements OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
        }
    }
}
