/*
 * Holds one process-wide set of meeting feature switches that callers change before the UI reads
 * them. getInstance creates the single object on first call and returns it afterwards.
 * getMeetFlags hands out the live MeetFlags object, so callers change switches by writing its
 * public fields directly. MXUIFeatureConfig reads several of them, such as shareDocumentEnabled,
 * inviteForAttendee, inviteViaSMS, meetLinkEnabled, enableAnnotateOfPartcipants and
 * participantPanelDisabled.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * It is for portal to set control which UI will be shown.
 *
 */
public class MXUIFeatureCustomizeConfigure {
    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static MXUIFeatureCustomizeConfigure instance = null;

    public static MXUIFeatureCustomizeConfigure getInstance(){
        if(instance == null){
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    /**
     * Mutable flag bag with defaults. Most features start on, while scheduling, auto-join,
     * auto-start video, muted join, host and presenter unmute, chat disable, panel disable and
     * hide ID start off. scheduleMeetEnabled and inviteViaEmail are private with no accessors, so
     * only toString shows them.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled   = true;
        public boolean voiceIPEnabled     = true;
        public boolean videoEnabled       = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants   = true;
        public boolean inviteForAttendee   = true;
        public boolean inviteViaSMS        = true;
        private boolean inviteViaEmail      = true;
        public boolean meetLinkEnabled =true;
        public boolean enableAnnotateOfPartcipants = true;
        @Deprecated
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee  = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter   = false;
        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;
        public boolean chatDisabled = false;
        /**
         * Inverted sense: true hides the participant list, and
         * MXUIFeatureConfig.hasParticipantsList negates it.
         */
        public boolean participantPanelDisabled = false;
        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        @Override
        public String toString()
        {
            // Appends every field, private ones included, in declaration order, so the printed
            // form shows the whole configuration.
            return new ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVOIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSMS)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .append("chatDisabled", chatDisabled)
                    .append("participantPanelDisabled",participantPanelDisabled)
                    .append("ringCallEnabled",ringCallEnabled)
                    .append("hideMeetID",hideMeetID)
                    .toString();
        }
    }

    /**
     * Returns the same live object on every call, so a write by one caller is seen by every later
     * check.
     */
    public MeetFlags getMeetFlags() {
        return meetFlags;
    }
    /**
     * Built with the defaults above when the singleton is created; no shown code replaces it.
     */
    private MeetFlags meetFlags = new MeetFlags();

}
