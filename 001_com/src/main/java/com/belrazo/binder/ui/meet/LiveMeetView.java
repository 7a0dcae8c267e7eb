/*
 * Declares the callbacks a live-meet screen implements. LiveMeetPresenter is typed on this view,
 * so the presenter drives the screen through these calls: setters push meet state such as the
 * link, recording status, audio buttons and chat badge, and paired on…/on…Failed methods report
 * how asynchronous meet, video, snapshot, host and invite operations ended. The view also extends
 * the chronometer tick listener, so a Chronometer can deliver elapsed-time ticks to the same
 * object.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;

import app.state.CallState;

/**
 * Each failure callback below gets an error code with a message, so it can report the error
 * without querying the presenter again.
 */
public interface LiveMeetView extends MvpView, Chronometer.OnChronometerTickListener {

    void setMeetId(String meetId);

    void setLeaveButton(boolean isEnd);

    void setRecordingState(MxSession.RecordingStatus recStatus);

    void setAudioButtonStatus(SessionRoster state);

    void setSpeakerButtonChecked(boolean isChecked);

    /**
     * Declared to throw the checked ChatBadgeException, so every caller must catch it or declare
     * it, even when the count is zero.
     */
    void setChatBadge(int count) throws ChatBadgeException;

    void switchToPanel(int panelId);

    void switchToFloating();

    void setSharingButton(boolean isSharing);

    void setSharingButtonSelected(boolean isSharingSelected);

    void setMeetLink(String meetLink);

    void onPresenterChanged(SessionRoster presenter);

    /**
     * Sharing callbacks come in start/end pairs, and the view should treat each end as undoing its
     * matching start.
     */
    void onFileShareStarted();

    void onFileShareEnded();

    void onMeetLeft();

    void onMeetLeftFailed(int errorCode, String msg);


    void onVideoSessionJoinSuccess();

    void onVideoSessionJoinFailed(int errorCode, String errorMsg);

    void onVideoSessionLeaveSuccess();

    void onCameraOpened();

    void onCameraClosed();

    void onScreenShareStarted();

    void onScreenShareEnded();

    //sharing work panel actions
    void onSnapSuccess();

    void onSnapFailed(int errorCode, String errorMsg);

    void onMeetEnded();

    void onHostChanged(boolean isHost);

    void onReclaimHostSuccess();

    void onReclaimHostFailed(int errorCode, String errorMsg);

    void toggleAutoScreenOff(boolean on);

    void enableVoice(boolean voice);

    void onPickImage();

    void onInviteDone();

    void onInviteFailed(int errorCode, String errorMessage);

    void onSoundDevReleased();

    void showFileConvertFailed();

    /**
     * Audio departure gets a SessionError object rather than a code and message, unlike the other
     * failure callbacks.
     */
    void onAudioLeft(SessionError error);

    void showAudioProgress();

    void hideAudioProgress();

    void onSessionError(SessionError result);

    void copyCurrentPageTo(EntityBase entity);

    /**
     * Takes a file id and title rather than an EntityBase, unlike copyCurrentPageTo.
     */
    void copyCurrentScreenTo(String fileId, String title);

    void showToastMessage(int resId);

    void showVoiceOptionDialog(boolean isHide);

    /**
     * A checked exception that only carries a reason message; setChatBadge is the one method
     * declared to throw it.
     */
    class ChatBadgeException extends Exception {
        public ChatBadgeException(String reason) {
            super(reason);
        }
    }

    //Annotation
    void onEditSignature();

    /**
     * Passes the shape's bounds and draw style so the view can place the context menu next to the
     * selected annotation; is1005 is passed through as given.
     */
    void onShowAnnotContextMenu(RectF boundDimension, ShapeDrawStyle shapeStyle, boolean is1005);

    void onHideAnnotSelectContextMenu();

    /**
     * The bubble is typed as Object, so implementations must cast it themselves.
     */
    void onEditBubble(Object bubble);

    void onCreateBubble(Object bubble);

    void onShowBubblePlayIndicator(boolean isShow, RectF rect);

    void onSharingPageSwitched();

    void onUndoRedoChanged(boolean undo, boolean redo);

    void showLockIndication(boolean lock);

    /**
     * @param name who is in the call with us
     */
    void showPeerName(String name);

    /**
     * @param avatarUrl avatar of who is in the call with us
     */
    void showPeerAvatar(String name, String avatarUrl);

    void onCallStateChanged(CallState state);

    void onCallUserExceed();

    /**
     * Selected VoIP...
     */
    void selectVoIP();

    /**
     * Selected Telephony as audio provider...
     */
    void selectTelephony();

    void showUploadFileErrorDialog(int errorCode, String errorMsg);
}
