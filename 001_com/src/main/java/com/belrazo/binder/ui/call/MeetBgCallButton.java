package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.belrazo.binder.R;

/**
 * Variant of CallButton that also lets callers set the text color.
 */
public class MeetBgCallButton extends FrameLayout {

    private ImageView iconView;
    private TextView textView;
    private View backgroundView;
    private static int disabledColor;

    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);

        // The setters and setEnabled need these children, so they only work once inflation has
        // finished.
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
     * Sets the text color.
     * @param color the color to apply to the text
     */
    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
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
        // No color filter is applied here. Each child only gets the enabled state, so any disabled
        // look has to come from the children themselves.
        backgroundView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
