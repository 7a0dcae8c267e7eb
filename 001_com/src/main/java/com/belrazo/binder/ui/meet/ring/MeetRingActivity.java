/*
 * Full-screen incoming ring screen for a meeting or one-to-one call, shown over the lock screen.
 * While it is resumed it plays a looping ringtone and vibration, and while it is paused it posts a
 * notification. onCreate unwraps the UserBinder from the launch intent, records it in RingManager,
 * builds the presenter with it, and picks a call-style or meet-style layout. Accept runs joinCall,
 * which may first request audio or camera permissions and resume through
 * onRequestPermissionsResult. It then hands off to a registered accept listener, starts an audio
 * call, or asks the presenter to check the join. Decline goes through the presenter, the
 * MeetRingView callbacks close the screen or route onward, and onDestroy undoes what onCreate set
 * up.
 */
package com.belrazo.binder.ui.meet.ring;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.WaitingRoomFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.util.Log;
import com.skyfishjy.library.RippleBackground;

import call.CallSession;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

import meetring.MeetRingPresenterImpl;
import meetring.RingManager;

public class MeetRingActivity extends MXActivity implements MeetRingView, View.OnClickListener {
    private static final String TAG = "MeetRingActivity";
    /**
     * Created in onCreate with MediaPlayer.create, which returns null if the resource cannot be
     * prepared, so every use checks for null; it is released and cleared in onDestroy.
     */
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private RippleBackground rippleBackground;
    private ImageView photoView;
    private TextView callerNameView;
    private TextView statusView;
    private MXAvatarImageView avatarView;
    private TextView declineLabel;
    private FancyButton declineButton;
    private FancyButton acceptButton;

    private MeetRingPresenter presenter;

    /**
     * Decides whether onPause posts the ring notification. It is set true in onCreate and false in
     * the finish() override, so that exit path does not repost on the way out; the super.finish()
     * calls elsewhere leave it true, and onDestroy's cancelRingNotification then removes what
     * onPause posted.
     */
    private boolean showNotificationOnPause = true;
    private UserBinder userBinder;


    /**
     * Turning the screen off ends ringing by finishing the activity through stopRing. It is
     * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopRing();
            }
        }
    };

    /**
     * Factory method to create intent for this activity
     *
     * @param context - context
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
        // Starting an activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task without the flag.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Handles Accept, where aView is the clicked button. Permissions are checked first; when a
     * request is issued the flow stops here, and onRequestPermissionsResult calls back in with
     * null once every result is granted.
     */
    private void joinCall(View aView) {
        if(userBinder != null) {
            if (checkCallPermissions()) return;

            // notify meet accept API if need
            MeetRingControllerImpl meetHandle = (MeetRingControllerImpl) ActionListenerManager.getInstance().getObject(null, "MeetRingController");
            // When a MeetRingController with an accept listener is registered, the listener takes
            // over the join; otherwise the ring screen joins itself. aView is null when the join
            // follows a permission grant.
            if (null != meetHandle && meetHandle.getAcceptActionListener() != null) {
                meetHandle.getAcceptActionListener().onAction(aView, new MeetImpl(userBinder));
                super.finish();
                return;
            }

            // The call path depends only on isUCMeet, while onCreate's layout choice also needs at
            // most two members, so a UCMeet with three members shows the meet layout yet still
            // joins as an audio call.
            if (userBinder.isUCMeet()) {
                // While a system phone call holds the device the join is refused with an alert,
                // and cancelling the alert closes the ring screen through the finish() override.
                if (AndroidUtils.isPhoneInUse(this)) {
                    Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                            new MXAlertDialog.OnAlertDialogListener() {

                                @Override
                                public void onCancelled() {
                                    finish();
                                }
                            });
                } else {

                    // startAudioCall joins asynchronously; the ring screen closes at once with
                    // super.finish(), and navigation to the audio call happens later in the
                    // callback.
                    startAudioCall();
                    super.finish();
                }
            } else {
                // if the config enabled, then auto enable audio/video
                boolean hasAutoAudio = MXUIFeatureConfig.hasAutoJoinVOIP();
                boolean hasAutoVideo = MXUIFeatureConfig.hasAutoStartVideo();
                // The flags are set on LiveMeetManager before checkJoin, from the same config
                // values that checkCallPermissions used to pick the permissions.
                LiveMeetManager.getInst().setMeetFlags(hasAutoAudio, hasAutoVideo);

                if (presenter != null) {
                    // The join is delegated to the presenter with the session key, and this screen
                    // is not closed here.
                    presenter.checkJoin(userBinder.getSessionKey());
                }
            }
        }
    }

    /**
     * Returns silently when checkMeetPreconditions(null) gives any non-null result. On completion
     * the CallSession is stored in MXAudioCallManager before navigating, with the binder owner
     * passed as the call peer under "call_peer_user"; an error is only logged.
     */
    private void startAudioCall() {
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        if(userBinder != null) {
            final MeetImpl meet = new MeetImpl(userBinder);
            LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {

                private void onAudioCallJoined(CallSession callSession) {
                    Log.i(TAG, "joinAudioCall: completed");
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    Bundle args = new Bundle();
                    args.putParcelable("call_peer_user", new UserImpl(userBinder.getOwner()));
                    Navigator.navigateToAudioCall(MeetRingActivity.this, meet, args);
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);

                }

                @Override
                public void onCompleted(final CallSession result) {
                    onAudioCallJoined(result);
                }
            });

        }
    }

    /**
     * Set in onResume and cleared by releaseScreenOn in onPause, so the screen stays lit only
     * while the ring screen is in front.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Posted from onPause so a paused ring can be reopened from the notification tray. The body
     * and ticker are the MIM string formatted with whatever caller name the screen currently
     * shows.
     */
    private void showRingNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID())
                        .setSmallIcon(R.drawable.mx_notification_small_icon)
                        .setColor(OrgBranding.getInstance().getBrandingColor())
                        .setContentTitle(getString(R.string.mx_notification_title))
                        .setContentText(getString(R.string.MIM, callerNameView.getText().toString()));
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(getString(R.string.MIM, callerNameView.getText().toString()));
        // The LED blinks green, 1000 ms on and 1000 ms off.
        mBuilder.setLights(Color.GREEN, 1000, 1000);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
        resultIntent.putExtra("auto_launch", false);
        // FLAG_UPDATE_CURRENT makes a repost replace the extras of an existing PendingIntent with
        // the same request code; FLAG_IMMUTABLE exists from API 23 (M), hence the version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code 4112 matches the notification id used by notify, cancelRingNotification and
        // finish, so all of them address this one notification.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        4112,
                        resultIntent,
                        flags
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = mBuilder.build();
        // The sound is set on the built Notification and points at the same meetcalling raw
        // resource that the ringtone player loops.
        n.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.meetcalling);
        mNotificationManager.notify(4112, n);
    }

    /**
     * Removes the ring notification and any notification whose id is the binder's session key
     * parsed as an integer. A non-numeric key throws NumberFormatException, which is caught and
     * printed so that onDestroy continues.
     */
    private void cancelRingNotification() {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(4112);

        if (userBinder != null) {
            try {
                mNotificationManager.cancel(Integer.valueOf(userBinder.getSessionKey()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Switches the decline button between call style (decline colour, end-call icon, Decline
     * label) and meet style (dimmed colour, white dismiss icon, Dismiss label). It then enables
     * both buttons, which onCreate leaves disabled until this runs.
     */
    private void updateButtons(boolean ucmeet) {
        // reset the button status
        if (declineButton != null) {
            declineButton.setBackgroundColor(ucmeet ? ApplicationDelegate.getColor(R.color.meet_ring_decline_bg) : ApplicationDelegate.getColor(R.color.mxCommon1_50));

            if (ucmeet) {
                declineButton.setIconResource(R.drawable.tel_end_call);
            } else {
                Drawable dismissDrawable = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
                // LightingColorFilter multiplies each RGB channel by the first colour and adds the
                // second. With a multiplier of 0 and an addition of 255, every channel becomes
                // 255, so the icon draws solid white while its alpha is kept.
                dismissDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));
                declineButton.setIconResource(dismissDrawable);
            }

            declineButton.setEnabled(true);
        }

        if (declineLabel != null) {

            declineLabel.setText(ucmeet ? R.string.Decline : R.string.Dismiss);
        }

        if (acceptButton != null) {
            acceptButton.setEnabled(true);
        }
    }

    /**
     * Returns true when a permission request was issued, which tells joinCall to stop. The list
     * holds audio for auto-VOIP or a UCMeet and camera for auto-video, and the whole list is
     * requested at once. Example: with both config flags on and the audio check true,
     * [RECORD_AUDIO, CAMERA] goes out under code 104; if only the camera check is true, the same
     * list goes out under code 110.
     */
    private boolean checkCallPermissions() {
        List<String> permissions = new ArrayList<String>();
        if (MXUIFeatureConfig.hasAutoJoinVOIP() || userBinder.isUCMeet())
            permissions.add(Manifest.permission.RECORD_AUDIO);

        if (MXUIFeatureConfig.hasAutoStartVideo())
            permissions.add(Manifest.permission.CAMERA);

        if ((MXUIFeatureConfig.hasAutoJoinVOIP() || userBinder.isUCMeet())
                && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");

            // requestPermissions is called only when AndroidUtils.isAndroidM() is true. Otherwise
            // nothing is requested, yet true is still returned, so joinCall stops without a result
            // callback.
            if (AndroidUtils.isAndroidM())
                requestPermissions(permissions.toArray(new String[]{}),
                        104);
            return true;
        } else if (MXUIFeatureConfig.hasAutoStartVideo()
                && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");

            if (AndroidUtils.isAndroidM())
                requestPermissions(permissions.toArray(new String[]{}),
                        110);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show over the lock screen and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Touches outside the window do not close the ring screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_ringing);

        // The launch intent must carry a Parceler-wrapped UserBinderVO under "UserBinderVO"; it is
        // unwrapped and converted here before anything else reads userBinder.
        UserBinderVO mUserBinderVO = Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"));
        userBinder = mUserBinderVO.toUserBinder();
        // Recorded in RingManager as the last ring call for the life of this activity; onDestroy
        // resets it to null.
        RingManager.getInstance().setLastRingCall(userBinder);
        showNotificationOnPause = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        //don't export: screenOffReceiver
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Broadcasts are accepted only from senders holding the package-scoped
            // RECEIVER_PERMISSION, and from API 33 (TIRAMISU) the receiver is also registered as
            // RECEIVER_NOT_EXPORTED.
            registerReceiver(
                    screenOffReceiver,
                    intentFilter,
                    getApplication().getPackageName() + ".RECEIVER_PERMISSION",
                    null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(
                    screenOffReceiver,
                    intentFilter,
                    getApplication().getPackageName() + ".RECEIVER_PERMISSION",
                    null);
        }

        // Prepared here but started only in onResume, and only if the ringer is on; looping keeps
        // it sounding until it is paused or released.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer = mediaPlayer;
        if (mediaPlayer != null) {
            ringtonePlayer.setLooping(true);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        rippleBackground = (RippleBackground) findViewById(R.id.ripple);
        photoView = (ImageView) findViewById(R.id.iv_meet_avatar);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);

        declineButton = (FancyButton) findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        // Both buttons start disabled and are enabled by updateButtons, which runs only when
        // userBinder is non-null.
        declineButton.setEnabled(false);

        // Default white dismiss icon, which updateButtons replaces for the call layout.
        Drawable dismissDrawable = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
        dismissDrawable.setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));
        declineButton.setIconResource(dismissDrawable);

        acceptButton = (FancyButton) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled(false);

        avatarView = (MXAvatarImageView) findViewById(R.id.iv_avatar);
        declineLabel = (TextView) findViewById(R.id.tv_decline);

        // The presenter receives the UserBinder and this view before any click can reach it, since
        // both buttons are still disabled.
        presenter = new MeetRingPresenterImpl();
        presenter.initialize(userBinder);
        presenter.onViewCreate(this);

        if (userBinder != null) {
            // The call layout is used only for a UCMeet with at most two members. For example, two
            // members show the owner's avatar and name, while three members fall through to the
            // meet layout.
            if (userBinder.isUCMeet() && (userBinder.getMemberCount() <= 2)) {
                // is a normal UCMeet
                updateButtons(true); // in Android, 1-1 binder Call equals UCMeet
                acceptButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_accept_bg));

                statusView.setVisibility(View.GONE);
                avatarView.setBorderWidth(2);
                BinderMember member = userBinder.getOwner();
                // A missing owner shows the default avatar and also hides the caller name below.
                if (member == null) {
                    avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
                } else {
                    String url = member.getPicture4x();
                    String initials = UserNameUtil.getInitials(member.getFirstName(), member.getLastName());
                    avatarView.loadDefaultAvatar(url, initials);
                }
                if (member == null || TextUtils.isEmpty(member.getName())) {
                    callerNameView.setVisibility(View.GONE);
                } else {
                    callerNameView.setText(member.getName());
                    callerNameView.setVisibility(View.VISIBLE);
                }
            } else {
                // is a normal meet
                updateButtons(false);
                acceptButton.setBackgroundColor(OrgBranding.getInstance().getMeetColor());

                statusView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

                // The meet layout names the binder and falls back to Unknown when the name is
                // empty.
                if (TextUtils.isEmpty(userBinder.getName())) {
                    callerNameView.setText(R.string.Unknown);
                } else {
                    callerNameView.setText(userBinder.getName());
                }
            }
        }

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMessage) {

    }

    /**
     * dismiss and stopRing call super.finish() directly, which skips the override's
     * showNotificationOnPause reset and its task-root handling.
     */
    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public void stopRing() {
        super.finish();
    }

    @Override
    public void onMeetEnded() {
        // A meet that ends while ringing closes the screen the same way a screen-off does.
        stopRing();
    }

    @Override
    public void navigateToMeet() {
        // Opens the meet with null extras; this screen is not closed here.
        Navigator.navigateToMeet(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Alerts restart each time the screen comes to the front. The vibration pattern {0, 1000,
        // 1000} with repeat index 0 means no delay, 1000 ms on and 1000 ms off, repeated until
        // onPause cancels it.
        keepScreenOn();
        if (AndroidUtils.isVibrateOn(this)) {
            if (vibrator.hasVibrator()) {
                long[] pattern = {0, 1000, 1000};
                vibrator.vibrate(pattern, 0);
            }
        }
        if (AndroidUtils.isRingerOn(this)) {
            // The isPlaying check stops a resume from restarting a running player, and start after
            // pause continues from where it stopped.
            if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
                ringtonePlayer.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirror of onResume: it clears the screen-on flag and stops the alerts, and unless
        // finish() has cleared showNotificationOnPause it posts a notification so the ring can be
        // reopened.
        releaseScreenOn();

        if (showNotificationOnPause) {
            showRingNotification();
        }

        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            // The player is paused rather than stopped, so onResume can start the same player
            // again without preparing it.
            ringtonePlayer.pause();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter's view is released when the window detaches, and its cleanup follows
        // separately in onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: clears RingManager's last ring call, unregisters the screen-off
        // receiver, removes notifications, releases the player and presenter, and recycles the
        // avatar image.
        RingManager.getInstance().setLastRingCall(null);
        unregisterReceiver(screenOffReceiver);

        cancelRingNotification();

        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ImageRecycler.recycle(avatarView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 104 is the audio request and 110 the camera request; both are handled the same way.
            // Every result must be granted. joinCall re-checks everything and requests again if
            // something is still missing.
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {

                    // auto make call after the permissions are granted
                    joinCall(null);
                }
                return;
            }

            case 110: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {

                    // auto make call after the permissions are granted
                    joinCall(null);
                }
                return;
            }
        }
    }

    /**
     * Empty results mean the request was cancelled and count as not granted, and one denial fails
     * the whole set; for example, {GRANTED, DENIED} returns false.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_accept) {
            joinCall(v);
        } else if (id == R.id.btn_decline) {
            // Decline goes through the presenter and is not finished directly; ending the screen
            // is left to the presenter.
            if (presenter != null) {
                presenter.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so the key cannot close the ring screen, while other keys go
        // to the default handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Every exit through this override stops onPause from reposting the notification and
        // removes it by id 4112. When the ring screen is alone in its task, the whole task ends
        // through Navigator.finishAndClearTask; otherwise only this activity ends.
        showNotificationOnPause = false;

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(4112);

        if (isTaskRoot()) {
            Navigator.finishAndClearTask(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void enterWaitingRoom(BinderObject binder, String sessionCode) {
        // Copies the binder into a Parceler-wrapped BinderObjectVO and passes it to
        // WaitingRoomFragment in the stack activity, along with the session code and audio and
        // video flags taken from the same config joinCall used. The ring screen is then closed
        // with dismiss.
        Bundle bundle = new Bundle();
        BinderObjectVO binderObjectV0 = new BinderObjectVO();
        binderObjectV0.copyFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectV0));
        bundle.putString("sessioncode", sessionCode);
        bundle.putBoolean("isVideoOn", MXUIFeatureConfig.hasAutoStartVideo());
        bundle.putBoolean("isAudioOn", MXUIFeatureConfig.hasAutoJoinVOIP());

        UIDevice.showAdaptiveUI(
                this,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                WaitingRoomFragment.class.getName(),
                bundle);

        dismiss();
    }
}
