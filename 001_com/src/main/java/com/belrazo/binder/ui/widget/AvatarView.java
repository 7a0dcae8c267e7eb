/*
 * Draws the current drawable as a round image on a filled border disc. Each onDraw first calls
 * updateLayout, which sets the shared fields: square size, centring offsets, crop rect, clamped
 * border width, radius and drawable. drawableToBitmap then renders the drawable into a square
 * bitmap. toCircleBitmap crops that bitmap to the inner circle. onDraw paints the full-size border
 * disc and lays the cropped image over it, so only a ring of the disc shows.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

/**
 * Draws the drawable as a circle inside a border ring, centred in the largest square that fits the
 * view. Layout is recomputed from the view's size on every draw (the canvas may be the whole
 * window's when drawn in software).
 */
public class AvatarView extends AppCompatImageView {

    private static final String TAG = "c";

    // border properties
    private int borderWidth;
    private int borderColor;
    /**
     * Width taken from attributes or defaults. updateLayout resets borderWidth from it on every
     * draw, so a clamp applied while the view was small does not stick once it grows.
     */
    private int configuredBorderWidth;

    private int defaultBorderWidth;
    private int defaultBorderColor;

    private int textSizePercentage;
    private int defaultTextSizePercentage;

    // variables
    private Paint borderPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private int bitmapSize;
    private Rect bounds;

    /**
     * Radius of the image circle without the border, recomputed in updateLayout.
     */
    int radius;
    /**
     * Shifts that centre the square in the view. For example, a 200x120 view gives a square of
     * 120, offsetX 40 and offsetY 0.
     */
    int offsetX;
    int offsetY;

    /**
     * Refreshed from getDrawable() only when the square is non-empty.
     */
    private Drawable drawable;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        // Must run first because readAttributes and the else branch both fall back to these
        // defaults.
        loadDefaults();
        if (attrs != null) {
            TypedArray attributes = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.AvatarView, 0, 0);
            try {
                readAttributes(attributes);
            } finally {
                attributes.recycle();
            }
        } else {
            borderColor = defaultBorderColor;
            borderWidth = defaultBorderWidth;
            textSizePercentage = defaultTextSizePercentage;
        }

        configuredBorderWidth = borderWidth;
        borderPaint.setAntiAlias(true);
        // FILL makes the border a solid disc. The image circle drawn over it leaves the visible
        // ring.
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(borderColor);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(getResources().getColor(R.color.av_bitmap_background_color));
        // SRC_IN keeps the drawable's pixels only where the destination is already opaque, that
        // is, inside the circle drawn just before. This gives the round crop.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            try {
                // A new bitmap is allocated on every draw. If allocation fails, the error is
                // caught and null makes onDraw skip drawing.
                Bitmap bmp = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // The drawable is stretched to fill the whole square, whatever its aspect ratio.
                drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                drawable.draw(canvas);
                return bmp;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError occurred while generating bitmap");
                return null;
            }
        }
    }

    private Bitmap toCircleBitmap(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        } else {
            try {
                Bitmap roundedBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);
                // Clears the bitmap to transparent so that SRC_IN leaves everything outside the
                // circle empty.
                canvas.drawARGB(0, 0, 0, 0);
                // With a square of 100 and a border of 10, the radius is 40 and the centre is 50,
                // so the circle spans 10 to 90 and leaves room for the ring.
                canvas.drawCircle(borderWidth + radius, borderWidth + radius, radius, borderPaint);
                // The same rect is used for source and destination, so pixels are copied one to
                // one and only the masking applies.
                canvas.drawBitmap(bitmap, bounds, bounds, bitmapPaint);
                return roundedBitmap;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError occurred while generating bitmap");
                return null;
            }
        }

    }

    private void loadDefaults() {
        defaultBorderColor = getResources().getColor(R.color.av_default_border);
        defaultBorderWidth = getResources()
                .getDimensionPixelSize(R.dimen.av_default_border_width);
        // Percent value used when the attribute is not set.
        defaultTextSizePercentage = 33;
    }

    private void readAttributes(TypedArray attributes) {
        borderColor = attributes.getColor(R.styleable.AvatarView_av_border_color, defaultBorderColor);
        borderWidth = attributes.getDimensionPixelSize(R.styleable.AvatarView_av_border_width, defaultBorderWidth);
        textSizePercentage = attributes.getInt(R.styleable.AvatarView_av_text_size_percentage, defaultTextSizePercentage);
    }

    private void updateLayout(Canvas canvas) {

        int canvasHeight = getHeight();
        int canvasWidth = getWidth();

        // choose the smaller which is the height or width
        bitmapSize = Math.min(canvasWidth, canvasHeight);

        offsetX = (canvasWidth - bitmapSize) / 2;
        offsetY = (canvasHeight - bitmapSize) / 2;

        // rescale the bounds
        bounds = new Rect(0, 0, bitmapSize, bitmapSize);

        // validate border width
        borderWidth = configuredBorderWidth;
        clampBorderWidth();

        // calculate radius
        radius = (bitmapSize - borderWidth * 2) / 2;

        if (bitmapSize != 0) {
            drawable = getDrawable();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        updateLayout(canvas);
        // A zero width or height leaves nothing to draw, and Bitmap.createBitmap rejects zero
        // sizes.
        if (bitmapSize == 0) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        // draw my own bitmap
        Bitmap circleBitmap = toCircleBitmap(bitmap);

        // Null when there is no drawable or memory ran out. In that case not even the border is
        // drawn.
        if (circleBitmap == null) {
            return;
        }
        // Moves the origin to the centred square so that both circles share its coordinates.
        canvas.translate(offsetX, offsetY);

        // draw border
        canvas.drawCircle(borderWidth + radius, borderWidth + radius, borderWidth + radius,
                borderPaint);

        canvas.drawBitmap(circleBitmap, 0.0f, 0.0f, null);

        setDrawingCacheEnabled(true);
    }

    // validate border width
    void clampBorderWidth() {
        // clip border width
        if (bitmapSize / 3 < borderWidth) {
            borderWidth = bitmapSize / 3;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The next draw rebuilds the layout and bitmaps from the current drawable.
        invalidate();
    }


}
