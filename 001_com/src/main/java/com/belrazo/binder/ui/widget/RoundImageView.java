/*
 * Clips an image to a rectangle whose four corners each have their own radius, building on
 * ShapeImageView, which supplies clipPath, borderPath and borderWidth. Radii come from the riv_
 * attributes or from setRadii. Both path builders clamp the radii to half the shorter side. Inside
 * a parent with id l_pic_container that is wide enough, they also square off the top corners.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;

public class RoundImageView extends ShapeImageView {

    private float leftTopRadius;//左上角半径
    private float rightTopRadius;//右上角半径
    private float rightBottomRadius;//右下角半径
    private float leftBottomRadius;//左下角半径

    /**
     * 0 gives a square corner for any corner not set in XML.
     */
    private static final float DEFAULT_RADIUS = 0;//默认半径

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // With no attributes, as from the one-argument constructor, all radii stay 0.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            leftTopRadius = ta.getDimension(R.styleable.RoundImageView_riv_leftTopRadius, DEFAULT_RADIUS);
            rightTopRadius = ta.getDimension(R.styleable.RoundImageView_riv_rightTopRadius, DEFAULT_RADIUS);
            rightBottomRadius = ta.getDimension(R.styleable.RoundImageView_riv_rightBottomRadius, DEFAULT_RADIUS);
            leftBottomRadius = ta.getDimension(R.styleable.RoundImageView_riv_leftBottomRadius, DEFAULT_RADIUS);
            ta.recycle();
        }
    }

    /**
     * Only stores the radii; nothing here rebuilds the paths or redraws.
     */
    public void setRadii(float leftTopRadius,float rightTopRadius,float rightBottomRadius,float leftBottomRadius){
        this.leftTopRadius = leftTopRadius;
        this.rightTopRadius = rightTopRadius;
        this.rightBottomRadius = rightBottomRadius;
        this.leftBottomRadius = leftBottomRadius;
    }

    @Override
    protected void buildClipPath() {
        clipPath.reset();
        int width = getWidth();
        int height = getHeight();
        // The clamp is written back to the fields, so a larger radius is lost after a build.
        // Example: a 100 x 60 view caps every radius at 30, so 40 becomes 30.
        leftTopRadius = Math.min(leftTopRadius, 0.5f * Math.min(width, height));
        rightTopRadius = Math.min(rightTopRadius, 0.5f * Math.min(width, height));
        rightBottomRadius = Math.min(rightBottomRadius, 0.5f * Math.min(width, height));
        leftBottomRadius = Math.min(leftBottomRadius, 0.5f * Math.min(width, height));
        if (getParent() instanceof View) {
            View v = (View)getParent();
            // Top corners are flattened when the parent is wider than this view plus twice the
            // larger top radius. Example: parent 300, radius 20 and view 200 give 300 - 40 = 260 >
            // 200, so both top radii become 0 and stay 0 until setRadii.
            if ((v.getId() == R.id.l_pic_container) && (leftTopRadius > 0 || rightTopRadius > 0) && (v.getWidth() - Math.max(leftTopRadius, rightTopRadius)*2 > width)) {
                leftTopRadius = 0;
                rightTopRadius = 0;
            }
        }

        RectF rect = new RectF(0, 0 , width, height);
        // Radii go as x,y pairs clockwise from the top-left, the order Path.addRoundRect expects.
        clipPath.addRoundRect(rect,new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius},Path.Direction.CW);
    }

    @Override
    protected void buildBorderPath() {
        borderPath.reset();
        // With no border the path stays empty and the radii are not clamped in this method.
        if (borderWidth == 0) return;
        // The border rectangle is inset by 0.35 of the border width on each side; for example, a
        // border of 10 insets it by 3.5 px.
        float radius = 0.35f * borderWidth;
        int width = getWidth();
        int height = getHeight();
        leftTopRadius = Math.min(leftTopRadius, 0.5f * Math.min(width, height));
        rightTopRadius = Math.min(rightTopRadius, 0.5f * Math.min(width, height));
        rightBottomRadius = Math.min(rightBottomRadius, 0.5f * Math.min(width, height));
        leftBottomRadius = Math.min(leftBottomRadius, 0.5f * Math.min(width, height));
        if (getParent() instanceof View) {
            View v = (View)getParent();
            if ((v.getId() == R.id.l_pic_container) && (leftTopRadius > 0 || rightTopRadius > 0) && (v.getWidth() - Math.max(leftTopRadius, rightTopRadius)*2 > width)) {
                leftTopRadius = 0;
                rightTopRadius = 0;
            }
        }

        RectF rect = new RectF(radius, radius , width - radius, height -radius);
        borderPath.addRoundRect(rect,new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius},Path.Direction.CW);
    }
}
