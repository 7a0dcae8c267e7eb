/*
 * A RelativeLayout whose background is tinted on every drawable-state change: it gets the
 * organisation meet color while enabled and the disabled color from OrgBranding otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public class MeetBgRelativeLayout extends RelativeLayout {

    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    public MeetBgRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setEnabled changes the drawable state, so enabling or disabling the layout runs this
        // branch again and swaps the tint.
        if (isEnabled()) {
            AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getMeetColor());
        } else {
            AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getDisabledColor());
        }
    }
}
