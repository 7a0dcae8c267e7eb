/*
 * A call-screen control made of an icon, a label and a background view, which it finds by id once
 * the layout is inflated. setText and setIcon pass straight to the child views. setEnabled tints
 * the background drawable and the icon with a multiply filter in the disabled color, and clears
 * that tint when the control is enabled again.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.belrazo.binder.R;

public class CallButton extends FrameLayout {

    private ImageView iconView;
    private TextView textView;
    private View backgroundView;
    /**
     * This field is static, so every instance shares one value. Each inflation reloads it from
     * resources, and it must be loaded before setEnabled(false) can apply a meaningful tint.
     */
    private static int disabledColor;

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);

        // The children are looked up by fixed ids, so the inflated layout must contain image1,
        // text1 and background. Until this runs, the setters would dereference null fields.
        iconView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    /**
     * Sets the text displayed.
     *
     * @param resid The resource identifier of the  text.
     */
    public void setText(@StringRes int resid) {
        textView.setText(resid);
    }

    /**
     * Sets a drawable as the content of this ImageView.
     *
     * @param resId the resource identifier of the drawable
     *
     */
    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Drawable drawable = backgroundView.getBackground();
        // A background view with no drawable skips tinting, and only the icon and label change.
        if (drawable != null) {
            if (enabled) {
                // Passing null removes the multiply filter, which restores the drawable's own
                // colors.
                drawable.setColorFilter(null);
            } else {
                drawable.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (enabled) {
            iconView.setColorFilter(null);
        } else {
            iconView.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }

        textView.setEnabled(enabled);
        // The children are updated first, and then the frame itself records the enabled state.
        super.setEnabled(enabled);
    }
}
