/*
 * Tints a check box's button drawable with the org branding color while the box is enabled and
 * with the disabled color while it is not, ignoring its check state. From API 23 on, the drawable
 * comes from getButtonDrawable. Below that it comes from CompoundButton's private mButtonDrawable
 * field, read by reflection.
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

public class BrandingEnabledCheckBox extends AppCompatCheckBox {
    public BrandingEnabledCheckBox(Context context) {
        super(context);
    }

    public BrandingEnabledCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingEnabledCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when reading the field throws IllegalAccessException, and that null is what
     * gets passed on to AndroidUtils.tint.
     */
    private Drawable getButtonDrawableCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getButtonDrawable();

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
     * Searches clz and then each superclass in turn; if none declares fieldName, it throws a
     * RuntimeException naming the starting class.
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

        // Called after super on every drawable state change, so the tint follows each enable or
        // disable.
        if(isEnabled() )
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getBrandingColor());

        else
            AndroidUtils.tint(getButtonDrawableCompat(), OrgBranding.getInstance().getDisabledColor());

    }


}
