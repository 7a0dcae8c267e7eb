package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for cpiz bubbleview's {@code BubblePopupWindow} (not served by any registry): a popup
 * that shows its content beside an anchor view at a {@link RelativePos} with margins, and can
 * close on a touch inside or outside it.
 */
public class BubblePopupWindow extends PopupWindow {
    private final View contentView;
    private boolean cancelOnTouch;

    public BubblePopupWindow(View contentView, BubbleStyle bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void setCancelOnTouch(boolean cancel) {
        this.cancelOnTouch = cancel;
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    /** Shows the bubble beside the anchor; the margins move it away from the anchor's edge. */
    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        int x;
        switch (pos.horizontalRelate) {
            case 1: x = loc[0] - w - marginH; break;
            case 2: x = loc[0] + aw + marginH; break;
            case 3: x = loc[0] + marginH; break;
            case 4: x = loc[0] + aw - w - marginH; break;
            default: x = loc[0] + (aw - w) / 2; break;
        }
        int y;
        switch (pos.verticalRelate) {
            case 1: y = loc[1] - h - marginV; break;
            case 2: y = loc[1] + ah + marginV; break;
            case 3: y = loc[1] + marginV; break;
            case 4: y = loc[1] + ah - h - marginV; break;
            default: y = loc[1] + (ah - h) / 2; break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
