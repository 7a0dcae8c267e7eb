/*
 * Base for buttons whose text and compound drawables use a subclass-chosen colour when enabled and
 * a fixed disabled colour otherwise; the text also runs through OrgBranding on attach. A single
 * ColorStateList, built lazily and held in textColorStates, serves two purposes. It is the text
 * colour set in every constructor, and it is the tint reapplied to the compound drawables on each
 * drawable state change. The framework therefore picks the colour from the view state, and this
 * code never checks isEnabled.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * Description: A button which has the same color as Theme
 */
public abstract class BrandableButton extends AppCompatButton {

    /**
     * Built once on first use and then reused, so later changes to what getNormalTextColor returns
     * are not picked up.
     */
    private ColorStateList textColorStates;

    public BrandableButton(Context context) {
        super(context);
        applyTextColor();
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor();
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Text color used when the view is disabled.
     */
    protected int getDisabledTextColor() {
        return ContextCompat.getColor(getContext(), R.color.mxCommon5);
    }

    private void applyTextColor() {
        super.setTextColor(getColorStateList());
    }

    private ColorStateList getColorStateList() {
        if (textColorStates == null) {
            // Order matters, because a ColorStateList returns the colour of the first state set
            // that matches. An enabled view matches states[0] and gets colorValues[0]. A disabled
            // view skips it and matches the empty set, which matches any state, so it gets
            // colorValues[1].
            int[] colorValues = new int[]{getNormalTextColor(), getDisabledTextColor()};

            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_enabled};
            states[1] = new int[]{};

            textColorStates = new ColorStateList(states, colorValues);
        }
        return textColorStates;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The array holds the left, top, right and bottom drawables. Each non-null one is tinted
        // with the same shared state list.
        Drawable[] compoundDrawables = super.getCompoundDrawables();
        if (compoundDrawables == null) {
            return;
        }
        if (compoundDrawables.length > 0) {
            Drawable dr = compoundDrawables[0];
            if (dr != null) {
                AndroidUtils.tint(dr, getColorStateList());
            }
        }
        if (compoundDrawables.length > 1) {
            Drawable dr = compoundDrawables[1];
            if (dr != null) {
                AndroidUtils.tint(dr, getColorStateList());
            }
        }
        if (compoundDrawables.length > 2) {
            Drawable dr = compoundDrawables[2];
            if (dr != null) {
                AndroidUtils.tint(dr, getColorStateList());
            }
        }
        if (compoundDrawables.length > 3) {
            Drawable dr = compoundDrawables[3];
            if (dr != null) {
                AndroidUtils.tint(dr, getColorStateList());
            }
        }
    }

}
