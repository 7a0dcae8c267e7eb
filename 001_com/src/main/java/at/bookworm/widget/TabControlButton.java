/*
 * Tab switch button. Its constructor passes the tabControlButtonStyle theme attribute to
 * TabBaseButton, and its init sets the line color from OrgBranding, the text color from a color
 * resource and a transparent button drawable.
 */
package at.bookworm.widget;

import tabcontrol.TabBaseButton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * This class provides an UI component which lets user switch between tabs.
 */

public class TabControlButton extends TabBaseButton {

    public TabControlButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.tabControlButtonStyle);
    }

    @Override
    public void init(AttributeSet attrs, int defStyle) {
        // The base init runs first, so the colors and drawable set below override whatever it set.
        super.init(attrs, defStyle);
        setLineColor(OrgBranding.getInstance().getBrandingColor());
        setTextColor(ContextCompat.getColor(getContext(), R.color.tab_control_text));
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws after the checked state changes so the tab's appearance follows the selection.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
