/*
 * Recolors its image by view state, checking activated first, then enabled, then disabled, each
 * state with its own LightingColorFilter. Each filter comes from the activateColor, defaultColor
 * or disableColor XML attribute or from a setter. Where none is set, the matching OrgBranding
 * filter (branding, default or disabled) is used. The filter is chosen and applied on every
 * drawableStateChanged.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * A null filter means that state falls back to the OrgBranding filter.
     */
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;

    public BrandingStateImageView(Context context) {
        super(context);
        initFromAttributes(context, null, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.BrandingStateImageView, defStyle, 0);
        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;
        // Only the attributes actually given are visited; 0 marks a color as unset, so fully
        // transparent black in XML keeps the OrgBranding fallback.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = typedArray.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = typedArray.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = typedArray.getColor(attr, 0);
            }
        }
        typedArray.recycle();

        if(defaultColor != 0){
            // mul 0xFF000000 zeroes RGB and add supplies the color, leaving alpha untouched; a
            // defaultColor of 0xFF2196F3 turns each pixel's RGB into (33,150,243).
            defaultColorFilter = new LightingColorFilter(0xFF000000,
                    defaultColor);
        }

        if(activateColor != 0){
            activateColorFilter = new LightingColorFilter(0xFF000000,
                    activateColor);
        }

        if(disableColor != 0){
            disableColorFilter = new LightingColorFilter(0xFF000000,
                    disableColor);
        }


    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Activated is tested before enabled, so an activated view takes the activate filter even
        // while disabled.
        if(isActivated()){
            super.setColorFilter(activateColorFilter != null ? activateColorFilter : OrgBranding.getInstance().getBrandingColorFilter());
        }else if(isEnabled()){
            super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : OrgBranding.getInstance().getDefaultColorFilter());
        }else{
            super.setColorFilter(disableColorFilter != null ? disableColorFilter : OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

    /**
     * The setters only store the filter, so it shows at the next drawableStateChanged. Unlike the
     * attributes, a color of 0 is kept as a filter and blacks out the image's RGB.
     */
    public void setDefaultColor(int color) {
        defaultColorFilter = new LightingColorFilter(0xFF000000,
                color);
    }

    public void setActivateDefaultColor(int color) {
        activateColorFilter = new LightingColorFilter(0xFF000000,
                color);
    }

    public void setDisableDefaultColor(int color) {
        disableColorFilter = new LightingColorFilter(0xFF000000,
                color);
    }
}
