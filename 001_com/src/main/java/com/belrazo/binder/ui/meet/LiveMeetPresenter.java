package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import app.binder.share.ContactItem;
import app.media.MediaProcessTask;

import java.util.List;

/**
 * Presenter contract for the live meet screen, bound to LiveMeetView; calls that report results do
 * so through the view callbacks or an ApiCallback.
 */
public interface LiveMeetPresenter<T> extends MvpPresenter<LiveMeetView, Void> {
    /**
     * Queried before offering the VoIP choice passed to joinAudioConf.
     */
    boolean isVoIPSupported();

    /**
     * Leave the current meet
     */
    void leaveMeet();

    boolean isInAudio();

    /**
     * Ask all participants to mute audio
     */
    void muteAll();

    /**
     * Affects only the current user's audio, unlike muteAll which targets every participant.
     */
    void muteMyself();

    void unmuteMyself();

    /**
     * Get the myself {@link SessionRoster}
     *
     * @return {@link SessionRoster}
     */
    SessionRoster getMyself();

    /**
     * Join audio conference
     *
     * @param isVoIP true for using VoIP; false for using phone call
     */
    void joinAudioConf(boolean isVoIP);

    /**
     * Leaves the audio conference only; the meet itself stays joined, unlike leaveMeet.
     */
    void leaveAudioConf();

    /**
     * Returns true if user joins audio conference
     */
    boolean isAudioStarted();

    /**
     * Turn on speaker
     */
    void turnonSpeaker(boolean isOn);

    /**
     * Returns true if share file is started
     */
    boolean isFileShareStarted();

    /**
     * Returns true if screen share is started
     */
    boolean isScreenShareStarted();

    /**
     * Start sharing files from user resources
     */
    void startShareExistFiles();

    /**
     * Start sharing a white board
     */
    void startWhiteBoard(String name);

    /**
     * Start sharing the file
     */
    void startShareFile(String fileId);

    /**
     * Start sharing a url file
     */
    void startShareUrlFile(String cid, String url);

    /**
     * Start geo location file
     */
    void startShareGeoLocation(MediaProcessTask.PhotoInfo photoInfo, String locationText);

    /**
     * Start sharing video file
     */
    void startShareVideoFile(MediaProcessTask.VideoInfo videoInfo);

    /**
     * Start sharing a webNote
     */
    void startShareWebNote(String id, String url);

    /**
     * Start sharing desktop agent files
     */
    void startShareAgentFiles(DesktopAgent agent, Entry entry);

    /**
     * Start sharing binder files
     */
    void startShareBinderFiles(String binderId, List<BinderFile> binderFiles);

    /**
     * Start screen sharing
     */
    void startScreenSharing();

    /**
     * Stop sharing
     */
    void stopSharing(boolean forceEdDocuments);

    /**
     * Pause the screen sharing
     */
    void pauseScreenShare(boolean openCdvWindow);

    /**
     * Resume the screen sharing
     */
    void resumeScreenShare(boolean closeCdvWindow);

    /**
     * Force end current screen sharing session
     */
    void forceEndScreenSharing(ApiCallback<Void> callback);


    /**
     * File presenting counterpart of forceEndScreenSharing; the outcome arrives through the
     * callback, not a return value.
     */
    void forceEndFilePresenting(ApiCallback<Void> callback);

    /**
     * Check if current user is session host
     *
     * @return <code>true</code> or <code>false</code>
     */
    boolean isHost();

    /**
     * Check if current user is file presenter
     *
     * @return <code>true</code> or <code>false</code>
     */
    boolean isPresenter();

    /**
     * Check the recording status
     *
     * @return {@link MxSessionProvider.MxRecordingStatus}
     */
    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    /**
     * Start the recording for all audio and video of this meet session
     */
    void startRecording();

    /**
     * Pause the recording
     */
    void pauseRecording();

    /**
     * Stop recording for the meet session.
     */
    void stopRecording();

    /**
     * Turn on camera
     *
     * @param facing Specify which direction of the camera to open
     */
    void turnOnCamera(int facing);

    /**
     * Turn off camera
     */
    void turnoffCamera();

    /**
     * Capability checks for sharing and video, separate from the started state given by
     * isFileShareStarted and isScreenShareStarted.
     */
    boolean isSharingSupported();

    boolean isVideoSupported();

    /**
     * Reset all chat messages as read
     */
    void markChatMessagesAsRead();

    /**
     * @return true if current user has at least 1 file to save in current live meet
     */
    boolean hasFileToSave();

    /**
     * Start inline snapshot.
     */
    void startSnap(EntityBase entity);

    /**
     * Check video status
     */
    void checkVideoStatus();

    /**
     * Checks whether session information is available, which may not be the case at every moment
     * of the meet.
     */
    boolean isSessionInfoReady();

    /**
     * Lock current meet
     */
    void lockMeet();

    /**
     * Unlock current meet
     */
    void unLockMeet();

    /**
     * Is current meet locked
     *
     * @return true for the meet is lock
     */
    boolean isMeetLocked();

    /**
     * Invite the contacts to the meet.
     *
     * @param contacts The contacts to invite. See {@link ContactItem}.
     */
    void inviteToMeet(List<ContactItem> contacts);

    /**
     * Ends the call; sendDtmfCode below sends tones during that call.
     */
    void endCall();

    /**
     * Send dtmf code during call.
     */
    void sendDtmfCode(String code);
}
