package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.cpiz.android.bubbleview.BubbleStyle;

/**
 * The bubble of the first-time-use tips (start a conversation, share content): a rounded box in
 * the branding colour that holds the tip's content in a BubblePopupWindow.
 */
public class FteBubble extends LinearLayout implements BubbleStyle {

    public FteBubble(Context context) {
        this(context, null);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(OrgBranding.getInstance().getBrandingColor());
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        setBackground(background);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }
}
