/*
 * Runs the in-call screen for a PBX call on top of AbsMeetFragment, driven by a
 * LiveMeetPresenterImpl wrapping the CallSession stored on PBXCallManager. The call comes from
 * fragment arguments or, failing that, from the session when it is a MeetCallSession.
 * handleCallState maps each state to status text, ends the call where needed, requests finishing
 * and plays ringback only for outgoing calls. It also shows the keypad and call buttons only while
 * connected. While connected, onCallConnected and onResume re-arm message 1004 one second ahead on
 * the inherited handler.
 */
package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import app.meet.call.MeetCallSession;

import app.state.CallState;
import app.state.ChannelType;

import call.CallSession;

import java.util.List;

public class PBXCallFragment extends AbsMeetFragment {

    private static final String TAG = "PBXCallFragment";

    private Call call;
    private String peerNumber;

    public static PBXCallFragment newInstance() {
        return new PBXCallFragment();
    }

    /**
     * Returns null when the fragment has no arguments, and the same holds for getPeerNumber.
     */
    private Call getCall() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String getPeerNumber() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not initialized, the activity is finished and setup stops before any
        // presenter exists. Later code therefore checks presenter for null.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        call = getCall();
        peerNumber = getPeerNumber();
        Log.i(TAG, "onCreate: mCall={}", call);

        // The session fallback only fills in a missing call. The presenter wraps the session even
        // when it is null or not a MeetCallSession.
        CallSession callSession = PBXCallManager.getInstance().getCallSession();
        if (call == null && callSession instanceof MeetCallSession) {
            call = ((MeetCallSession) callSession).getCall();
        }
        presenter = new LiveMeetPresenterImpl(callSession);
        presenter.initialize(null);
        // This only happens on first creation, not when restoring. A screen share this user is
        // presenting gets paused when the call screen opens.
        if (savedInstanceState == null) {
            if (presenter.isPresenter() && presenter.isScreenShareStarted()) {
                presenter.pauseScreenShare(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<?> attendees = LiveMeetManager.getInst().getAllParticipants();
        // && binds tighter than ||, so the over-limit path runs when more than two participants
        // are listed (for example, three) or when no call is active. Otherwise the call view is
        // built only if no control fragment was already restored into the container.
        if (attendees != null && attendees.size() > 2 || !LiveMeetManager.getInst().isInCall()) {
            onCallUserExceed();
        } else if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
            initCallView();
            keypadButton.setVisibility(View.VISIBLE);
            keypadButton.setEnabled(true);
        }
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Every branch sets status text only when the text view exists. Most of the ringing and busy
     * texts show only for outgoing calls, checked through isCallOver.
     */
    @Override
    protected void handleCallState(CallState status) {
        Log.i(TAG, "handleCallState: state={}", status);
        if (status != null) {
            if (callStatusText != null) {
                callStatusText.setVisibility(View.VISIBLE);
            }
            switch (status) {
                case INITIALIZED:
                    break;
                case RINGING:
                    if (callStatusText != null && isCallOver()) {
                        callStatusText.setText(R.string.Ringing);
                    }
                    break;
                case ENDED:
                    if (callStatusText != null) {
                        callStatusText.setText(R.string.UC_Call_ended);
                    }
                    // When a phone peer ends the call and no finish was already requested, the
                    // call is ended through the presenter. Then finish is requested with 2000L,
                    // the same value the other end states use.
                    if (call != null && call.getPeerClientType() == ChannelType.PHONE && !finishRequested && presenter != null) {
                        presenter.endCall();
                    }
                    finish(0, 2000L);
                    break;
                case CANCELED:
                    if (callStatusText != null && isCallOver()) {
                        callStatusText.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000L);
                    break;
                case DECLINED:
                    if (callStatusText != null && isCallOver()) {
                        callStatusText.setText(R.string.Call_busy);
                    }
                    // For an incoming call, a decline also ends the call through the presenter; an
                    // outgoing call only shows the busy text.
                    if (call != null && call.isIncomingCall() && presenter != null) {
                        presenter.endCall();
                    }
                    finish(0, 2000L);
                    break;
                case NO_ANSWER:
                    if (callStatusText != null && isCallOver()) {
                        callStatusText.setText(R.string.No_Response);
                    }
                    finish(0, 2000L);
                    break;
                case FAILED:
                    if (callStatusText != null) {
                        callStatusText.setText(R.string.Call_failed);
                    }
                    // For an outgoing call, the failure alert stays up and finish(0, 0L) runs when
                    // it is cancelled. For an incoming call, it finishes with 2000L like the other
                    // end states.
                    if (isCallOver()) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                PBXCallFragment.this.finish(0, 0L);
                            }
                        });
                    } else {
                        finish(0, 2000L);
                    }
                    break;
                default:
                    // States not handled here, such as CONNECTED or CONNECTING, fall through to
                    // the base class handling.
                    super.handleCallState(status);
                    break;
            }
        }

        // Ringback applies only to outgoing calls. It plays in RINGING and is stopped for every
        // other state, including null.
        if (isCallOver()) {
            if (status == CallState.RINGING) {
                playRingback();
            } else {
                stopRingback();
            }
        }

        // This also runs for a null status, which counts as not connected, so the keypad is hidden
        // and disabled.
        boolean isConnected = (status == CallState.CONNECTED);
        super.setCallConnected(isConnected);

        // The extra call buttons are enabled only when the call is connected and the peer is a UC
        // client, not a phone.
        boolean isUcCall = (call != null && call.getPeerClientType() == ChannelType.UC);
        super.updateCallButtons(isConnected && isUcCall);

        if (keypadButton != null) {
            keypadButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            keypadButton.setEnabled(isConnected);
        }
    }

    @Override
    protected void onCallConnected() {
        // Without a call object there is nothing to time, and no tick is re-armed.
        if (call == null) {
            Log.w(TAG, "onCallConnected: no call object");
            return;
        }
        //set duration
        if (callStartTime > 0 && call.getStatus() == CallState.CONNECTED) {
            if (durationText != null) {
                long duration = System.currentTimeMillis() - callStartTime;
                durationText.setText(DateUtils.formatElapsedTime(duration / 1000));
                durationText.setVisibility(View.VISIBLE);
            }
            if (callStatusText != null) {
                callStatusText.setVisibility(View.GONE);
            }
        } else {
            if (durationText != null) {
                durationText.setVisibility(View.GONE);
            }
            if (callStatusText != null) {
                callStatusText.setVisibility(View.VISIBLE);
            }
        }
        // Removing pending 1004 messages first leaves at most one queued tick, so repeated calls
        // do not stack timers. 1004 is used as both the message's what and its arg1.
        if (messageHandler != null) {
            messageHandler.removeMessages(1004);
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * DTMF keys are sent through the presenter, and are dropped when onCreate stopped before
     * creating it.
     */
    @Override
    public void callDtmf(String key) {
        if (presenter != null) {
            presenter.sendDtmfCode(key);
        }
    }

    @Override
    public void playTone(int toneType, int duration) {

    }

    @Override
    public void stopTone() {

    }

    @Override
    public void onResume() {
        // Only a connected call re-arms the tick. callStartTime is refreshed from the call before
        // the base onResume runs, so the first tick measures from the call's own start time.
        if (messageHandler != null && call != null && call.getStatus() == CallState.CONNECTED) {
            //connected
            callStartTime = call.getStartTime();
            messageHandler.removeMessages(1004);
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    /**
     * True only for a known call that is not incoming, so the name reads as outgoing, not ended. A
     * null call counts as false.
     */
    private boolean isCallOver() {
        return call != null && !call.isIncomingCall();
    }
}
