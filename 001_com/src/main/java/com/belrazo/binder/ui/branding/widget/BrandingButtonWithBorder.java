/*
 * Draws a branded button as a 1dp outlined rounded rectangle whose fill and border follow its
 * state. Pressed gives the mxCommon6 fill with a branding-color border, disabled gives mxBg1 for
 * both fill and border, and all other states give a transparent fill with a branding-color border.
 * The state drawable is rebuilt and set again on every drawableStateChanged, so the branding color
 * is read each time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);

    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void applyBackground() {
        // setBackground exists only from API 16; earlier releases fall back to the older
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createStateDrawable());
        } else
            setBackgroundDrawable(createStateDrawable());
    }

    private GradientDrawable createStrokeDrawable(int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        drawable.setColor(color);
        // The border width is 1dp, turned into pixels for the screen density by UIDevice.dip2px.
        drawable.setStroke(UIDevice.dip2px(getContext(), 1.0f), strokeColor);
        return drawable;
    }


    private StateListDrawable createStateDrawable() {


        // StateListDrawable uses the first entry that matches, so the empty state set, which
        // matches any state, must stay last.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                createStrokeDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon6),
                        OrgBranding.getInstance().getBrandingColor()));
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled},
                createStrokeDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1),
                        ContextCompat.getColor(getContext(), R.color.mxBg1)));
        stateDrawable.addState(new int[]{},
                createStrokeDrawable(Color.TRANSPARENT, OrgBranding.getInstance().getBrandingColor()));
        return stateDrawable;
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        applyBackground();

    }
}
