/*
 * The two hooks of BrandableTextView, for the normal text colour and the normal colour filter, are
 * overridden to return OrgBranding's values. Both are read fresh on each call, so they reflect the
 * branding at the moment the base class asks.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

/**
 * Text, and its compound drawables, in the organization's branding colour.
 */
public class BrandingTextView extends BrandableTextView {

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
