/*
 * Check box that swaps its check image on attach and on every setChecked. When checked it shows
 * the OrgBranding selected drawable or, if there is none, member_check_on; when unchecked it shows
 * member_photo_check_off.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class SelectPhotoCheckBox extends AppCompatCheckBox {
    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateDrawable() {
        // When a left compound drawable is present the image goes there, otherwise into the button
        // slot. Setting it keeps the left drawable non-null, so the chosen mode sticks.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(
                        getCheckedDrawable(), null, null, null);
            } else {
                // This is the resource-id overload; the zeros clear the other three compound
                // drawables.
                setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(getCheckedDrawable());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
            }
        }
    }

    /**
     * Resolved on each call, so a selected drawable supplied later by OrgBranding is used on the
     * next state change.
     */
    private Drawable getCheckedDrawable() {
        Drawable selected = OrgBranding.getInstance().getSelectedDrawable();
        return selected != null ? selected
                : ContextCompat.getDrawable(getContext(), R.drawable.member_check_on);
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
