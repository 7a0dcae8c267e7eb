/*
 * Draws a looping ripple of concentric stroked circles that grow outward from half the view's
 * width and fade as they grow. A ValueAnimator drives currentRadius from radius to radius ×
 * maxRadiusMultiple, and each update invalidates so onDraw can redraw every circle at a spacing
 * behind the first. The animator listener counts repeats, which lets trailing circles keep moving
 * across the cycle boundary. Attach and detach pause the animation and later resume it through the
 * resumeOnAttach flag. Styled attributes set the stroke, color, duration, repeat count, circle
 * count and growth multiple.
 */
package com.belrazo.binder.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;

import java.util.ArrayList;
import java.util.List;

public class MXRippleView extends View implements Animator.AnimatorListener {

    private int radius;
    private float centerX;
    private float centerY;
    /**
     * One stroke paint per circle, each with its own alpha; the list is raw, so every read casts
     * to Paint.
     */
    private List paints = new ArrayList<>();
    private int currentRadius;
    private ValueAnimator animator;

    private boolean running;

    /**
     * Set on detach when the animation was running, so the next attach restarts it.
     */
    private boolean resumeOnAttach;

    /**
     * Count of completed animator cycles; from the first repeat on, onDraw also draws trailing
     * circles that have not yet re-emerged in the current cycle.
     */
    private int repeatsDone;

    private float strokeWidth;
    private int circleColor;
    private int rippleDuration;
    private int repeatCount;
    private int circleNum;
    private float maxRadiusMultiple;

    private float[] circleOffsets;

    public MXRippleView(Context context) {
        this(context, null);
    }

    public MXRippleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(attrs);
        initCircles();
    }

    private void readStyleAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        strokeWidth = typedArray.getDimension(R.styleable.RippleView_stroke_width, 1);
        rippleDuration = typedArray.getInteger(R.styleable.RippleView_ripple_duration, 4000);
        // -1 equals ValueAnimator.INFINITE, so by default the ripple loops until it is stopped.
        repeatCount = typedArray.getInteger(R.styleable.RippleView_repeat_count, -1);
        circleNum = typedArray.getInteger(R.styleable.RippleView_circle_num, 3);
        maxRadiusMultiple = typedArray.getFloat(R.styleable.RippleView_max_radius_multiple, 1.4f);
        circleColor = typedArray.getColor(R.styleable.RippleView_circle_color, Color.RED);
        typedArray.recycle();
    }

    private void initCircles() {
        // radius is still 0 here; onSizeChanged sets it from the width.
        currentRadius = radius;

        circleOffsets = new float[circleNum];
        for (int i = 0; i < circleNum; i++) {
            circleOffsets[i] = 0;
            paints.add(getPaint());
        }
    }

    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setColor(circleColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**
     * The first call builds the animator from the current radius; later calls restart it only if
     * it has stopped. Starting before layout still works, because onSizeChanged updates the
     * animator's range.
     */
    public void startAnimation() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(new LinearInterpolator());
            animator.setIntValues(radius, (int) (radius * maxRadiusMultiple));
            animator.setDuration(rippleDuration);
            animator.setRepeatCount(repeatCount);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRadius = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(this);
            running = true;
            animator.start();
        } else {
            if (!animator.isRunning()) {
                animator.start();
                running = true;
            }
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // end() jumps to the final value and fires onAnimationEnd, which resets repeatsDone.
            // Setting running to false makes onDraw draw nothing.
            animator.end();
            currentRadius = radius;
            running = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resumeOnAttach = running;
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // For a width of 100 the center x is 50 and the ripple grows from 50 to 70 with the
        // default multiple of 1.4; the height only sets centerY.
        radius = w / 2;
        if (animator != null) {
            animator.setIntValues(radius, (int) (radius * maxRadiusMultiple));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            // Takes the fraction of the way from radius to the maximum, scales it to 100 and
            // inverts it. With radius 50 and a maximum of 70, a current radius of 60 gives alpha
            // 50 on Paint's 0 to 255 scale. With radius 0 the float division yields NaN, which
            // casts to 0, so alpha stays 100.
            int alpha = 100 - (int) (1.0f * (currentRadius - radius) / (maxRadiusMultiple * radius - radius) * 100);
            ((Paint) paints.get(0)).setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, currentRadius, (Paint) paints.get(0));

            // Gap between circles: with radius 50, a multiple of 1.4 and 3 circles, dif = 0.4 / 3
            // × 50 ≈ 6.67 px.
            float dif = (maxRadiusMultiple - 1) / circleNum * radius;
            for (int i = 1; i < circleNum; i++) {
                // Circle i trails the first circle by dif × i once the expansion has passed that
                // gap. In later cycles it is also drawn before then, continuing outward from the
                // offset it last recorded.
                if (currentRadius - radius > dif * i || repeatsDone > 0) {
                    float offset;
                    if (currentRadius - radius > dif * i) {
                        offset = currentRadius - dif * i;
                        circleOffsets[i] = offset;
                    } else {
                        // Example: an offset of 63.33 recorded near the end of the previous cycle
                        // grows back to 70 as the current radius reaches 56.67. After that the
                        // first branch takes over, starting again from about 50.
                        offset = circleOffsets[i] + currentRadius - radius;
                    }
                    // Same fade as the first circle, measured on this circle's own offset; at
                    // offset 63.33 the alpha is 100 - 66 = 34.
                    alpha = 100 - (int) ((offset - radius) / ((maxRadiusMultiple - 1) * radius) * 100);
                    ((Paint) paints.get(i)).setAlpha(alpha);
                    canvas.drawCircle(centerX, centerY, offset, (Paint) paints.get(i));
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        repeatsDone = 0;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        repeatsDone += 1;
    }
}
