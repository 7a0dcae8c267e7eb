/*
 * Recolors a tab icon on every drawable-state change. A selected icon gets the branding color
 * filter and an unselected one gets the light default filter, both fetched from OrgBranding at
 * that moment.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTabIconView extends AppCompatImageView {

    public BrandingTabIconView(Context context) {
        super(context);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Selection is part of the drawable state, so calling setSelected triggers this method and
        // re-evaluates the filter.
        if (isSelected()) {
            super.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        } else {
            super.setColorFilter(OrgBranding.getInstance().getLightDefaultColorFilter());
        }
    }
}
