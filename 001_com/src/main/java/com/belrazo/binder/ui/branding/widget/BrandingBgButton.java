/*
 * Gives a button base class its org-branded look: a rounded rectangle filled with the branding
 * color when normal and a darker fill when pressed, with the branding foreground color as the text
 * color in both states. Every getter reads OrgBranding at call time and builds a new drawable, so
 * the colors match the branding as it stands whenever the base class asks.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;

import colorutil.ColorUtils;

public class BrandingBgButton extends BrandableBgButton {
    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getNormalBgDrawable() {

        // Shape and corner radius match the pressed drawable, so the two states differ only in
        // their fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(OrgBranding.getInstance().getBrandingColor());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return drawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The pressed fill is the branding color run through ColorUtils.darken with a factor of
        // 0.15f.
        drawable.setColor(ColorUtils.darken(OrgBranding.getInstance().getBrandingColor(), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected int getPressedFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }


}
