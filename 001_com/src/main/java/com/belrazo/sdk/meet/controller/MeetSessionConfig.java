/*
 * Holds the options for a meet session as plain fields with getters and setters, which store
 * values without any checks. Most options are boolean switches whose defaults come from the field
 * initializers, so a new instance is already a complete configuration.
 * MeetSessionController.setMeetSessionConfig accepts an instance. The only method with an effect
 * outside this object is setMapType. No rule here ties related flags together, so each flag is
 * read and written on its own.
 */
package com.belrazo.sdk.meet.controller;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class MeetSessionConfig {
    /**
     * Telephony and VoIP both start enabled, while auto joining VoIP and joining it muted start
     * disabled.
     */
    private boolean mTelephonyEnabled = true;
    private boolean mVoIPEnabled = true;
    private boolean mAutoJoinVoIPEnabled = false;
    private boolean mAttendeeJoinVoIPMutedEnabled = false;
    /**
     * Of the three unmute switches, only unmute by attendee starts enabled; the setters allow any
     * mix, including all three off.
     */
    private boolean mUnmuteByAttendeeEnabled = true;
    private boolean mUnmuteByHostEnabled = false;
    private boolean mUnmuteByPresenterEnabled = false;
    /**
     * Video and turning on the camera by an attendee start enabled, while auto start of video
     * starts disabled.
     */
    private boolean mVideoEnabled = true;
    private boolean mActivateCameraByAttendeeEnabled = true;
    private boolean mAutoStartVideoEnabled = false;
    /**
     * Recording starts enabled and auto recording starts disabled; neither setter changes the
     * other.
     */
    private boolean mRecordingEnabled = true;
    private boolean mAutoRecordingEnabled = false;
    private boolean mInviteParticipantEnabled = true;
    private boolean mSaveMeetFilesEnabled = true;
    private boolean mClipMeetScreenEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mMeetIDEnabled = true;
    private boolean mMinimizeViewEnabled = true;
    private boolean mMeetLinkEnabled = true;
    private boolean mProximityMonitoringEnabled = true;
    /**
     * Color.rgb fills in an alpha of 255, so the default is opaque white, the packed ARGB value
     * 0xFFFFFFFF.
     */
    private int mMeetBackgroundColor = Color.rgb(255, 255, 255);
    /**
     * Both location options start disabled, unlike most switches here.
     */
    private boolean mAutoShareHostLocation = false;
    private boolean mScreenShareEnabled = true;
    private boolean mLocationEnabled = false;
    /**
     * This field has no initializer, so it stays null until setExtraAddFileEntries is called.
     */
    private List<ChatConfig.AddFileEntry> mAddFileEntries;
    private boolean mAnnotationEnabled = true;
    /**
     * Defaults to -1; setAnnotationToolsConfig stores any int unchanged.
     */
    private int mAnnotationToolsConfig = -1;
    private boolean mChatEnabled = true;

    public boolean isTelephonyEnabled() {
        return mTelephonyEnabled;
    }

    public void setTelephonyEnabled(boolean telephonyEnabled) {
        mTelephonyEnabled = telephonyEnabled;
    }

    public boolean isVoIPEnabled() {
        return mVoIPEnabled;
    }

    public void setVoIPEnabled(boolean voIPEnabled) {
        mVoIPEnabled = voIPEnabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return mAutoJoinVoIPEnabled;
    }

    /**
     * This flag is stored apart from mVoIPEnabled, so setting it true does not turn VoIP on in
     * this object.
     */
    public void setAutoJoinVoIPEnabled(boolean autoJoinVoIPEnabled) {
        mAutoJoinVoIPEnabled = autoJoinVoIPEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return mAttendeeJoinVoIPMutedEnabled;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean attendeeJoinVoIPMutedEnabled) {
        mAttendeeJoinVoIPMutedEnabled = attendeeJoinVoIPMutedEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return mUnmuteByAttendeeEnabled;
    }

    public void setUnmuteByAttendeeEnabled(boolean unmuteByAttendeeEnabled) {
        mUnmuteByAttendeeEnabled = unmuteByAttendeeEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return mUnmuteByHostEnabled;
    }

    public void setUnmuteByHostEnabled(boolean unmuteByHostEnabled) {
        mUnmuteByHostEnabled = unmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return mUnmuteByPresenterEnabled;
    }

    public void setUnmuteByPresenterEnabled(boolean unmuteByPresenterEnabled) {
        mUnmuteByPresenterEnabled = unmuteByPresenterEnabled;
    }

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        mVideoEnabled = videoEnabled;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return mActivateCameraByAttendeeEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean activateCameraByAttendeeEnabled) {
        mActivateCameraByAttendeeEnabled = activateCameraByAttendeeEnabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return mAutoStartVideoEnabled;
    }

    /**
     * This flag is independent of mVideoEnabled here; setting it does not change the video switch.
     */
    public void setAutoStartVideoEnabled(boolean autoStartVideoEnabled) {
        mAutoStartVideoEnabled = autoStartVideoEnabled;
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        mRecordingEnabled = recordingEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return mAutoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        mAutoRecordingEnabled = autoRecordingEnabled;
    }

    public boolean isInviteParticipantEnabled() {
        return mInviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean inviteParticipantEnabled) {
        mInviteParticipantEnabled = inviteParticipantEnabled;
    }

    public boolean isSaveMeetFilesEnabled() {
        return mSaveMeetFilesEnabled;
    }

    public void setSaveMeetFilesEnabled(boolean saveMeetFilesEnabled) {
        mSaveMeetFilesEnabled = saveMeetFilesEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return mClipMeetScreenEnabled;
    }

    public void setClipMeetScreenEnabled(boolean clipMeetScreenEnabled) {
        mClipMeetScreenEnabled = clipMeetScreenEnabled;
    }

    public boolean isMeetIDEnabled() {
        return mMeetIDEnabled;
    }

    public void setMeetIDEnabled(boolean meetIDEnabled) {
        mMeetIDEnabled = meetIDEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return mMinimizeViewEnabled;
    }

    public void setMinimizeViewEnabled(boolean minimizeViewEnabled) {
        mMinimizeViewEnabled = minimizeViewEnabled;
    }

    public boolean isProximityMonitoringEnabled() {
        return mProximityMonitoringEnabled;
    }

    public void setProximityMonitoringEnabled(boolean proximityMonitoringEnabled) {
        mProximityMonitoringEnabled = proximityMonitoringEnabled;
    }

    public int getMeetBackgroundColor() {
        return mMeetBackgroundColor;
    }

    public void setMeetBackgroundColor(@ColorInt int meetBackgroundColor) {
        mMeetBackgroundColor = meetBackgroundColor;
    }

    public boolean isAutoShareHostLocation() {
        return mAutoShareHostLocation;
    }

    /**
     * Host location sharing and mLocationEnabled are stored separately, and neither setter updates
     * the other.
     */
    public void setAutoShareHostLocation(boolean autoShareHostLocation) {
        mAutoShareHostLocation = autoShareHostLocation;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        mLocationEnabled = locationEnabled;
    }

    public void setMapType(ChatConfig.MapType type) {
        // The map type is not kept in this object: it goes straight to a newly made
        // ChatConfigHelper, so no getter here returns it and toString does not show it.
        new ChatConfigHelper().setMapType(type);
    }

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        // Returns the same list object last passed in, or null if none was set.
        return mAddFileEntries;
    }

    /**
     * Takes an ArrayList but keeps the caller's list object rather than a copy, so later changes
     * the caller makes to that list show through the getter.
     */
    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> addFileEntries) {
        mAddFileEntries = addFileEntries;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        mAddFileEnabled = addFileEnabled;
    }

    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    public void setAnnotationToolsConfig(int annotationToolsConfig) {
        mAnnotationToolsConfig = annotationToolsConfig;
    }

    public boolean isChatEnabled() {
        return mChatEnabled;
    }

    public void setChatEnabled(boolean enabled) {
        mChatEnabled = enabled;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public void setAnnotationEnabled(boolean enabled) {
        mAnnotationEnabled = enabled;
    }

    public boolean isMeetLinkEnabled() {
        return mMeetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean meetLinkEnabled) {
        mMeetLinkEnabled = meetLinkEnabled;
    }

    public boolean isScreenShareEnabled() {
        return mScreenShareEnabled;
    }

    public void setScreenShareEnabled(boolean screenShareEnabled) {
        this.mScreenShareEnabled = screenShareEnabled;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation in a fixed order. Screen share, location, annotation
        // enabled and the extra add file entries are not included, so these values do not appear
        // where this string is logged.
        return "MeetSessionConfig{" + "mTelephonyEnabled=" + mTelephonyEnabled + ", mVoIPEnabled="
                + mVoIPEnabled + ", mAutoJoinVoIPEnabled=" + mAutoJoinVoIPEnabled
                + ", mAttendeeJoinVoIPMutedEnabled=" + mAttendeeJoinVoIPMutedEnabled
                + ", mUnmuteByAttendeeEnabled=" + mUnmuteByAttendeeEnabled
                + ", mUnmuteByHostEnabled=" + mUnmuteByHostEnabled + ", mUnmuteByPresenterEnabled="
                + mUnmuteByPresenterEnabled + ", mVideoEnabled=" + mVideoEnabled
                + ", mActivateCameraByAttendeeEnabled=" + mActivateCameraByAttendeeEnabled
                + ", mRecordingEnabled=" + mRecordingEnabled + ", mAutoRecordingEnabled="
                + mAutoRecordingEnabled + ", mInviteParticipantEnabled="
                + mInviteParticipantEnabled + ", mSaveMeetFilesEnabled=" + mSaveMeetFilesEnabled
                + ", mMeetIDEnabled=" + mMeetIDEnabled + ", mClipMeetScreenEnabled="
                + mClipMeetScreenEnabled + ", mMinimizeViewEnabled=" + mMinimizeViewEnabled
                + ", mMeetBackgroundColor=" + mMeetBackgroundColor
                + ", mAutoStartVideoEnabled=" + mAutoStartVideoEnabled
                + ", mProximityMonitoringEnabled=" + mProximityMonitoringEnabled
                + ", mAutoShareHostLocation=" + mAutoShareHostLocation + ", mAddFileEnabled="
                + mAddFileEnabled + ", mAnnotationToolsConfig=" + mAnnotationToolsConfig
                + ", mChatEnabled=" + mChatEnabled + ", mMeetLinkEnabled=" + mMeetLinkEnabled
                + '}';
    }
}
