/*
 * Shows a page picture fitted to the view and paints a round marker, numbered with the position
 * id, at a point given in page units. showPositionComment stores the page size, the marker point
 * and the rotation, rotates the whole view and sets the picture. onDraw lets ImageView draw the
 * picture first, then maps the page point through the image matrix onto where the picture actually
 * landed.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The preview of a position comment: the page's picture with a numbered marker where the comment
 * stands. Coordinates are in page units; the view scales them to its own size.
 */
@SuppressLint("AppCompatCustomView")
public class CalriZoPreview extends ImageView {

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int positionId;
    private int pageWidth;
    private int pageHeight;
    private int markerX;
    private int markerY;
    private long rotation;
    private boolean hasMarker;

    public CalriZoPreview(Context context) {
        this(context, null);
    }

    public CalriZoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.rgb(0xff, 0x95, 0x00));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Shows the page picture from a file.
     */
    public void showPositionComment(String imagePath, int positionId, int pageWidth, int pageHeight,
                            int x, int y, long rotation) {
        // Decoding runs on the calling thread. A null path, or a file BitmapFactory cannot decode,
        // passes a null bitmap on.
        showPositionComment(imagePath == null ? null : BitmapFactory.decodeFile(imagePath), positionId,
                pageWidth, pageHeight, x, y, rotation);
    }

    public void showPositionComment(Bitmap pageImage, int positionId, int pageWidth, int pageHeight,
                            int x, int y, long rotation) {
        this.positionId = positionId;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.markerX = x;
        this.markerY = y;
        // Reduced modulo 360 and used as the view's rotation in degrees, e.g. 450 becomes 90. A
        // negative value stays negative, e.g. -450 becomes -90.
        this.rotation = rotation % 360;
        this.hasMarker = true;
        setRotation(this.rotation);
        setImageBitmap(pageImage);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The positive page size check also keeps the divisions below from dividing by zero.
        if (!hasMarker || getDrawable() == null || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        // Map page units onto the drawn picture.
        RectF drawn = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // The image matrix holds ImageView's fit-centre scale and offset. Mapping the drawable's
        // intrinsic rect through it gives the picture's drawn rect inside the padding, which is
        // why padding is added separately.
        Matrix matrix = getImageMatrix();
        matrix.mapRect(drawn);
        // Example: a drawn rect 400 wide starting at 0, a page 800 units wide and markerX 200 give
        // px = left padding + 100.
        float px = getPaddingLeft() + drawn.left + drawn.width() * markerX / pageWidth;
        float py = getPaddingTop() + drawn.top + drawn.height() * markerY / pageHeight;
        // One fourteenth of the smaller view side, never under 8 pixels; e.g. a 280 by 420 view
        // gives 20.
        float radius = Math.max(8f, Math.min(getWidth(), getHeight()) / 14f);
        canvas.drawCircle(px, py, radius, markerPaint);
        if (positionId > 0) {
            labelPaint.setTextSize(radius);
            // With the text size equal to the radius, a baseline a third of the radius below the
            // centre roughly centres the digits in the circle.
            canvas.drawText(String.valueOf(positionId), px, py + radius / 3f, labelPaint);
        }
    }
}
