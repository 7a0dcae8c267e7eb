package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A round colour swatch of the annotation palette. It is filled with its colour; the stroke size
 * (the pen width it stands for) sets the size of the dot drawn inside it. As an Observer of the
 * panel's tool it takes each new stroke size (an Integer) it is told of.
 */
public class ColorButton extends View implements Observer {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor = Color.BLACK;
    private int strokeSize = 0;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        ringPaint.setStrokeWidth(2f);
        setClickable(true);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        this.filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    /**
     * @param size the pen width the swatch stands for; 0 fills the whole swatch
     */
    public void setStrokeSize(int size) {
        this.strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object strokeSize) {
        if (strokeSize instanceof Integer) {
            setStrokeSize((Integer) strokeSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        fillPaint.setColor(filledColor);
        float dot = strokeSize > 0 ? Math.min(radius, Math.max(2f, strokeSize)) : radius;
        canvas.drawCircle(cx, cy, dot, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
