package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

/**
 * Image button for the top navigation bar. Its normal-state filter depends on whether navigation
 * customization is turned on.
 */
public class NavFgImageButton extends BrandableImageButton {

    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        //If nav bar customization is not enabled,
        // just treat the top nav bar item appearance as the special case of branding color
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColorFilter();
        } else {
            return OrgBranding.getInstance().getBrandingColorFilter();
        }
    }
}
