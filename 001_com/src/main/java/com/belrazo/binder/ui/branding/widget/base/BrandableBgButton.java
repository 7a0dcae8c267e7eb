/*
 * Base for buttons whose background, text colour and text follow the organisation branding, with
 * subclasses supplying the normal and pressed drawables and colours. applyBranding sets all three
 * at once. It runs when the view is attached and again after every setEnabled call, so an enable
 * change swaps between the normal/pressed selector and the disabled look.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public abstract class BrandableBgButton extends AppCompatButton {

    public BrandableBgButton(Context context) {
        super(context);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses supply the normal and pressed background and text colour. They are read on every
     * applyBranding call, not cached.
     */
    protected abstract Drawable getNormalBgDrawable();
    protected abstract int getNormalFgColor();
    protected abstract Drawable getPressedBgDrawalbe();
    protected abstract int getPressedFgColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBranding();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This runs after super, so isEnabled already reports the new value when the colours are
        // chosen.
        applyBranding();
    }

    protected void applyBranding() {
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

        // Below API 16 setBackground does not exist, so the older setBackgroundDrawable is used.
        // Both branches pick the same drawable.
        if (android.os.Build.VERSION.SDK_INT <  android.os.Build.VERSION_CODES.JELLY_BEAN ) {
            if (isEnabled()) {
                setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(),getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(),getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }

        if (isEnabled()) {
            setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        } else {
            setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.button_text_disabled));
        }
    }

    /**
     * Builds a new rounded rectangle on every call, filled with mxBg1 and with its corner radius
     * taken from brandable_button_corner.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(ContextCompat.getColor(getContext(), R.color.mxBg1));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }
}
