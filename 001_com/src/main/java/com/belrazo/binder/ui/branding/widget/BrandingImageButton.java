/*
 * Image button filtered with the org branding color filter in its normal state, and with a
 * disabled filter built from an optional disableColor XML attribute. Each constructor reads that
 * attribute after super. When the attribute is absent or 0, getDisabledColorFilter falls back to
 * the base class's filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class BrandingImageButton extends BrandableImageButton {
    private LightingColorFilter disableColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        initFromAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyle, 0);
        int disableColor = 0;
        // getIndexCount covers only the attributes actually given, and 0 doubles as the unset
        // marker, so a disableColor of fully transparent black counts as unset.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                disableColor = typedArray.getColor(attr, 0);
            }
        }
        typedArray.recycle();
        if (disableColor != 0) {
            // With mul 0xFF000000 the RGB channels are zeroed and replaced by disableColor's RGB
            // while pixel alpha is kept. For example, a disableColor of 0xFF808080 turns each
            // pixel's color to (128,128,128).
            disableColorFilter = new LightingColorFilter(0xFF000000,
                    disableColor);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        return disableColorFilter == null ? super.getDisabledColorFilter() : disableColorFilter;
    }
}
