/*
 * Base for text views whose text colour and compound drawable filters follow the enabled state,
 * and whose text runs through OrgBranding on attach. Colours are applied on attach and after each
 * setEnabled call. Compound drawables set at any other time stay unfiltered until one of those
 * runs. mBrandedText keeps the last branded result, so re-attaching does not brand the same text
 * twice.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableTextView extends AppCompatTextView {

    /**
     * The last string produced by branding in onAttachedToWindow; it stays null until text is
     * first branded.
     */
    private String mBrandedText;

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    private void applyTextColor() {
        if (isEnabled()) {
            super.setTextColor(getNormalTextColor());
        } else {
            // Disabled text uses the fixed mxCommon4 resource colour, not a value from the
            // subclass.
            super.setTextColor(getResources().getColor(R.color.mxCommon4));
        }
    }

    /**
     * Description: apply color filter to compound drawables(left, top, right and bottom drawable)
     */
    private void applyCompoundDrawableFilters() {
        Drawable[] compoundDrawables = super.getCompoundDrawables();
        if (compoundDrawables == null) {
            return;
        }
        // One filter is chosen for all four drawables: the subclass's filter when enabled,
        // OrgBranding's disabled filter otherwise.
        ColorFilter colorFilter;
        if (isEnabled()) {
            colorFilter = getNormalColorFilter();
        } else {
            colorFilter = OrgBranding.getInstance().getDisabledColorFilter();
        }
        if (compoundDrawables.length > 0) {
            Drawable dr = compoundDrawables[0];
            if (dr != null) {
                dr.setColorFilter(colorFilter);
            }
        }
        if (compoundDrawables.length > 1) {
            Drawable dr = compoundDrawables[1];
            if (dr != null) {
                dr.setColorFilter(colorFilter);
            }
        }
        if (compoundDrawables.length > 2) {
            Drawable dr = compoundDrawables[2];
            if (dr != null) {
                dr.setColorFilter(colorFilter);
            }
        }
        if (compoundDrawables.length > 3) {
            Drawable dr = compoundDrawables[3];
            if (dr != null) {
                dr.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundDrawableFilters();
        // Branding runs after the colors. Text that is already branded is left as it is on re-attach.
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && !text.toString().equals(mBrandedText)) {
            CharSequence branded = OrgBranding.getInstance().getBrandingString(text.toString());
            // setText is skipped when branding returns identical text.
            if (!TextUtils.equals(branded, text.toString())) {
                setText(branded);
            }
            // The result is recorded even when unchanged, so the next attach skips branding. For
            // example, text X brands to Y, and Y is set and stored. On re-attach getText returns
            // Y, which equals mBrandedText, so nothing runs.
            mBrandedText = branded == null ? null : branded.toString();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyTextColor();
        applyCompoundDrawableFilters();
    }

}
