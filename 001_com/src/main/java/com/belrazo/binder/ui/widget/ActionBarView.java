/*
 * Builds a branded top bar from a layout. A left slot switches between a text button and an image
 * button, and a right slot flips between a text button, an image button and a custom view
 * container. A centre title is either text or a logo. Colors come from the OrgBranding singleton:
 * the nav foreground color when nav customization is enabled, the branding color otherwise, and
 * refresh and refreshButtons read them again. Callers set the bar up through the show and hide
 * methods or a SimpleBarConfiguration. One click listener serves every button and can tell actions
 * apart by view or tag.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.util.UIDevice;

public class ActionBarView extends LinearLayout {
    /**
     * True only after showBackButton; reset, showLeftImage, showLeftTextWithTag and
     * hideLeftSwitcher clear it, while showLeftSwitcher leaves it as it is.
     */
    private boolean showingBack;
    private View rootView;
    private View headerView;
    /**
     * Used with child 0 as leftTextButton and child 1 as leftImageButton, as the setDisplayedChild
     * calls below choose.
     */
    private ViewSwitcher leftSwitcher;
    private Button leftTextButton;
    private ImageButton leftImageButton;

    /**
     * Used with child 0 as the text button, 1 as the image button and 2 as rightCustomContainer.
     */
    private ViewFlipper rightFlipper;
    private Button rightTextButton;
    private ImageButton rightImageButton;

    private ImageView logoView;

    private TextView titleView;

    private FrameLayout rightCustomContainer;

    public ActionBarView(Context context) {
        super(context);
        this.initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views as children of this bar.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.action_bar_default_v2, this);

        this.leftTextButton = rootView.findViewById(R.id.btn_left_text);
        this.leftImageButton = rootView.findViewById(R.id.btn_left_image);

        this.rightTextButton = rootView.findViewById(R.id.btn_right_text);
        this.rightImageButton = rootView.findViewById(R.id.btn_right_image);

        this.titleView = rootView.findViewById(R.id.tv_title);
        // With one line, horizontal scrolling and end ellipsizing, a long title shows as a single
        // truncated line ending in an ellipsis.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        MXTypefaceUtils.applyBoldFont(context, titleView);
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        this.leftSwitcher = rootView.findViewById(R.id.vs_left);
        this.rightFlipper = rootView.findViewById(R.id.vs_right);
        this.logoView = rootView.findViewById(R.id.iv_logo);

        headerView = rootView.findViewById(R.id.action_bar_header);
        // The header background always uses the nav background color, whatever the customization
        // flag.
        headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());

        applyBrandingColors();

        rightCustomContainer = rootView.findViewById(R.id.right_customize_view_container);
    }

    /**
     * With nav customization on, the four buttons and the title take the nav foreground color.
     * With it off, only the buttons change, to the branding color, and the title keeps its current
     * color.
     */
    private void applyBrandingColors() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * Takes the org branding again (it may have changed since the bar was built) and redraws.
     */
    public void refresh() {
        // Unlike refreshButtons, this also resets the header background.
        headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        applyBrandingColors();
        invalidate();
    }

    /**
     * Takes the branding colors for the buttons again.
     */
    public void refreshButtons() {
        applyBrandingColors();
    }

    /**
     * Back to an empty bar: no title, both side slots hidden, no back state.
     */
    public void reset() {
        // Side slots become INVISIBLE rather than GONE, so they still hold their space until
        // setTitle(CharSequence) collapses them. Button texts are left as they were.
        showingBack = false;
        titleView.setText(null);
        logoView.setVisibility(View.GONE);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setTag(null);
        rightTextButton.setTag(null);
        leftSwitcher.setVisibility(View.INVISIBLE);
        rightFlipper.setVisibility(View.INVISIBLE);
    }

    /**
     * Always picks flipper child 0; the tag lets a shared click listener tell which action the
     * text stands for.
     */
    private void showRightTextWithTag(int textId, Object tag) {
        rightTextButton.setText(textId);
        rightTextButton.setTag(tag);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(0);
    }

    /**
     * Set header bar background color.
     *
     * @param color target color.
     */
    public void setHeaderbarBackgroundColor(@ColorInt int color) {
        this.headerView.setBackgroundColor(color);
    }

    /**
     * Set left button text color.
     *
     * @param color target color.
     */
    public void setLeftButtonTextColor(@ColorInt int color) {
        if (leftTextButton != null) {
            leftTextButton.setTextColor(color);
        }
    }

    /**
     * Set right button text color.
     *
     * @param color target color.
     */
    public void setRightButtonTextColor(@ColorInt int color) {
        if (rightTextButton != null) {
            rightTextButton.setTextColor(color);
        }
    }

    /**
     * Set right button text enable.
     *
     * @param enabled flag whether it is enabled or not.
     */
    public void setRightButtonTextEnable(boolean enabled) {
        // Matches setRightTextEnabled except for the null check and the disabled color, which is
        // mxCommon4 here and mxCommon5 there.
        if (rightTextButton != null) {
            rightTextButton.setEnabled(enabled);
            if (enabled) {
                if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
                } else {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
                }
            } else {
                rightTextButton.setTextColor(getResources().getColor(R.color.mxCommon4));
            }
        }
    }

    /**
     * Sets the on click listener.
     *
     * @param l The on click listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The same listener is set on the bar and its five inner views, so it must tell them apart
        // by the view it receives.
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        // When both slots are INVISIBLE, as after reset, they turn GONE and stop reserving space
        // beside the title.
        if (leftSwitcher.getVisibility() == View.INVISIBLE
                && rightFlipper.getVisibility() == View.INVISIBLE) {
            leftSwitcher.setVisibility(View.GONE);
            rightFlipper.setVisibility(View.GONE);
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }

    /**
     * Unlike the CharSequence overload, this does not collapse the side slots.
     */
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }

    /**
     * Sets title text color.
     *
     * @param color The color of title.
     */
    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Each title setter hides the other view, so the logo and the title text replace each other.
     */
    public void setTitleImage(@DrawableRes int resId) {
        logoView.setImageResource(resId);
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    public void showLeftImage(int resId) {
        showingBack = false;
        leftImageButton.setImageResource(resId);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(1);
    }

    public void showLeftText(int textId) {
        showLeftTextWithTag(textId, null);
    }

    /**
     * Clearing the compound drawables removes a back chevron left by showBackButton, and the
     * typeface goes back to normal.
     */
    public void showLeftTextWithTag(int textId, Object tag) {
        leftTextButton.setTypeface(null, Typeface.NORMAL);
        showingBack = false;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(textId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    /**
     * Routes to showRightImage with zero padding, so resId is shown as an image on flipper child
     * 1.
     */
    public void showRightText(int resId) {
        showRightImage(resId, 0);
    }

    /**
     * The padding applies to all four sides and replaces any padding set by
     * setRightImageButtonPadding.
     */
    public void showRightImage(int resId, int padding) {
        rightImageButton.setImageResource(resId);
        rightImageButton.setPadding(padding, padding, padding, padding);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(1);
    }

    public void showRightTextRegular(int textId) {
        showRightTextRegular(textId, null);
    }

    public void showRightTextRegular(int textId, Object tag) {
        rightTextButton.setTypeface(null, Typeface.NORMAL);
        showRightTextWithTag(textId, tag);
    }

    public void showRightTextBold(int textId) {
        showRightTextBold(textId, null);
    }

    public void showRightTextBold(int textId, Object tag) {
        rightTextButton.setTypeface(null, Typeface.BOLD);
        showRightTextWithTag(textId, tag);
    }

    /**
     * Enabled text follows the same color rule as applyBrandingColors; disabled text uses
     * mxCommon5.
     */
    public void setRightTextEnabled(boolean r) {
        rightTextButton.setEnabled(r);
        if (!r) {
            rightTextButton.setTextColor(
                    ContextCompat.getColor(this.getContext(), R.color.mxCommon5));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    public void showLeftSwitcher() {
        leftSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the left slot also clears the back state, so isShowingBack reports false until
     * showBackButton runs again.
     */
    public void hideLeftSwitcher() {
        showingBack = false;
        leftSwitcher.setVisibility(View.INVISIBLE);
    }

    public void showRightFlipper() {
        rightFlipper.setVisibility(View.VISIBLE);
    }

    public void hideRightFlipper() {
        rightFlipper.setVisibility(View.INVISIBLE);
    }

    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        // A null configuration leaves the bar unchanged.
        if (configuration == null) return;
        configuration.configure(this);
    }

    public void setHeight(int height) {
        // Zero is ignored; the height is written into the existing layout params object.
        if (height == 0) return;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
    }

    public void showBackButton(int textId) {
        showBackButton(null, textId);
    }

    public void showBackButtonWithTitle(String title) {
        // Text id 0 first clears the text, then the given title replaces it; the tag ends up null.
        showBackButton(0);
        leftTextButton.setText(title);
    }

    public void showBackButton(Object tag, int textId) {
        showingBack = true;
        // The chevron is tinted with the same foreground rule as the buttons.
        Drawable backIcon =
                ContextCompat.getDrawable(this.getContext(), R.drawable.ic_chevron_left);
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            backIcon.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            backIcon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        // A positive id sets the text and the chevron-to-text padding; 0 or a negative id leaves
        // only the chevron with empty text.
        if (textId > 0) {
            leftTextButton.setText(textId);
            leftTextButton.setCompoundDrawablePadding(UIDevice.dip2px(this.getContext(), 0.0f));
        } else {
            leftTextButton.setText("");
        }
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public boolean isShowingBack() {
        return showingBack;
    }

    public void setRightFlipperVisible(boolean show) {
        rightFlipper.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // Child 2 is selected even when hiding, so a later showRightFlipper shows the custom
        // container unless another show call changes the child first.
        rightFlipper.setDisplayedChild(2);
    }

    public void setRightCustomizeLayout(View view) {
        if (rightCustomContainer != null && view != null) {
            // Any earlier custom view is removed first; a null view or missing container changes
            // nothing.
            rightCustomContainer.removeAllViews();
            rightCustomContainer.addView(view);
            setRightFlipperVisible(true);
        }
    }
}
