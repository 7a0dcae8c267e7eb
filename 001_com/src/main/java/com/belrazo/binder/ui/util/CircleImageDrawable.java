/*
 * Draws a gray circle with white text centered on it and reports size as both intrinsic width and
 * height, so it lays out as a size-by-size square. wrap builds one 40dp across. A single Paint
 * serves both the circle and the text, so setAlpha and setColorFilter affect both.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * A drawable that draws text centered on a filled circle
 *
 */
public class CircleImageDrawable extends Drawable {
    private String text;
    private int size;
    private Paint paint;

    public static CircleImageDrawable wrap(String text) {
        int default_size = UIDevice.dip2px(ApplicationDelegate.getContext(), 40.0f);
        return new CircleImageDrawable(text, default_size);
    }

    public CircleImageDrawable(String text, int size) {
        this.text = text;
        this.size = size;
        this.paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        //draw circle
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ApplicationDelegate.getContext().getResources().getColor(android.R.color.darker_gray));
        // Draws from the canvas origin using size, not getBounds(); integer division means size 81
        // gives centre and radius 40.
        canvas.drawCircle(this.size / 2, this.size / 2, this.size / 2, paint);
        //draw text on circle
        paint.setStrokeWidth(3);
        paint.setTextSize(UIDevice.dip2px(ApplicationDelegate.getContext(), 12));
        paint.setColor(Color.WHITE);
        // CENTER alignment makes x = size / 2 the horizontal middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        //get bounding rect of the text
        paint.getTextBounds(this.text, 0, this.text.length(), bounds);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // fm.top is negative and fm.bottom positive, so this centres the font box vertically: for
        // size 40, top -12 and bottom 3, (40 - 3 - 12) / 2 = 12, minus -12 gives a baseline at 24.
        int textY = (this.size - fm.bottom + fm.top) / 2 - fm.top;
        canvas.drawText(this.text, this.size / 2, textY, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
