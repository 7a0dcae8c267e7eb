/*
 * Tints a switch's thumb and track with state-dependent colors when it attaches to a window.
 * Colors read from XML attributes at construction take precedence. Otherwise OrgBranding supplies
 * the branding color for the checked state and the default color for the unchecked state, with
 * light variants used for the track. Both tints use one state order: checked and enabled, then
 * disabled, then everything else.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class BrandingSwitch extends SwitchCompat {
    /**
     * Zero means no attribute was given, so a color attribute of fully transparent black is
     * treated as unset and the branding color is used instead.
     */
    private int onColor = 0;
    private int offColor = 0;
    /**
     * Used for the disabled state on both thumb and track, and stays 0 when no value is read.
     */
    private int disableColor;

    public BrandingSwitch(Context context) {
        super(context);
        loadAttributes(context, null, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BrandingSwitch, defStyleAttr, 0);

        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingSwitch_onColor) {
                onColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_offColor) {
                offColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingImageButton_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }
        // Returns the TypedArray to the pool, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int onColor = OrgBranding.getInstance().getBrandingColor();
        if (this.onColor != 0) {
            onColor = this.onColor;
        }
        int offColor = OrgBranding.getInstance().getDefaultColor();
        if (this.offColor != 0) {
            offColor = this.offColor;
        }
        // ColorStateList picks the first row whose states all match, so a checked but disabled
        // switch gets disableColor, and the empty row catches an enabled unchecked switch.
        int[] btnColors = new int[]{onColor, disableColor, offColor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{};
        ColorStateList t = new ColorStateList(states, btnColors);
        AndroidUtils.tint(this.getThumbDrawable(), t);

        // The track repeats the same resolution with the light variants, so XML overrides apply to
        // thumb and track alike.
        onColor = OrgBranding.getInstance().getLightBrandingColor();
        if (this.onColor != 0) {
            onColor = this.onColor;
        }
        offColor = OrgBranding.getInstance().getLightDefaultColor();
        if (this.offColor != 0) {
            offColor = this.offColor;
        }
        btnColors = new int[]{onColor, disableColor, offColor};
        states = new int[3][];
        states[0] = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{};
        t = new ColorStateList(states, btnColors);
        AndroidUtils.tint(this.getTrackDrawable(), t);

    }
}
