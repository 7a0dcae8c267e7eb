package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A row layout with a thin coloured label along its left edge (the timeline marks meets and the
 * selected binder with it). A label colour of 0 draws no label.
 */
public class ColorLabelRelativeLayout extends RelativeLayout {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float labelWidth;
    private int labelColor;

    public ColorLabelRelativeLayout(Context context) {
        this(context, null);
    }

    public ColorLabelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        setWillNotDraw(false);
    }

    public void setLabelColor(int color) {
        labelColor = color;
        labelPaint.setColor(color);
        invalidate();
    }

    public int getLabelColor() {
        return labelColor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (labelColor != 0) {
            canvas.drawRect(0, 0, labelWidth, getHeight(), labelPaint);
        }
    }
}
