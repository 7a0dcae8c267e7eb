/*
 * Gathers chat screen options into one mutable object: feature switches, ARGB colors, message
 * expire times in milliseconds, bit masks for annotation tools and add-file entries, and optional
 * lists and maps. The getters and setters read and write the fields directly with no checks, and
 * the list and map setters keep the caller's reference. A color equal to INVALID_COLOR marks that
 * no color is set. The nested enums, AddFileEntry and AnnotationToolConfig supply the allowed
 * choices, custom entries and flag bits. setMapType is the one setter that passes its value to
 * ChatConfigHelper instead of storing it.
 */
package com.belrazo.sdk.chat.controller;

import android.view.View;

import androidx.annotation.ColorInt;

import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatConfig {
    /**
     * Every boolean field defaults to true except mLocationEnabled, mEmojiEnabled,
     * mReadReceiptEnabled and mFavoriteEnabled, which start false.
     */
    private boolean mImportFromOtherChatEnabled = true;
    private boolean mTabsEnabled = true;
    private boolean mChatCreationFeedEnabled = true;
    private boolean mVoiceMessageEnabled = true;

    /**
     * The sentinel for colors is 0, which is also the int value of fully transparent black, so a
     * color set to transparent black equals INVALID_COLOR. Appearance uses -1 for the same role,
     * so a color copied between the two classes needs its sentinel mapped.
     */
    public static final int INVALID_COLOR = 0;
    /**
     * Color: int.
     */
    @ColorInt
    private int mChatActorNameTextColor = INVALID_COLOR;
    @ColorInt
    private int mChatBackgroundColor = INVALID_COLOR;
    @ColorInt
    private int mIncomingChatMessageBackgroundColor = INVALID_COLOR;
    @ColorInt
    private int mIncomingChatMessageTextColor = INVALID_COLOR;
    @ColorInt
    private int mOutgoingChatMessageBackgroundColor = INVALID_COLOR;
    @ColorInt
    private int mOutgoingChatMessageTextColor = INVALID_COLOR;
    @ColorInt
    private int mReadStatusColor = INVALID_COLOR;
    @ColorInt
    private int mUnReadStatusColor = INVALID_COLOR;

    private boolean mLocationEnabled = false;
    /**
     * This stays null until setExtraAddFileEntries is called, so code reading it through the
     * getter must allow for null.
     */
    private List<AddFileEntry> mExtraAddFileEntries;
    /**
     * This starts at STYLE_DEFAULT. toString calls name() on it, so after setInputLayout(null)
     * toString throws NullPointerException.
     */
    private InputLayout mInputLayout = InputLayout.STYLE_DEFAULT;
    @ColorInt
    private int mSystemMessageTextColor = INVALID_COLOR;
    private boolean mEmojiEnabled = false;

    private boolean mReadReceiptEnabled = false;
    /**
     * Expire Time: int.
     * Modified message expire time since it was sent.
     */
    private int mModifyExpireTime = 30 * 60 * 1_000; // default is 30 minutes
    /**
     * Expire Time: int.
     * Delete message expire time since it was sent.
     */
    private int mDeleteExpireTime = 30 * 60 * 1_000; // default is 30 minutes

    /**
     * Downloading files is enabled by default.
     */
    private boolean mDownloadEnabled = true;

    /**
     * Sharing files is enabled by default.
     */
    private boolean mShareFileEnabled = true;

    /**
     * Adding files is enabled by default.
     */
    private boolean mAddFileEnabled = true;

    /**
     * Annotation is enabled by default.
     */
    private boolean mAnnotationEnabled = true;
    /**
     * Annotation files tools config.
     */
    private int mAnnotationToolsConfig = AnnotationToolConfig.ALL;


    private boolean mMessageFeedMenuEnabled = true;

    /**
     * e-sign is enabled by default.
     */
    private boolean mESignEnabled = true;
    /**
     * Expire Time: int.
     * Delete file expire time since it was sent.
     */
    private int mFileDeleteExpireTime = -1;
    private boolean mFavoriteEnabled = false;

    private boolean mCalriZoEnabled = true;
    private boolean mTodoEnabled = true;
    private boolean mMoveToEnabled = true;
    private boolean mCopyToEnabled = true;
    @ColorInt
    private int mTabBackgoundColor = INVALID_COLOR;
    @ColorInt
    private int mTabForegroundColor = INVALID_COLOR;
    private boolean mOpenMeetFeedEnabled = true;
    /**
     * Null by default; setForceReadBtnsLabelMap stores the given map itself, not a copy.
     */
    private Map<String, String> mForceReadBtnsLabelMap;
    private boolean mUrlPreviewEnabled = true;
    private boolean mUrlPreviewDeleteEnabled = true;
    private boolean mReplyEnabled = true;
    /**
     * File rename is enabled by default.
     */
    private boolean mFileRenameEnabled = true;

    private boolean mFileClipEnabled = true;

    private boolean mWriteableEnabled = true;

    private boolean mPageCommentEnabled = true;

    /**
     * Bit mask of add-file entries. The default 0xFFFFF sets the low 20 bits (1,048,575) and
     * leaves the higher bits clear.
     */
    private int mAddFileEntryConfig = 0xFFFFF;

    public boolean isChatCreationFeedEnabled() {
        return mChatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.mChatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public boolean isTabsEnabled() {
        return mTabsEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.mTabsEnabled = tabsEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return mImportFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.mImportFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return mVoiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        this.mVoiceMessageEnabled = voiceMessageEnabled;
    }

    @ColorInt
    public int getChatActorNameTextColor() {
        return mChatActorNameTextColor;
    }

    public void setChatActorNameTextColor(@ColorInt int chatActorNameTextColor) {
        this.mChatActorNameTextColor = chatActorNameTextColor;
    }

    @ColorInt
    public int getChatBackgroundColor() {
        return mChatBackgroundColor;
    }

    public void setChatBackgroundColor(@ColorInt int chatBackgroundColor) {
        this.mChatBackgroundColor = chatBackgroundColor;
    }

    @ColorInt
    public int getIncomingChatMessageBackgroundColor() {
        return mIncomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(@ColorInt int incomingChatMessageBackgroundColor) {
        this.mIncomingChatMessageBackgroundColor = incomingChatMessageBackgroundColor;
    }

    @ColorInt
    public int getIncomingChatMessageTextColor() {
        return mIncomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(@ColorInt int incomingChatMessageTextColor) {
        this.mIncomingChatMessageTextColor = incomingChatMessageTextColor;
    }

    @ColorInt
    public int getOutgoingChatMessageBackgroundColor() {
        return mOutgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(@ColorInt int outgoingChatMessageBackgroundColor) {
        this.mOutgoingChatMessageBackgroundColor = outgoingChatMessageBackgroundColor;
    }

    @ColorInt
    public int getOutgoingChatMessageTextColor() {
        return mOutgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(@ColorInt int outgoingChatMessageTextColor) {
        this.mOutgoingChatMessageTextColor = outgoingChatMessageTextColor;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.mLocationEnabled = locationEnabled;
    }

    /**
     * Unlike the other setters, this keeps nothing on the config. Each call builds a new
     * ChatConfigHelper and passes the type to it, so no getter here returns the map type and
     * toString leaves it out.
     */
    public void setMapType(MapType type) {
        new ChatConfigHelper().setMapType(type);
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return mExtraAddFileEntries;
    }

    /**
     * Accepts an ArrayList, while the field and getter use List. The list is stored without
     * copying, so changes the caller makes to it later show through getExtraAddFileEntries.
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        this.mExtraAddFileEntries = extraAddFileEntries;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public void setInputLayout(InputLayout inputLayout) {
        this.mInputLayout = inputLayout;
    }

    @ColorInt
    public int getSystemMessageTextColor() {
        return mSystemMessageTextColor;
    }

    public void setSystemMessageTextColor(@ColorInt int systemMessageTextColor) {
        this.mSystemMessageTextColor = systemMessageTextColor;
    }

    public boolean isEmojiEnabled() {
        return mEmojiEnabled;
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        mEmojiEnabled = emojiEnabled;
    }

    public enum MapType {
        GOOGLE_MAP, TENCENT_MAP
    }

    /**
     * One custom entry for mExtraAddFileEntries: an icon drawable resource id, a label string
     * resource id and a click listener. The ids start at 0 and the listener at null until set.
     */
    public static class AddFileEntry {

        private int iconDrawableRes;
        private int labelStringRes;
        private View.OnClickListener onClickListener;

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * Two entries are equal when both resource ids match and both hold the very same listener
         * object, compared with ==. So entries with equal ids but separately created listeners are
         * unequal. The getClass check also keeps a subclass instance from equaling a plain
         * AddFileEntry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            AddFileEntry that = (AddFileEntry) o;
            return getIconDrawableRes() == that.getIconDrawableRes() &&
                    getLabelStringRes() == that.getLabelStringRes() && getOnClickListener() ==
                    that.getOnClickListener();
        }

    }

    /**
     * Values for mInputLayout, which starts at STYLE_DEFAULT.
     */
    public enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC
    }

    public boolean isReadReceiptEnabled() {
        return mReadReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean readReceiptEnabled) {
        mReadReceiptEnabled = readReceiptEnabled;
    }

    /**
     * The default is 30 * 60 * 1,000 = 1,800,000, which is 30 minutes in milliseconds. Because the
     * field is an int, the largest value it can hold is 2,147,483,647 ms, about 24.8 days. The
     * setter accepts any int, including negative ones.
     */
    public int getModifyExpireTime() {
        return mModifyExpireTime;
    }

    public void setModifyExpireTime(int modifyExpireTime) {
        mModifyExpireTime = modifyExpireTime;
    }

    /**
     * Same default of 1,800,000 ms as the modify expire time, but the two fields are set
     * independently.
     */
    public int getDeleteExpireTime() {
        return mDeleteExpireTime;
    }

    public void setDeleteExpireTime(int deleteExpireTime) {
        mDeleteExpireTime = deleteExpireTime;
    }


    public boolean isDownloadEnabled() {
        return mDownloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        mDownloadEnabled = downloadEnabled;
    }


    public boolean isShareFileEnabled() {
        return mShareFileEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        mShareFileEnabled = shareFileEnabled;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        mAddFileEnabled = addFileEnabled;
    }

    /**
     * The default is AnnotationToolConfig.ALL with all 32 bits set, so every tool flag bit is set,
     * including bits that no constant names.
     */
    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    /**
     * Configures the annotation tools.
     *
     * @param config a combination of {@link AnnotationToolConfig} flags
     */
    public void setAnnotationToolsConfig(int config) {
        // Stored as given. For example, PEN | ERASER = 2 | 32 = 34 leaves every other tool bit
        // clear, and NONE (0) clears all of them.
        this.mAnnotationToolsConfig = config;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        mAnnotationEnabled = annotationEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return mMessageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean messageFeedMenuEnabled) {
        this.mMessageFeedMenuEnabled = messageFeedMenuEnabled;
    }

    public boolean isESignEnabled() {
        return mESignEnabled;
    }

    public void setESignEnabled(boolean ESignEnabled) {
        this.mESignEnabled = ESignEnabled;
    }

    /**
     * Defaults to -1, unlike the modify and delete expire times, which start at 1,800,000.
     */
    public int getFileDeleteExpireTime() {
        return mFileDeleteExpireTime;
    }

    public void setFileDeleteExpireTime(int fileDeleteExpireTime) {
        mFileDeleteExpireTime = fileDeleteExpireTime;
    }

    public boolean isFavoriteEnabled() {
        return mFavoriteEnabled;
    }

    public void setFavoriteEnabled(boolean bFavoriteEnabled) {
        mFavoriteEnabled = bFavoriteEnabled;
    }

    public boolean isCalriZoEnabled() {
        return mCalriZoEnabled;
    }

    public void setCalriZoEnabled(boolean calriZoEnabled) {
        this.mCalriZoEnabled = calriZoEnabled;
    }


    public void setTodoEnabled(boolean todoEnabled) {
        this.mTodoEnabled = todoEnabled;
    }

    public boolean isTodoEnabled() {
        return mTodoEnabled;
    }

    public int getTabBackgoundColor() {
        return mTabBackgoundColor;
    }

    public void setTabBackgoundColor(int backgoundColor) {
        mTabBackgoundColor = backgoundColor;
    }

    public int getTabForegroundColor() {
        return mTabForegroundColor;
    }

    public void setTabForegroundColor(int foregroundColor) {
        mTabForegroundColor = foregroundColor;
    }

    public boolean isMoveToEnabled() {
        return mMoveToEnabled;
    }

    public void setMoveToEnabled(boolean moveToEnabled) {
        this.mMoveToEnabled = moveToEnabled;
    }

    public boolean isCopyToEnabled() {
        return mCopyToEnabled;
    }

    public void setCopyToEnabled(boolean copyToEnabled) {
        this.mCopyToEnabled = copyToEnabled;
    }

    public boolean isOpenMeetFeedEnabled() {
        return mOpenMeetFeedEnabled;
    }

    public void setOpenMeetFeedEnabled(boolean openMeetFeedEnabled) {
        this.mOpenMeetFeedEnabled = openMeetFeedEnabled;
    }

    public Map<String, String> getForceReadBtnsLabelMap() {
        return mForceReadBtnsLabelMap;
    }

    public void setForceReadBtnsLabelMap(Map<String, String> btnsLabelMap) {
        mForceReadBtnsLabelMap = btnsLabelMap;
    }

    public int getReadStatusColor() {
        return mReadStatusColor;
    }

    public void setReadStatusColor(int readStatusColor) {
        this.mReadStatusColor = readStatusColor;
    }

    public int getUnReadStatusColor() {
        return mUnReadStatusColor;
    }

    public void setUnReadStatusColor(int unReadStatusColor) {
        this.mUnReadStatusColor = unReadStatusColor;
    }

    public boolean isUrlPreviewEnabled() {
        return mUrlPreviewEnabled;
    }

    public void setUrlPreviewEnabled(boolean urlPreviewEnabled) {
        this.mUrlPreviewEnabled = urlPreviewEnabled;
    }

    public boolean isUrlPreviewDeleteEnabled() {
        return mUrlPreviewDeleteEnabled;
    }

    public void setUrlPreviewDeleteEnabled(boolean urlPreviewDeleteEnabled) {
        this.mUrlPreviewDeleteEnabled = urlPreviewDeleteEnabled;
    }

    public boolean isReplyEnabled() {
        return mReplyEnabled;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.mReplyEnabled = replyEnabled;
    }

    public boolean isFileRenameEnabled() {
        return mFileRenameEnabled;
    }

    public void setFileRenameEnabled(boolean fileRenameEnabled) {
        this.mFileRenameEnabled = fileRenameEnabled;
    }

    public boolean isFileClipEnabled() {
        return mFileClipEnabled;
    }

    public void setFileClipEnabled(boolean clipEnabled) {
        mFileClipEnabled = clipEnabled;
    }

    public int getAddFileEntryConfig() {
        return mAddFileEntryConfig;
    }

    /**
     * Stored as given, without masking to the 20 default bits. For example, 0xFFFFF & ~1 =
     * 1,048,574 clears only bit 0 of the default.
     */
    public void setAddFileEntryConfig(int addFileEntryConfig) {
        this.mAddFileEntryConfig = addFileEntryConfig;
    }

    public boolean isWriteableEnabled() {
        return mWriteableEnabled;
    }

    public void setWriteableEnabled(boolean writeableEnabled) {
        mWriteableEnabled = writeableEnabled;
    }

    public boolean isPageCommentEnabled() {
        return mPageCommentEnabled;
    }

    public void setPageCommentEnabled(boolean pageCommentEnabled) {
        this.mPageCommentEnabled = pageCommentEnabled;
    }

    /**
     * Lists only part of the fields. Among others it omits mDeleteExpireTime,
     * mFileDeleteExpireTime, mESignEnabled, mExtraAddFileEntries, the tab and read-status colors,
     * and every field declared after mCalriZoEnabled. Two configs with equal strings can therefore
     * still differ.
     */
    @Override
    public String toString() {
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + mImportFromOtherChatEnabled +
                ", mTabsEnabled=" + mTabsEnabled +
                ", mChatCreationFeedEnabled=" + mChatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + mVoiceMessageEnabled +
                ", mChatActorNameTextColor=" + mChatActorNameTextColor +
                ", mChatBackgroundColor=" + mChatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + mIncomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + mIncomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + mOutgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + mOutgoingChatMessageTextColor +
                ", mLocationEnabled=" + mLocationEnabled +
                ", mInputLayout=" + mInputLayout.name() +
                ", mSystemMessageTextColor=" + mSystemMessageTextColor +
                ", mEmojiEnabled=" + mEmojiEnabled +
                ", mReadReceiptEnabled=" + mReadReceiptEnabled +
                ", mModifyExpireTime=" + mModifyExpireTime +
                ", mDownloadEnabled=" + mDownloadEnabled +
                ", mShareFileEnabled=" + mShareFileEnabled +
                ", mAddFileEnabled=" + mAddFileEnabled +
                ", mAnnotationEnabled=" + mAnnotationEnabled +
                ", mAnnotationToolsConfig=" + mAnnotationToolsConfig +
                ", mFavoriteEnabled=" + mFavoriteEnabled +
                ", mCalriZoEnabled=" + mCalriZoEnabled +
                '}';
    }

    /**
     * Options for annotation tools
     */
    public interface AnnotationToolConfig {
        /**
         * The flags run from bit 1 (PEN = 2) to bit 11 (SELECT_TOOL = 2048), and bit 0 is never
         * used. NONE = 0 sets no bits.
         */
        int NONE = 0x00;
        int PEN = 0x1 << 1;
        int TEXT = 0x1 << 2;
        int RECTANGLE = 0x1 << 3;
        int ARROW = 0x1 << 4;
        int ERASER = 0x1 << 5;
        int HIGHLIGHT_PEN = 0x1 << 6;
        int SPEECH_BUBBLES = 0x1 << 7;
        int IMAGE = 0x1 << 8;
        int OVAL = 0x1 << 9;
        int LINE = 0x1 << 10;
        int SELECT_TOOL=0x1 << 11;
        /**
         * 0xFFFFFFFF is -1 as a Java int, with all 32 bits set. It therefore covers bits 1 to 11
         * above as well as every bit that no constant uses.
         */
        int ALL=0xFFFFFFFF;
    }
}
