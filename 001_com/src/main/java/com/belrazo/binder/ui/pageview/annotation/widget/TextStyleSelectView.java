/*
 * Builds a horizontal toolbar for styling annotation text and routes every tap to one
 * TextStyleListener. Toggle buttons and the alignment cycle change local state, refresh their
 * icons and then notify the listener. The font and color buttons open tooltip popups holding a
 * FontSelectView or a ColorSelectView. Those popups' callbacks store the pick and pass it on.
 * Setters, and setTextTagData, load state from outside without notifying. Taps do nothing until a
 * listener is set, and open popups are dismissed when the view leaves the window.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import org.apache.commons.lang3.ArrayUtils;

import ui.colorswatch.ColorSwatchView;

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * The array order sets the cycle used by the align button: start, then center, then end, then
     * back to start.
     */
    private static final String[] alignValues = {"start", "center", "end"};
    private TextStyleListener listener;
    private String fontName;
    /**
     * The default is center, which matches the icon the align button is built with.
     */
    private String currentAlign = "center";
    private boolean bold = false;
    private boolean italic = false;
    private int fontColor;
    /**
     * Integer.MIN_VALUE means no outline, the same marker that ColorSelectView uses.
     */
    private int outlineColor = Integer.MIN_VALUE;

    private ImageButton fontButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton biggerButton;
    private ImageButton smallerButton;
    private ImageButton alignButton;
    private ColorSwatchView colorSwatch;
    private Button doneButton;

    /**
     * These fields are kept so a repeat tap can close the open popup before a new one replaces it,
     * and so onDetachedFromWindow can close it.
     */
    private TooltipPopupWindow fontPopup;
    private TooltipPopupWindow colorPopup;

    public TextStyleSelectView(Context context) {
        super(context);
        initView();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each button is added to the row as it is made, so call order sets left-to-right order. Every
     * button uses this view as its click handler.
     */
    private ImageButton createButton(int resId, int backgroundId, LayoutParams _param) {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
        button.setBackgroundResource(backgroundId);
        button.setOnClickListener(this);
        addView(button, _param);
        return button;
    }

    private void updateBoldIcon() {
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                bold ? R.drawable.text_font_bold_selected : R.drawable.text_font_bold));
    }

    private void updateItalicIcon() {
        italicButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                italic ? R.drawable.text_font_italic_selected : R.drawable.text_font_italic));
    }

    /**
     * Any value other than start or end, compared ignoring case and including null, shows the
     * center icon.
     */
    private void updateAlignIcon() {
        @DrawableRes
        int resId = R.drawable.text_center_selected;
        if ("start".equalsIgnoreCase(currentAlign)) {
            resId = R.drawable.text_left_selected;
        } else if ("end".equalsIgnoreCase(currentAlign)) {
            resId = R.drawable.text_right_selected;
        }
        alignButton.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void initView() {
        // The constructors build the row already; a further call builds it anew, so that the
        // buttons shown are the ones onClick knows.
        removeAllViews();
        setBackgroundResource(R.drawable.general_toolbar_bg);
        int margin = 10;
        // Resolves the theme's selectable item background once, and reuses its resource ID for
        // each button's touch feedback.
        final TypedValue selectableBackground = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                selectableBackground, true);

        LayoutParams buttonParams =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(margin, 0, margin, 0);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;

        fontButton = createButton(R.drawable.text_font,
                selectableBackground.resourceId, buttonParams);

        boldButton = createButton(R.drawable.text_font_bold,
                selectableBackground.resourceId, buttonParams);

        italicButton = createButton(R.drawable.text_font_italic,
                selectableBackground.resourceId, buttonParams);

        smallerButton = createButton(R.drawable.text_font_small,
                selectableBackground.resourceId, buttonParams);

        biggerButton = createButton(R.drawable.text_font_bigger,
                selectableBackground.resourceId, buttonParams);

        colorSwatch = new ColorSwatchView(getContext());
        // The swatch shows red until setFontColor or a color pick replaces it.
        colorSwatch.setFilledColor(Color.RED);
        colorSwatch.setOnClickListener(this);
        // Size is in raw pixels, the same 56 that ColorPanel swatches use.
        LayoutParams swatchParams =
                new LayoutParams(56,
                        56);
        swatchParams.setMargins(margin, 0, margin, 0);
        swatchParams.gravity = Gravity.CENTER_VERTICAL;
        addView(colorSwatch, swatchParams);

        alignButton = createButton(R.drawable.text_center_selected,
                selectableBackground.resourceId, buttonParams);

        Space space =
                new Space(getContext());
        // Zero width with weight 1 takes all spare width, which pushes Done to the far end of the
        // row.
        LayoutParams spaceParams =
                new LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        addView(space, spaceParams);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(selectableBackground.resourceId);
        addView(doneButton, buttonParams);
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, including toggles, so state and icons stay
        // unchanged.
        if (listener == null) {
            return;
        }

        if (v == fontButton) {

            // A popup still open from an earlier tap is closed before a fresh one is built with
            // the current fontName.
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
            }
            final FontSelectView fontSelectView = new FontSelectView(getContext(), fontName);
            fontPopup = new TooltipPopupWindow(fontSelectView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fontSelectView.setListener(new FontSelectView.FontListener() {
                @Override
                public void onFont(String fontName) {
                    Log.d("TextStyleSelectView", "onFont() called with: fontName = [" + fontName + "]");
                    // The outer listener is checked again because it may have been cleared while
                    // the popup was open. Only then is the pick stored and the popup closed.
                    if (listener != null) {
                        TextStyleSelectView.this.fontName = fontName;
                        listener.onFont(fontName);
                        fontPopup.dismiss();
                    }
                }
            });
            fontPopup.setWindowPosition(1)
                    .setAnchorView(fontButton)
                    .setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());

        } else if (v == boldButton) {
            // Flips the stored flag first, so the icon and the listener both see the new value.
            bold = !bold;
            updateBoldIcon();
            listener.onFontBold(bold);

        } else if (v == italicButton) {
            italic = !italic;
            updateItalicIcon();
            listener.onFontItalic(italic);

        } else if (v == colorSwatch) {
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }

            // Passes the current font and outline colors so the popup preselects swatches and sets
            // its outline switch.
            final ColorSelectView colorsView = new ColorSelectView(getContext(), fontColor, outlineColor);
            colorsView.setListener(new ColorSelectView.ColorSelectListener() {
                @Override
                public void onFontColor(int color) {
                    // The swatch fill changes even without a listener, but the stored fontColor
                    // changes only when one is set.
                    colorSwatch.setFilledColor(color);
                    if (listener != null) {
                        TextStyleSelectView.this.fontColor = color;
                        listener.onFontColor(color);
                    }
                }

                @Override
                public void onOutlineColor(int color) {
                    // MIN_VALUE clears the swatch's selected state. Any other color selects the
                    // swatch and uses the color as its stroke.
                    if (color != Integer.MIN_VALUE) {
                        colorSwatch.setSelected(true);
                        colorSwatch.setStrokeColor(color);
                    } else {
                        colorSwatch.setSelected(false);
                    }
                    if (listener != null) {
                        TextStyleSelectView.this.outlineColor = color;
                        listener.onOutlineColor(color);
                    }
                }
            });
            colorPopup = new TooltipPopupWindow(colorsView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWindowPosition(4)
                    .setAnchorView(colorSwatch)
                    .setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray);
            colorPopup.show(((Activity) getContext()).getWindow().getDecorView());

        } else if (v == alignButton) {
            // indexOf returns -1 for a value not in the array, matched case-sensitively, so an
            // unknown align moves to index 0, start. For example, center at 1 moves to end at 2,
            // and end at 2 wraps to start at 0.
            int currentIndex = ArrayUtils.indexOf(alignValues, currentAlign);
            int newIndex = 0;
            if (currentIndex != alignValues.length - 1) {
                newIndex = currentIndex + 1;
            }

            currentAlign = alignValues[newIndex];
            updateAlignIcon();
            listener.onAlign(currentAlign);
        } else if (v == doneButton) {
            listener.onTextEditDone();
        } else if (v == smallerButton) {
            listener.onFontSizeSmaller();
        } else if (v == biggerButton) {
            listener.onFontSizeBigger();
        }
    }

    /**
     * Setters update state and icons but never call the listener.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        updateBoldIcon();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateItalicIcon();
    }

    public void setAlign(String align) {
        this.currentAlign = align;
        updateAlignIcon();
    }

    public void setFontColor(int color) {
        this.fontColor = color;
        colorSwatch.setFilledColor(fontColor);
    }

    public void setOutlineColor(int color){
        this.outlineColor = color;
        if (outlineColor != Integer.MIN_VALUE) {
            colorSwatch.setSelected(true);
            colorSwatch.setStrokeColor(outlineColor);
        } else {
            colorSwatch.setSelected(false);
        }
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * A null mOutlineColor leaves the current outline as it is rather than clearing it. The boxed
     * value is unboxed only after the null check.
     */
    public void setTextTagData(TextTagData data) {
        setBold(data.mIsFontBold);
        setItalic(data.mIsFontItalic);
        setAlign(data.mAlign);
        setFontName(data.mFontName);
        setFontColor(data.mFontColor);
        if (data.mOutlineColor != null) {
            setOutlineColor(data.mOutlineColor);
        }
    }

    /**
     * GONE removes the button from the layout so it takes no space, while its state and click
     * handling stay in place.
     */
    public void hideAlignButton() {
        alignButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }

    public interface TextStyleListener {

        void onFont(String fontText);

        void onFontBold(boolean bold);

        void onFontItalic(boolean italic);

        void onFontColor(int fontColor);

        void onOutlineColor(int outlineColor);

        void onAlign(String align);

        void onTextEditDone();

        void onFontSizeSmaller();

        void onFontSizeBigger();
    }
}
