/*
 * Tints layer 1 of each LayerDrawable among the radio button's compound drawables: the branding
 * color filter when checked and the default color filter when not. The tint is applied on attach
 * and again after every setChecked, so it follows the check state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerRadioButton extends AppCompatRadioButton {

    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void tintLayerDrawables() {
        Drawable[] drawables = super.getCompoundDrawables();
        // Null slots in the four-slot compound drawable array fail instanceof and are skipped, as
        // are layer drawables with fewer than two layers.
        for (int i = 0, size = drawables.length; i < size; ++i) {
            if (drawables[i] instanceof LayerDrawable) {
                LayerDrawable d = (LayerDrawable) drawables[i];
                if (d.getNumberOfLayers() < 2) {
                    continue;
                }
                Drawable drawable = d.getDrawable(1);
                drawable.setColorFilter(this.isChecked() ? OrgBranding.getInstance().getBrandingColorFilter() : OrgBranding
                        .getInstance().getDefaultColorFilter());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawables();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so that isChecked already reports the new state when the filter is
        // chosen.
        super.setChecked(checked);
        tintLayerDrawables();
    }
}
