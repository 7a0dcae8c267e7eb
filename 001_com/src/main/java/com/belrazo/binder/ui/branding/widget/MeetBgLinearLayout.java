/*
 * A LinearLayout whose background drawable is tinted with the organisation meet color on every
 * drawable-state change, so the tint is reapplied after each state change such as pressed or
 * enabled. The color is read from OrgBranding each time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class MeetBgLinearLayout extends LinearLayout {

    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    public MeetBgLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getMeetColor());
    }
}
