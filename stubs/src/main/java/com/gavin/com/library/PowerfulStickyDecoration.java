/*
 * Unlike the library's decoration, this stub paints no group background colour behind a header and
 * reacts to no clicks on headers; it only draws the view the listener gives.
 */
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.PowerGroupListener;

/**
 * Stand-in for gavin's {@code PowerfulStickyDecoration} (not served by any registry): a
 * RecyclerView decoration that leaves room above the first item of each group and draws that
 * group's header view there; the header of the topmost group sticks to the list's top until the
 * next group's header pushes it away.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener listener;
    private final int groupHeight;

    private PowerfulStickyDecoration(PowerGroupListener listener, int groupHeight) {
        this.listener = listener;
        this.groupHeight = groupHeight;
    }

    public static class Builder {
        private final PowerGroupListener listener;
        private int groupHeight = 120;

        private Builder(PowerGroupListener listener) {
            this.listener = listener;
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int height) {
            this.groupHeight = height;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(listener, groupHeight);
        }
    }

    private boolean isFirstInGroup(int position) {
        if (position < 0) {
            return false;
        }
        String name = listener.getGroupName(position);
        if (name == null) {
            return false;
        }
        return position == 0 || !name.equals(listener.getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, isFirstInGroup(position) ? groupHeight : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        String drawnGroup = null;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String group = listener.getGroupName(position);
            if (group == null || group.equals(drawnGroup)) {
                continue;
            }
            boolean first = i == 0;
            if (!first && !isFirstInGroup(position)) {
                continue;
            }
            drawnGroup = group;
            int bottom = Math.max(groupHeight, child.getTop());
            if (first && i + 1 < count) {
                // The sticky header is pushed up by the header of the next group.
                View nextChild = parent.getChildAt(i + 1);
                if (isFirstInGroup(parent.getChildAdapterPosition(nextChild))) {
                    bottom = Math.min(bottom, nextChild.getTop() - groupHeight);
                }
            }
            drawHeader(c, position, left, right, bottom);
        }
    }

    private void drawHeader(Canvas c, int position, int left, int right, int bottom) {
        // This stub asks the listener for the header view and measures and lays it out again on
        // every draw, where the library can keep a cache of header views.
        View header = listener.getGroupView(position);
        if (header == null) {
            return;
        }
        header.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
        header.layout(left, 0, right, groupHeight);
        c.save();
        c.translate(left, bottom - groupHeight);
        header.draw(c);
        c.restore();
    }
}
