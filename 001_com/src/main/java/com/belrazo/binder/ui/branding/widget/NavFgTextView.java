/*
 * BrandableTextView subclass for navigation bar text. When nav customization is enabled, its
 * normal text color is the navigation foreground color; otherwise it is the android:textColor it
 * was inflated with, falling back to black.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    private int defaultTextColor;

    public NavFgTextView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // This is a single-entry array, so index 0 of the TypedArray is android:textColor.
        final int[] ATTRS = new int[] {
                android.R.attr.textColor
        };

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

        // Color.BLACK applies when no textColor is set, for example in the code-only constructor
        // where attrs is null.
        defaultTextColor = a.getColor(0, Color.BLACK);

        a.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Unlike the text color, the filter ignores the customization flag.
        return OrgBranding.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColor();
        } else {
            return defaultTextColor;
        }
    }
}
