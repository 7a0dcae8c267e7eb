/*
 * Switches a button among org-branded styles through public calls: activate or setMeetStyle,
 * setNormalStyle, setBrandingFgStyle, two border styles, and deactivate. Each filled style pairs a
 * text color with a StateListDrawable built from a shape resource and filled with the meet,
 * branding or branding foreground color. That drawable is opaque when enabled and drawn at alpha
 * 150 when pressed and enabled. Border styles and deactivate load fixed resources instead. Text
 * colors are read from OrgBranding on each call, but each filled background is cached on first
 * use, so a later branding change reaches the text and not that background.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingStateButton extends AppCompatButton {

    /**
     * The backgrounds of setMeetStyle, setNormalStyle and setBrandingFgStyle, each created lazily
     * and reused on later calls of the same style.
     */
    private StateListDrawable backgroundDrawable;
    private StateListDrawable normalBackground;
    private StateListDrawable brandingFgBackground;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * resID must be a shape resource, or the cast to GradientDrawable throws ClassCastException.
     * getDrawable is called twice to get separate drawables for the two states, each mutated so
     * that its color stays off the shape that other loads of the resource share.
     */
    private StateListDrawable createMeetBackground(int resID) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        // setAlpha takes 0 to 255, so the pressed shape draws at 150/255, about 59% opacity, while
        // the normal shape stays fully opaque.
        pressedDrawable.setAlpha(150);

        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable takes the first matching entry, so pressed-and-enabled must come
        // before plain enabled; a disabled button matches neither entry and draws no background.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        return stateDrawable;
    }

    /**
     * Same two-state build as the meet background, filled with the branding color; resID must
     * again be a shape resource.
     */
    private StateListDrawable createBrandingBackground(int resID) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        return stateDrawable;
    }

    /**
     * Same build again with the branding foreground color; paired with branding-colored text, it
     * gives the reverse of the normal style.
     */
    private StateListDrawable createBrandingFgBackground(int resID) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resID).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        return stateDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void activate(){
        // activate is simply the meet style, and deactivate below undoes it with fixed, unbranded
        // resources.
        setMeetStyle();
    }

    public void setMeetStyle(){
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        // The meet color is read only on this first build, while the text color above is read on
        // every call.
        if (backgroundDrawable == null)
            backgroundDrawable = createMeetBackground(R.drawable.bg_meet_button_normal);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void setNormalStyle(){
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        if (normalBackground == null)
            normalBackground = createBrandingBackground(R.drawable.bg_primary_button_normal);
        super.setBackgroundDrawable(normalBackground);
    }

    public void setBrandingFgStyle(){
        // Branding-colored text over a branding-foreground fill, the reverse of setNormalStyle's
        // pairing.
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        if (brandingFgBackground == null)
            brandingFgBackground = createBrandingFgBackground(R.drawable.bg_primary_button_normal);
        super.setBackgroundDrawable(brandingFgBackground);
    }

    /**
     * Border styles load a fixed resource and leave the backgrounds above untouched.
     */
    public void setNormalBorderStyle(){
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void setBrandingFgBorderStyle(){
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    public void deactivate(){
        // Text color and background come from fixed resources with no branding, and the cached
        // branded backgrounds are kept for the next styled call.
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }
}
