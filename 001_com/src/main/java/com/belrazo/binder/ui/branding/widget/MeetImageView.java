/*
 * BrandableImageView subclass whose only change is the normal-state color filter, which comes from
 * the organisation meet color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class MeetImageView extends BrandableImageView {
    public MeetImageView(Context context) {
        super(context);
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Looked up on the OrgBranding singleton at each call rather than cached.
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
