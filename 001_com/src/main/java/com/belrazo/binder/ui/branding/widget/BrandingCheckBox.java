/*
 * Tints a check box's button drawable with org branding colors by state: the branding color when
 * enabled and unchecked, the default color when enabled and checked, and the disabled color
 * otherwise. On API 23 and later the drawable comes from getButtonDrawable. Before that it is read
 * by reflection from CompoundButton's private mButtonDrawable field.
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

public class BrandingCheckBox extends AppCompatCheckBox {
    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable getButtonDrawableCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getButtonDrawable();

        // Yields null if the field read throws IllegalAccessException; a missing field instead
        // surfaces as the RuntimeException from findDeclaredField.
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
     * getDeclaredField sees only a class's own fields, so the loop climbs the superclass chain
     * until it finds the field or runs past the top of the hierarchy.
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

        // Runs after super on each state change. Because unchecked is tested first, the bare
        // isEnabled branch only ever sees checked boxes.
        if(isEnabled() && !isChecked())
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getBrandingColor());
        else if(isEnabled())
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getDefaultColor());
        else
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getDisabledColor());

    }


}
