/*
 * When attached to a window, tints layer 1 of each LayerDrawable among the check box's compound
 * drawables with the org default color filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingLayerCheckBox extends AppCompatCheckBox {
    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void tintLayerDrawables() {
        // getCompoundDrawables gives four slots (left, top, right and bottom) with null where none
        // is set; instanceof is false for null, so empty slots are skipped.
        Drawable[] drawables = super.getCompoundDrawables();
        for (int i = 0, size = drawables.length; i < size; ++i) {
            if (drawables[i] instanceof LayerDrawable) {
                LayerDrawable d = (LayerDrawable) drawables[i];
                // Only the second layer is tinted, so a drawable with fewer than two layers is
                // left as it is.
                if (d.getNumberOfLayers() < 2) {
                    continue;
                }
                Drawable drawable = d.getDrawable(1);
                drawable.setColorFilter(OrgBranding.getInstance().getDefaultColorFilter());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawables();
    }


}
