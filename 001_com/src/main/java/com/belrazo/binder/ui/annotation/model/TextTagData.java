package com.belrazo.binder.ui.annotation.model;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The text style of a text annotation: font, weight, slant, size, colours and alignment. The
 * style panel writes into it and the page applies it to the selected text.
 */
public class TextTagData {

    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";

    public String mFontName = "sans-serif";
    public boolean mIsFontBold = false;
    public boolean mIsFontItalic = false;
    public float mFontSize = 16f;
    public Integer mFontColor = Color.BLACK;
    /** null: no outline */
    public Integer mOutlineColor = null;
    public float mStrokeWidth = 0f;
    public String mAlign = ALIGN_LEFT;

    /**
     * The typeface of the font name in the chosen weight and slant.
     */
    public Typeface getTypeface() {
        int style = Typeface.NORMAL;
        if (mIsFontBold && mIsFontItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            style = Typeface.BOLD;
        } else if (mIsFontItalic) {
            style = Typeface.ITALIC;
        }
        return Typeface.create(mFontName, style);
    }

    /**
     * A copy of this style, which a text keeps while the panel goes on changing this one.
     */
    public TextTagData copy() {
        TextTagData copy = new TextTagData();
        copy.copyStyleFrom(this);
        return copy;
    }

    protected void copyStyleFrom(TextTagData other) {
        mFontName = other.mFontName;
        mIsFontBold = other.mIsFontBold;
        mIsFontItalic = other.mIsFontItalic;
        mFontSize = other.mFontSize;
        mFontColor = other.mFontColor;
        mOutlineColor = other.mOutlineColor;
        mStrokeWidth = other.mStrokeWidth;
        mAlign = other.mAlign;
    }

    @Override
    public String toString() {
        return "TextTagData{font=" + mFontName + ", bold=" + mIsFontBold + ", italic=" + mIsFontItalic
                + ", size=" + mFontSize + ", color=" + mFontColor + ", outline=" + mOutlineColor
                + ", align=" + mAlign + "}";
    }
}
