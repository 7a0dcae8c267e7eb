/*
 * Custom view that draws a rounded square filled with a chosen color and, when selected, outlined
 * in a stroke color. The square's side is the smaller of the view's width and height, anchored at
 * the top-left. Each setter stores its value and invalidates so the next onDraw reflects it.
 */
package ui.colorswatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Custom view to draw outlined color with provided color value
 *
 */
public class ColorSwatchView extends View {

    private int filledColor;
    /**
     * Copied into strokePaint by initStrokePaint; setStrokeColor updates both the field and the
     * paint.
     */
    private int strokeColor = Color.CYAN;

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private RectF rect = new RectF();
    private boolean selected;

    public ColorSwatchView(Context context) {
        super(context);
        initStrokePaint();
    }

    private void initStrokePaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(strokeColor);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        // Example: a 200 by 120 view draws a 120 by 120 square at the top-left, leaving the right
        // 80 pixels empty.
        if (width > height) {
            width = height;
        } else if (width < height) {
            height = width;
        }

        // The fill paint is reconfigured on every draw from the current filledColor.
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(filledColor);
        fillPaint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, width, height);

        canvas.drawRoundRect(rect, 15, 15, fillPaint);
        // The outline is drawn after the fill, so it sits on top of the filled square's edge.
        if (selected) {
            canvas.drawRoundRect(rect, 15, 15, strokePaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Kept in a local flag that onDraw reads to decide on the outline.
        this.selected = selected;
        invalidate();
    }
}
