/*
 * Each constructor calls applyBrandingColor after super, which sets a two-entry text colour list.
 * The enabled colour is read from OrgBranding only at that moment, so a later branding change
 * reaches only buttons built afterwards.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Button whose text takes the organization branding color, grey while disabled.
 */
public class BrandingButton extends AppCompatButton {

    public BrandingButton(Context context) {
        super(context);
        applyBrandingColor();
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrandingColor();
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBrandingColor();
    }

    private void applyBrandingColor() {
        // The layout preview skips the OrgBranding singleton, so the button keeps its default text
        // colour there.
        if (isInEditMode()) {
            return;
        }
        int disabled = ContextCompat.getColor(getContext(), R.color.button_text_disabled);
        // ColorStateList takes the first state spec that matches. The disabled spec must come
        // first, because the empty spec matches every state.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{disabled, OrgBranding.getInstance().getBrandingColor()}));
    }
}
