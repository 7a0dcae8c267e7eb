/*
 * Collects finger strokes as lists of points from onTouchBegin, onTouchMove and onTouchEnd, and
 * draws them live in onDraw. On save() it renders the same strokes into a bitmap cropped to their
 * bounds and writes that bitmap as a PNG. The strokes list is the shared state: onDraw and save
 * both go through drawStrokes, so the saved image matches what the pad shows. init must come
 * before save, because save returns false while no folder is set, and init also clears any
 * strokes.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pad the user draws a signature or initials on. Strokes are kept as point lists; save()
 * writes the drawn strokes, cropped to their bounds, to a PNG file in the folder given to init.
 */
public class SignatureView extends View {
    private static final String TAG = "SignatureView";

    /**
     * Strokes in drawing order, the one in progress included. Only onTouchBegin adds a stroke, and
     * it always adds one with its first point already in it, so no inner list is empty.
     */
    private final List<List<PointF>> strokes = new ArrayList<>();
    /**
     * Also held in strokes. It is null between touches, so move and end events that come without a
     * begin are refused and return false.
     */
    private List<PointF> currentStroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String folder;
    private String userId;
    private boolean initials;
    /**
     * Set only by a successful save. A failed save, clear() and init() all leave the previous path
     * in place.
     */
    private String signatureImageFile;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps and joins smooth the corners of each polyline and let drawPoint show a
        // one-point stroke as a round dot of the stroke width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(4f);
    }

    /**
     * @param folder   where save() writes the image
     * @param userId   names the image file, so each user has their own
     * @param initials true when the pad draws initials rather than a signature
     */
    public void init(String folder, String userId, boolean initials) {
        this.folder = folder;
        this.userId = userId;
        this.initials = initials;
        clear();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Every point of every stroke drawn so far.
     */
    public List<PointF> getAllPoints() {
        List<PointF> all = new ArrayList<>();
        for (List<PointF> stroke : strokes) {
            all.addAll(stroke);
        }
        return all;
    }

    public boolean onTouchBegin(MotionEvent event) {
        // A new list for each touch-down keeps separate strokes from being joined by a line in
        // drawStrokes.
        currentStroke = new ArrayList<>();
        currentStroke.add(new PointF(event.getX(), event.getY()));
        strokes.add(currentStroke);
        invalidate();
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        if (currentStroke == null) {
            return false;
        }
        // Historical points are the positions batched between this event and the previous one.
        // Adding them first keeps the stroke in time order and stops fast movements from becoming
        // coarse straight segments.
        for (int i = 0; i < event.getHistorySize(); i++) {
            currentStroke.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        currentStroke.add(new PointF(event.getX(), event.getY()));
        invalidate();
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        if (currentStroke == null) {
            return false;
        }
        // Adds the lift-off position and ends the stroke, so a later move event is refused until
        // the next begin.
        currentStroke.add(new PointF(event.getX(), event.getY()));
        currentStroke = null;
        invalidate();
        return true;
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    /**
     * Writes the strokes to a PNG. Returns false when nothing was drawn or the file could not be
     * written.
     */
    public boolean save() {
        List<PointF> points = getAllPoints();
        if (points.isEmpty() || folder == null) {
            return false;
        }
        // The box starts as a zero-size rect at the first point and grows by union with each
        // point, so it ends as the tightest box around every point.
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            bounds.union(p.x, p.y);
        }
        // Widens the box by a full stroke width on each side, which is more than a round stroke
        // reaches past its points. Example: points spanning x 10..110 with width 4 give bounds
        // 6..114, a bitmap 108 pixels wide.
        float margin = paint.getStrokeWidth();
        bounds.inset(-margin, -margin);
        // ceil rounds fractional sizes up, and max(1) keeps createBitmap from getting a zero size,
        // as for a single point with stroke width 0.
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the bounds' top-left corner to the bitmap origin, so drawStrokes can use the same
        // view coordinates as onDraw.
        canvas.translate(-bounds.left, -bounds.top);
        drawStrokes(canvas);

        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "save: cannot create {}", folder);
            return false;
        }
        // The name holds the kind, the user and the current time in milliseconds, so saves made at
        // different milliseconds give different files.
        File file = new File(dir, (initials ? "initials_" : "signature_") + userId + "_"
                + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            signatureImageFile = file.getAbsolutePath();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save", e);
            return false;
        } finally {
            // The bitmap is only needed to produce the file, so it is recycled whether or not the
            // write succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "save: close", e);
                }
            }
        }
    }

    /**
     * The file the last successful save() wrote.
     */
    public String getSignatureImageFile() {
        return signatureImageFile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (List<PointF> stroke : strokes) {
            // A stroke holding only its first point, after a touch-down with no move or end yet,
            // would be a path with a lone moveTo, which draws nothing. It is drawn as a point
            // instead.
            if (stroke.size() == 1) {
                PointF p = stroke.get(0);
                canvas.drawPoint(p.x, p.y, paint);
                continue;
            }
            Path path = new Path();
            PointF first = stroke.get(0);
            path.moveTo(first.x, first.y);
            for (int i = 1; i < stroke.size(); i++) {
                PointF p = stroke.get(i);
                path.lineTo(p.x, p.y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
