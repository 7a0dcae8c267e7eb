/*
 * Exercises DragSortListView on a three-row list laid out at 400 by 600 pixels. One test calls the
 * one-argument a methods of an a_2 subclass: a(1) must give an ImageView whose bitmap is as wide
 * as row 1 while the row is left unpressed, and a(floatView) must clear that image's drawable. The
 * other test drags row 0 with touch events onto the third row and expects the drop listener to
 * receive 0 and 2.
 */
package com.mobeta.android.dslv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {

    private DragSortListView laidOutList() {
        DragSortListView list = new DragSortListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"one", "two", "three"}));
        // Exact 400 by 600 specs followed by layout() give the ListView its bounds, so it creates
        // row children that getChildAt can return with real sizes.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        return list;
    }

    @Test
    public void floatViewIsASnapshotOfTheRowAndIsReleasedAfterTheDrag() {
        DragSortListView list = laidOutList();
        // The three-argument a is given an empty body; the test only calls a(int) and a(View).
        a_2 manager = new a_2(list) {
            @Override
            public void a(View floatView, Point floatPoint, Point touchPoint) {
            }
        };
        View row = list.getChildAt(1);
        View floatView = manager.a(1);
        assertTrue(floatView instanceof ImageView);
        assertNotNull(((ImageView) floatView).getDrawable());
        assertEquals(row.getWidth(), ((BitmapDrawable) ((ImageView) floatView).getDrawable()).getBitmap().getWidth());
        // The press highlight is not part of the snapshot.
        assertTrue(!row.isPressed());

        manager.a(floatView);
        assertNull(((ImageView) floatView).getDrawable());
    }

    @Test
    public void dropReportsTheOldAndNewRowOfTheDraggedItem() {
        DragSortListView list = laidOutList();
        // A two-slot array lets the anonymous listener record from and to, since it can only
        // capture effectively final locals.
        final int[] dropped = new int[2];
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                dropped[0] = from;
                dropped[1] = to;
            }
        });
        d.a_2 controller = new d.a_2(list);
        list.setFloatViewManager(controller);
        int rowHeight = list.getChildAt(0).getHeight();
        assertTrue(list.startDrag(0, 10, rowHeight / 2));
        // The move goes to y = 2.5 row heights, the middle of the third row; with 40-pixel rows
        // that is 80 + 20 = 100, so the drop position is 2.
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, rowHeight * 2 + rowHeight / 2, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, rowHeight * 2 + rowHeight / 2, 0));
        assertEquals(0, dropped[0]);
        assertEquals(2, dropped[1]);
    }
}
