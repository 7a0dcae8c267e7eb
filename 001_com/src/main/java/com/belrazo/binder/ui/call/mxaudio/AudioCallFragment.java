/*
 * Shows a one-to-one audio call screen on top of the shared meet fragment, taking the meet and
 * peer user from the call session that MXAudioCallManager holds. onCreate builds a presenter over
 * that session. onViewCreated either reports too many users or sets up the call view. onResume
 * starts a one-second timer, and onCallConnected refreshes the elapsed-time label and schedules
 * the next tick. handleCallState maps each call state to a status text, a finish or an alert, and
 * drives ringback and button state for outgoing calls. callStartTime is shared by the timer and
 * the state handler, and a value of zero hides the elapsed time.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import app.state.CallState;
import call.CallSession;

import java.util.List;

/**
 * 呼叫页面
 */
public class AudioCallFragment extends AbsMeetFragment {
    private static final String TAG = "AudioCallFragment";

    /**
     * Taken from the call session in onCreate; it stays null when the app is not initialized or
     * there is no session, and then onResume does not start the timer.
     */
    private Meet meet;
    /**
     * Peer from the session, or from the fragment arguments when the session has none.
     */
    private User peerUser;

    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    /**
     * True only when a session exists and is in CONNECTED; elapsed time is shown only in that
     * case.
     */
    private boolean isCallConnected() {
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        return callSession != null && callSession.getCallState() == CallState.CONNECTED;
    }

    /**
     * Fallback peer read from the "call_peer_user" argument; null when no arguments were set.
     */
    private User getPeerUser() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_peer_user");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves presenter null, which onViewCreated checks before using it.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        // Get the data from callsession.
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            peerUser = callSession.getOtherUser();
            if (peerUser == null) {
                peerUser = getPeerUser();
            }
        }
        // The presenter is built even when callSession is null.
        presenter = new LiveMeetPresenterImpl(callSession);
        presenter.initialize(null);

        // Only on a first creation, not a restore, is a screen share that this user is running
        // paused.
        if (savedInstanceState == null && presenter.isPresenter() && presenter.isScreenShareStarted()) {
            presenter.pauseScreenShare(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List participantList = LiveMeetManager.getInst().getAllParticipants();
        // More than two participants (for example three), or not being in the call, goes to
        // onCallUserExceed. Otherwise the call view is built only when the control container holds
        // no fragment, so a recreated fragment does not add it twice.
        if ((participantList != null && participantList.size() > 2) || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
            initCallView();
        }

        if (presenter != null) {
            presenter.onViewCreate(this);
        }

    }

    @Override
    public void onResume() {
        // Refreshes the start time and schedules the first timer tick one second later.
        // onCallConnected then reschedules itself with the same message.
        if (messageHandler != null && meet != null) {
            callStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            messageHandler.removeMessages(1004);
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000l);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCallConnected() {
        if (isCallViewAttached()) {
            if (callStartTime > 0 && isCallConnected()) {
                // Example: a call started 75,000 ms ago gives 75 seconds, which is formatted as
                // 01:15.
                long diff = System.currentTimeMillis() - callStartTime;
                String elapsedTimeString = DateUtils.formatElapsedTime(diff / 1000);
                durationText.setText(elapsedTimeString);
                durationText.setVisibility(View.VISIBLE);
                callStatusText.setVisibility(View.GONE);
            } else {
                durationText.setVisibility(View.GONE);
                callStatusText.setVisibility(View.VISIBLE);
            }
        } else {
            // Without the call view the time goes to the meet info label, which may not exist yet.
            if (meetInfoTimeText != null) {
                if (callStartTime > 0 && isCallConnected()) {
                    long diff = System.currentTimeMillis() - callStartTime;
                    String elapsedTimeString = DateUtils.formatElapsedTime(diff / 1000);
                    meetInfoTimeText.setText(elapsedTimeString);
                    meetInfoTimeText.setVisibility(View.VISIBLE);
                } else {
                    meetInfoTimeText.setVisibility(View.GONE);
                }
            }
        }


        // Runs whatever branch was taken above, so the label is refreshed about once per second
        // while the handler exists.
        if (messageHandler != null) {
            messageHandler.removeMessages(1004);
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000l);
        }
    }

    @Override
    protected void handleCallState(CallState state) {
        Log.i(TAG, "handleCallState: state={}", state);
        // A detached fragment ignores state changes.
        if (getActivity() == null) {
            return;
        }
        if (isCallViewAttached()) {
            // 判断是否是呼出
            boolean isOutgoing = false;
            // The call counts as outgoing when this user hosts the meet; with no meet it counts as
            // incoming.
            if (meet != null) {
                User host = meet.getHost();
                if (host != null && host.isMyself()) {
                    isOutgoing = true;
                } else {
                    isOutgoing = false;
                }
            }
            if (state != null) {
                if (callStatusText != null) {
                    callStatusText.setVisibility(View.VISIBLE);
                }
                switch (state) {
                    case FAILED: {
                        if (callStatusText != null) {
                            callStatusText.setText(R.string.Call_failed);
                        }
                        // An outgoing failure waits for the user to dismiss the alert before
                        // finishing; an incoming one finishes on its own.
                        if (isOutgoing) {
                            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    finish(0, 0);
                                }
                            });
                        } else {
                            finish(0, 2000);
                        }
                        break;
                    }
                    case CANCELED: {
                        if (callStatusText != null) {
                            callStatusText.setText(R.string.UC_Call_canceled);
                        }
                        finish(0, 2000);
                        break;
                    }
                    case NO_ANSWER: {
                        if (callStatusText != null) {
                            callStatusText.setText(R.string.No_Response);
                        }
                        finish(0, 2000);
                        break;
                    }
                    // Resetting callStartTime makes onCallConnected hide the duration; unlike
                    // ENDED, this branch does not call finish.
                    case DECLINED:
                        callStartTime = 0;
                        if (callStatusText != null) {
                            callStatusText.setText(R.string.Call_declined);
                        }
                        break;
                    case ENDED:
                        callStartTime = 0;
                        if (callStatusText != null) {
                            callStatusText.setText(R.string.UC_Call_ended);
                        }

                        finish(0, 2000);
                        break;
                    case INITIALIZED:
                        break;
                    // Other states, such as CONNECTED, are handled by the base class.
                    default:
                        super.handleCallState(state);
                        break;
                }
            }
            // Any state other than CONNECTED, including null, marks the call as not connected.
            boolean isCallConnected = state == CallState.CONNECTED;
            super.setCallConnected(isCallConnected);

            if (isOutgoing) {
                // A null state on an outgoing call shows the calling text and starts ringback; a
                // later CONNECTED stops it.
                if (state == null) {
                    //last part of the progress before user accept.
                    callStatusText.setText(R.string.Calling_);
                    playRingback();
                }

                if (isCallConnected) {
                    stopRingback();
                }
            }
            super.updateCallButtons(isCallConnected);
        }
    }


}
