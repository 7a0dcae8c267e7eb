package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.binder.R;

/**
 * FileBrowserFragment with pull to refresh feature
 *
 */
public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Tells whether the list is scrolled away from its top. The pull-to-refresh gesture only
     * starts when this returns false.
     */
    private static boolean canScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // This fallback treats the list as scrolled when the first visible item is not
            // position 0, or when its top sits above the top padding. For example, a child top of
            // 0 with paddingTop 8 counts as scrolled.
            return listView.getChildCount() > 0
                    && (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fileBrowserView = super.onCreateView(inflater, container, savedInstanceState);

        // container must not be null, because its context is used to build the refresh layout that
        // wraps the browser view.
        swipeRefreshLayout = new ScrollAwareRefreshLayout(container.getContext());
        swipeRefreshLayout.addView(fileBrowserView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout
                .setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light,
                        R.color.holo_purple);

        // The fragment is the default listener. Calling setOnRefreshListener replaces it, and this
        // class's onRefresh is then no longer called.
        swipeRefreshLayout.setOnRefreshListener(this);
        return swipeRefreshLayout;
    }

    /**
     * SwipeRefreshLayout.OnRefreshListener.onRefresh() callback method called when
     * SwipeRefreshLayout is pulled down.
     *
     * Sub-classes may override this. Call setRefreshing(false)
     * after pull-to-refresh is done, to notify the SwipeRefreshLayout that refresh has finished.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Set the listener to be notified when a refresh is triggered via the swipe gesture.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // swipeRefreshLayout is set only in onCreateView, so these methods work only after the
        // view has been created.
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Whether the SwipeRefreshLayout is currently refreshing.
     */
    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    /**
     * Set whether the SwipeRefreshLayout shows the refreshing state.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Set the four colors used in the progress animation.
     *
     * @param colorRes1 Color resource id
     * @param colorRes2 Color resource id
     * @param colorRes3 Color resource id
     * @param colorRes4 Color resource id
     */
    public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        swipeRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /*
     * SwipeRefreshLayout that asks the fragment's list view whether it can scroll up
     */
    private class ScrollAwareRefreshLayout extends SwipeRefreshLayout {
        public ScrollAwareRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            ListView listView = SwipeRefreshFileBrowserFragment.this.getListView();
            // A hidden list counts as being at the top, so pulling down always starts a refresh.
            if (listView.getVisibility() == View.VISIBLE) {
                return canScrollUp(listView);
            } else {
                return false;
            }
        }
    }
}
