/*
 * An image span that centers its drawable on the middle of the text rather than on the baseline.
 * getSize overwrites the line's font metrics so the line is as tall as the drawable, and it
 * reports the drawable's width. draw then shifts the drawable so its center meets the center of
 * the font's ascent-to-descent range. The constructors only forward to ImageSpan.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Bitmap b) {
        super(b);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and ascent is negative. With ascent -40, descent 10 and a drawable 60
        // high, transY is y-45. The image then spans y-45 to y+15, and its center y-15 matches the
        // text center (-40+10)/2.
        int transY = y + (fm.descent+fm.ascent - b.getBounds().bottom) / 2;
        // save/restore undoes the translation, so later drawing on the shared canvas is not
        // shifted.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int fontHeight = metrics.bottom - metrics.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = drHeight / 2;

            // For a drawable 60 high and a font 48 high, centerY is 30 and the quarter is 12,
            // giving ascent -42 and descent 18. The reserved height of 60 equals the drawable
            // height.
            int halfFontHeight = fontHeight / 4;
            fm.descent = centerY - halfFontHeight;
            fm.ascent = -(centerY + halfFontHeight);
            fm.top = fm.ascent;
            fm.bottom = centerY - halfFontHeight;
        }
        // The right edge of the bounds is the advance width, which equals the drawable's width
        // when its bounds start at 0.
        return rect.right;

    }
}
