package com.mobeta.android.dslv;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for DragSortListView's drag controller (not served by any registry), under the
 * shortened names the program uses: {@link a_2} is the controller.
 */
public final class d {

    private d() {
    }

    /**
     * Starts drags on a {@link DragSortListView} from its touches and makes the float views (a
     * bitmap of the row, from the outer {@code a_2}). A drag starts on a long press (drag init
     * mode 2) or on touch down (mode 0) when sorting is on and {@link #c(MotionEvent)} names a
     * row.
     */
    public static class a_2 extends com.mobeta.android.dslv.a_2 implements View.OnTouchListener {
        /** Drag init mode: start on touch down. */
        static final int ON_DOWN = 0;
        /** Drag init mode: start on a long press. */
        static final int ON_LONG_PRESS = 2;

        private final DragSortListView listView;
        private final GestureDetector detector;
        private int dragHandleId;
        private boolean sortEnabled = true;
        private int dragInitMode = ON_DOWN;

        public a_2(DragSortListView listView) {
            super(listView);
            this.listView = listView;
            detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    if (dragInitMode == ON_DOWN) {
                        tryStart(e);
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (dragInitMode == ON_LONG_PRESS) {
                        tryStart(e);
                    }
                }
            });
        }

        /** The id of the view inside a row that a drag must start on; 0 for the whole row. */
        public void c(int id) {
            dragHandleId = id;
        }

        /** Whether rows may be dragged to a new place. */
        public void b(boolean enabled) {
            sortEnabled = enabled;
        }

        /** When a drag starts: 0 on touch down, 2 on a long press. */
        public void d(int mode) {
            dragInitMode = mode;
        }

        /** The list position (headers counted) of the row whose drag handle is under the touch, or -1. */
        public int a(MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int touchPos = listView.pointToPosition(x, y);
            int headers = listView.getHeaderViewsCount();
            int footersStart = listView.getCount() - listView.getFooterViewsCount();
            if (touchPos == DragSortListView.INVALID_POSITION || touchPos < headers || touchPos >= footersStart) {
                return -1;
            }
            View row = listView.getChildAt(touchPos - listView.getFirstVisiblePosition());
            if (row == null) {
                return -1;
            }
            View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
            if (handle == null) {
                return -1;
            }
            int[] rowLoc = new int[2];
            int[] handleLoc = new int[2];
            row.getLocationOnScreen(rowLoc);
            handle.getLocationOnScreen(handleLoc);
            int left = handleLoc[0] - rowLoc[0];
            int top = handleLoc[1] - rowLoc[1] + row.getTop();
            if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
                return touchPos;
            }
            return -1;
        }

        /** The list position (headers counted) to drag for the touch, or -1 for none. */
        public int c(MotionEvent ev) {
            return a(ev);
        }

        /** The float view keeps where the list puts it. */
        @Override
        public void a(View floatView, Point floatPoint, Point touchPoint) {
        }

        private void tryStart(MotionEvent e) {
            if (!sortEnabled || !listView.isDragEnabled()) {
                return;
            }
            int pos = c(e);
            if (pos != -1) {
                listView.startDrag(pos - listView.getHeaderViewsCount(), (int) e.getX(), (int) e.getY());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (listView.isDragging()) {
                // The drag owns the gesture: the list moves and drops the float view.
                listView.onTouchEvent(ev);
                return true;
            }
            detector.onTouchEvent(ev);
            return listView.isDragging();
        }
    }
}
