/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 * androidx's snap helper asks with androidx layout managers; the support-typed methods, which
 * the picker's snap helper overrides, answer.
 */
package android.support.v7.widget;

import android.view.View;

public class LinearSnapHelper extends androidx.recyclerview.widget.LinearSnapHelper {

    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return super.findSnapView(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager, View targetView) {
        if (layoutManager instanceof RecyclerView.LayoutManager) {
            return calculateDistanceToFinalSnap((RecyclerView.LayoutManager) layoutManager, targetView);
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof RecyclerView.LayoutManager) {
            return findSnapView((RecyclerView.LayoutManager) layoutManager);
        }
        return super.findSnapView(layoutManager);
    }
}
