package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A live meet session. As a Parcelable, implementations must supply a static CREATOR.
 */
public interface MeetSession extends Parcelable {

    /**
     * Values passed to the listener set by setOnReconnectEventListener.
     */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    /**
     * Values passed to the listener set by setOnVoIPStateEventListener.
     */
    enum VoIPState {
        VoIP_JOINED, VoIP_LEFT
    }

    /**
     * Values passed to the listener set by setOnVideoStateEventListener.
     */
    enum VideoState {
        VIDEO_STARTED, VIDEO_STOPPED
    }

    /**
     * Values passed to the listener set by setOnScreenShareStateEventListener.
     */
    enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        SCREEN_SHARE_STOPPED,
    }

    /**
     * Values passed to the listener set by setOnFileShareStateEventListener.
     */
    enum FileShareState {
        FILE_SHARE_STARTED,
        FILE_SHARE_STOPPED,
    }

    /**
     * Used to get the Meet of this session
     */
    Meet getMeet();

    /**
     * Ends the meet or leaves it; the result arrives as a String through the callback.
     */
    void endOrLeaveMeet(ApiCallback<String> callback);

    /**
     * Used to get all participants
     */
    List<MeetParticipant> getParticipants();


    /**
     * join VoIP
     *
     * @param muted    The mute flag.
     * @param callback return result
     */
    void joinVoIP(boolean muted, ApiCallback<Void> callback);

    /**
     * leave VoIP
     */
    void leaveVoIP();

    /**
     * Start video
     *
     * @param controlMode    The video control mode
     * @param callback       The callback when operation finished.
     */
    void startVideo(int controlMode, ApiCallback<Void> callback);

    /**
     * Start screen sharing
     *
     * @param callback The callback when operation finished.
     */
    void startScreenSharing(ApiCallback<Void> callback);

    /**
     * Start file sharing
     *
     * @param binderFileId The file id to be shared
     * @param callback     The callback when operation finished.
     */
    void startFileSharing(String binderFileId, ApiCallback<Void> callback);


    void turnOnSpeaker(boolean isSpeakerOn);
    /**
     * Invites existing users; the overload below invites by a display name and a list of email
     * addresses.
     */
    void inviteParticipants(List<User> participants, ApiCallback<Void> callback);
    void inviteParticipants(String name, List<String> emails, ApiCallback<Void> callback);

    void startWhiteBoardSharing(String url, ApiCallback<Void> callback);

    void setOnUsersInvitedEventListener(EventListener<List<User>> onUsersInvitedEventListener);
    void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> onParticipantJoinedEventListener);
    void setOnParticipantLeftEventListener(EventListener<MeetParticipant> onParticipantLeftEventListener);
    void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> onParticipantUpdatedEventListener);

    /**
     * Expiry is reported with an Integer, while the warning before expiry carries MeetExpiredData.
     */
    void setOnMeetExpiredEventListener(EventListener<Integer> onMeetExpiredEventListener);
    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> onWillExpiredEventListener);
    void setOnReconnectEventListener(EventListener<ReconnectState> onReconnectEventListener);
    void setOnRecordingUrlReadyEventListener(EventListener<String> onRecordingUrlReadyEventListener);
    void setOnMeetEndedEventListener(EventListener<Void> onMeetEndedEventListener);

    void setOnVoIPStateEventListener(EventListener<VoIPState> onVoIPStateEventListener);
    void setOnVideoStateEventListener(EventListener<VideoState> onVideoStateEventListener);
    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> onEventListener);
    void setOnFileShareStateEventListener(EventListener<FileShareState> onEventListener);

    void cleanup();
}
