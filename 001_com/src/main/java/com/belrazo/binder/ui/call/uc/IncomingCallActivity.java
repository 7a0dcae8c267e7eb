/*
 * Shows a ringing screen for an incoming PBX call over the lock screen, loops a ringtone while in
 * the foreground, and lets the user accept or decline. The Call arrives as a parcelable extra set
 * by getStartIntent. onCreate records it as the last ringing call on PBXCallManager, cancels its
 * notification and hands it to an IncomingCallPresenterImpl, which reports call updates back
 * through onCallStateChanged. Accepting joins through LiveMeetManager and opens the PBX call
 * screen, while declining goes through the presenter. onDestroy undoes onCreate: it clears the
 * last ringing call, detaches and cleans up the presenter, and releases the player.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import app.state.CallState;

import call.CallSession;

import mehdi.sakout.fancybuttons.FancyButton;

public class IncomingCallActivity extends MXActivity implements View.OnClickListener, IncomingCallView {
    private static final String TAG = "IncomingCallActivity";
    private Call call;
    private IncomingCallPresenter presenter;

    private TextView callerNameView;
    private TextView statusView;
    private RoundedImageView avatarView;
    private MediaPlayer ringtonePlayer;

    private FancyButton acceptButton;
    private FancyButton declineButton;
    private TextView declineTextView;

    /**
     * The target class is resolved through Navigator. A null call adds no extra, so onCreate reads
     * null and skips the name and avatar setup. FLAG_ACTIVITY_NEW_TASK is needed when the context
     * is not an Activity, such as a service.
     */
    public static Intent getStartIntent(Context context, Call call) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.INCOMING_CALL_ACTIVITY));
        if (call != null) {
            intent.putExtra("call_item", call);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the ring screen appear over the keyguard and wake the display, so an
        // incoming call is seen on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        // A tap outside a floating window then cannot close the ring, so the call is only left
        // through accept, decline or a state change.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);
        // The call may be null when the intent was built without one, and the null checks below
        // depend on that.
        call = getIntent().getParcelableExtra("call_item");
        PBXCallManager.getInstance().setLastRingCall(call);
        cancelCallNotification();
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        // Null when the tone cannot be prepared; every later use checks for it.
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
        }
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        declineButton.setOnClickListener(this);
        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        acceptButton.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        declineTextView = (TextView) findViewById(R.id.tv_decline);

        if (call != null) {
            String name = call.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                callerNameView.setText(name);
            } else {
                callerNameView.setText(R.string.Unknown);
            }
            // The default avatar shows at once. It is replaced only if fetchAvatar succeeds; on
            // error it stays.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String avatarUrl) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    MXImageLoader.loadAvatar2x(avatarView, avatarUrl);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        // Order matters here: initialize stores the call and registers for events, and
        // onViewCreate attaches this view. Until then, updates find no view and are dropped.
        presenter = new IncomingCallPresenterImpl();
        presenter.initialize(call);
        presenter.onViewCreate(this);
    }

    /**
     * This covers a call that finished before the screen became visible. If its state already
     * reports terminal, the ring screen closes instead of ringing for a dead call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (call != null) {
            CallState status = call.getStatus();
            Log.i(TAG, "onStart: state={}", status);
            if (status != null && status.isTerminal()) {
                finish();
            }
        }
    }

    /**
     * A non-null result from checkMeetPreconditions means accept is refused, so nothing happens
     * and the ring continues. On success the session is stored on PBXCallManager before
     * navigating, because PBXCallFragment reads it from there in onCreate. On error the screen
     * just closes.
     */
    private void joinPbxCall() {
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        LiveMeetManager.getInst().joinPBXCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                PBXCallManager.getInstance().setCallSession(callSession);
                Navigator.navigateToPBXCall(IncomingCallActivity.this, call, null);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                finish();
            }
        });
    }

    private void declineCall() {
        if (presenter != null) {
            presenter.declineCall();
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The ringtone and keep-screen-on follow foreground state. onPause pauses the player rather
     * than stopping it, so start here resumes the same looping tone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // This mirrors the setLastRingCall(call) in onCreate, so no stale ringing call is left
        // once the screen is gone.
        PBXCallManager.getInstance().setLastRingCall(null);
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errMsg) {

    }

    /**
     * CONNECTED and CONNECTING close the ring screen too, because the call has moved past ringing.
     * Any state not listed, such as RINGING, keeps it open.
     */
    @Override
    public void onCallStateChanged(CallState status) {
        Log.i(TAG, "onCallStateChanged: status={}", status);
        if (status == CallState.ENDED || status == CallState.FAILED || status == CallState.CONNECTED
                || status == CallState.CONNECTING || status == CallState.DECLINED
                || status == CallState.NO_ANSWER || status == CallState.CANCELED) {
            finish();
        }
    }

    @Override
    public void dismiss() {
        finish();
    }

    private void cancelCallNotification() {
        if (call != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the call's long sequence cast to int, so only its low 32 bits
            // are used.
            notificationManager.cancel((int) call.getSequence());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The second floating button accepts and the first declines; any other view id is ignored.
        if (id == R.id.dialpad_floating_action_button2) {
            // accept
            joinPbxCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            declineCall();
        }
    }
}
