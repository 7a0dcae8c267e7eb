package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider under the rows of a list, for the rows its listener allows (e.g. not under a
 * header, not in grid mode).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Decides, row by row, whether a divider is drawn under it.
     */
    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int position, long id);
    }

    private final Drawable divider;
    private final int height;
    private OnDividerListener listener;

    /**
     * @param divider the divider to draw, or null for a thin grey line
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider != null ? divider : new ColorDrawable(Color.rgb(0xe0, 0xe0, 0xe0));
        int h = this.divider.getIntrinsicHeight();
        this.height = h > 0 ? h : 1;
    }

    public DividerItemDecoration(Context context, Drawable divider) {
        this(divider);
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.listener = listener;
    }

    private boolean enabled(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return listener == null || listener.isDividerEnabled(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, enabled(parent, view) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!enabled(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
