package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (com.mobeta.android.dslv, not served by any registry): a list
 * whose rows can be dragged to a new place. A drag starts through {@link #startDrag}; the float
 * view from the {@link k_2} manager follows the finger over the list, the dragged row is hidden
 * meanwhile, and on release the drop listener hears the row's old and new position (headers not
 * counted).
 */
public class DragSortListView extends ListView {

    /** Hears where a dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and lets go of the view that follows the finger during a drag. */
    public interface k_2 {
        /** The float view for the row at the position (headers not counted), or null to refuse. */
        View a(int position);

        /** Called as the float view moves; may change floatPoint to keep it in bounds. */
        void a(View floatView, Point floatPoint, Point touchPoint);

        /** Called when the drag ends and the float view is no longer shown. */
        void a(View floatView);
    }

    private DropListener dropListener;
    private k_2 floatViewManager;
    private boolean dragEnabled = true;

    private View floatView;
    private View hiddenRow;
    private int dragFrom = -1;
    private int touchOffsetY;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(k_2 manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at the position (headers not counted) from the touch point; false
     * when dragging is off, a drag runs already, or the manager gives no float view.
     */
    public boolean startDrag(int position, int touchX, int touchY) {
        if (!dragEnabled || floatView != null || floatViewManager == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View v = floatViewManager.a(position);
        if (v == null) {
            return false;
        }
        floatView = v;
        int w = row.getWidth();
        int h = row.getHeight();
        floatView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        floatView.layout(0, 0, w, h);
        dragFrom = position;
        touchOffsetY = touchY - row.getTop();
        hiddenRow = row;
        hiddenRow.setVisibility(INVISIBLE);
        moveFloat(touchX, touchY);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void moveFloat(int x, int y) {
        touchPoint.set(x, y);
        floatPoint.set(getPaddingLeft(), y - touchOffsetY);
        floatViewManager.a(floatView, floatPoint, touchPoint);
        invalidate();
    }

    /** Where a row dropped with its float view at the current place lands (headers not counted). */
    private int dropPosition() {
        int centerY = floatPoint.y + floatView.getHeight() / 2;
        int pos = pointToPosition(getWidth() / 2, Math.max(0, Math.min(getHeight() - 1, centerY)));
        if (pos == INVALID_POSITION) {
            pos = getLastVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                if (centerY < getChildAt(i).getBottom()) {
                    pos = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return Math.max(0, Math.min(count - 1, pos - getHeaderViewsCount()));
    }

    private void endDrag(boolean drop) {
        if (floatView == null) {
            return;
        }
        int to = dropPosition();
        View v = floatView;
        floatView = null;
        if (hiddenRow != null) {
            hiddenRow.setVisibility(VISIBLE);
            hiddenRow = null;
        }
        floatViewManager.a(v);
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(dragFrom, to);
        }
        dragFrom = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getX(), (int) ev.getY());
                int y = (int) ev.getY();
                // Scrolls when the finger nears the top or bottom edge.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge / 4, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 4, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
