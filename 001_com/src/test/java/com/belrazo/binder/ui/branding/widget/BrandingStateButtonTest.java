package com.belrazo.binder.ui.branding.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A button that shows the meet style and then the normal style takes the branding color; its
 * color stays off the shape resource that other drawables load.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingStateButtonTest {

    @Test
    public void normalStyleAfterMeetStyleHasTheBrandingColor() {
        BrandingStateButton button = new BrandingStateButton(RuntimeEnvironment.getApplication());
        button.setMeetStyle();
        button.setNormalStyle();

        GradientDrawable fill = (GradientDrawable) button.getBackground().getCurrent();
        assertEquals(OrgBranding.getInstance().getBrandingColor(), fill.getColor().getDefaultColor());
    }

    @Test
    public void normalStyleLeavesTheSharedShapeItsOwnColor() {
        Context context = RuntimeEnvironment.getApplication();
        new BrandingStateButton(context).setNormalStyle();

        GradientDrawable shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_primary_button_normal);
        assertEquals(0xFF8E24AA, shape.getColor().getDefaultColor());
    }
}
