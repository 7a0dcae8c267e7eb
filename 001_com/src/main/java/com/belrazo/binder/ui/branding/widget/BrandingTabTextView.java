/*
 * Tab label that, on each attach to a window, rewrites its text through
 * OrgBranding.getBrandingString. It then colors the text with a list that uses a fixed slide text
 * color when unselected and the branding color when selected.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTabTextView extends AppCompatTextView {
    /**
     * Built once on the first attach and then reused, so a branding color change after that is not
     * picked up by this view.
     */
    private ColorStateList textColors;

    public BrandingTabTextView(Context context) {
        super(context);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void applyTextColor() {
        if (textColors == null)
            textColors = createTextColors(ApplicationDelegate.getColor(R.color.clr_slide_text),
                    OrgBranding.getInstance().getBrandingColor());
        super.setTextColor(textColors);
    }

    private ColorStateList createTextColors(int normalColor, int selectColor) {
        int[] colors = new int[]{
                normalColor, selectColor};
        int[][] states = new int[2][];
        // The unselected entry comes first and the selected entry second; the two rows exclude
        // each other, so their order does not change which color wins.
        states[0] = new int[]{-android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        return new ColorStateList(states, colors);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        applyTextColor();
    }
}
