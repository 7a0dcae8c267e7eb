/*
 * Shows white text on a background recolored to the organisation branding color each time the
 * label is attached to a window.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLabel extends AppCompatTextView {
    public BrandingLabel(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setTextColor(Color.WHITE);
        ((GradientDrawable)this.getBackground()).setColor(OrgBranding.getInstance().getBrandingColor());
    }
}
