/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 */
package android.support.v7.widget;

import android.view.View;

/**
 * Unlike the support library's abstract OrientationHelper, this concrete wrapper forwards only
 * these six calls to androidx's helper; others, such as getEnd, are absent.
 */
public class OrientationHelper {
    private final androidx.recyclerview.widget.OrientationHelper helper;

    private OrientationHelper(androidx.recyclerview.widget.OrientationHelper helper) {
        this.helper = helper;
    }

    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(androidx.recyclerview.widget.OrientationHelper.createHorizontalHelper(layoutManager));
    }

    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(androidx.recyclerview.widget.OrientationHelper.createVerticalHelper(layoutManager));
    }

    public int getDecoratedStart(View view) {
        return helper.getDecoratedStart(view);
    }

    public int getDecoratedEnd(View view) {
        return helper.getDecoratedEnd(view);
    }

    public int getDecoratedMeasurement(View view) {
        return helper.getDecoratedMeasurement(view);
    }

    public int getTotalSpace() {
        return helper.getTotalSpace();
    }

    public int getStartAfterPadding() {
        return helper.getStartAfterPadding();
    }

    public int getEndAfterPadding() {
        return helper.getEndAfterPadding();
    }
}
