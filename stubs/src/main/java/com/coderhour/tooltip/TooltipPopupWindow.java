package com.coderhour.tooltip;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for coderhour's {@code TooltipPopupWindow} (not served by any registry): a popup that
 * shows its content on a coloured rounded panel next to an anchor, given as a view or as a
 * rectangle in screen coordinates. Window position 4 puts the panel above the anchor, any other
 * below it; where that side lacks room the panel goes to the other side.
 */
public class TooltipPopupWindow extends PopupWindow {
    /** Panel above the anchor. */
    private static final int POSITION_TOP = 4;

    private final FrameLayout panel;
    private final GradientDrawable panelBackground = new GradientDrawable();
    private int windowPosition = POSITION_TOP;
    private View anchorView;
    private RectF anchorRect;

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(width, height);
        panel = new FrameLayout(contentView.getContext());
        float density = contentView.getContext().getResources().getDisplayMetrics().density;
        panelBackground.setCornerRadius(4 * density);
        panel.setBackground(panelBackground);
        int pad = (int) (4 * density);
        panel.setPadding(pad, pad, pad, pad);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        panel.addView(contentView, new FrameLayout.LayoutParams(width, height));
        setContentView(panel);
        // A background lets touches outside the window reach it, so it can dismiss.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public TooltipPopupWindow setWindowPosition(int position) {
        this.windowPosition = position;
        return this;
    }

    public TooltipPopupWindow setAnchorView(View anchor) {
        this.anchorView = anchor;
        this.anchorRect = null;
        return this;
    }

    public TooltipPopupWindow setRectF(RectF rect) {
        this.anchorRect = rect;
        this.anchorView = null;
        return this;
    }

    public TooltipPopupWindow setOutsideTouchableChain(boolean touchable) {
        setOutsideTouchable(touchable);
        setFocusable(touchable);
        return this;
    }

    public TooltipPopupWindow setBackgroundColor(int color) {
        panelBackground.setColor(color);
        return this;
    }

    public TooltipPopupWindow setBackgroundColorResource(int colorRes) {
        return setBackgroundColor(panel.getContext().getResources().getColor(colorRes));
    }

    /** Shows the panel next to the anchor, within the window of parent. */
    public void show(View parent) {
        Rect anchor = new Rect();
        if (anchorView != null) {
            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            anchor.set(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());
        } else if (anchorRect != null) {
            anchorRect.round(anchor);
        } else {
            int[] loc = new int[2];
            parent.getLocationOnScreen(loc);
            anchor.set(loc[0], loc[1], loc[0] + parent.getWidth(), loc[1] + parent.getHeight());
        }
        int screenW = parent.getRootView().getWidth();
        int screenH = parent.getRootView().getHeight();
        panel.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
        int w = panel.getMeasuredWidth();
        int h = panel.getMeasuredHeight();
        int x = anchor.centerX() - w / 2;
        x = Math.max(0, Math.min(x, screenW - w));
        boolean above = windowPosition == POSITION_TOP;
        if (above && anchor.top - h < 0) {
            above = false;
        } else if (!above && anchor.bottom + h > screenH && anchor.top - h >= 0) {
            above = true;
        }
        int y = above ? anchor.top - h : anchor.bottom;
        if (isShowing()) {
            update(x, y, -1, -1);
        } else {
            showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
    }
}
