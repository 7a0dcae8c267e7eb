/*
 * Subclasses supply the two paths. onSizeChanged rebuilds both for the new size, and onDraw clips
 * the image to clipPath, then strokes borderPath on top. Until the first size change both paths
 * are empty, so the image draws unclipped and without a border.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.R;

/**
 * Image view drawn inside a shape: subclasses build clipPath (the shape the image is cut to)
 * and borderPath (the outline stroked over it, borderWidth wide) whenever the size changes.
 * Subclasses call readAttributes from their constructors; the border comes from the
 * RoundedImageView attributes border_width and border_color.
 */
public abstract class ShapeImageView extends AppCompatImageView {

    protected final Path clipPath = new Path();
    protected final Path borderPath = new Path();
    protected float borderWidth;
    protected int borderColor = Color.TRANSPARENT;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    protected void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            // Read as whole pixels; without these attributes the values stay at no border (0
            // width, transparent).
            borderWidth = ta.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
            borderColor = ta.getColor(R.styleable.RoundedImageView_border_color, Color.TRANSPARENT);
            ta.recycle();
        }
    }

    public void setBorder(float width, int color) {
        borderWidth = width;
        borderColor = color;
        // Rebuilds only the border path; the clip path keeps the shape from the last size change.
        buildBorderPath();
        invalidate();
    }

    protected abstract void buildClipPath();

    protected abstract void buildBorderPath();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildClipPath();
        buildBorderPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.onDraw(canvas);
        } else {
            // Saving and restoring the canvas around the clip keeps the border, drawn afterwards,
            // from being cut by clipPath.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        // A zero width or an empty path skips the stroke. The paint takes its width and colour on
        // every draw, so setBorder needs only invalidate.
        if (borderWidth > 0 && !borderPath.isEmpty()) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawPath(borderPath, borderPaint);
        }
    }
}
