/*
 * Answers, through static checks, whether each meeting UI feature should be shown, by combining
 * several sources of settings. A typical check ANDs a branding switch, the user's capability (plus
 * the meeting owner's capability while a meeting is in progress), and the session config of the
 * MeetSessionControllerImpl registered under the current meet id. It then filters the result
 * through an integer flag from the remote meet tag config. In many checks, tag value 2 leaves the
 * combined result as is, 0 lets it through, and any other value turns the feature off. Some checks
 * build on others, and no state is kept here, so each call reads the current singletons again.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * Checks whether UI features are enabled.
 */
public class MXUIFeatureConfig {

    public static boolean hasAddFileMore() {
        return true;
    }

    /**
     * Defaults to true when no session controller is registered for the current meet id; otherwise
     * the session config alone decides. hasShareDocument depends on this.
     */
    public static boolean isAddFilesEnable() {
        boolean ret = true;
        // Looks up the object stored under the current meet id with the key
        // "MeetSessionController". A null result is treated as no SDK override, here and in every
        // later method that repeats this lookup.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            ret = controller.getMeetSessionConfig().isAddFileEnabled();
        }
        return ret;
    }

    public static boolean hasTelephony() {
        // The Flaggr switch R.bool.disable_telephony returns before any other source is read, so
        // branding, caps, controller and tag cannot turn telephony back on.
        if(Flaggr.getInstance().isEnabled(R.bool.disable_telephony)){
            return  false;
        }
        //branding config
        boolean showTelephony = Branding.getInstance().hasMeetTelephony();

        //meet tag config
        int tag_has_audio = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;

        //user original config
        boolean enabled_telephony = UserCapUtil.getAllowMeetTelephony();
        // While a meeting runs, the meeting owner's telephony capability must also allow it. A
        // user whose own caps allow telephony still loses it in a meeting whose owner's caps do
        // not.
        if (LiveMeetManager.isMeetInProgress()) {
            enabled_telephony = enabled_telephony && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }
        //branding & user original config
        boolean enabled = enabled_telephony && showTelephony;

        //SDK customize config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isTelephonyEnabled();
        }

        //to get the result:
        if (tag_has_audio == 2) {
            // With tag value 2 the tag does not restrict, and the result is the AND of branding,
            // user and owner caps and SDK config.
            return enabled;
        } else {
            // Otherwise only tag value 0 keeps the feature. With enabled true, tag 0 gives true
            // and tag 1 gives false.
            return enabled && tag_has_audio == 0;
        }
    }

    /**
     * Same chain as hasTelephony, but without the Flaggr switch: branding VoIP, the user VoIP cap,
     * the owner cap during a meeting, and the SDK VoIP config. It is filtered by the same hasAudio
     * tag that telephony reads, so one tag value governs both.
     */
    public static boolean hasVOIP() {
        //branding config
        boolean showVoIP = Branding.getInstance().hasMeetVoIP();

        //meet tag config
        int tag_has_audio = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;

        //user original config
        boolean enabled_voip = UserCapUtil.getAllowMeetVOIP();

        if (LiveMeetManager.isMeetInProgress()) {
            enabled_voip = enabled_voip && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        //branding & user original config
        enabled_voip = enabled_voip && showVoIP;

        //SDK customize config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled_voip = enabled_voip && controller.getMeetSessionConfig().isVoIPEnabled();
        }

        //to get the result:
        if (tag_has_audio == 2) {
            return enabled_voip;
        } else {
            return enabled_voip && tag_has_audio == 0;
        }
    }

    /**
     * Video has no user or owner capability step, only branding and SDK config, filtered by the
     * hasVideo tag. Example: branding true, no controller and tag 0 gives true, while tag 1 gives
     * false whatever the others say.
     */
    public static boolean hasVideo() {
        //branding config
        boolean showVideo = Branding.getInstance().hasMeetVideo();

        //meet tag config
        int tag_has_video = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;

        //sdk customization config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            showVideo = showVideo && controller.getMeetSessionConfig().isVideoEnabled();
        }

        //get the result
        if (tag_has_video == 2) {
            return showVideo;
        } else {
            return showVideo && tag_has_video == 0;
        }
    }

    /**
     * Same shape as hasVideo, using the screen share branding switch, the SDK screen share config
     * and the hasSharing tag.
     */
    public static boolean hasShareScreen() {
        //branding config
        boolean showScreenShare = Branding.getInstance().hasScreenShare();
        //meet tag config
        int tag_has_sharing = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;

        //sdk customization config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            showScreenShare = showScreenShare && controller.getMeetSessionConfig().isScreenShareEnabled();
        }

        //get the result
        if (tag_has_sharing == 2) {
            return showScreenShare;
        } else {
            return showScreenShare && tag_has_sharing == 0;
        }
    }

    /**
     * Needs both the customize flag shareDocumentEnabled and isAddFilesEnable, so turning off
     * adding files in the session config also hides document sharing.
     */
    public static boolean hasShareDocument() {
        int tag_has_sharing_file = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;

        //get the result
        if (tag_has_sharing_file == 2) {
            return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        } else {
            // The tag is tested first, so for any value other than 0 the && stops there and
            // neither the customize flag nor the controller is read.
            return tag_has_sharing_file == 0 && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        }
    }

    /**
     * Recording reads no branding and no meet tag. It is the user's recording cap, ANDed with the
     * owner's cap while a meeting runs and with the SDK recording config when a controller exists.
     */
    public static boolean hasMeetRecording() {
        boolean enabled_record = UserCapUtil.getAllowMeetRecording();

        if (LiveMeetManager.isMeetInProgress()) {
            enabled_record = enabled_record && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }

        //sdk customization config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled_record = enabled_record && controller.getMeetSessionConfig().isRecordingEnabled();
        }

        //to get the result
        return enabled_record;
    }

    /**
     * On by default. A registered controller replaces that default rather than ANDing with it, and
     * the hasInviteParticipants tag then filters the result.
     */
    public static boolean hasInviteParticipant() {
        //meet tag config
        int tag_has_invite_Participant = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;

        //sdk customization config
        boolean enabled = true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = controller.getMeetSessionConfig().isInviteParticipantEnabled();
        }

        //to get the result
        if (tag_has_invite_Participant == 2) {
            return enabled;
        } else {
            return enabled && tag_has_invite_Participant == 0;
        }

    }

    /**
     * Requires hasInviteParticipant and the customize flag inviteForAttendee before the
     * hasInviteForAttendee tag is applied, so both tags must pass. For example, participant tag 0
     * with attendee tag 1 yields false.
     */
    public static boolean hasInviteForAttendee() {
        //meet tag config
        int tag_has_invite_attendee = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;

        //get the result
        if (tag_has_invite_attendee == 2) {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        } else {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && tag_has_invite_attendee == 0;
        }
    }

    public static boolean hasAutoJoinVOIP() {
        // Returns false at once when VoIP is not offered, so none of the auto-join sources are
        // read in that case.
        if (!hasVOIP()) return false;
        // Branding holds a disable switch, hence the negation. The SDK auto-join config and the
        // hasAutoJoinMeet tag then narrow this as in the other checks.
        boolean enabled = !Branding.getInstance().disableAutoJoinMeetAudio();
        //meet tag config
        int tag_has_auto_join_meet = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        //sdk customization config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isAutoJoinVoIPEnabled();
        }

        //to get the result
        if (tag_has_auto_join_meet == 2) {
            return enabled;
        } else {
            return enabled && tag_has_auto_join_meet == 0;
        }
    }

    /**
     * False unless video is available and a session controller exists whose config enables
     * auto-start video. With no controller the answer is false.
     */
    public static boolean hasAutoStartVideo() {
        if (!hasVideo()) return false;
        boolean showAutoStartWizard = false;
        //sdk customization config
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isAutoStartVideoEnabled();
        }

        return showAutoStartWizard;
    }

    public static boolean hasAutoStartDS() {
        if (!hasShareScreen()) return false;
        return false;
    }

    public static boolean hasAutoShareFile() {
        return false;
    }

    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    /**
     * Recording must be available first; then the SDK recording setting decides, defaulting to
     * true when no controller is registered.
     */
    public static boolean hasAutoRecording() {
        if (!hasMeetRecording()) return false;

        //sdk customization config
        boolean enabled = true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = controller.getMeetSessionConfig().isRecordingEnabled();
        }
        return enabled;
    }

    /**
     * Reads the separate auto-recording session setting and, unlike hasAutoRecording, defaults to
     * false when no controller is registered.
     */
    public static boolean isAutoRecordingEnabled() {
        if (!hasMeetRecording()) {
            return false;
        }
        //sdk customization config
        boolean enabled = false;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = controller.getMeetSessionConfig().isAutoRecordingEnabled();
        }
        return enabled;
    }

    /**
     * SMS invitation needs invitation itself, the meet link, and the customize flag inviteViaSMS,
     * checked in that order.
     */
    public static boolean hasInviteViaSMS() {
        if (!hasInviteParticipant()) return false;
        return hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    /**
     * The session config wins when a controller exists. Only without one does the customize flag
     * meetLinkEnabled apply, so the two sources are never combined.
     */
    public static boolean hasMeetLink() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetLinkEnabled();
        }
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    /**
     * Shown by default; only a registered controller's session config can hide the meet ID.
     */
    public static boolean hasMeetID() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetIDEnabled();
        }
        return true;
    }


    /**
     * Only the customize flag enableAnnotateOfPartcipants and the enableAttendeeAnnotate tag
     * apply; no session controller is consulted.
     */
    public static boolean hasAnnotateOfParticipants() {
        //meet tag config
        int tag_has_annotate = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;

        boolean isAllow = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;

        if (tag_has_annotate == 2) {
            return isAllow;
        } else {
            return isAllow && tag_has_annotate == 0;
        }
    }

    /**
     * Both sources are disable flags, so the customize flag is negated. participantPanelDisabled
     * true hides the list, and the tag must be 2 or 0 for the list to show.
     */
    public static boolean hasParticipantsList() {
        int tag_has_panel_disabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        boolean disable_panel = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        if (tag_has_panel_disabled == 2) {
            return !disable_panel;
        } else {
            return tag_has_panel_disabled == 0 && !disable_panel;
        }
    }

    public static boolean hasDownload() {
        return true;
    }

    public static boolean hasBinderDuplicationOption() {
        return true;
    }

    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }

    /**
     * Here the tag blocks only at value 1. Any other value, including 0 and 2, lets the SDK config
     * decide, which defaults to true without a controller.
     */
    public static boolean hasUnmuteForAttendee() {
        //meet tag config
        boolean enabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee != 1;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }
        return enabled;
    }

    /**
     * Only tag value 0 keeps this true, so tag 2 gives false regardless of the SDK config.
     */
    public static boolean joinMeetWithMuted() {
        //meet tag config
        boolean enabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted == 0;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
        }
        return enabled;
    }

    /**
     * Requires hasVideo. Then the hasVideoForAttendee tag blocks only at 1, and the SDK
     * camera-by-attendee setting is ANDed when a controller exists.
     */
    public static boolean hasVideoForAttendee() {
        if (!hasVideo()) {
            return false;
        }
        boolean enabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee != 1;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
        }
        return enabled;
    }

    /**
     * Needs tag value exactly 0, then the presenter unmute SDK setting when a controller exists.
     */
    public static boolean hasUnMuteAttendeeForPresenter() {
        boolean enabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter == 0;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isUnmuteByPresenterEnabled();
        }
        return enabled;
    }

    /**
     * Same as the presenter check, but using the host tag and the host unmute SDK setting.
     */
    public static boolean hasUnMuteAttendeeForHost() {
        boolean enabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost == 0;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isUnmuteByHostEnabled();
        }
        return enabled;
    }

    /**
     * True without a controller; otherwise the session config decides.
     */
    public static boolean hasClipMeetScreen() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isClipMeetScreenEnabled();
        }
        return true;
    }

    public static boolean hasSaveMeetFile() {
        // Depends only on the Flaggr switch enable_show_meet_save_file.
        return Flaggr.getInstance().isEnabled(R.bool.enable_show_meet_save_file);
    }
    
    /**
     * Takes a chat controller from the caller instead of looking up the meet controller. Branding
     * must allow copying to another binder. A controller with a chat config must also allow import
     * from other chats, while a null controller or null config leaves the branding value.
     */
    public static boolean hasImportFromAnotherBinder(ChatControllerImpl controller){
        boolean ret = Branding.getInstance().hasCopyMoveToAnotherBinder();
        if (controller != null && controller.getChatConfig() != null) {
            ret = ret && controller.getChatConfig().isImportFromOtherChatEnabled();
        }
        return ret;
    }
}
