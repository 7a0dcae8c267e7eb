/*
 * Inflates a call-log action bar layout into this LinearLayout and lets callers switch each side
 * between a text button and an image button, with a progress spinner as a third choice on the
 * right, plus a voice-mail button with a badge. Construction looks up the child views once and
 * tints them from the org branding. Later calls only change visibility, text, typeface and tags on
 * those stored views. One click listener set on this view is passed on to every button, so the
 * listener tells clicks apart by the view it receives.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.BadgeView;

/**
 * <p>
 * This class describe action bar View, which will hold action bar buttons and title. It also
 * provide methods to show and hide its buttons.
 */
public class CallLogActionBarView extends LinearLayout {

    /**
     * Because inflate is given this view as the parent, it returns this view itself, so the
     * lookups below search the inflated children.
     */
    private View rootView;
    private View leftView;
    private View rightView;
    private TextView title;
    private Button leftTextButton;
    private Button rightTextButton;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private ImageButton voiceMailButton;
    private ProgressBar rightProgressBar;
    private View badgeIndicator;
    private BadgeView voiceMailBadge;
    private View header;
    /**
     * Created on the first setBadgeIndicator call and reused after that, so its size and colour
     * are fixed by that first call.
     */
    private ShapeDrawable indicatorDrawable;

    public CallLogActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CallLogActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Both constructors call this, and every public method relies on the fields it fills, so a
     * view added to the layout must be looked up here.
     */
    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.calllog_action_bar, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        voiceMailButton = (ImageButton) rootView.findViewById(R.id.btn_voice_mail);
        voiceMailBadge = (BadgeView) rootView.findViewById(R.id.tv_badge);
        badgeIndicator = rootView.findViewById(R.id.badge_indicator);
        // This must come after badgeIndicator is looked up on the line above, because
        // setBadgeIndicator sets that view's background. The indicator is a 9 dip oval in the
        // danger colour.
        setBadgeIndicator(9, ApplicationDelegate.getColor(R.color.mxColorDanger));
        rightProgressBar = (ProgressBar) rootView.findViewById(R.id.btn_right_progressbar);
        leftView = rootView.findViewById(R.id.view_left);
        rightView = rootView.findViewById(R.id.view_right);
        title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        MXTypefaceUtils.applyBoldFont(context, title);
        title.setHorizontallyScrolling(true);
        title.setLines(1);
        header = rootView.findViewById(R.id.action_bar_header);
        header.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        // With custom navigation enabled, the title also takes the nav foreground colour.
        // Otherwise the title keeps the colour from the layout and only the buttons take the brand
        // colour.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            title.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * Resets the typeface and clears compound drawables so styling from an earlier call does not
     * carry over. It also hides the image button so that only one left control shows. It does not
     * change leftView, which hideLeftButton may have hidden.
     */
    private void setLeftButtonText(int textResId, Object tag) {
        leftTextButton.setTypeface(null, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(textResId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.GONE);
    }

    private void setRightButtonPlain(int textResId, Object tag) {
        rightTextButton.setTypeface(null, Typeface.NORMAL);
        setRightButtonText(textResId, tag);
    }

    /**
     * Changes only the text and the tag. Callers decide which right-side view is visible.
     */
    private void setRightButtonText(int textResId, Object tag) {
        rightTextButton.setText(textResId);
        rightTextButton.setTag(tag);
    }

    /**
     * The dip and color arguments are used only when the drawable is first built. Later calls just
     * reapply the existing drawable and ignore new values.
     */
    private void setBadgeIndicator(int dip, int color) {
        if (indicatorDrawable == null) {
            OvalShape shape = new OvalShape();
            indicatorDrawable = new ShapeDrawable(shape);
            int size = UIDevice.dip2px(getContext(), dip);
            indicatorDrawable.setIntrinsicWidth(size);
            indicatorDrawable.setIntrinsicHeight(size);
            indicatorDrawable.getPaint().setColor(color);
        }
        badgeIndicator.setBackgroundDrawable(indicatorDrawable);
    }

    /**
     * The same listener is set on this view and on all five buttons. A handler can compare the
     * view it receives against the buttons to find the one that was clicked.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        voiceMailButton.setOnClickListener(l);
    }

    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, the parameter is a colour value passed straight to setTextColor, not a
     * resource id.
     */
    public void setTitleTextColor(@ColorInt int resid) {
        title.setTextColor(resid);
    }

    public void showLeftButtonAsNormal(int resid) {
        setLeftButtonText(resid, null);
    }

    /**
     * Unlike the right-side show methods, this does not make leftView visible. After
     * hideLeftButton, showLeftButton is also needed.
     */
    public void showLeftButtonAsImage(int resid) {
        leftImageButton.setImageResource(resid);
        leftImageButton.setVisibility(View.VISIBLE);
        leftTextButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
    }

    public void showRightButtonAsImage(int resid) {
        rightImageButton.setImageResource(resid);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void showRightButtonAsNormal(int resid) {
        setRightButtonPlain(resid, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner takes the place of both right buttons. hideRightProgressBar only hides the
     * spinner, so a showRight... call is needed to bring a button back.
     */
    public void showRightAsProgressBar() {
        rightProgressBar.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void hideRightProgressBar() {
        rightProgressBar.setVisibility(View.GONE);
    }

    /**
     * Calls the two-argument overload with a null tag for the bold text, then sets visibility. The
     * two-argument overload on its own leaves visibility unchanged.
     */
    public void showRightButtonAsBold(int resid) {
        showRightButtonAsBold(resid, null);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
        rightProgressBar.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
    }

    public void showRightButtonAsBold(int resid, Object tag) {
        rightTextButton.setTypeface(null, Typeface.BOLD);
        setRightButtonText(resid, tag);
    }

    public void showLeftButton() {
        leftView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the left container's layout space, so the other views do not shift.
     * hideRightButton works the same way.
     */
    public void hideLeftButton() {
        leftView.setVisibility(View.INVISIBLE);
    }

    public void hideRightButton() {
        rightView.setVisibility(View.INVISIBLE);
    }

    /**
     * The count, the dot and the button are shown or hidden together. When shown, the dot appears
     * whatever the count is, until setVoiceMailBadge sets it.
     */
    public void showVoiceMailButton(boolean show) {
        voiceMailBadge.setVisibility(show ? View.VISIBLE : View.GONE);
        badgeIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        voiceMailButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Worked cases: 3 shows the count 3 and hides the dot, 12 clears the text and shows the dot,
     * and 0 clears both. Negative values take the else branch and go straight to setBadgeCount.
     * The dot can become visible here even while showVoiceMailButton(false) is in effect, so the
     * order of calls matters.
     */
    public void setVoiceMailBadge(int num) {
        // Counts above 9 show only the indicator dot; zero shows neither count nor dot
        if (num > 9 || num == 0) {
            voiceMailBadge.setText("");
            badgeIndicator.setVisibility(num > 9 ? View.VISIBLE : View.GONE);
        } else {
            voiceMailBadge.setBadgeCount(num);
            badgeIndicator.setVisibility(View.GONE);
        }
    }

}
