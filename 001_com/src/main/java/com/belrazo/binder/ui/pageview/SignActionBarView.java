/*
 * A toolbar for the page viewer with a left button, a right button, a page title, a bookmark icon
 * and a separate signing title. Each button side has a text form and an image form, and setting
 * one form hides the other. Two flags track which right form was last chosen, so it can be hidden
 * and shown again without losing that choice. The bar switches between edit mode, with the page
 * title, and sign mode, with the signing title, and colours its controls from org branding when it
 * is inflated.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.MXTypefaceUtils;

/**
 * The customized action bar view for binder page view with sign action
 */
public class SignActionBarView extends LinearLayout {

    /**
     * Record which right form was last set, so hideRightButtons and showRightButtons toggle that
     * form only. Example: after setRightImage, hide then show brings back the image and leaves the
     * text button gone. setRightImageVisible changes only the image flag, so both flags can end up
     * true.
     */
    private boolean rightTextShown;
    private boolean rightImageShown;

    private View contentView;
    private View signTitleContainer;

    // 4 buttons
    private ImageButton leftImageButton;
    private Button leftTextButton;
    private ImageButton rightImageButton;
    private Button rightTextButton;

    // two title
    private TextView signedTitleView;
    /**
     * signedTitleView holds the page title for edit mode; signingTitleView sits inside
     * signTitleContainer and is shown in sign mode.
     */
    private TextView signingTitleView;

    private BrandingStateImageView bookmarkView;

    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views to the bar itself, so every
        // lookup below searches the bar's own children.
        contentView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);

        // 4 buttons
        leftTextButton = (Button) contentView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) contentView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) contentView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) contentView.findViewById(R.id.btn_right_image);

        // two title
        signedTitleView = (TextView) contentView.findViewById(R.id.tv_signed_title);
        signingTitleView = (TextView) contentView.findViewById(R.id.tv_signing_title);
        signedTitleView.setEllipsize(TextUtils.TruncateAt.END);

        bookmarkView = (BrandingStateImageView) contentView.findViewById(R.id.iv_flow_book_mark);

        MXTypefaceUtils.applyBoldFont(context, signedTitleView);

        // Together with the end ellipsis set above, horizontal scrolling and a single line keep a
        // long page title on one line.
        signedTitleView.setHorizontallyScrolling(true);
        signedTitleView.setLines(1);

        signTitleContainer = contentView.findViewById(R.id.sign_title_container);

        // 设置新样式
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());

            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());

            signedTitleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());

            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());

            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());

            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * set the left button which is of text modes.
     */
    private void setLeftButtonText(int idx, Object tag) {
        // Resets the weight and any drawable left from an earlier use so the text shows plainly;
        // the left side has no flags like the right side.
        leftTextButton.setTypeface(null, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(idx);
        leftTextButton.setTag(tag);

        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }


    /**
     * set the right button which is of text modes.
     */
    private void setRightTextNormal(int idx, Object tag) {
        // Only the flags, weight and text change here; the public callers make the text button
        // visible and hide the image.
        rightTextShown = true;
        rightImageShown = false;
        rightTextButton.setTypeface(null, Typeface.NORMAL);
        setRightTextValue(idx, tag);
    }

    /**
     * set the right button which is of text modes.
     */
    private void setRightTextBold(int idx, Object tag) {
        rightTextShown = true;
        rightImageShown = false;
        rightTextButton.setTypeface(null, Typeface.BOLD);
        setRightTextValue(idx, tag);
    }

    /**
     * Utility method for setting the value of right label.
     */
    private void setRightTextValue(int idx, Object tag) {
        rightTextButton.setText(idx);
        rightTextButton.setTag(tag);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // One listener serves the bar and its six child controls, so it has to tell them apart,
        // for example by view id. The sign title container is not among them; it gets its own
        // listener through setSignTitleOnClickListener.
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkView.setOnClickListener(l);
        signedTitleView.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        signedTitleView.setText(title);
        // This does not hide signTitleContainer; showEditMode switches both.
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitle(@StringRes int resId) {
        signedTitleView.setText(resId);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(@ColorInt int color) {
        signedTitleView.setTextColor(color);
    }

    public void setLeftText(int idx) {
        setLeftButtonText(idx, null);
    }

    /**
     * Set right image
     */
    public void setRightImage(int idx) {
        rightTextShown = false;
        rightImageShown = true;
        rightImageButton.setImageResource(idx);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    public void showRightText(int stringResId) {
        rightTextShown = true;
        rightImageShown = false;
        setRightTextNormal(stringResId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    public void showRightBoldText(int stringResId) {
        rightTextShown = true;
        rightImageShown = false;
        setRightTextBold(stringResId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }


    public void setSignTitle(String title) {
        // Does what showSignMode does and also sets the signing text.
        signedTitleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
        signingTitleView.setText(title);

    }

    public void setSignTitleOnClickListener(OnClickListener listener) {
        if (signTitleContainer != null) {
            signTitleContainer.setOnClickListener(listener);
        }
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        if (signedTitleView != null) {
            signedTitleView.setOnClickListener(listener);
        }
    }

    public void setSignTitleVisible(boolean visible) {
        signTitleContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightTextEnabled(boolean b) {
        rightTextButton.setEnabled(b);
        // Disabled text is greyed with the mxCommon5 colour; enabling reads the current branding
        // again and restores the colour initViews would choose.
        if (!b) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    public void showRightButtons() {
        if (rightTextShown)
            rightTextButton.setVisibility(VISIBLE);
        if (rightImageShown)
            rightImageButton.setVisibility(VISIBLE);
    }

    public void hideRightButtons() {
        if (rightTextShown)
            rightTextButton.setVisibility(GONE);
        if (rightImageShown)
            rightImageButton.setVisibility(GONE);
    }

    /**
     * Right text in the normal weight.
     */
    public void setRightText(@StringRes int stringResId) {
        showRightText(stringResId);
    }

    /**
     * The finishing action of a step (assign or sign) stands out in bold.
     */
    public void setFinishText(@StringRes int stringResId) {
        showRightBoldText(stringResId);
    }

    public void setRightImageVisible(boolean visible) {
        // Updates the flag as well as the view, so a later showRightButtons keeps the image hidden
        // after false; rightTextShown is left unchanged.
        rightImageShown = visible;
        rightImageButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Signing: the bar shows who is signing instead of the page title.
     */
    public void showSignMode() {
        signedTitleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
    }

    /**
     * Only the one who assigned the fields, or the file's author, gets the menu while signing.
     */
    public void setAssignerOrAuthor(boolean assignerOrAuthor) {
        // true shows the right image and flags it for showRightButtons; false hides it and clears
        // that flag.
        setRightImageVisible(assignerOrAuthor);
    }

    /**
     * Viewing or annotating: the bar shows the page title.
     */
    public void showEditMode() {
        signTitleContainer.setVisibility(GONE);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setBookmarkVisible(boolean visible) {
        // Skipped when the layout had no bookmark view.
        if (null != bookmarkView) {
            bookmarkView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setBookmarkActivated(boolean bookmarkActivated) {
        if (null != bookmarkView) {
            bookmarkView.setActivated(bookmarkActivated);
        }
    }
}
