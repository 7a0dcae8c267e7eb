package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * A speech bubble (mIsBubble) or a bubble tag on a page: its picture, its text and text style, and
 * the voice recording it may carry. It travels between the page and the bubble editors as a
 * Parcelable.
 */
public class BubbleTagData extends TextTagData implements Parcelable {

    public final boolean mIsBubble;
    /** drawable of the bubble picture */
    public int mResId;
    /** index of the picture within its row of bubble pictures */
    public int mResIndex;
    public boolean mIsFlip;
    public boolean mIsVoice;
    public String mVoicePath;
    public String mTextString;
    /** set by checkDataChangedWithOldData */
    public boolean mIsDataChanged = true;

    public BubbleTagData(boolean isBubble) {
        this.mIsBubble = isBubble;
    }

    /**
     * Compares this (the edited bubble) with the one the editor started from, so the page can
     * skip saving an unchanged bubble.
     */
    public void checkDataChangedWithOldData(BubbleTagData old) {
        if (old == null) {
            mIsDataChanged = true;
            return;
        }
        mIsDataChanged = mResId != old.mResId
                || mIsFlip != old.mIsFlip
                || mIsVoice != old.mIsVoice
                || !TextUtils.equals(mVoicePath, old.mVoicePath)
                || !TextUtils.equals(mTextString, old.mTextString)
                || !TextUtils.equals(mFontName, old.mFontName)
                || mIsFontBold != old.mIsFontBold
                || mIsFontItalic != old.mIsFontItalic
                || mFontSize != old.mFontSize
                || !Objects.equals(mFontColor, old.mFontColor)
                || !Objects.equals(mOutlineColor, old.mOutlineColor)
                || !TextUtils.equals(mAlign, old.mAlign);
    }

    protected BubbleTagData(Parcel in) {
        mIsBubble = in.readInt() != 0;
        mResId = in.readInt();
        mResIndex = in.readInt();
        mIsFlip = in.readInt() != 0;
        mIsVoice = in.readInt() != 0;
        mVoicePath = in.readString();
        mTextString = in.readString();
        mIsDataChanged = in.readInt() != 0;
        mFontName = in.readString();
        mIsFontBold = in.readInt() != 0;
        mIsFontItalic = in.readInt() != 0;
        mFontSize = in.readFloat();
        mFontColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mStrokeWidth = in.readFloat();
        mAlign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsBubble ? 1 : 0);
        dest.writeInt(mResId);
        dest.writeInt(mResIndex);
        dest.writeInt(mIsFlip ? 1 : 0);
        dest.writeInt(mIsVoice ? 1 : 0);
        dest.writeString(mVoicePath);
        dest.writeString(mTextString);
        dest.writeInt(mIsDataChanged ? 1 : 0);
        dest.writeString(mFontName);
        dest.writeInt(mIsFontBold ? 1 : 0);
        dest.writeInt(mIsFontItalic ? 1 : 0);
        dest.writeFloat(mFontSize);
        dest.writeValue(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeFloat(mStrokeWidth);
        dest.writeString(mAlign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };

    @Override
    public String toString() {
        return "BubbleTagData{bubble=" + mIsBubble + ", resId=" + mResId + ", voice=" + mIsVoice
                + ", text=" + mTextString + ", " + super.toString() + "}";
    }
}
