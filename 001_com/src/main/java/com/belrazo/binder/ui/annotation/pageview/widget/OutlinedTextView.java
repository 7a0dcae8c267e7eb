package com.belrazo.binder.ui.annotation.pageview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that draws its text with an outline (stroke) under the fill, as bubble texts are
 * shown on a page.
 */
@SuppressLint("AppCompatCustomView")
public class OutlinedTextView extends TextView {

    private Integer outlineColor;
    private float outlineWidth;

    public OutlinedTextView(Context context) {
        super(context);
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param fontColor    text colour, or null for the default
     * @param textSize     text size in pixels
     * @param outlineColor outline colour, or null for none
     * @param outlineWidth outline stroke width in pixels
     */
    public OutlinedTextView(Context context, Integer fontColor, float textSize, Integer outlineColor,
                            float outlineWidth, Typeface typeface) {
        super(context);
        if (fontColor != null) {
            setTextColor(fontColor);
        }
        if (textSize > 0) {
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
        this.outlineColor = outlineColor;
        this.outlineWidth = outlineWidth;
    }

    public void setOutlineColor(Integer outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineColor != null && outlineWidth > 0) {
            int fill = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
        }
        super.onDraw(canvas);
    }
}
