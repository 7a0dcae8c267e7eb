/*
 * ImageView base that recolours its image according to its enabled state, reapplying the colour
 * filter on every drawable state change.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Description: A ImageView which has the same color as Theme
 */
public abstract class BrandableImageView extends AppCompatImageView {

    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract ColorFilter getNormalColorFilter();

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    /**
     * Protected so subclasses can call it to reapply the filter themselves. When the view is
     * disabled, the shared OrgBranding disabled filter is used and getNormalColorFilter is not
     * called.
     */
    protected void applyColorFilter() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            OrgBranding branding = OrgBranding.getInstance();
            setColorFilter(branding.getDisabledColorFilter());
        }
    }
}
