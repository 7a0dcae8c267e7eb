/*
 * Tints a check box's button drawable by state from org branding: the branding color when enabled
 * and checked, the default color when enabled and unchecked, and the disabled color when disabled.
 * From API 23 on, the drawable is read with getButtonDrawable. On older releases it is read
 * through reflection on CompoundButton's private mButtonDrawable field.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckedCheckBox extends AppCompatCheckBox {
    public BrandingCheckedCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable getButtonDrawableCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getButtonDrawable();

        // Below API 23 getButtonDrawable is absent, hence the field read; an
        // IllegalAccessException there makes the method return null.
        try {
            Field field = findDeclaredField(CompoundButton.class, "mButtonDrawable");
            field.setAccessible(true);
            return (Drawable) field.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts at clz and moves up one superclass per NoSuchFieldException, so a field declared
     * higher in the hierarchy is still found.
     */
    private Field findDeclaredField(Class clz, String fieldName) {
        Class<?> tempClass = clz;
        while (tempClass != null) {
            try {
                //form current class getting
                return tempClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                //get superclass of current class
                tempClass = tempClass.getSuperclass();
            }
        }

        throw new RuntimeException("Field '" + fieldName + "' not found on class " + clz);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Checked is tested together with enabled, so a disabled box gets the disabled color
        // whatever its check state.
        if(isEnabled() && isChecked())
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getBrandingColor());
        else if(isEnabled())
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getDefaultColor());
        else
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getDisabledColor());
    }


}
