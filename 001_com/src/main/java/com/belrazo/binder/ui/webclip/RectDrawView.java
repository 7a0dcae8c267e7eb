/*
 * Draws a selection rectangle with eight draggable handles and reports the chosen rectangle to a
 * listener. setBounds must be called first: it fixes the handle size and the allowed area and
 * clears the points, and the next touch down builds the handles through initHandles. After that, a
 * touch either drags one handle, pulling the corners and midpoints that share its edges, or slides
 * the whole frame. onDraw paints the box spanned by the points, and each lifted finger reports the
 * rectangle between the centres of handles 0 and 4.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class RectDrawView extends View {
    private static final String TAG = "RectDrawView";

    /**
     * A handle bitmap drawn with its top-left at position. The Point is kept as passed, so moving
     * a handle also moves the matching entry in points that onDraw measures.
     */
    public static class Handle {
        Bitmap bitmap;
        Point position;
        /**
         * Post-increment of the shared static counter: after a reset to 0, the eight handles built
         * in order get indices 0 to 7, matching their list positions, which the touch code uses as
         * list indices.
         */
        int index = handleCount++;
        Context context;

        public Handle(Context context, int drawableID, Point aPosition) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), drawableID);
            this.context = context;
            this.position = aPosition;
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getX() {
            return this.position.x;
        }

        public int getY() {
            return this.position.y;
        }

        public int getIndex() {
            return this.index;
        }

        public void setX(int x) {
            this.position.x = x;
        }

        public void setY(int y) {
            this.position.y = y;
        }
    }

    /**
     * Positions around the frame: 0 top-left, 1 left middle, 2 bottom-left, 3 bottom middle, 4
     * bottom-right, 5 right middle, 6 top-right, 7 top middle. Even indices are corners and odd
     * ones midpoints; all are null until initHandles runs.
     */
    Point[] points = new Point[8];
    static int handleCount = -1;
    private ArrayList handles = new ArrayList();
    /**
     * Index of the dragged handle, or -1 when the gesture moves the whole frame.
     */
    private int activeIndex = 0;
    public int handleWidth;
    public int handleHeight;

    Paint paint = new Paint();

    Canvas canvas;

    /**
     * Pointer position at the previous frame-drag step, used to turn each move into a delta.
     */
    private int lastX;
    private int lastY;

    /**
     * Area allowed for handle top-left positions: the given bounds shifted up and left by half a
     * handle, so that handle centres stay inside the given bounds.
     */
    private Rect bounds;

    private OnRectSelectedListener listener;

    public RectDrawView(Context context) {
        super(context);
        setFocusable(true);
        canvas = new Canvas();
        handleCount = 0;
    }

    // Odd handles sit halfway between their two neighbouring corners
    private void updateMidpoints() {
        for (int i = 0; i < handles.size(); i++) {
            if (i % 2 == 1) {
                // (i + 7) % 8 is the previous index and wraps, so midpoint 7 takes its neighbours
                // from 6 and 0; the lookup needs all eight handles in the list.
                Handle before = ((Handle) handles.get((i + 7) % 8));
                Handle after = ((Handle) handles.get((i + 1) % 8));
                Handle mid = ((Handle) handles.get(i));
                mid.setX((before.getX() + after.getX()) / 2);
                mid.setY((before.getY() + after.getY()) / 2);
            }

        }
    }

    private void notifySelected() {
        if (listener != null) {
            // Adds half the handle size to the top-left positions of handles 0 and 4, giving the
            // rectangle between the centres of opposite corners.
            Rect rect = new Rect(((Handle) handles.get(0)).getX() + handleWidth / 2, ((Handle)
                    handles.get(0)).getY() + handleHeight / 2, ((Handle) handles.get(4)).getX() +
                    handleWidth / 2, ((Handle) handles.get(4)).getY() + handleHeight / 2);
            Log.d(TAG, "selected: " + rect);
            listener.onSelected(rect);
        }
    }

    private void notifyStartMove() {
        if (listener != null) {
            listener.onStartMove();
        }
    }

    public void setOnRectSelectedListener(OnRectSelectedListener onRectSelectedListener) {
        this.listener = onRectSelectedListener;
    }

    public void setBounds(Rect bds) {
        // Decodes the handle image only to learn its size; e.g. a 40 x 40 image with bounds
        // (0,0,400,800) gives bounds (-20,-20,380,780).
        Bitmap iniBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball);
        this.handleWidth = iniBitmap.getWidth();
        this.handleHeight = iniBitmap.getHeight();
        this.bounds = new Rect(bds.left - this.handleWidth / 2, bds.top - this.handleHeight / 2,
                bds.right - this.handleWidth / 2, bds.bottom - this.handleHeight / 2);
        // With points cleared, onDraw draws nothing, and the next touch down rebuilds the handles
        // for the new bounds.
        for (int i = 0; i < points.length; i++) {
            points[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.points[7] == null) {
            return;
        }

        // Taking the min and max over all eight points keeps the box upright even after handles
        // cross each other.
        int leftX = this.points[0].x, leftY = this.points[0].y;
        int rightX = this.points[0].x, rightY = this.points[0].y;
        for (int i = 1; i < this.points.length; i++) {
            if (leftX > this.points[i].x) {
                leftX = this.points[i].x;
            }
            if (leftY > this.points[i].y) {
                leftY = this.points[i].y;
            }
            if (rightX < this.points[i].x) {
                rightX = this.points[i].x;
            }
            if (rightY < this.points[i].y) {
                rightY = this.points[i].y;
            }
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Points are bitmap top-left corners, so half the handle width is added to run the box
        // through the handle centres; the outline is drawn first, then a translucent fill over the
        // same area.
        canvas.drawRect(leftX + ((Handle) this.handles.get(0)).getWidth() / 2, leftY + ((Handle)
                this.handles.get(0)).getWidth() / 2, rightX + ((Handle) this.handles.get(4)).getWidth() /
                2, rightY + ((Handle) this.handles.get(4)).getWidth() / 2, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        canvas.drawRect(leftX + ((Handle) this.handles.get(0)).getWidth() / 2, leftY + ((Handle)
                this.handles.get(0)).getWidth() / 2, rightX + ((Handle) this.handles.get(4)).getWidth() /
                2, rightY + ((Handle) this.handles.get(4)).getWidth() / 2, paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);
        for (int i = 0; i < this.handles.size(); i++) {
            Handle node = (Handle) this.handles.get(i);
            canvas.drawBitmap(node.getBitmap(), node.getX(), node.getY(), paint);
        }
    }

    public void initHandles() {

        // The first frame covers the middle half of the range measured from 0; e.g. right 400 and
        // bottom 800 give corners (100,200) and (300,600), with midpoints at y 400 and x 200.
        int leftX = this.bounds.right / 4;
        int leftY = this.bounds.bottom / 4;
        int rightX = this.bounds.right / 4 * 3;
        int rightY = this.bounds.bottom / 4 * 3;

        this.points[0] = new Point();
        this.points[0].x = leftX;
        this.points[0].y = leftY;

        this.points[1] = new Point();
        this.points[1].x = leftX;
        this.points[1].y = leftY / 2 + rightY / 2;

        this.points[2] = new Point();
        this.points[2].x = leftX;
        this.points[2].y = rightY;

        this.points[3] = new Point();
        this.points[3].x = leftX / 2 + rightX / 2;
        this.points[3].y = rightY;

        this.points[4] = new Point();
        this.points[4].x = rightX;
        this.points[4].y = rightY;

        this.points[5] = new Point();
        this.points[5].x = rightX;
        this.points[5].y = leftY / 2 + rightY / 2;

        this.points[6] = new Point();
        this.points[6].x = rightX;
        this.points[6].y = leftY;

        this.points[7] = new Point();
        this.points[7].x = leftX / 2 + rightX / 2;
        this.points[7].y = leftY;

        // The counter is reset so that the new handles get indices 0 to 7, and each handle takes
        // its Point object itself.
        this.handles.clear();
        handleCount = 0;
        for (Point point : this.points) {
            this.handles.add(new Handle(this.getContext(), R.drawable.ball, point));
        }
        invalidate();
        notifySelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Runs on every touch down, including the one that builds the handles.
                notifyStartMove();
                if (this.points[0] == null) {
                    initHandles();
                } else {
                    this.activeIndex = -1;
                    // Hit testing runs from the last handle to the first, so where handles overlap
                    // the one drawn on top wins. A touch counts when it lies within one handle
                    // width of a handle centre; e.g. a 40-pixel handle at (100,200) has its centre
                    // at (120,220), and a touch at (140,240), about 28 away, hits it.
                    for (int i = this.handles.size() - 1; i >= 0; i--) {
                        Handle node = (Handle) this.handles.get(i);
                        int cx = node.getX() + node.getWidth() / 2;
                        int cy = node.getY() + node.getHeight() / 2;

                        paint.setColor(Color.CYAN);

                        double dis = Math.sqrt((cx - eventX) * (cx - eventX) + (cy - eventY) * (cy
                                - eventY));
                        if (dis < node.getWidth()) {
                            this.activeIndex = node.getIndex();

                            invalidate();
                            break;
                        }

                        invalidate();
                    }
                    // No handle hit: remember the position to drag the whole frame
                    if (this.activeIndex == -1) {
                        this.lastX = eventX;
                        this.lastY = eventY;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = eventX;
                int y = eventY;

                // Clamping keeps a dragged handle inside bounds even when the finger leaves them.
                x = x < this.bounds.left ? this.bounds.left : x;
                x = x > this.bounds.right ? this.bounds.right : x;
                y = y < this.bounds.top ? this.bounds.top : y;
                y = y > this.bounds.bottom ? this.bounds.bottom : y;

                if (this.activeIndex > -1) {
                    Handle node1 = (Handle) this.handles.get(this.activeIndex);
                    node1.setX(x);
                    node1.setY(y);
                    // A corner also moves the two corners it shares edges with: (10 - i) % 8 takes
                    // its x and (6 - i) % 8 takes its y. E.g. dragging corner 0 sets the x of
                    // corner 2 and the y of corner 6.
                    if (this.activeIndex % 2 == 0) {
                        Log.d(TAG, "Corner move");
                        ((Handle) this.handles.get((10 - this.activeIndex) % 8)).setX(x);
                        ((Handle) this.handles.get((6 - this.activeIndex) % 8)).setY(y);
                        updateMidpoints();
                    } else {
                        Log.d(TAG, "No Corner move");
                        // Indices 1 and 5 are the left and right midpoints, so their corners
                        // follow in x only; indices 3 and 7 move their corners in y only.
                        // updateMidpoints then resets every midpoint, the dragged one included,
                        // which cancels the off-axis part of the drag.
                        if (this.activeIndex % 4 == 1) {
                            ((Handle) this.handles.get((this.activeIndex + 7) % 8)).setX(x);
                            ((Handle) this.handles.get((this.activeIndex + 1) % 8)).setX(x);
                        } else {
                            ((Handle) this.handles.get((this.activeIndex + 7) % 8)).setY(y);
                            ((Handle) this.handles.get((this.activeIndex + 1) % 8)).setY(y);
                        }

                        updateMidpoints();
                    }
                    paint.setColor(Color.CYAN);
                    invalidate();
                } else {
                    int dx = x - this.lastX;
                    int dy = y - this.lastY;
                    this.lastX = x;
                    this.lastY = y;

                    // The frame moves only if every handle would stay inside bounds. Otherwise the
                    // whole step is dropped, even though lastX and lastY already hold the new
                    // position; e.g. a handle at bounds.left + 3 with dx = -5 blocks the move.
                    boolean isFrame = true;
                    for (Iterator localIterator = this.handles.iterator(); localIterator.hasNext
                            (); ) {
                        Handle node1 = (Handle) localIterator.next();
                        int left = node1.getX() + dx;
                        int topY = node1.getY() + dy;
                        if (((left < this.bounds.left) || (left > this.bounds.right)) || ((topY <
                                this.bounds.top) || (topY > this.bounds.bottom))) {
                            isFrame = false;
                            break;
                        }
                    }

                    if (isFrame) {
                        for (Iterator localIterator = this.handles.iterator(); localIterator
                                .hasNext(); ) {
                            Handle node1 = (Handle) localIterator.next();
                            node1.setX(node1.getX() + dx);
                            node1.setY(node1.getY() + dy);
                        }

                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                notifySelected();
                break;
            default:
                break;
        }

        this.invalidate();
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnRectSelectedListener {
        void onSelected(Rect rect);

        void onStartMove();
    }
}
