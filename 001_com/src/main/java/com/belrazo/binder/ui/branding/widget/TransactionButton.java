/*
 * Button whose fill and text colors come from the uiStyle string: "branding" uses the OrgBranding
 * colors, "normal" or empty uses white with mxCommon3 text, and any other value is parsed as a
 * color. applyStyle turns uiStyle into fillColor and foregroundColor. updateAppearance then builds
 * the normal, pressed and disabled backgrounds and text colors from those values. updateAppearance
 * runs on attach, on setEnabled and after setUIStyle, and must follow applyStyle because the
 * drawables read the stored colors.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import colorutil.ColorUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

public class TransactionButton extends AppCompatButton {

    /**
     * Assigning this field directly does not recompute the colors; setUIStyle applies the style
     * and redraws.
     */
    public String uiStyle = "normal";

    private int fillColor;
    private int foregroundColor;

    public TransactionButton(Context context) {
        super(context);
        // Field initializers run before this call, so the first applyStyle sees "normal", which
        // gives a white fill and mxCommon3 text.
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {

        //Give a default value
        if (TextUtils.isEmpty(uiStyle)) {
            fillColor = ApplicationDelegate.getColor(R.color.white);
            foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3);
            return;
        }

        if (TextUtils.equals(uiStyle, "branding")) {
            fillColor = OrgBranding.getInstance().getBrandingColor();
            foregroundColor = OrgBranding.getInstance().getBrandingForegroundColor();
        } else if (TextUtils.equals(uiStyle, "normal")) {
            fillColor = ApplicationDelegate.getColor(R.color.white);
            foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3);
        } else {
            try {
                // For example, "#FF0000" gives a red fill with white text, while an unparsable
                // value such as "blue2" throws and falls back to the normal colors.
                int color = Color.parseColor(uiStyle);
                fillColor = color;
                //Set text color as white
                foregroundColor = ApplicationDelegate.getColor(R.color.white);
            } catch (IllegalArgumentException e) {
                fillColor = ApplicationDelegate.getColor(R.color.white);
                foregroundColor = ApplicationDelegate.getColor(R.color.mxCommon3);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAppearance();
    }

    protected Drawable getNormalBgDrawable() {

        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setShape(GradientDrawable.RECTANGLE);

        //Add stroke
        if (TextUtils.isEmpty(uiStyle) || TextUtils.equals(uiStyle, "normal")) {
            // Only empty or normal styles get the 1dp mxCommon6 border; branding and parsed-color
            // styles have no border.
            gdNormal.setStroke(UIDevice.dip2px(getContext(), 1),
                    ContextCompat.getColor(getContext(), R.color.mxCommon6));
        }
        gdNormal.setColor(fillColor);
        gdNormal.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return gdNormal;
    }

    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setShape(GradientDrawable.RECTANGLE);
        // The pressed state has no border and a darkened fill, with a darken factor of 0.15
        // applied through ColorUtils.
        gdNormal.setColor(ColorUtils.darken(fillColor, 0.15f));
        gdNormal.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gdNormal;
    }

    protected int getNormalFgColor() {
        return foregroundColor;
    }

    /**
     * Same as the normal color, so pressing changes only the background.
     */
    protected int getPressedFgColor() {
        return foregroundColor;
    }

    protected Drawable getDisabledBgDrawable() {

        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setShape(GradientDrawable.RECTANGLE);
        // The disabled look ignores uiStyle entirely and uses a bordered mxCommon7 fill for every
        // style.
        gdNormal.setStroke(UIDevice.dip2px(getContext(), 1),
                ContextCompat.getColor(getContext(), R.color.mxCommon6));
        gdNormal.setColor(ContextCompat.getColor(getContext(), R.color.mxCommon7));
        gdNormal.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gdNormal;
    }

    public void setUIStyle(String uiStyle) {
        this.uiStyle = uiStyle;
        // applyStyle must come before updateAppearance, otherwise the new backgrounds would be
        // built from the old colors.
        applyStyle();
        updateAppearance();
    }

    protected void updateAppearance() {
        if (!TextUtils.isEmpty(getText())) {
            // Text is rewritten through getBrandingString on every call, so each setEnabled or
            // attach passes the current text through it again.
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                this.setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                this.setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                this.setBackground(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                this.setBackground(getDisabledBgDrawable());
            }
        }
        if (isEnabled()) {
            this.setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        } else {
            // Disabled text is mxCommon4 in both the normal and pressed states.
            this.setTextColor(AndroidUtils.selectorText(getContext(), ApplicationDelegate.getColor(R.color.mxCommon4),
                    ApplicationDelegate.getColor(R.color.mxCommon4)));
        }
    }
}
