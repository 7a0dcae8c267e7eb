/*
 * Builds its two children in code: a centred icon and a white-on-red badge pinned top-end that
 * starts hidden. setNumber is what shows or hides the badge.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An icon with a count badge at its top right corner (e.g. unread chat messages). A count of 0
 * or less hides the badge.
 */
public class Indicator extends FrameLayout {

    private final ImageView iconView;
    private final TextView numberView;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        numberView = new TextView(context);
        numberView.setTextColor(Color.WHITE);
        numberView.setBackgroundColor(Color.RED);
        numberView.setTextSize(10);
        numberView.setGravity(Gravity.CENTER);
        numberView.setVisibility(View.GONE);
        // Added after the icon, so the FrameLayout draws the badge over it.
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setIndicatorIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setNumber(int number) {
        if (number > 0) {
            // Counts above 99 are capped in the text: 5 shows "5", 150 shows "99+".
            numberView.setText(number > 99 ? "99+" : String.valueOf(number));
            numberView.setVisibility(View.VISIBLE);
        } else {
            // The old text stays, out of sight, until the next positive count replaces it.
            numberView.setVisibility(View.GONE);
        }
    }
}
