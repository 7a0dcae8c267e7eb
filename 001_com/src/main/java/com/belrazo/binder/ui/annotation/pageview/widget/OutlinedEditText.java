/*
 * When an outline colour and a positive width are both set, draws the text twice. The first pass
 * uses a stroke-style paint in the outline colour, and the second draws the normal fill on top, so
 * the outline shows round each letter. Otherwise it draws as a plain EditText.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The bubble text editor: an edit text drawn in the bubble's font colour with the bubble's
 * outline, so the user sees the text as it will stand on the page.
 */
@SuppressLint("AppCompatCustomView")
public class OutlinedEditText extends EditText {

    /**
     * Null turns the outline off, whatever the stroke width.
     */
    private Integer outlineColor;
    private float strokeWidth;

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    public void setOutlineColor(Integer color) {
        this.outlineColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineColor != null && strokeWidth > 0) {
            // The fill colour is saved before the outline pass and restored after it, and the
            // paint goes back to FILL. This way the final pass, and later draws, use the text's
            // own colour and style.
            int fill = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
        }
        super.onDraw(canvas);
    }
}
