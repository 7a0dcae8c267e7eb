/*
 * Turns meeting feature settings into three-state flags (enable, disable, not set) stored in
 * MeetTagsFlags. getRemoteMeetTagFlags is the entry point. With no meeting in progress it falls
 * back to getLocalMeetTagFlags, which reads the session controller's MeetSessionConfig. During a
 * meeting it reads string tags from LiveMeetManager through getMeetSettingsByTag. The shared
 * instance from getInstance keeps one cached remote flags object, and each remote call overwrites
 * it in place.
 */
package com.belrazo.binder.sdk;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MXUIMeetTagConfig {

    private static MXUIMeetTagConfig instance;
    /**
     * Tag names looked up in LiveMeetManager during a meeting; getRemoteMeetTagFlags maps each one
     * to a single MeetTagsFlags field.
     */
    public final static String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public final static String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public final static String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";
    public final static String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";
    public final static String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public final static String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public final static String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";
    public final static String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";
    public final static String AUTO_JOIN_MEET = "MEET_AUTO_JOIN_AUDIO";
    public final static String MUTED_WHEN_JOIN_AUDIO = "MEET_ATTENDEE_AUDIO_MUTEONENTRY";
    public final static String HAS_UNMUTE_FOR_ATTENDEE = "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public final static String DISABLE_VIDEO_FOR_ATTENDEE = "MEET_ATTENDEE_WITHOUT_VIDEO";
    public final static String UNMUTE_ATTENDEE_FOR_HOST = "MEET_HOST_ENABLE_UNMUTE_ALL";
    public final static String UNMUTE_ATTENDEE_FOR_PRESENTER = "MEET_PRESENTER_ENABLE_UNMUTE_ALL";
    /**
     * getMeetSettingsByTag compares the tag against one of these: the value passed in counts as
     * TAG_ENABLE, and any other non-empty value counts as TAG_DISABLE.
     */
    public final static String TAG_DEFAULT_VALUE_ZERO = "0";
    public final static String TAG_DEFAULT_VALUE_ONE = "1";

    /**
     * Reused across calls, so a caller holding an earlier result sees it change on the next
     * in-meeting read.
     */
    private MeetTagsFlags remoteFlags;

    public static MXUIMeetTagConfig getInstance() {
        if (instance == null)
            instance = new MXUIMeetTagConfig();

        return instance;
    }

    /**
     * Builds a new flags object on each call and inverts each config boolean: a feature that is on
     * gives 0 (TAG_ENABLE), one that is off gives 1 (TAG_DISABLE). If no controller is registered
     * for the current meet id, or it has no config, every field stays TAG_NOT_SET. The sharing,
     * attendee invite, annotate, participant panel and attendee video fields are never set here.
     */
    public MeetTagsFlags getLocalMeetTagFlags() {
        MeetTagsFlags flags = new MeetTagsFlags();
        MeetSessionControllerImpl meetSessionControllerImpl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionControllerImpl != null && meetSessionControllerImpl.getMeetSessionConfig() != null) {
            MeetSessionConfig config = meetSessionControllerImpl.getMeetSessionConfig();
            // Audio counts as off only when telephony and VoIP are both off; telephony on with
            // VoIP off still gives 0.
            flags.hasAudio = !config.isTelephonyEnabled() && !config.isVoIPEnabled() ? 1 : 0;
            flags.hasVideo = !config.isVideoEnabled() ? 1 : 0;
            flags.hasInviteParticipants = !config.isInviteParticipantEnabled() ? 1 : 0;
            flags.hasAutoJoinMeet = !config.isAutoJoinVoIPEnabled() ? 1 : 0;
            flags.hasUnmuteForAttendee = !config.isUnmuteByAttendeeEnabled() ? 1 : 0;
            flags.attendeeJoinMeetMuted = !config.isAttendeeJoinVoIPMutedEnabled() ? 1 : 0;
            flags.unMuteAttendeeForHost = !config.isUnmuteByHostEnabled() ? 1 : 0;
            flags.unMuteAttendeeForPresenter = !config.isUnmuteByPresenterEnabled() ? 1 : 0;
        }
        return flags;
    }

    public MeetTagsFlags getRemoteMeetTagFlags() {
        // Outside a meeting no tags are read, and the cached remoteFlags is left untouched.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return getLocalMeetTagFlags();
        } else {
            if (remoteFlags == null) {
                remoteFlags = new MeetTagsFlags();
            }
            remoteFlags.hasAudio = getMeetSettingsByTag(HIDE_AUDIO);
            remoteFlags.hasVideo = getMeetSettingsByTag(HIDE_VIDEO);
            remoteFlags.hasSharing = getMeetSettingsByTag(HIDE_SHARING);
            remoteFlags.hasSharingFiles = getMeetSettingsByTag(HIDE_SHARING_FILE);
            remoteFlags.hasInviteParticipants = getMeetSettingsByTag(HIDE_INVITE);
            remoteFlags.enableAttendeeAnnotate = getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE);
            remoteFlags.hasInviteForAttendee = getMeetSettingsByTag(HIDE_ATTENDEE_INVITE);
            // These five tags pass "1" as the enabling value, so tag "1" gives TAG_ENABLE and "0"
            // gives TAG_DISABLE; the other tags use "0" and read the opposite way.
            remoteFlags.participantPanelDisabled = getMeetSettingsByTag(HIDE_PARTICIPANT, TAG_DEFAULT_VALUE_ONE);
            remoteFlags.hasAutoJoinMeet = getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE);
            remoteFlags.hasUnmuteForAttendee = getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE);
            remoteFlags.attendeeJoinMeetMuted = getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE);
            remoteFlags.hasVideoForAttendee = getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE);
            remoteFlags.unMuteAttendeeForHost = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE);
            remoteFlags.unMuteAttendeeForPresenter = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE);
            return remoteFlags;
        }
    }

    /**
     * Only clears the static reference, so the next getInstance builds a fresh object; an instance
     * a caller already holds keeps working with its cached flags.
     */
    public void cleanup() {
        instance = null;
    }

    public int getMeetSettingsByTag(String tagValue) {
        return getMeetSettingsByTag(tagValue, TAG_DEFAULT_VALUE_ZERO);
    }

    /**
     * Null or empty gives TAG_NOT_SET (2), a value equal to defaultTagValue gives TAG_ENABLE (0),
     * and anything else gives TAG_DISABLE (1). For example, HIDE_AUDIO set to "0" gives 0 and set
     * to "1" gives 1. defaultTagValue must not be null.
     */
    public int getMeetSettingsByTag(String tagValue, String defaultTagValue) {
        String value = LiveMeetManager.getInst().getTagValue(tagValue, null);
        if (TextUtils.isEmpty(value)) {
            return MeetTagsFlags.TAG_NOT_SET;
        } else {
            if (defaultTagValue.equals(value)) {
                return MeetTagsFlags.TAG_ENABLE;
            } else {
                return MeetTagsFlags.TAG_DISABLE;
            }
        }
    }


    /**
     * Non-static inner class, so it can only be created through an MXUIMeetTagConfig instance;
     * each field holds one of the three constants.
     */
    public class MeetTagsFlags {
        public final static int TAG_ENABLE = 0;
        public final static int TAG_DISABLE = 1;
        public final static int TAG_NOT_SET = 2;
        public int hasAudio = TAG_NOT_SET;
        public int hasVideo = TAG_NOT_SET;
        public int hasSharing = TAG_NOT_SET;
        public int hasSharingFiles = TAG_NOT_SET;
        public int hasInviteParticipants = TAG_NOT_SET;
        public int hasInviteForAttendee = TAG_NOT_SET;
        public int enableAttendeeAnnotate = TAG_NOT_SET;
        public int participantPanelDisabled = TAG_NOT_SET;
        public int hasAutoJoinMeet = TAG_NOT_SET;
        public int attendeeJoinMeetMuted = TAG_NOT_SET;
        public int hasUnmuteForAttendee = TAG_NOT_SET;
        public int hasVideoForAttendee = TAG_NOT_SET;
        public int unMuteAttendeeForHost = TAG_NOT_SET;
        public int unMuteAttendeeForPresenter = TAG_NOT_SET;
    }
}
