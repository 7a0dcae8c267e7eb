/*
 * Check box that swaps its check image on attach and on every setChecked. The checked image comes
 * from OrgBranding when it supplies one, falling back to the bundled member_check_on, and the
 * unchecked image is member_check_off.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class SelectCheckBox extends AppCompatCheckBox {
    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateDrawable() {
        // A left compound drawable decides the mode: when present, the image replaces it;
        // otherwise the image becomes the button drawable. Once set, the left drawable stays
        // non-null, so the mode persists across later calls.
        Drawable drawable = getCompoundDrawables()[0];
        Drawable selectDrawable = OrgBranding.getInstance().getSelectedDrawable();
        if (selectDrawable == null) {
            selectDrawable = getResources().getDrawable(R.drawable.member_check_on);
        }
        if (drawable != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(selectDrawable, null, null, null);
            } else {
                // This is the resource-id overload; the zeros clear the top, right and bottom
                // drawables.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(selectDrawable);
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateDrawable();
    }
}
