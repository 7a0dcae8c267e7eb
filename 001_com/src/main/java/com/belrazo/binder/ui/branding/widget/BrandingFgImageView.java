/*
 * Filters its image with the branding foreground color filter in every state and marks the
 * disabled state only by lowering the view's opacity.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {
    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected void applyColorFilter() {
        setColorFilter(getNormalColorFilter());
        // setAlpha(int) runs from 0 to 255, so an enabled view draws fully opaque and a disabled
        // one at 150/255, about 59%; the filter itself is the same either way.
        if (isEnabled())
            setAlpha(255);
        else
            setAlpha(150);
    }
}
