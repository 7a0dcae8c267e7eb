/*
 * Builds a drag float view by copying an on-screen list row into a bitmap shown in a reused
 * ImageView, and recycles that bitmap on release, so release must follow a successful creation.
 */
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public abstract class a_2 implements DragSortListView.k_2 {
    private Bitmap a;
    private ImageView b;
    private ListView d_4;
    private int c = Color.BLACK;
    
    public a_2(ListView lv) {
        d_4 = lv;
    }

    public void b(int color) {
        c = color;
    }
    
    /*
     * Captures the item at the given position into a bitmap shown as the float view
     */
    @Override
    public View a(int itemIndex) {
        // Maps position to child index: plus header count, minus first visible position; item 5,
        // one header, first visible 3 gives child 3.
        View itemView = d_4.getChildAt(itemIndex + d_4.getHeaderViewsCount() - ((AdapterView<?>) d_4).getFirstVisiblePosition());

        // Off-screen rows yield null.
        if (itemView == null) {
            return null;
        }
        itemView.setPressed(false);
        itemView.setDrawingCacheEnabled(true);
        // Copies the drawing cache so the bitmap outlives disabling the cache.
        a = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);

        if (b == null) {
            b = new ImageView(d_4.getContext());
        }
        b.setBackgroundColor(c);
        b.setPadding(0, 0, 0, 0);
        b.setImageBitmap(a);
        b.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));

        return b;
    }

    /*
     * releases the float view's bitmap
     */
    @Override
    public void a(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        a.recycle();
        a = null;
    }
}
