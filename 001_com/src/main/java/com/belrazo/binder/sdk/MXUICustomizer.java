package com.belrazo.binder.sdk;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.util.Log;

/**
 * UI customize API: change style, functionality.
 */
public class MXUICustomizer {
    /**
     * Tag for the debug log lines. Only some setters log their calls.
     */
    private final static String TAG = "MXUICustomizer";

    /**
     * key for view background color.
     */
    public static final String MEET_STYLE_VIEW_BACKGROUND_COLOR = "meet_style_view_background_color";
    /**
     * set top tool bar background color.
     */
    public static final String MEET_STYLE_TOP_TOOLBAR_BACKGROUND_COLOR = "meet_style_top_toolbar_background_color";
    /**
     * set bottom tool bar background color.
     */
    public static final String MEET_STYLE_BOTTOM_TOOLBAR_BACKGROUND_COLOR = "meet_style_bottom_toolbar_background_color";
    /**
     * set leave and end button text color.
     */
    public static final String MEET_STYLE_LEAVE_END_TEXT_COLOR = "meet_style_leave_end_text_color";
    /**
     * set High light color
     */
    public static final String MEET_STYLE_HIGHLIGHT_COLOR = "meet_style_high_light_color";
    /**
     * One shared instance sits behind every static getter and setter. Each setting keeps its
     * initial value (null, false or the initializer) until its setter runs, and passing null
     * clears a callback. The field is protected, so a subclass may assign its own instance before
     * first use.
     */
    protected static MXUICustomizer instance;
    /**
     * Can only be changed through setForceTablet, which needs an OpenChatEventListener to be set
     * first.
     */
    private boolean forceTablet;
    /**
     * SYSTEM is the value until setCustomizeTextSize is called.
     */
    private Enum_TextSize customizeTextSize = Enum_TextSize.SYSTEM;
    private OpenChatEventListener openChatEventListener;
    private OnMessageReceivedCallback onMessageReceivedCallback;
    private OnSendMessageCallback onSendMessageCallback;
    private View.OnClickListener moreButtonClickListener;
    private InviteToChatCallback inviteToChatCallback;
    private InviteToMeetCallback inviteToMeetCallback;
    /**
     * Same type as inviteToMeetCallback but a separate slot, so the invite and re-invite callbacks
     * can differ.
     */
    private InviteToMeetCallback reInviteToMeetCallback;
    private UserProfileCallback userProfileCallback;
    private ShareResourceCallback shareResourceCallback;
    private UserActionExceededCallback userActionExceededCallback;
    private OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
    private MeetTabSelectedCallback meetTabSelectedCallback;
    private UserAvatarLongClickCallback userAvatarLongClickCallback;
    private OnBinderSettingsClickedCallback onBinderSettingsClickedCallback;
    private OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;
    /**
     * An explicit null matches the default: no listener has been registered.
     */
    private View.OnClickListener addFileBtnClickedListener = null;
    private View.OnClickListener onChatExpandButtonListener;
    private ResourceUploader resourceUploader;
    private OnLocationClickCallback onLocationClickCallback = null;
    private OnVoipStatusChangeListener onVoipStatusChangeListener;
    private OnVideoStatusChangeListener onVideoStatusChangeListener;
    /**
     * Filled lazily by getCustomizeUIConfig and never by a setter.
     */
    private MXUIFeatureCustomizeConfigure customizeUIConfig;
    /**
     * Read back through is360pEnabled. False means 360P mode is off.
     */
    private boolean videoMode = false;
    /**
     * External invite is on unless it is turned off with setExternalInvite(false).
     */
    private boolean externalInvite = true;
    private OnStartMeetListener onStartMeetListener;
    private OnEndMeetListener onEndMeetListener;
    private OnLeaveMeetFloatViewListener onLeaveMeetFloatViewListener;
    private OnEnterMeetFloatViewListener onEnterMeetFloatViewListener;
    private OnMessageSendListener onMessageSendListener;
    /**
     * customized meet fragment
     */
    private Fragment customizeMeetFragment;

    /**
     * Null until setColorSettings is called. Each call replaces the earlier Bundle rather than
     * merging into it.
     */
    private Bundle colorSettings;
    /**
     * These flags default to false. This class only stores them and acts on none of them.
     */
    private boolean appReviewForceInvisible;
    private boolean appVersionForceInvisible;
    private boolean faqForceInvisible;
    private boolean copyrightForceInvisible;
    private boolean yourPlanForceInvisible;
    private boolean clipForceInvisible;

    protected MXUICustomizer() {
    }

    /**
     * Creates the instance the first time any static accessor runs and returns that same instance
     * afterwards.
     */
    protected static MXUICustomizer getInstance() {

        if (instance == null) {
            instance = new MXUICustomizer();
        }
        return instance;
    }

    /**
     * @param isForceTablet true to force tablet mode
     * @throws MXException.OpenChatEventListenerMissed if no OpenChatEventListener is set.
     */
    public static void setForceTablet(boolean isForceTablet) throws MXException.OpenChatEventListenerMissed {
        // Order matters: setOpenChatEventListener must be called with a non-null listener first.
        // Otherwise this throws, even when passing false, and the previous value stays in place.
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            MXUICustomizer.getInstance().forceTablet = isForceTablet;
        } else {
            throw new MXException.OpenChatEventListenerMissed();
        }
    }

    /**
     * is in tablet mode
     *
     * @return true if tablet mode is forced
     */
    public static boolean isForceTablet() {
        // False until setForceTablet succeeds.
        return MXUICustomizer.getInstance().forceTablet;
    }

    /**
     * Clearing the listener with null does not reset forceTablet, but any later setForceTablet
     * call will throw.
     */
    public static void setOpenChatEventListener(OpenChatEventListener listener) {
        MXUICustomizer.getInstance().openChatEventListener = listener;
    }

    public static OpenChatEventListener getOpenChatEventListener() {
        return MXUICustomizer.getInstance().openChatEventListener;
    }

    /**
     * config the MXUI more button click listener
     * @param listener listener of more button click event
     */
    public static void setMoreButtonClickListener(View.OnClickListener listener) {
        Log.d(TAG, "setMoreButtonClickListener()");
        MXUICustomizer.getInstance().moreButtonClickListener = listener;
    }

    public static View.OnClickListener getMoreButtonClickListener() {
        return MXUICustomizer.getInstance().moreButtonClickListener;
    }

    /**
     * config the invite to Chat callback
     * @param chatInviteCallback callback when invite to chat
     */
    public static void setChatInviteCallback(InviteToChatCallback chatInviteCallback) {
        Log.d(TAG, "setChatInviteCallback()");
        MXUICustomizer.getInstance().inviteToChatCallback = chatInviteCallback;
    }

    public static InviteToChatCallback getInviteToChatCallback() {
        return MXUICustomizer.getInstance().inviteToChatCallback;
    }

    /**
     * config the invite to Meet callback
     * @param meetInviteCallback callback when invite in meet
     */
    public static void setMeetInviteCallback(InviteToMeetCallback meetInviteCallback) {
        Log.d(TAG, "setMeetInviteCallback()");
        MXUICustomizer.getInstance().inviteToMeetCallback = meetInviteCallback;
    }

    public static InviteToMeetCallback getMeetInviteCallback() {
        return MXUICustomizer.getInstance().inviteToMeetCallback;
    }

    /**
     * config the re-invite user in meet callback
     */
    public static void setReInviteToMeetCallback(InviteToMeetCallback callback) {
        MXUICustomizer.getInstance().reInviteToMeetCallback = callback;
    }

    /**
     * get the re-invite user in meet call back
     */
    public static InviteToMeetCallback getReInviteToMeetCallback() {
        return MXUICustomizer.getInstance().reInviteToMeetCallback;
    }

    /**
     * config the user profile callback
     */
    public static void setUserProfileCallback(UserProfileCallback callback) {
        MXUICustomizer.getInstance().userProfileCallback = callback;
    }

    /**
     * get the user profile call back
     */
    public static UserProfileCallback getUserProfileCallback() {
        return MXUICustomizer.getInstance().userProfileCallback;
    }

    /**
     * set Share resource callback listener
     *
     * @param listener listener of Share resource callback
     */
    public static void setShareResourceCallbackListener(ShareResourceCallback listener) {
        Log.d(TAG, "setShareResourceCallbackListener()");
        MXUICustomizer.getInstance().shareResourceCallback = listener;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return MXUICustomizer.getInstance().shareResourceCallback;
    }

    /**
     * set callback after AddFile button clicked
     *
     * @param listener listen on AddFile button clicked
     */
    public static void setAddFileBtnClickedListener(View.OnClickListener listener) {
        Log.d(TAG, "setAddFileBtnClickedListener()");
        MXUICustomizer.getInstance().addFileBtnClickedListener = listener;
    }

    public static View.OnClickListener getAddFileBtnClickedListener() {
        return MXUICustomizer.getInstance().addFileBtnClickedListener;
    }

    /**
     * set expand button click listener on chat.
     *
     * @param listener listen on expand button clicked
     */
    public static void setOnChatExpandButtonListener(View.OnClickListener listener) {
        MXUICustomizer.getInstance().onChatExpandButtonListener = listener;
    }

    public static View.OnClickListener getOnChatExpandButtonListener() {
        return MXUICustomizer.getInstance().onChatExpandButtonListener;
    }

    /**
     * switch 360P mode.
     *
     * @param is360p true for 360P
     */
    public static void setVideoMode(boolean is360p) {
        MXUICustomizer.getInstance().videoMode = is360p;
    }

    /**
     * Reports the value stored by setVideoMode.
     */
    public static boolean is360pEnabled() {
        return MXUICustomizer.getInstance().videoMode;
    }

    /**
     * switch external invite.
     *
     * @param isEnable true for Enable , false for disable
     */
    public static void setExternalInvite(boolean isEnable) {
        MXUICustomizer.getInstance().externalInvite = isEnable;
    }

    public static boolean isExternalInviteEnabled() {
        return MXUICustomizer.getInstance().externalInvite;
    }

    public static OnMessageReceivedCallback getOnMessageReceivedCallback() {
        return MXUICustomizer.getInstance().onMessageReceivedCallback;
    }

    /**
     * Callback when new message recieved in chat.
     *
     * @param callback The callback will be triggered when new message recieved in chat.
     */
    public static void setOnMessageReceivedCallback(OnMessageReceivedCallback callback) {
        MXUICustomizer.getInstance().onMessageReceivedCallback = callback;
    }

    public static OnSendMessageCallback getOnSendMessageCallback() {
        return MXUICustomizer.getInstance().onSendMessageCallback;
    }

    /**
     * Callback when sending message in chat.
     *
     * @param callback The callback will be triggered when sending message.
     */
    public static void setOnSendMessageCallback(OnSendMessageCallback callback) {
        MXUICustomizer.getInstance().onSendMessageCallback = callback;
    }


    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        // Fetched once and then cached. The field is never reset here, so every later call returns
        // the object obtained on the first call.
        if (MXUICustomizer.getInstance().customizeUIConfig == null) {
            MXUICustomizer.getInstance().customizeUIConfig = MXUIFeatureCustomizeConfigure.getInstance();
        }
        return MXUICustomizer.getInstance().customizeUIConfig;

    }

    /**
     * the call back when user action has exceeded
     */
    public static UserActionExceededCallback getUserActionExceededCallback() {
        return MXUICustomizer.getInstance().userActionExceededCallback;
    }

    /**
     * this is used to set the call back when user action has exceeded
     */
    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        MXUICustomizer.getInstance().userActionExceededCallback = callback;
    }

    /**
     * set the customized text size
     *
     * @param textSize Enum_textSize
     */
    public static void setCustomizeTextSize(Enum_TextSize textSize) {
        MXUICustomizer.getInstance().customizeTextSize = textSize;
    }

    public static Enum_TextSize getCustomizeTextSize() {
        return MXUICustomizer.getInstance().customizeTextSize;
    }

    /**
     * SYSTEM is the default held in customizeTextSize.
     */
    public enum Enum_TextSize {

        SMALL, NORMAL, LARGE, EXTRALARGE,SYSTEM
    }

    /**
     * call back to get the meeting recording url
     */
    public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback callback) {
        MXUICustomizer.getInstance().onRequestMeetRecordingUrlCallback = callback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return MXUICustomizer.getInstance().onRequestMeetRecordingUrlCallback;
    }

    public static MeetTabSelectedCallback getMeetTabSelectedCallback() {
        return MXUICustomizer.getInstance().meetTabSelectedCallback;
    }

    public static void setCustomizeMeetFragment(Fragment fragment) {
        // Holds the given fragment object, which getCustomizeMeetFragment returns unchanged. This
        // class never creates one itself.
        MXUICustomizer.getInstance().customizeMeetFragment = fragment;
    }

    public static Fragment getCustomizeMeetFragment() {
        return MXUICustomizer.getInstance().customizeMeetFragment;
    }

    /**
     * callback when meet tab selection changed
     *
     * @param callback MeetTabSelectedCallback
     */
    public static void setMeetTabSelectedCallback(MeetTabSelectedCallback callback) {
        MXUICustomizer.getInstance().meetTabSelectedCallback = callback;
    }

    public static UserAvatarLongClickCallback getUserAvatarLongClickCallback() {
        return MXUICustomizer.getInstance().userAvatarLongClickCallback;
    }

    /**
     * callback when user avatar long clicked
     *
     * @param callback UserAvatarLongClickCallback
     */
    public static void setUserAvatarLongClickCallback(UserAvatarLongClickCallback callback) {
        MXUICustomizer.getInstance().userAvatarLongClickCallback = callback;
    }

    public static OnStartMeetListener getOnStartMeetListener() {
        return MXUICustomizer.getInstance().onStartMeetListener;
    }

    /**
     * call back when meet starts
     */
    public static void setOnStartMeetListener(OnStartMeetListener onStartMeetListener) {
        MXUICustomizer.getInstance().onStartMeetListener = onStartMeetListener;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return MXUICustomizer.getInstance().onEndMeetListener;
    }

    /**
     * call back when meet ends
     */
    public static void setOnMeetEndListener(OnEndMeetListener onEndMeetListener) {
        // Pairs with getOnEndMeetListener, despite the different word order in its name.
        MXUICustomizer.getInstance().onEndMeetListener = onEndMeetListener;
    }

    public static OnLeaveMeetFloatViewListener getOnLeaveMeetFloatViewListener() {
        return MXUICustomizer.getInstance().onLeaveMeetFloatViewListener;
    }

    public static void setOnLeaveMeetFloatViewListener(OnLeaveMeetFloatViewListener onLeaveMeetFloatViewListener) {
        MXUICustomizer.getInstance().onLeaveMeetFloatViewListener = onLeaveMeetFloatViewListener;
    }

    public static OnEnterMeetFloatViewListener getOnEnterMeetFloatViewListener() {
        return MXUICustomizer.getInstance().onEnterMeetFloatViewListener;
    }

    public static void setOnEnterMeetFloatViewListener(OnEnterMeetFloatViewListener onEnterMeetFloatViewListener) {
        MXUICustomizer.getInstance().onEnterMeetFloatViewListener = onEnterMeetFloatViewListener;
    }

    public static Bundle getColorSettings() {
        // Returns the same Bundle that was passed in, or null if none was ever set.
        return MXUICustomizer.getInstance().colorSettings;
    }

    public static void setColorSettings(Bundle colorSettings) {
        MXUICustomizer.getInstance().colorSettings = colorSettings;
    }

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
        return MXUICustomizer.getInstance().onBinderSettingsClickedCallback;
    }

    public static void setOnBinderSettingsClickedCallback(OnBinderSettingsClickedCallback onBinderSettingsClickedCallback) {
        MXUICustomizer.getInstance().onBinderSettingsClickedCallback = onBinderSettingsClickedCallback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return MXUICustomizer.getInstance().onHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback) {
        MXUICustomizer.getInstance().onHeaderBarHeightChangedCallback = onHeaderBarHeightChangedCallback;
    }

    public static boolean isAppReviewForceInvisible() {
        return MXUICustomizer.getInstance().appReviewForceInvisible;
    }

    public static void setAppReviewForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().appReviewForceInvisible = forceInvisible;
    }

    public static boolean isAppVersionForceInvisible() {
        return MXUICustomizer.getInstance().appVersionForceInvisible;
    }

    public static void setAppVersionForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().appVersionForceInvisible = forceInvisible;
    }

    public static boolean isCopyrightForceInvisible() {
        return MXUICustomizer.getInstance().copyrightForceInvisible;
    }

    public static void setCopyrightForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().copyrightForceInvisible = forceInvisible;
    }

    public static boolean isFaqForceInvisible() {
        return MXUICustomizer.getInstance().faqForceInvisible;
    }

    public static void setFaqForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().faqForceInvisible = forceInvisible;
    }

    public static boolean isYourPlanForceInvisible() {
        return MXUICustomizer.getInstance().yourPlanForceInvisible;
    }

    public static void setYourPlanForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().yourPlanForceInvisible = forceInvisible;
    }

    public static boolean isClipForceInvisible() {
        return MXUICustomizer.getInstance().clipForceInvisible;
    }

    public static void setClipForceInvisible(boolean forceInvisible) {
        MXUICustomizer.getInstance().clipForceInvisible = forceInvisible;
    }

    public static void setSilentMessageForceInvisible(boolean forceInvisible) {
        // Unlike the other visibility options, this stores nothing in this class. It switches the
        // enable_silent_message flag in Flaggr, so true disables the feature and false enables it.
        // There is no matching getter here.
        if (forceInvisible) {
            Flaggr.getInstance().disable(R.bool.enable_silent_message);
        } else {
            Flaggr.getInstance().enable(R.bool.enable_silent_message);
        }
    }

    public static ResourceUploader getResourceUploader() {
        return MXUICustomizer.getInstance().resourceUploader;
    }

    public static void setResourceUploader(BinderObject binder, BinderFolder binderFolder) {
        // Each call builds a new ResourceUploader and replaces the previous one. Null binder or
        // folder values are kept as given. getResourceUploader returns null until this runs.
        MXUICustomizer.getInstance().resourceUploader = new ResourceUploader(binder, binderFolder);
    }

    public static OnLocationClickCallback getOnLocationClickedCallback() {
        return MXUICustomizer.getInstance().onLocationClickCallback;
    }

    public static void setOnLocationClickedCallback(OnLocationClickCallback onLocationClickCallback) {
        MXUICustomizer.getInstance().onLocationClickCallback = onLocationClickCallback;
    }

    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return MXUICustomizer.getInstance().onVoipStatusChangeListener;
    }

    /**
     * call back when voip status changed
     *
     * @param listener OnVoipStatusChangeListener
     */
    public static void setOnVoipStatusChangeListener(OnVoipStatusChangeListener listener) {
        MXUICustomizer.getInstance().onVoipStatusChangeListener = listener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return MXUICustomizer.getInstance().onVideoStatusChangeListener;
    }

    /**
     * call back when video status changed
     *
     * @param listener OnVideoStatusChangeListener
     */
    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener listener) {
        MXUICustomizer.getInstance().onVideoStatusChangeListener = listener;
    }

    public static OnMessageSendListener getOnMessageSendListener() {
        return MXUICustomizer.getInstance().onMessageSendListener;
    }

    /**
     * call back when message send
     */
    public static void setOnMessageSendListener(OnMessageSendListener onMessageSendListener) {
        MXUICustomizer.getInstance().onMessageSendListener = onMessageSendListener;
    }

    /**
     * Holds the binder and folder pair given to setResourceUploader. The fields have no setters,
     * but code in this package can assign them directly.
     */
    public static class ResourceUploader {
        BinderObject binderObject;
        BinderFolder binderFolder;

        public ResourceUploader(BinderObject binderObject, BinderFolder binderFolder) {
            this.binderObject = binderObject;
            this.binderFolder = binderFolder;
        }

        public BinderObject getBinderObject() {
            return binderObject;
        }

        public BinderFolder getBinderFolder() {
            return binderFolder;
        }
    }


    /**
     * Lets the host app run the invite to a chat itself.
     */
    public interface InviteToChatCallback {
        void onInviteToChat(String binderId, Bundle extras);
    }

    /**
     * Lets the host app run the invite to a meet itself.
     */
    public interface InviteToMeetCallback {
        void onInviteToMeet(String meetId, String meetInfo, Bundle extras);
    }

    /**
     * Told of a chat message that arrived.
     */
    public interface OnMessageReceivedCallback {
        void onMessageReceived(String binderId, String feedId);
    }

    /**
     * Told of a chat message the user sends.
     */
    public interface OnSendMessageCallback {
        void onSendMessage(String binderId, String message);
    }

    /**
     * Gets the address of a meet recording the user asked for.
     */
    public interface OnRequestMeetRecordingUrlCallback {
        void onRequestUrlSuccess(String url);
    }

    /**
     * Told when the user picks the meet tab.
     */
    public interface MeetTabSelectedCallback {
        void onMeetTabSelected();
    }

    /**
     * Told of a long press on a user's avatar.
     */
    public interface UserAvatarLongClickCallback {
        void onUserAvatarLongClicked(String uniqueId, String orgId);
    }

    /**
     * Lets the host app show a chat's settings itself.
     */
    public interface OnBinderSettingsClickedCallback {
        void OnBinderSettingsClicked(String binderId);
    }

    /**
     * Told where the chat's header bar ends on screen.
     */
    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int height, int top);
    }

    /**
     * Lets the host app handle the location entry itself.
     */
    public interface OnLocationClickCallback {
        void onLocationClicked(String location, Bundle extras);
    }

    /**
     * Told when the user joins or leaves a meet's audio.
     */
    public interface OnVoipStatusChangeListener {
        void onVoipJoined();

        void onVoipLeft();
    }

    /**
     * Told when the user joins or leaves a meet's video.
     */
    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    /**
     * Told of a meet the user started.
     */
    public interface OnStartMeetListener {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    /**
     * Told of a meet the user ended.
     */
    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String errorMessage);
    }

    /**
     * Told when the floating meet window closes.
     */
    public interface OnLeaveMeetFloatViewListener {
        void onLeaveMeetFloatView();
    }

    /**
     * Told when the meet shrinks to the floating window.
     */
    public interface OnEnterMeetFloatViewListener {
        void onEnterMeetFloatView();
    }

    /**
     * Told when a chat message was sent.
     */
    public interface OnMessageSendListener {
        void onMessageSent(String binderId, String feedId);
    }
}
