/*
 * Keeps a list of markers, each tying a comment and its shown number to a place in page units. On
 * every draw and touch it maps those places by the ratio of view size to page size, so the markers
 * follow the layer when it is resized. A press is claimed only when dragging is enabled and the
 * press lands near a marker. The comment's id then decides whether each move or only the release
 * is reported.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPositionComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of position comments over a page: a numbered marker at each comment's place. The
 * author may drag a marker; the listener hears the drag and the new place on release. Marker
 * places are in page units and scaled to the layer's size.
 */
public class PositionCommentLayer extends View {

    /**
     * Hears the marker of the comment being written dragged, and a kept comment's marker dropped
     * (both in page units).
     */
    public interface PositionCommentDragListener {
        void onDragChanged(float x, float y);

        void onPositionChanged(BinderPositionComment originalComment, float newx, float newy);
    }

    /**
     * x and y are in page units and are changed in place during a drag, while comment and number
     * never change.
     */
    private static class Marker {
        final BinderPositionComment comment;
        final int number;
        float x;
        float y;

        Marker(BinderPositionComment comment, int number, float x, float y) {
            this.comment = comment;
            this.number = number;
            this.x = x;
            this.y = y;
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pageWidth = 1f;
    private float pageHeight = 1f;
    private boolean dragEnabled;
    private Marker dragging;
    private PositionCommentDragListener dragListener;

    public PositionCommentLayer(Context context) {
        this(context, null);
    }

    public PositionCommentLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.rgb(0xff, 0x95, 0x00));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPositionCommentDragListener(PositionCommentDragListener listener) {
        this.dragListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * The page size in page units, which the comment positions are given in.
     */
    public void setPageSize(float width, float height) {
        // A zero or negative size falls back to 1, so toViewX and toViewY never divide by zero.
        this.pageWidth = width > 0 ? width : 1f;
        this.pageHeight = height > 0 ? height : 1f;
        invalidate();
    }

    /**
     * Markers are appended with no check for a duplicate comment. List order is drawing order, so
     * a later marker paints over an earlier one.
     */
    public void addPositionComment(BinderPositionComment comment, int number, float x, float y) {
        markers.add(new Marker(comment, number, x, y));
        invalidate();
    }

    /**
     * Dropping dragging too means a gesture already under way finds nothing left to move.
     */
    public void clear() {
        markers.clear();
        dragging = null;
        invalidate();
    }

    /**
     * The radius is one thirtieth of the shorter view side, with a floor of 12 px. A 600x900 view
     * gives 20, and a 300x450 view gives 12 rather than 10.
     */
    private float radius() {
        return Math.max(12f, Math.min(getWidth(), getHeight()) / 30f);
    }

    /**
     * For example, x = 306 on a 612-unit page in a 1224 px wide view maps to 306 * 1224 / 612 =
     * 612 px.
     */
    private float toViewX(float x) {
        return x * getWidth() / pageWidth;
    }

    private float toViewY(float y) {
        return y * getHeight() / pageHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        labelPaint.setTextSize(r);
        for (Marker m : markers) {
            float vx = toViewX(m.x);
            float vy = toViewY(m.y);
            canvas.drawCircle(vx, vy, r, markerPaint);
            // Lowering the baseline by a third of the radius puts the number near the circle's
            // centre, because text is drawn upward from its baseline.
            canvas.drawText(String.valueOf(m.number), vx, vy + r / 3f, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's parent can handle it.
        if (!dragEnabled) {
            return false;
        }
        float r = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = null;
                for (Marker m : markers) {
                    float dx = event.getX() - toViewX(m.x);
                    float dy = event.getY() - toViewY(m.y);
                    // Reach is twice the drawn radius, since r*r*4 is (2r)^2, and the first marker
                    // in list order within reach is taken.
                    if (dx * dx + dy * dy <= r * r * 4) {
                        dragging = m;
                        break;
                    }
                }
                // A press that misses every marker is not consumed, so the later events of that
                // gesture do not arrive here.
                return dragging != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    return false;
                }
                // The touch is mapped back to page units and clamped to the page. On a 612-unit
                // page in a 1224 px view, x = 1300 px gives 650, which is clamped to 612.
                // Math.max(1, ...) guards against a zero-sized view.
                dragging.x = Math.max(0, Math.min(pageWidth, event.getX() * pageWidth / Math.max(1, getWidth())));
                dragging.y = Math.max(0, Math.min(pageHeight, event.getY() * pageHeight / Math.max(1, getHeight())));
                invalidate();
                // The marker of the comment being written (no id yet) moves the place its text
                // will be sent with.
                if (dragListener != null && TextUtils.isEmpty(dragging.comment.getId())) {
                    dragListener.onDragChanged(dragging.x, dragging.y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging == null) {
                    return false;
                }
                // A comment that has an id reports its place once, on release, while the marker of
                // the comment being written has already reported each move.
                if (dragListener != null && !TextUtils.isEmpty(dragging.comment.getId())) {
                    dragListener.onPositionChanged(dragging.comment, dragging.x, dragging.y);
                }
                dragging = null;
                return true;
            // Cancel ends the drag without reporting, yet the marker stays where the last move
            // left it.
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
            default:
                return false;
        }
    }
}
