/*
 * Variant of MXAvatarImageView that places the presence indicator without resizing it. Its
 * layoutIndicator only sets margins, so the indicator's centre sits on the avatar circle at 45
 * degrees. Half the drawable's intrinsic width is used when a drawable is set. The params are
 * applied through setLayoutParams, which requests a new layout.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXRosterAvatarView extends MXAvatarImageView {

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutIndicator() {
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());

        if (indicatorImage != null) {
            size = size / 2;

            FrameLayout.LayoutParams indicatorLayout = (FrameLayout.LayoutParams) indicatorImage.getLayoutParams();
            Drawable drawable = indicatorImage.getDrawable();
            int marginHalf;
            // For a 100 px view and a 20 px wide drawable: radius 50, and each margin is 50 - 35 -
            // 10 = 5 px.
            if (drawable != null)
                marginHalf = drawable.getIntrinsicWidth() / 2;
            else
                marginHalf = indicatorImage.getMeasuredWidth() / 2;

            indicatorLayout.setMargins(0, 0, size - (int) (size * Math.cos(Math.PI / 4)) - marginHalf,
                    size - (int) (size * Math.sin(Math.PI / 4)) - marginHalf);
            indicatorImage.setLayoutParams(indicatorLayout);
        }
    }

    /**
     * show or hide the indicator.
     *
     */
    @Override
    public void setIndicatorVisible(boolean visible) {
        if (indicatorImage != null)
            indicatorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
