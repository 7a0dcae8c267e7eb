/*
 * Makes room for dividers by writing the divider's size into each child's margins during
 * measurement, then draws the divider drawable inside those margins before the children. The
 * constructor reads the drawable, the padding and the show-divider flags from a style.
 * setDividerDrawable caches the drawable's intrinsic size and turns drawing on or off.
 * shouldDrawDivider is shared by measuring and drawing and decides which gaps get a divider, so
 * margins and lines always agree. In a vertical layout the dividers are horizontal lines above
 * children, and in a horizontal layout they are vertical lines to their left.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A subclass of LinearLayout which draws real dividers (lines) between children.
 */
class DividerLinearLayout extends LinearLayout {

    /**
     * Read by position: index 0 is the divider drawable, 1 the show-dividers flags and 2 the
     * divider padding.
     */
    private static final int[] ATTRS = new int[]{
            16843049,
            16843561,
            16843562
    };

    private int showDividers;
    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int dividerPadding;

    /**
     * divider_style is passed as the default style attribute and no AttributeSet is given, so
     * every value comes from the style that theme attribute points to.
     */
    public DividerLinearLayout(Context context, int divider_style) {
        super(context);

        TypedArray a = context.obtainStyledAttributes(null, ATTRS, divider_style, 0);

        // Goes through the override below, which also caches the divider size and enables drawing.
        setDividerDrawable(a.getDrawable(0));
        dividerPadding = a.getDimensionPixelSize(2, 0);
        // Defaults to 0 when unset, and shouldDrawDivider then returns false for every index.
        showDividers = a.getInteger(1, 0);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            // A vertical layout stacks its children, so the lines between them run horizontally.
            if (getOrientation() == VERTICAL) {
                drawHorizontalDividers(canvas);
            } else {
                drawVerticalDividers(canvas);
            }
        }

        super.onDraw(canvas);
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (shouldDrawDivider(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The divider fills this child's topMargin, which measureChildWithMargins set to
                // dividerHeight, so it starts that far above the child.
                final int top = child.getTop() - lp.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }

        if (shouldDrawDivider(count)) {
            final int bottom;

            View lastChild = getChildAt(count - 1);
            if (lastChild == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = lastChild.getBottom();
            }

            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (shouldDrawDivider(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - lp.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }

        if (shouldDrawDivider(count)) {
            final int right;

            View lastChild = getChildAt(count - 1);
            if (lastChild == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = lastChild.getRight();
            }

            drawVerticalDivider(canvas, right);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the width inside the padding, inset by dividerPadding on both sides. For example,
        // a width of 300, padding of 16 and dividerPadding of 8 give bounds from 24 to 276.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding,
                top + dividerHeight);
        divider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        divider.setBounds(left,
                getPaddingTop() + dividerPadding,
                left + dividerWidth,
                getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    /**
     * Index 0 never gets a divider. A later index gets one only when the middle flag is set and
     * some earlier child is not GONE. For example, with children A (GONE), B and C, index 1 is
     * false and index 2 is true.
     */
    private boolean shouldDrawDivider(int index) {
        if (index == 0 || index == getChildCount()) {
            return false;
        }

        if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            boolean hasVisibleViewBefore = false;

            for (int i = index - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasVisibleViewBefore = true;
                    break;
                }
            }

            return hasVisibleViewBefore;
        }

        return false; // divider between children is disabled
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // The same instance needs no new size or re-layout.
        if (divider == this.divider) {
            return;
        }

        this.divider = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // onDraw runs only when a divider exists. requestLayout re-measures so the child margins
        // match the new divider size.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {

        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();

        // Overwrites whatever margin the child had with the divider size, so the normal
        // measurement then counts the divider as used space.
        if (shouldDrawDivider(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if (index == count - 1) {
            if (shouldDrawDivider(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }
}
