/*
 * Coordinates one live meeting for the app through a lazily created singleton; createInst must run
 * before getInst returns anything but null. A start or join passes through a capability fetch, a
 * precondition check and a session-manager join. The manager then keeps the returned session and
 * the voice, chat, video, screen-share and file-presenting providers, and reset drops them all
 * when the meet is left or ended. Provider and session callbacks become MeetEventBus posts with
 * numeric event ids for the UI. App foreground changes, the proximity sensor and a proxy-change
 * bus event also steer video, the screen wake lock and the floating meet view.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.video.main.MeetVideoMainView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

import call.CallSession;
import app.calls.CallManager;
import app.state.CallState;
import app.meet.floating.FloatingMeetManager;
import app.meet.call.MeetCallSession;
import meetring.RingManager;

/**
 * Implements Foreground.Listener so video can be left when the app goes to background and rejoined
 * on return. Implements SensorEventListener so joinAudio can register this object with the audio
 * manager for proximity readings.
 */
public class LiveMeetManager implements Foreground.Listener, SensorEventListener {
    static final String TAG = LiveMeetManager.class.getSimpleName();

    /**
     * Kept from the constructor and passed to every session-manager join call, and used for the
     * screen size when a whiteboard is shared.
     */
    Application application;
    /**
     * Created in the constructor. The manager adds itself as a listener after each successful join
     * and removes itself in reset, so it is registered only between a join and the next reset.
     */
    private Foreground foreground;


    /**
     * Created by initWakeLock and acquired when the proximity sensor reads zero distance.
     * turnonScreen releases it; reset releases it if held and then drops it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Looked up lazily by initWakeLock and cleared by reset, so the next initWakeLock fetches the
     * service again.
     */
    private PowerManager powerManager;
    /**
     * Written by setProximityEnabled and set true after each successful account join; reset leaves
     * it false. Volatile so that a write made on one thread is seen by readers on other threads.
     */
    private volatile boolean proximityEnabled = true;

    /**
     * Current meeting session, or null when no meet exists. Nearly every public method checks it
     * first and then fails, returns a neutral value or does nothing. It is assigned only in the
     * join completion callbacks and cleared in reset.
     */
    private MxSessionCoreImpl session;
    /**
     * Non-null while voice is joined. joinAudio treats a non-null value as success without joining
     * again; the disconnect callback, leaveAudio and reset set it back to null.
     */
    private MxVoipProvider voipProvider;

    /**
     * Rebuilt on each successful voice join after any previous instance is stopped; stopped and
     * dropped on voice disconnect, in leaveAudio and in reset.
     */
    private MXAudioManager audioManager;

    /**
     * Stored when joinChat completes; while it is non-null, later joinChat calls return without
     * joining again.
     */
    private ChatProvider chatProvider;

    /**
     * Non-null means video is joined, and isVideoSessionJoined reads exactly this. Cleared by
     * leaveVideo, notifyVideoDisconnected and reset.
     */
    private MxVideoProvider videoProvider;
    /**
     * Whether my camera has been switched on. turnOnMyVideo sets it as soon as the request is sent
     * and clears it again if the switch fails; switching off, leaving video, a video disconnect
     * and reset also clear it.
     */
    private boolean myVideoStarted;

    /**
     * Set when the app goes to background with my camera on, so onBecameForeground reopens the
     * camera; cleared once that reopen is requested, and by reset.
     */
    private boolean resumeVideoOnForeground;
    /**
     * Camera source saved when going to background so the same camera can be reopened; reset puts
     * it back to Front.
     */
    private CameraCapture.VideoCaptureSource captureSource;

    /**
     * Set by onScreenShareStarted only when it is empty and cleared by onScreenShareStopped2.
     * startScreenShare treats a non-null value as an error and joinScreenShare as already joined.
     */
    private MxScreenShareProvider screenShareProvider;
    /**
     * True after this device itself started a screen share. onScreenShareStopped2 reads it to
     * decide whether to leave the floating view for full screen, and then clears it.
     */
    private boolean screenSharePresenting = false; //save current role when screen sharing stopped.

    /**
     * Set when joinFileShare completes. Cleared when presenting stops, right after quitFileShare
     * sends its request, when endFilePresenting succeeds or gets code 260, and in reset. Every
     * share method joins file presenting first when it is null.
     */
    private MxFilePresentingProvider filePresentingProvider;

    /**
     * Monitor held by getMyRoster while it reads the session; the other accessors read the field
     * without it.
     */
    private Object sessionLock = new Object();

    /**
     * Set by the meet UI through setMeetUIActive; while it is false the joined, left and
     * audio-state toasts are not shown.
     */
    private boolean meetUiActive;

    /**
     * A null value makes audioNeedAutoJoin and videoNeedAutoStart fall back to the feature
     * configuration. Each auto flag is cleared once its auto action has been attempted, so a later
     * join in the same meet does not repeat it.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags; //The flag to control the audio/video's auto/on join.

    /**
     * Progress of joining or leaving video. Only isVideoSessionJoining compares it;
     * isVideoSessionJoined looks at videoProvider instead.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;

    /**
     * Set once by createInst under double-checked locking. Before that getInst returns null, which
     * postMeetLog, isMeetInProgress and isMeetRunning check for.
     */
    private static LiveMeetManager instance;

    /**
     * Simple class names of views to keep out of a screen share. The static initializer fills it,
     * and startScreenShare passes it to the provider.
     */
    private static final List ignoredViews = new ArrayList();

    /**
     * Text of the last toast from showToast, paired with lastToastTime to drop the same text again
     * within 10 seconds; reset clears both.
     */
    private String lastToastText = null;
    /**
     * Wall-clock milliseconds at which lastToastText was shown.
     */
    private long lastToastTime = 0;

    /**
     * Last toast created by showToast. While it is still on screen the next toast is dropped, and
     * reset cancels it.
     */
    private Toast toast;

    /**
     * View handed to the session when joining video. joinVideo creates it on demand; leaving video
     * and reset detach it from its owner view and drop it.
     */
    private MeetVideoMainView videoScreenView;
    /**
     * Tag list of the meet binder, read on first use by getTagValue and kept until reset, so a new
     * meet reads its own tags.
     */
    private List binderTags;

    /**
     * Latest voice quality entry per participant id, filled from quality updates and cleared in
     * reset. Participants not in the map are reported as Good.
     */
    private HashMap voipQualities = new HashMap();

    /**
     * Chat messages received from others since the last reset. Atomic because the chat callback
     * increments it while UI code reads or clears it.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);

    /**
     * Makes the 'will expire' warning go out at most once per meet; reset clears it.
     */
    private boolean expiryWarningSent = false;

    /**
     * Makes the expiry notice go out at most once per meet, even if the expired callback repeats;
     * reset clears it.
     */
    private boolean expiredNotified = false;

    /**
     * Audio call model created on demand by prepareAudioCall or joinAudioCall and dropped in
     * reset.
     */
    private CallModel callModel;

    /**
     * Attached to the session after every join. Its elapsed-time ticks drive the expiry warning,
     * and its expired callback drives the notice and the host ending the meet.
     */
    private MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {
        @Override
        public void onSessionUpToDate(MxSession mxSession) {
            Log.d(TAG, "onSessionUpToDate");
        }

        @Override
        public void onSessionTimeElapsed(MxSession mxSession, long elapsedMilliseconds) {
            // The cap depends on the role: a non-host uses the meet owner's duration value and a
            // host uses its own maximum. Both are in milliseconds, because they are subtracted
            // from the elapsed milliseconds below.
            long maxDuration = 0;
            if (!isHost()) {
                maxDuration = UserCapUtil.getMeetOwnerDurationValue();
            } else {
                maxDuration = UserCapUtil.getMeetDurationMax();
            }
            if (maxDuration == 0) { // no limitation, return directly.
                return;
            }
            // Remaining milliseconds. Example: a cap of 3,600,000 with 3,400,000 elapsed leaves
            // 200,000, which is above 0 and below the 300,000 threshold, so a host gets the
            // warning once. A negative remainder after overrunning gives no warning.
            long time = maxDuration - elapsedMilliseconds;
            if (isHost() && !expiryWarningSent && time > 0 && time < (5 * 60 * 1000)) { // 5 minutes
                // The meet session object is looked up by meet id in the shared listener registry;
                // it is absent when no app code registered one, and then only the app-level
                // callback below is used.
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null) {
                    if (meetSession.getOnMeetWillExpiredEventListener() != null) {
                        // Both values are whole minutes by integer division. With the example
                        // above this sends 60 and 3, because 200,000 / 60,000 rounds down to 3.
                        MeetExpiredData data = new MeetExpiredData(maxDuration / 60000, time / 60000); // notify minutes both
                        meetSession.getOnMeetWillExpiredEventListener().onEvent(data);
                    }
                }
                // The app-level callback, when set, gets the meet id and the raw millisecond
                // values rather than minutes.
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), time, maxDuration);
                }
                // Set after both notifications so later ticks inside the five-minute window do not
                // repeat them.
                expiryWarningSent = true;
            }

        }

        @Override
        public void onSessionExpired(MxSession mxSession) {
            // Only the host is notified, and only once per meet; the maximum is read again here
            // instead of being carried over from the elapsed callback.
            if (isHost() && !expiredNotified) {
                long maxDuration = UserCapUtil.getMeetDurationMax();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null) {
                    if (meetSession.getOnMeetExpiredEventListener() != null) {
                        // The listener gets the cap in whole minutes; for example a cap of
                        // 3,600,000 ms arrives as 60.
                        meetSession.getOnMeetExpiredEventListener().onEvent((int) maxDuration / 60000);
                    }
                }
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), maxDuration);
                }
                expiredNotified = true;
            }
            // Apart from the one-time notice, each expired callback received while host asks to
            // end the meet for everyone. On success single event 257 is posted; a failure is only
            // logged.
            if (isHost()) {
                endMeet(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        MeetEventBus.post(new MeetEventBus.SingleEvent(257));
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        Log.e(TAG, "End meet because of expiration failed and error code is "
                                + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    }
                });

            }
        }
    };

    /**
     * Turns the session's events (roster, reconnect, recording, lock, end) into bus posts; when
     * the session ends it tears down local state.
     */
    private MxSession.OnSessionEventListener sessionListener = new SessionEventHandler(this);
    /**
     * Attached after every join. Presenter and host changes are posted as roster events 1028 and
     * 1034, and the UI then reads isPresenter or isHost again.
     */
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {

        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            MeetEventBus.post(new MeetEventBus.RosterEvent(1028));
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            MeetEventBus.post(new MeetEventBus.RosterEvent(1034));
        }
    };
    /**
     * Created by joinMeetWithAccount. It runs at once, or later from joinOthersAfterHostJoined
     * when the meet is a personal room whose host has not joined; it is cleared after it runs and
     * in reset.
     */
    private PendingJoin pendingJoin;

    private boolean cleanedUp;

    /**
     * Returns null when no meet is joined; every guarded method in this class goes through this
     * accessor.
     */
    private MxSessionCoreImpl getSession() {
        return session;
    }

    /**
     * Clears the voice auto-join flag so audioNeedAutoJoin stops returning true from it after the
     * first attempt. Without stored flags it does nothing, and the feature configuration stays in
     * charge.
     */
    private void resetAutoJoinVoipFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            this.meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * Same for the video auto-start flag read by videoNeedAutoStart.
     */
    private void resetAutoStartVideoFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            this.meetFlags.autoStartVideo = false;
        }
    }

    /**
     * Returns the manager to its no-meet state after the meet is left or ended. It cancels UI
     * leftovers, stops audio and the wake lock, forgets every provider and the session, and stops
     * listening for foreground changes. Once session is null, isMeetInProgress is false and the
     * guarded methods treat the meet as gone.
     */
    final void reset() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // Zeroes the start time so the next meet does not report this one's.
        meetStartedTimestamp = 0;
        this.lastToastTime = 0;
        this.lastToastText = null;
        // The video view is detached from its owner view before it is dropped, the same steps
        // leaveVideo takes.
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        callModel = null;
        resetAutoStartVideoFlag();
        resetAutoJoinVoipFlag();
        // Whether the meet service is stopped here depends on a feature flag.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_service))
            stopMeetService();
        // The per-meet flags, tags, tag configuration and quality data are cleared so none of them
        // carry into the next session.
        myVideoStarted = false;
        this.meetUiActive = false;
        this.meetFlags = null;
        this.binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        this.voipQualities.clear();
        this.videoStatus = VideoStatus.VideoStatusUnspecified;
        // Clearing both expiry flags lets the next meet send its own warning and notice.
        expiredNotified = false;
        expiryWarningSent = false;
        this.chatProvider = null;
        this.voipProvider = null;
        // Audio is stopped before its reference is dropped, matching the steps taken on voice
        // disconnect and in leaveAudio.
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        // Releases the proximity wake lock if one exists, so the screen is not left off after the
        // meet.
        turnonScreen();
        this.videoProvider = null;
        this.screenShareProvider = null;
        this.filePresentingProvider = null;
        this.resumeVideoOnForeground = false;
        // Front is the starting camera source for the next meet.
        this.captureSource = CameraCapture.VideoCaptureSource.Front;
        // Nulling the session is what makes isMeetInProgress and every session-guarded method see
        // no meet.
        this.session = null;

        // Stops foreground and background callbacks from touching video once the meet is over.
        this.foreground.removeListener(this);
        // A personal-room join still waiting for its host is discarded with the meet.
        this.pendingJoin = null;

        toggleAutoScreenOff(false);
        resetUnreadMessageCount();

        this.extraInvitees.clear();

        // The lock is released only if held. A failure is logged, and the reference is dropped in
        // finally either way, so the next initWakeLock creates a new lock.
        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld())
                    this.wakeLock.release();
            } catch (Throwable t) {
                Log.e(TAG, "failed to release wake lock: e={}", t);
            } finally {
                this.wakeLock = null;
            }
        }
        this.powerManager = null;
        this.proximityEnabled = true;

        this.cleanedUp = false;
        // proximityEnabled ends up false after reset; the next account join sets it true again.
        this.proximityEnabled = false;
    }


    /**
     * Attached to the session's screen-share provider after a start or join; a pause or resume of
     * the share only shows a toast.
     */
    private MxScreenShareProvider.MxOnScreenShareEventListener screenShareListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenSharePaused(ScreenShareProvider screenShareProvider) {
            String info = ApplicationDelegate.getString(R.string.Screen_sharing_paused);
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), info);
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider screenShareProvider) {
            String info = ApplicationDelegate.getString(R.string.Screen_sharing_resumed);
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), info);
        }
    };

    /**
     * Attached to the file-presenting provider when file share is joined. Each UI request from the
     * provider becomes a QuadEvent with the provider in the first slot and the callback's other
     * arguments in the following slots.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingListener =
            new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
                @Override
                public void onPickImage(FilePresentingProvider filePresentingProvider) {
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(521);
                    event.first = filePresentingProvider;
                    MeetEventBus.post(event);
                }

                @Override
                public void onEditSignature(FilePresentingProvider filePresentingProvider) {
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(522);
                    event.first = filePresentingProvider;
                    MeetEventBus.post(event);
                }

                @Override
                public void onShowSelectContextMenu(FilePresentingProvider filePresentingProvider, RectF rectF, Object shapeDrawStyle, boolean isSelected) {
                    // The selection-menu event carries the bounds in the second slot, the draw
                    // style in the third and the selection flag in the fourth.
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(523);
                    event.first = filePresentingProvider;
                    event.second = rectF;
                    event.third = shapeDrawStyle;
                    event.fourth = isSelected;
                    MeetEventBus.post(event);
                }

                @Override
                public void onHideSelectContextMenu(FilePresentingProvider filePresentingProvider) {
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(524);
                    event.first = filePresentingProvider;
                    MeetEventBus.post(event);
                }

                @Override
                public void onShowBubbleText(FilePresentingProvider filePresentingProvider, String s, float v, float v1, Integer integer, float v2, Integer integer1, float v3, Typeface typeface) {

                }

                @Override
                public void onCreateAudioBubble(FilePresentingProvider filePresentingProvider, Object shape) {
                    // Creating and editing an audio bubble post 525 and 526, each with the bubble
                    // shape in the second slot.
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(525);
                    event.first = filePresentingProvider;
                    event.second = shape;
                    MeetEventBus.post(event);
                }

                @Override
                public void onEditAudioBubble(FilePresentingProvider filePresentingProvider, Object shape) {
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(526);
                    event.first = filePresentingProvider;
                    event.second = shape;
                    MeetEventBus.post(event);
                }

                @Override
                public void onShowBubblePlayIndicator(FilePresentingProvider filePresentingProvider, boolean isShown, RectF rectF) {
                    // The play indicator event carries the shown flag in the second slot and its
                    // bounds in the third.
                    MeetEventBus.QuadEvent event = new MeetEventBus.QuadEvent(527);
                    event.first = filePresentingProvider;
                    event.second = isShown;
                    event.third = rectF;
                    MeetEventBus.post(event);
                }

                @Override
                public void onShowTextStyleSelectView(FilePresentingProvider filePresentingProvider) {
                }

                @Override
                public void onHideTextStyleSelectView(FilePresentingProvider filePresentingProvider) {
                }

                // A page switch carries no provider; event 514 is posted with all slots empty.
                @Override
                public void onSharingPageSwitched() {
                    MeetEventBus.post(new MeetEventBus.QuadEvent(514));
                }


            };

    /**
     * Annotation tool changes are posted as PairEvents. A tool-type change carries the new type in
     * the second slot. Undo and redo changes both post 2306 with only the provider, without the
     * undoable or redoable flag.
     */
    private AnnotationToolProvider.OnToolsEventListener toolsListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider annotationToolProvider, AnnotationToolProvider.AnnotationToolType annotationToolType) {
            MeetEventBus.PairEvent event = new MeetEventBus.PairEvent(2305);
            event.first = annotationToolProvider;
            event.second = annotationToolType;
            MeetEventBus.post(event);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider annotationToolProvider, boolean undoable) {
            MeetEventBus.PairEvent event = new MeetEventBus.PairEvent(2306);
            event.first = annotationToolProvider;
            MeetEventBus.post(event);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider annotationToolProvider, boolean redoable) {
            MeetEventBus.PairEvent event = new MeetEventBus.PairEvent(2306);
            event.first = annotationToolProvider;
            MeetEventBus.post(event);
        }
    };

    /**
     * Passed to joinAudioWithVoip. Connecting and connected post payload events 1800 and 1794; a
     * disconnect tears down local voice state before posting 1795 with the error.
     */
    private VoipProvider.OnVoipEventListener voipListener = new VoipProvider.OnVoipEventListener() {
        @Override
        public void onVoipConnecting(VoipProvider voipProvider) {
            MeetEventBus.post(new MeetEventBus.PayloadEvent(1800));
        }

        @Override
        public void onVoipConnected(VoipProvider voipProvider) {
            MeetEventBus.post(new MeetEventBus.PayloadEvent(1794));
        }

        @Override
        public void onVoipDisconnected(VoipProvider voipProvider, SessionError sessionError) {
            Log.e(TAG, "onAudioLeft and error is " + sessionError);
            // On disconnect the provider is dropped so a later joinAudio can connect again. Audio
            // stops and the proximity wake lock is released so the screen does not stay off.
            LiveMeetManager.this.voipProvider = null;
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }
            turnonScreen();

            MeetEventBus.PayloadEvent event = new MeetEventBus.PayloadEvent(1795);
            event.value = sessionError;
            MeetEventBus.post(event);
        }

        @Override
        public void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipProvider.VoipQualityData> list) {
            // Entries overwrite by participant id, so the map keeps the latest quality per
            // participant. An empty list changes nothing and posts nothing.
            for (VoipProvider.VoipQualityData item : list) {
                voipQualities.put(item.participant.getParticipantId(), item);
            }
            if (!list.isEmpty()) {
                MeetEventBus.PayloadEvent event = new MeetEventBus.PayloadEvent(1797);
                event.setPayload(list);
                MeetEventBus.post(event);
            }
        }

        @Override
        public void onActiveSpeakers(VoipProvider voipProvider, List<Participant> list) {
            if (isInCall()) { // if the Meet is switched from Call, ignore.
                return;
            }
            showSpeakers(list);
        }

    };


    /**
     * Builds a toast from up to two other speakers, e.g. "A, B..." followed by the plural speaking
     * string. Example: [me, A, B, C] skips me, takes A and B, and on reaching C sets the ellipsis.
     * [me] alone yields no names and no toast. Null entries are skipped, and showToast then
     * throttles repeats.
     */
    private void showSpeakers(List<Participant> list) {
        if ((list == null) || (list.size() == 0)) {
            return;
        }

        boolean elipses = false;
        List<String> names = new ArrayList<>(2);
        for (Participant participant : list) {
            if (participant == null) {
                continue;
            }
            if (participant.isMyself()) {
                continue;
            }
            // The check runs before adding, so the ellipsis appears only when at least a third
            // other speaker exists; with exactly two others the loop ends normally and there is no
            // ellipsis.
            if (names.size() == 2) {
                elipses = true;
                break;
            }
            // Each participant is cast to SessionRoster to read its display name.
            names.add(((SessionRoster) participant).getName());
        }

        if (names.size() == 0) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.join(names, ", "));
        if (elipses) {
            sb.append("...");
        }
        // One name takes the singular speaking string, two names the plural one.
        if (names.size() == 1) {
            sb.append(ApplicationDelegate.getString(R.string._is_speaking));
        } else {
            sb.append(ApplicationDelegate.getString(R.string._are_speaking));
        }
        if (!StringUtils.isEmpty(sb)) {
            showToast(sb.toString());
        }
    }

    /**
     * Used when this device starts a share; the stopped and disconnected callbacks both run the
     * same cleanup in onScreenShareStopped2.
     */
    private ScreenShareProvider.OnScreenShareEventListener screenShareEventListener = new ScreenShareProvider.OnScreenShareEventListener() {
        @Override
        public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
            Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + sessionError);
            LiveMeetManager.this.onScreenShareStopped2();
        }

        @Override
        public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
            Log.i(TAG, "startScreenShare->onScreenShareStopped ");
            LiveMeetManager.this.onScreenShareStopped2();
        }
    };

    /**
     * Android audio service fetched while the manager is constructed; restoreVoip sets it to
     * normal mode before rejoining voice.
     */
    private AudioManager systemAudioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Sends one DTMF character through the session; without a session it logs a warning and does
     * nothing.
     */
    public void sendDtmfCode(char code) {
        if (this.getSession() != null) {
            this.getSession().sendDtmfCode(code);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    /**
     * Result of an automatic or explicit voice join. joinAudio also reports onAudioAutoJoined when
     * voice was already joined, and PendingJoin reports it when voice was not needed.
     */
    public static interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError error);
    }

    /**
     * Outcome of a startMeet call; success carries the new session id.
     */
    public static interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String message);
    }

    /**
     * Outcome of a join. An account join reports onMeetJoined first, and
     * onPersonalRoomJoined(WAITING) may follow; the anonymous join reports one or the other.
     */
    public static interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onPersonalRoomJoined(PersonalRoomState state);

        void onMeetJoinFailed(int errorCode, String message);
    }

    /**
     * Only WAITING is sent by this class, for a personal room whose host is absent.
     */
    public static enum PersonalRoomState {
        WAITING, HOST_NOT_AVAILABLE, HOST_JOINED
    }

    /**
     * Returns null when a new meet may start. Otherwise it shows an alert and returns error 258
     * when a meet is already in progress, or error 4 when the user is not online. The in-progress
     * check comes first, so both conditions together give 258.
     */
    public SessionError checkMeetPreconditions(MXAlertDialog.OnAlertDialogListener cb) {
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", getInst().getMeetId());
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), cb);
            return SessionErrorImp.getError(258);
        }

        if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Err_User_Not_Online), cb);
            return SessionErrorImp.getError(4);
        }

        return null;
    }

    /**
     * Leaves or ends without forcing; see the two-argument form.
     */
    public void leaveOrEndMeet(ApiCallback<Void> cb) {
        leaveOrEndMeet(false, cb);
    }

    /**
     * With no meet in progress the callback completes at once, so callers can go on as if done. A
     * host always ends the meet for everyone; forceEnd matters only for a non-host, who otherwise
     * just leaves.
     */
    public void leaveOrEndMeet(boolean forceEnd, ApiCallback<Void> cb) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEnd);

        if (!isMeetInProgress()) {
            if (cb != null) {
                cb.onCompleted(null);
            }
            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
            return;
        }

        if (getInst().isHost()) {
            endMeet(cb);
        } else if (forceEnd) {
            forceEndMeet(cb);
        } else {
            leaveMeet(cb);
        }
    }

    /**
     * Joins a running screen share as a viewer. A presenter is skipped, and any file presenting is
     * quit first so the viewer ends up on the screen share alone. The result is only logged.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            quitFileShare(null);
        }

        joinScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "joinScreenShare Failed error=" + sessionError.toString());
            }
        });
    }

    /**
     * A presenter gets onFailed with a null error. Otherwise any screen share is quit first, then
     * file presenting is joined; on success the caller hears first and file-share event 517
     * follows.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }

        this.joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "joinScreenShare onFailed error=" + sessionError);
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Role queries return false when there is no session instead of reaching into a null session.
     */
    public boolean isHost() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isHost();
    }

    public boolean isFlexible() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isFlexible();
    }

    public boolean isPresenter() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isPresenter();
    }

    /**
     * Null without a session.
     */
    public SessionRoster getPresenter() {
        if (getSession() == null) {
            return null;
        }

        return getSession().getPresenter();
    }

    /**
     * False without a session, and the absence is logged as an error.
     */
    public boolean isAttendee() {
        if (getSession() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        }

        return getSession().isAttendee();
    }

    /**
     * Fails with error 274 when there is no session; otherwise the session reclaims the host role
     * and reports to the callback.
     */
    public void reclaimHost(ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));
            return;
        }

        getSession().reclaimHost(callback);
    }

    /**
     * Without a session it only logs; the session reports no result here.
     */
    public void setHostTo(Participant participant) {
        if (getSession() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
            return;
        }
        Log.i(TAG, "set host to " + participant);
        getSession().setHostTo(participant);
    }

    /**
     * False without a session.
     */
    public boolean isOtherVideoStarted() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isOtherVideoStarted();
    }

    /**
     * Reads the local flag rather than asking the session; see myVideoStarted.
     */
    public boolean isMyVideoStarted() {
        return this.myVideoStarted;
    }

    /**
     * Reads the source from the live camera capture, so it is null once video has been left.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        MxVideoProvider videoProvider = getVideoProvider();

        if (videoProvider == null)
            return null;

        return videoProvider.getCameraCapture().getCaptureSource();
    }

    /**
     * STOPPED without a session.
     */
    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        if (this.getSession() == null) {
            return MxSessionProvider.MxRecordingStatus.STOPPED;
        }

        return getSession().getMxRecordingStatus();
    }

    /**
     * The overloads build a session config from their arguments and forward to the config form,
     * which defaults the speaker to on.
     */
    public void startMeet(final String topic, final List<String> inviteeEmailList, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeet(config, inviteeEmailList, callback, null);
    }

    public void startMeet(final String topic, final List<String> inviteeEmailList, final boolean autoRecord, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecord;
        startMeet(config, inviteeEmailList, callback, null);
    }

    /**
     * Starts a meet tied to an existing binder id, with no invitee list.
     */
    public void startMeet(final String topic, final String binderID, final boolean autoRecord, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecord;
        config.originalBinderId = binderID;
        startMeet(config, null, callback, null);
    }

    /**
     * Forwards with personalRoom false.
     */
    @Deprecated
    public void startMeet(final String topic, final List<String> inviteeEmailList, final String originalBinderId, final OnMeetStartCallback callback) {
        startMeet(topic, inviteeEmailList, originalBinderId, false, callback);
    }

    /**
     * With personalRoom set, the config carries the user's personal room from the profile, so the
     * meet starts in that room.
     */
    public void startMeet(final String topic, final List<String> inviteeEmailList, final String originalBinderId, final boolean personalRoom, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        if (personalRoom)
            config.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        startMeet(config, inviteeEmailList, callback, null);
    }

    public void startMeet(final String topic, final List<String> inviteeEmailList, final String originalBinderId, final boolean personalRoom, final boolean autoRecord, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        config.autoRecordEnabled = autoRecord;
        if (personalRoom)
            config.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        startMeet(config, inviteeEmailList, callback, null);
    }

    /**
     * Passes true for selectSpeakerOn.
     */
    public void startMeet(MxSessionProvider.MxSessionConfig config,
                          List<String> emails,
                          OnMeetStartCallback onStartCallback,
                          final OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        startMeet(config, emails, true, onStartCallback, onAudioAutoJoinCallback);
    }

    /**
     * Fetches the user's capabilities first. The start goes on whether the fetch succeeds or
     * fails, so on a fetch error the meet starts with whatever caps were already cached. The email
     * list is not passed on.
     */
    public void startMeet(final MxSessionProvider.MxSessionConfig config,
                          List<String> emails,
                          final boolean selectSpeakerOn,
                          final OnMeetStartCallback onStartCallback,
                          final OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startSessionInternal(config, selectSpeakerOn, onStartCallback, onAudioAutoJoinCallback);
            }

            @Override
            public void onError(int i, String s) {
                startSessionInternal(config, selectSpeakerOn, onStartCallback, onAudioAutoJoinCallback);
            }
        });
    }

    /**
     * prepareAudioCall runs first so that callModel exists and the callback hash is registered
     * with the audio call manager.
     */
    public void startAudioCall(UserBinder userBinder, User user, com.belrazo.sdk.common.ApiCallback<CallSession> cb) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(cb);
        callModel.startCall(userBinder, user, null, null, cb);
    }

    /**
     * Same as the binder form, but the call is tied to an existing meet id and call config instead
     * of a binder.
     */
    public void startAudioCall(String meetId, User user, CallModel.CallConfig callConfig, com.belrazo.sdk.common.ApiCallback<CallSession> cb) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(cb);
        callModel.startCall(null, user, meetId, callConfig, cb);
    }

    /**
     * Creates the call model on demand but, unlike the start forms, registers no callback hash.
     */
    public void joinAudioCall(Meet meet, com.belrazo.sdk.common.ApiCallback<CallSession> cb) {
        Log.i(TAG, "joinAudioCall");
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        callModel.joinCall(meet, cb);
    }

    /**
     * Calling yourself fails with code 500 before anything else happens. Otherwise the callback's
     * hash is recorded with the PBX manager and the call manager places the call.
     */
    public void startPBXCall(User user, String dialledNumber, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startPBXCall");
        if (user != null && user.isMyself()) {
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }

        if (callback != null) {
            PBXCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", callback.hashCode());
        }

        CallManager.getInstance().startPBXCall(user, dialledNumber, callback);
    }

    /**
     * A null call is ignored and the callback is not called.
     */
    public void joinPBXCall(Call call, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);
        if (call != null) {
            CallManager.getInstance().joinCall(call, callback);
        }
    }

    /**
     * Loads the meet binder and starts the meet (or, for a call config, the call) once it has
     * loaded; a load failure goes to onStartCallback. A null or non-meet binder fails with code 0.
     */
    public void startScheduledMeet(final UserBinder meetBinder,
                                   final MxSessionProvider.MxSessionConfig config,
                                   final OnMeetStartCallback onStartCallback,
                                   final OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        if (meetBinder == null || !meetBinder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (onStartCallback != null) {
                onStartCallback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
            return;
        }
        // init must come before load so the callback object is in place when the load result
        // arrives.
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new ScheduledMeetBinderCallback(this, binderInteractor, config, meetBinder,
                onStartCallback, onAudioAutoJoinCallback));
        binderInteractor.load(meetBinder, null);
    }

    /**
     * If the binder's meet has started and is the current meet, the floating view goes full screen
     * instead of joining again. Otherwise the meet is joined by the binder's session key. A null
     * binder returns without calling back.
     */
    public void joinScheduledMeet(final UserBinder meetBinder, final OnMeetJoinCallback callback) {
        if (meetBinder == null) {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }
        if (meetBinder.isMeetStarted() && StringUtils.equals(meetBinder.getSessionKey(), getMeetId())) {
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            FloatingMeetManager.getInstance().switchToFullScreen();
        } else {
            joinMeet(meetBinder.getSessionKey(), callback, null);
        }
    }


    /**
     * Passes true for selectSpeakerOn.
     */
    public void joinMeet(String meetID, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback onAudioAutoJoinCallb) {
        joinMeet(meetID, true, callback, onAudioAutoJoinCallb);
    }

    /**
     * Fetches the session owner's capabilities first. Unlike startMeet, a fetch error fails the
     * join with that error's code and message, and no join is attempted.
     */
    public void joinMeet(final String sessionKey, final boolean selectSpeakerOn, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback onAudioAutoJoinCallb) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(sessionKey, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                joinMeetWithAccount(sessionKey, selectSpeakerOn, callback, onAudioAutoJoinCallb);
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onMeetJoinFailed(i, s);
                }
            }
        });
    }

    /**
     * Set proximity sensor state
     *
     * @param enabled true to enable Proximity sensor, or false to disable
     */
    public void setProximityEnabled(final boolean enabled) {
        Log.i(TAG, "setProximityEnabled: enabled={}", enabled);
        this.proximityEnabled = enabled;
    }


    /**
     * Creates the power manager and a wake lock tagged "MXMeet" once; later calls reuse them until
     * reset clears them. Must run before the proximity handling can do anything, since
     * turnonScreen and turnoffScreen ignore a null lock.
     */
    public void initWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager)
                    ApplicationDelegate.getContext().
                            getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    32, 	// PROXIMITY_SCREEN_OFF_WAKE_LOCK
                    "MXMeet");
        }
    }

    @Deprecated
    public void toggleAutoScreenOff(boolean isLollipop) {

    }

    /**
     * A proximity reading of 0 acquires the wake lock to turn the screen off; any other distance
     * releases it. Other sensor types are ignored. Readings reach this method after joinAudio
     * registers the manager with the audio manager.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (values[0] == 0) {
                turnoffScreen();
            } else {
                //when the distance between the proximity and user's head is not 0 ,turn on screen
                turnonScreen();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turning off reference counting first makes a single release undo any number of acquires.
     * Called from the sensor, from voice disconnect and from reset.
     */
    public void turnonScreen() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Acquires only when the lock is not held, so repeated zero readings do not stack.
     */
    public void turnoffScreen() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Finishes a personal-room join once the host is there by running the deferred chat, voice and
     * video steps. The pending join is cleared so these steps run once; without one, nothing
     * happens.
     */
    public void joinOthersAfterHostJoined() {
        if (pendingJoin != null) {
            pendingJoin.onHostJoined();
            pendingJoin = null;
        }
    }

    public void saveAndLeaveVoip() {
        if ((getSession() == null) || (getSession().getSessionId() == null))
            return;

        Participant me = getSession().getMyself();
        if (me == null) {
            return;
        }
        Log.i(TAG, "saveAndLeaveVoip: myself={}", me);
        if (me.getVoipStatus() != Participant.VoipStatus.None) {
            GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS", me.getVoipStatus() == Participant.VoipStatus.Mute);
            GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", getSession().getSessionId());
            leaveAudio(null);
        }
    }

    public void restoreVoip() {
        boolean micStatusFlag = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String sessionId = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (getSession() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionId);
            // check if the current session matches the saved session ID
            if (sessionId != null && !TextUtils.isEmpty(sessionId) && sessionId.equals(getSession().getSessionId())) {
                Participant me = getSession().getMyself();
                if (me == null) {
                    return;
                }
                Log.i(TAG, "restoreVoip: myself={}", me);
                if (me.getVoipStatus() == Participant.VoipStatus.None) {
                    systemAudioManager.setMode(AudioManager.MODE_NORMAL);
                    joinAudio(micStatusFlag, true, null);
                }
            }
        }
    }

    /**
     * Joins by session id under a display name without an account, failing with 258 if a meet is
     * in progress. On success it stores the session and listeners like the account joins. It then
     * either reports WAITING for a personal room without a host, or joins chat and reports joined.
     * Unlike the account join it starts no voice or video and keeps no PendingJoin.
     */
    public void joinSessionAsAnonymousForApp(String sessionID, String userName, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionID;
        config.username = userName;
        Log.i(TAG, "joinSessionAsAnonymousForApp begin!");
        MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application,
                SDKConstant.BOARD_DOMAIN_URL,
                SdkFactory.getBinderSdk(),
                config,
                sessionListener,
                new ApiCallback<MxSession>() {

                    @Override
                    public void onCompleted(MxSession mxSessionProvider) {
                        Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                        foreground.addListener(LiveMeetManager.this);
                        session = (MxSessionCoreImpl) mxSessionProvider;
                        session.setOnRosterRoleChangedListener(rosterRoleListener);
                        session.setMxSessionEventListener(sessionEventListener);
                        // Any participant flagged as host counts; null entries are skipped.
                        boolean hasPersonalRoomHost = false;
                        BinderObject object = session.getBinderObject();
                        List<Participant> rosters = session.getParticipants();
                        if (rosters != null) {
                            for (Participant participant : rosters) {
                                if (participant != null && ((SessionRoster) participant).isHost()) {
                                    hasPersonalRoomHost = true;
                                    break;
                                }
                            }
                        }
                        if (object != null && object.isPersonalRoom() && !hasPersonalRoomHost) {
                            Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                            if (callback != null) {
                                callback.onPersonalRoomJoined(PersonalRoomState.WAITING);
                            }
                        } else {
                            joinChat();
                            if (callback != null) {
                                callback.onMeetJoined(session.getSessionId());
                            }
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                        if (callback != null) {
                            callback.onMeetJoinFailed(sessionError.getErrorCode(), sessionError.getErrorMessage());
                        }
                        // The error code is also passed on for join-limit handling.
                        UserCapUtil.checkJoinMeetLimitationErrorCode(sessionID, sessionError.getErrorCode());
                    }
                });

    }

    /**
     * Holds what a join needs once the host is present: the session, whose interactor tells
     * whether this is a call meet, the join callback, and the audio settings.
     */
    private class PendingJoin {
        private MxSessionCoreImpl session;
        private OnMeetJoinCallback joinCallback;
        /**
         * Passed to joinAudio as autoEnableSpeaker; it comes from selectSpeakerOn.
         */
        private boolean autoAudio;
        private OnAudioAutoJoinCallback audioCallback;

        public PendingJoin(MxSessionCoreImpl session, OnMeetJoinCallback cb, boolean autoAudio, OnAudioAutoJoinCallback acb) {
            this.session = session;
            this.joinCallback = cb;
            this.autoAudio = autoAudio;
            this.audioCallback = acb;
        }

        /**
         * Joins chat, then voice when VoIP is allowed and either auto-join is wanted or the meet
         * carries the call flag. When voice is not needed the audio callback still hears
         * onAudioAutoJoined. Video starts on the front camera if auto-start is wanted, and that
         * flag is then cleared.
         */
        public void onHostJoined() {
            joinChat();
            boolean hasCallFlag = false;
            if (session != null) {
                LiveSessionInteractor interactor = session.getLiveSessionInteractor();
                hasCallFlag = (interactor != null) && interactor.isUCMeet();
            }
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            // Without VoIP privilege the audio callback gets error 1025 and voice is not
            // attempted.
            if (!MXUIFeatureConfig.hasVOIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoinFailed(SessionErrorImp.getError(1025, "no VoIP privilege."));
                }
            } else if (audioNeedAutoJoin() || hasCallFlag) {
                // Joins unmuted.
                joinAudio(false, autoAudio, audioCallback);
            } else {
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoined();
                }
            }
            if (videoNeedAutoStart()) {
                Log.i(TAG, "auto start video.");
                startVideo(MXCamerasUtil.getFrontCameraId(), null);
                resetAutoStartVideoFlag();
            }
        }
    }

    /**
     * Joins voice through the session. Without a session the callback gets error 1; if voice is
     * already joined it reports success without a second join. The voice auto-join flag is cleared
     * on both success and failure.
     */
    public void joinAudio(boolean muted, final boolean autoEnableSpeaker, final OnAudioAutoJoinCallback callback) {
        if (getSession() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            if (callback != null) {
                callback.onAudioAutoJoinFailed(SessionErrorImp.getError(1));
            }
            return;
        }
        if (getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            if (callback != null) {
                callback.onAudioAutoJoined();
            }
            return;
        }
        Log.i(TAG, "joinAudio");
        try {
            getSession().joinAudioWithVoip(muted, voipListener, new ApiCallback<VoipProvider>() {
                @Override
                public void onCompleted(VoipProvider provider) {
                    Log.i(TAG, "joinAudioWithVoip success~~");
                    resetAutoJoinVoipFlag();
                    // The provider is stored before 1794 is posted, so subscribers already see
                    // voice as joined.
                    voipProvider = (MxVoipProvider) provider;

                    MeetEventBus.post(new MeetEventBus.PayloadEvent(1794));

                    // The controller registered for this meet, if any, carries the proximity
                    // setting.
                    MeetSessionControllerImpl mc = ((MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSessionController"));
                    // Any previous audio manager is stopped before a new one is built so two do
                    // not run at once.
                    if (audioManager != null) {
                        audioManager.stop();
                    }
                    audioManager = new MXAudioManager(ApplicationDelegate.getContext(),
                            true,
                            AndroidUtils.hasTelephony(ApplicationDelegate.getContext()));

                    // When no controller object is registered for this meet, proximity monitoring
                    // counts as enabled.
                    if ((mc == null) || mc.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        //register the proximity listener
                        audioManager.setSensorEventListener(LiveMeetManager.this);
                    }

                    // start gets the speaker choice; when it is false the speaker is also forced
                    // off explicitly.
                    audioManager.start(autoEnableSpeaker);
                    if (!autoEnableSpeaker) {
                        audioManager.forceSpeakerOn(false);
                    }

                    if (callback != null) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + sessionError);
                    resetAutoJoinVoipFlag();
                    if (callback != null) {
                        callback.onAudioAutoJoinFailed(sessionError);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio call manager's session takes precedence: when it exists, its answer is returned
     * even if a PBX session also exists. False when neither exists.
     */
    public boolean isInCall() {
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        if (session != null) {
            return session.isInCall();
        }
        session = PBXCallManager.getInstance().getCallSession();
        if (session != null) {
            return session.isInCall();
        }
        return false;
    }

    /**
     * Stops the audio manager, then requests the voice quit and at once clears the provider and
     * posts 1795, without waiting for the quit result. With no voice joined, the callback
     * completes immediately.
     */
    public void leaveAudio(final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        postMeetLog("leaveAudio callback=" + callback);
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if (getVoipProvider() != null) {
            getVoipProvider().quitVoip(callback);
            voipProvider = null;
            MeetEventBus.post(new MeetEventBus.PayloadEvent(1795));
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Joins chat once per session. A missing session or an existing chat provider only logs.
     * Incoming messages are posted as event 2058 and deletions as 2060.
     */
    public void joinChat() {
        if (getSession() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSession().joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> list) {
                    if (list != null) {
                        for (ChatMessage msg : list) {
                            Participant sender = msg.getSender();
                            if (sender != null && !sender.isMyself()) {
                                unreadMessageCount.incrementAndGet();
                            }
                        }
                    }
                    MeetEventBus.ObjectEvent event = new MeetEventBus.ObjectEvent(2058);
                    event.data = list;
                    MeetEventBus.post(event);
                }

                @Override
                public void onDeleteMessages(ChatProvider chatProvider, List<ChatMessage> list) {
                    MeetEventBus.ObjectEvent event = new MeetEventBus.ObjectEvent(2060);
                    event.data = list;
                    MeetEventBus.post(event);
                }
            }, new ApiCallback<ChatProvider>() {
                @Override
                public void onCompleted(ChatProvider chatProvider) {
                    Log.i(TAG, "Join chat successfully!");
                    LiveMeetManager.this.chatProvider = chatProvider;
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join chat failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins video only when no provider is held; already joined video completes the callback at
     * once. The view is created on demand and handed to the session. Status goes to Joining, then
     * Joined on success, or back to Unspecified on failure or on an exception thrown while
     * starting.
     */
    public void joinVideo(final ApiCallback<Void> callback) {

        if (getSession() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (!isVideoSessionJoined()) {
            if (videoScreenView == null) {
                videoScreenView = new MeetVideoMainView(ApplicationDelegate.getContext());
            }
            try {
                videoStatus = VideoStatus.VideoStatusJoining;
                getSession().joinVideo(videoScreenView, new ApiCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider videoProvider) {
                        videoStatus = VideoStatus.VideoStatusJoined;
                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        // The provider is stored after the app listener is told; roster event 1033
                        // with extra true follows.
                        LiveMeetManager.this.videoProvider = (MxVideoProvider) videoProvider;
                        MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1033);
                        event.extra = true;
                        MeetEventBus.post(event);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null) {
                            callback.onFailed(sessionError);
                        }
                    }
                });
            } catch (Exception e) {
                videoStatus = VideoStatus.VideoStatusUnspecified;
                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * The view is dropped first, even when there is no session or provider. With a provider, the
     * quit is sent without waiting, the provider is cleared, the status goes from Leaving to Left,
     * the app listener is told, my camera flag is cleared and 1033 is posted with extra false.
     */
    public void leaveVideo() {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }

        if (getSession() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }
        videoStatus = VideoStatus.VideoStatusLeaving;
        if (getVideoProvider() != null) {
            getVideoProvider().quitVideo(null);
        }
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;
        MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1033);
        event.extra = false;
        MeetEventBus.post(event);
    }

    /**
     * Needs a session (error 274 otherwise) and joined video (error 1296 otherwise). The camera
     * switch is asynchronous, but myVideoStarted is set true as soon as it is requested and set
     * back to false if the switch reports failure. Success posts 1032 with extra true.
     */
    public void turnOnMyVideo(CameraCapture.VideoCaptureSource source, final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");
        if (getSession() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }

        if (getVideoProvider() != null) {
            getVideoProvider().getCameraCapture().switchOnCamera(source, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1032);
                    event.extra = true;
                    MeetEventBus.post(event);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "turnOnMyVideo failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    myVideoStarted = false;
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
            myVideoStarted = true;
        }
    }

    /**
     * Same preconditions and error codes as turnOnMyVideo, and the flag is cleared even when they
     * fail. The switch-off result goes to the caller's callback, while the flag, the 1032 event
     * with extra false and the log happen right away.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");

        if (getSession() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }

        getVideoProvider().getCameraCapture().switchOffCamera(callback);
        myVideoStarted = false;
        MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1032);
        event.extra = false;
        MeetEventBus.post(event);
        Log.i(TAG, "turnOffMyVideo successfully!");
    }

    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    /**
     * Based on the provider, not on videoStatus, so it turns true only when a join has completed.
     */
    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }


    public MxScreenShareProvider getScreenShareProvider() {
        return this.screenShareProvider;
    }

    public boolean hasTelephony() {
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

        boolean ret = Branding.getInstance().hasMeetTelephony();
        Log.i(TAG, "telephony feature is enabled? " + ret);
        if (!ret) {
            return false;
        }

        List<MxSession.PhoneNumberInfo> numbers = getSession().getTelephonyCallinNumbers();
        if (numbers.size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }
        Log.i(TAG, "telephony status:" + getSession().getMyself().getCallInStatus());
        return (Participant.CallInStatus.None == getSession().getMyself().getCallInStatus());
    }


    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public MXAudioManager getMXAudioManager() {
        return audioManager;
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    /**
     * A new empty list without a session.
     */
    public List<Participant> getAllParticipants() {
        if (getSession() == null) {
            return new ArrayList<Participant>();
        }

        return getSession().getParticipants();
    }

    /**
     * Counts only participants in the JOINED invite state; for example three participants with one
     * still only invited give 2.
     */
    public int getRosterCount() {
        List<Participant> rosterList = getAllParticipants();
        int rosterCount = 0;
        for (Participant p : rosterList) {
            SessionRoster roster = (SessionRoster) p;
            if (roster.getInvitedState() == SessionRoster.InviteState.JOINED)
                rosterCount++;
        }
        return rosterCount;
    }

    /**
     * These three return false without a session and otherwise ask whether that component is
     * running in the session.
     */
    public boolean isAudioStarted() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isComponentStarted(MxSession.ComponentType.Audio);
    }

    public boolean isFileSharingStarted() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isComponentStarted(MxSession.ComponentType.FilePresenting);
    }

    public boolean isScreenSharingStarted() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isComponentStarted(MxSession.ComponentType.ScreenShare);
    }

    /**
     * True when either file presenting or screen sharing is running.
     */
    public boolean isSharingInProgress() {
        return isFileSharingStarted() || isScreenSharingStarted();
    }

    /**
     * The field is copied into a local under the lock so the null check and the call use the same
     * session.
     */
    public SessionRoster getMyRoster() {
        synchronized (sessionLock) {
            MxSessionCoreImpl session = this.session;

            if (session == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            }

            return session.getMyself();
        }
    }

    /**
     * Null without a session, with a warning.
     */
    public BinderObject getBinderObject() {
        if (getSession() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        }

        return getSession().getBinderObject();
    }

    /**
     * Empty string, not null, when there is no session or no interactor.
     */
    public String getMeetBinderId() {
        if (getSession() == null) {
            return "";
        }

        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null)
            return interactor.getBinderId();
        return "";
    }

    /**
     * A new empty list without a session.
     */
    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (getSession() == null) {
            return new ArrayList<MxSession.PhoneNumberInfo>();
        }

        return getSession().getTelephonyCallinNumbers();
    }

    /**
     * False without a session.
     */
    public boolean hasFilesToSave() {
        if (getSession() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        return getSession().hasFilesToSave();
    }

    public boolean isAudioConfReady() {
        if (getSession() == null) {
            Log.w(TAG, "isAudioConfReady return false for session provider is null!");
            return false;
        }

        return getSession().isAudioConfReady();
    }

    /**
     * The mute calls fail with error 259 when there is no session; otherwise the session does the
     * work and reports to the callback.
     */
    public void muteAll(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(259));
            return;
        }

        getSession().muteAllPeers(callback);
    }

    public void mutePeers(final List<Participant> participants, final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(259));
            return;
        }

        getSession().mutePeers(participants, callback);
    }

    public void unmutePeers(final List<Participant> participants, final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(259));
            return;
        }

        getSession().unmutePeers(participants, callback);
    }

    /**
     * None without a session.
     */
    public MxSession.RecordingStatus getRecordingStatus() {
        if (getSession() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MxSession.RecordingStatus.None;
        }

        return getSession().getRecordingStatus();
    }

    /**
     * Null without a session.
     */
    public List<EntityBase> getAllPages() {
        if (getSession() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }

        return getSession().getAllPages();
    }

    public Bitmap getMonitorBitmap() {
        if (getSession() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }

        return getSession().getMonitorBitmap();
    }

    /**
     * Adapts the interactor callback to an ApiCallback, wrapping the code and message into a
     * session error. Without a session it returns without calling back.
     */
    public void IsSameUser(SessionRoster roster1, SessionRoster roster2, final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.w(TAG, "isSameUser call failed for session provider is null!");
            return;
        }

        getSession().IsSameUser(roster1, roster2, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(i, s));
                }
            }
        });
    }

    /**
     * Without a session it only logs.
     */
    public void setPresenterTo(SessionRoster newPresenter) {
        if (getSession() == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
            return;
        }
        Log.i(TAG, "set presenter to " + newPresenter);
        getSession().setPresenterTo(newPresenter);
    }

    /**
     * Without a session it returns and the callback is not called.
     */
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (getSession() == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }
        getSession().fetchMeetRecordingPublicViewUrl(callback);
    }

    public BinderPage getSharingPage() {
        if (getSession() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }

        return getSession().getSharingPage();
    }

    /**
     * Builds flags from the two choices, except that an attendee without attendee video permission
     * gets no video auto-start. isAttendee is false without a session, so then the video choice is
     * kept.
     */
    public void setMeetFlags(boolean autoJoinVOIP, boolean autoStartVideo) {
        MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flags.autoJoinVOIP = autoJoinVOIP;
        if (getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = autoStartVideo;
        }
        getInst().setMeetFlags(flags);
    }

    /**
     * Replaces any earlier flags; a null value makes the auto checks use the feature
     * configuration.
     */
    public void setMeetFlags(final MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        this.meetFlags = flags;
    }

    /**
     * A fixed SDK user-agent string turns auto-join off. Otherwise the flags set for this meet
     * win, then the feature configuration.
     */
    public boolean audioNeedAutoJoin() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }

        if (meetFlags != null) {
            return meetFlags.autoJoinVOIP;
        }

        return MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    /**
     * Same order of checks as audioNeedAutoJoin, for video.
     */
    public boolean videoNeedAutoStart() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }

        if (meetFlags != null) {
            return meetFlags.autoStartVideo;
        }

        return MXUIFeatureConfig.hasAutoStartVideo();
    }

    /**
     * Read straight from the feature configuration; the meet flags do not affect it.
     */
    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * A camera id of -1 fails at once with code 2. Otherwise the id indexes the capture-source
     * enum in declaration order, so it must be a valid index. If video is not joined yet it is
     * joined first and the camera turned on afterwards. A null callback is replaced by one that
     * only logs.
     */
    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        if (cameraId == -1) {
            postMeetLog("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new SessionError() {
                    @Override
                    public int getErrorCode() {
                        return 2;
                    }

                    @Override
                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }
            return;
        }

        if (isVideoSessionJoined()) {
            CameraCapture.VideoCaptureSource source = CameraCapture.VideoCaptureSource.values()[cameraId];
            turnOnMyVideo(source, callback == null ? new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            } : callback
            );
        } else {
            joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    CameraCapture.VideoCaptureSource source = CameraCapture.VideoCaptureSource.values()[cameraId];
                    turnOnMyVideo(source, callback == null ? new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError sessionError) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                        }
                    } : callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
        }

    }

    /**
     * Writes a line to the current session's server log under this class's tag; without an
     * instance or a session it does nothing.
     */
    public static void postMeetLog(String content) {
        if (LiveMeetManager.getInst() == null) {
            return;
        }
        MxSessionCoreImpl session = getInst().getSession();
        if (session != null) {
            session.postServerLog(TAG, content);
        }
    }

    /**
     * Looks up the last quality report for the id. Ids never reported, or cleared by reset, count
     * as Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String participantId) {
        if ((VoipProvider.VoipQualityData) this.voipQualities.get(participantId) != null) {
            return ((VoipProvider.VoipQualityData) this.voipQualities.get(participantId)).quality;
        }
        return VoipProvider.VoipQuality.Good;
    }

    public MeetVideoMainView getVideoScreenView() {
        return videoScreenView;
    }

    /**
     * Maps the requested status to one session call with no callback; any other value does
     * nothing.
     */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus newStatus) {
        Log.i(TAG, "setRecordingStatus(), newStatus=" + newStatus);
        if (getSession() == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
            return;
        }
        if (newStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
            getSession().startRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.RESUMED) {
            getSession().resumeRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            getSession().pauseRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.STOPPED) {
            getSession().stopRecording(null);
        }
    }

    /**
     * Empty string, not null, when there is no session, so comparisons with a real id are false.
     */
    public String getMeetId() {
        if (getSession() == null) {
            return "";
        }
        return getSession().getSessionId();
    }

    /**
     * Joins the domain URL and the session id with a slash; for example domain D and id 123 give
     * D/123. Null without a session.
     */
    public String getMeetUrl() {
        if (getSession() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }
        return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), getSession().getSessionId());
    }

    /**
     * Asks the server for the user's binder of a meet key through a JSON request. On success the
     * callback gets a binder holding only the returned id and the user id as object id, or null
     * when the response has no data. Failures pass on the server code and description. An empty
     * key or no SDK returns without calling back.
     */
    public void retrieveMeetBinder(final String sessionKey, final boolean bFetchLatest, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }
        final MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (sdk != null) {
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            // Each request carries a random UUID as its id.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(sdk.getUserId());
            req.addDataItem("meet_key", sessionKey);
            req.addDataItem("fetch_latest", bFetchLatest);
            Log.i(TAG, "retrieveMeetBinder(), req={}", req);
            sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse jsonResponse, String cmd) {
                    if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData data = jsonResponse.getDatas();
                        if (data != null) {
                            binder = new UserBinder();
                            binder.setId(data.stringValueWithKey("id"));
                            binder.setObjectId(sdk.getUserId());
                        }
                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }

    }

    public void startScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(514));
            }
            return;
        }

        try {
            Log.i(TAG, "start screen share begin.");
            getSession().startScreenShare(screenShareEventListener, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "startScreenShare successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The presenting flag is set after the caller hears of success and before the
                    // provider is stored.
                    screenSharePresenting = true;
                    LiveMeetManager.this.onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.i(TAG, "startScreenShare failed error=" + sessionError);
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }

                    if (isScreenSharingStarted() && !isPresenter()) { // join screen share if failed.
                        joinScreenShare(null);
                    }
                }
            });

            // Right after the start request, if the session already exposes a provider, the
            // ignored views are applied and the pause and resume toasts are hooked up.
            if (getSession().getScreenShareProvider() != null) {
                // hide those views which need be ignored
                getSession().getScreenShareProvider().setIgnoreViews(ignoredViews);
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the screen share; with no provider it completes at once. Code 260 from the quit
     * counts as success. The local cleanup in onScreenShareStopped2 runs right after the request,
     * so the provider is gone before the quit result arrives.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, stop screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShareProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "Stop screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "Stop screen share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (sessionError.getErrorCode() == 260) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(sessionError);
                }
            }
        });
        onScreenShareStopped2();
    }

    /**
     * Ends the share for everyone. Unlike quitScreenShare, the local cleanup waits for the result
     * and runs only on success or code 260, so after any other failure the provider stays.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShareProvider().forceEndShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onScreenShareStopped2();
                Log.i(TAG, "Force end screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "Force end screen share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (sessionError.getErrorCode() == 260) {
                    onScreenShareStopped2();
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            }
        });
    }

    /**
     * Joins someone else's share as a viewer; a provider already held completes at once. It leaves
     * screenSharePresenting false, so the end of a viewed share does not switch to full screen.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSession().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + sessionError);
                    LiveMeetManager.this.onScreenShareStopped2();
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    LiveMeetManager.this.onScreenShareStopped2();
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    LiveMeetManager.this.onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join screen failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
            if (getSession().getScreenShareProvider() != null) {
                getSession().getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the session reports a screen share running and a provider is held.
     */
    public void resumeScreenShare(boolean bResume) {
        if (!isScreenSharingStarted()) {
            return;
        }
        if (getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(bResume, null);
        }
    }

    /**
     * Finds a binder tag by exact name. The tag list is read on first use and cached until reset,
     * so tags added later in the same meet are not seen. Returns the default when there is no
     * session, no binder or no match.
     */
    public String getTagValue(String key, String defaultValue) {
        if (getSession() != null && getBinderObject() != null) {
            if (binderTags == null) {
                binderTags = getBinderObject().getTags();
            }
            if (binderTags != null) {
                for (BinderTag tag : (List<BinderTag>) binderTags) {
                    if (tag.getName().equals(key)) {
                        return tag.getValue();
                    }
                }
            }
            return defaultValue;
        }
        return defaultValue;
    }

    /**
     * Writes one tag with the value "true" or "false" through a new binder interactor; the result
     * is only logged.
     */
    public void setTag(String key, boolean value) {
        if (getSession() == null) {
            Log.w(TAG, "setTag: no session provider!!");
            return;
        }
        if (StringUtils.isEmpty(key)) {
            Log.w(TAG, "setTag: key must not be empty!");
            return;
        }
        BinderObject binder = getSession().getBinderObject();
        BinderInteractor binderInteractor = new BinderInteractorImpl(binder);
        Map map = new HashMap();
        map.put(key, Boolean.toString(value));
        binderInteractor.createTags(map, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted: set tag successfully.");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "set tag failed. errorCode={}, message={}", i, s);
            }
        });
    }

    /**
     * Sends the local meet tag flags to the meet binder in one request, skipping flags left at 2
     * and sending nothing when every flag is 2. startSessionInternal calls it after a host starts
     * a meet.
     */
    public void updateMeetTags() {
        MxSessionCoreImpl session = getSession();
        if (session == null)
            return;

        BinderObject binder = session.getBinderObject();
        BinderInteractor binderInteractor = new BinderInteractorImpl(binder);

        MXUIMeetTagConfig.MeetTagsFlags flags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();

        // a flag value of 2 means unchanged
        Map map = new HashMap();
        // For these flags a value of 1 writes "1" and any other value writes "0"; for example
        // hasSharingFiles 1 writes "1" and 0 writes "0".
        if (flags.hasSharingFiles != 2) {
            map.put("MEET_WITHOUT_SHARE_FILE", (flags.hasSharingFiles == 1) ? "1" : "0");
        }

        if (flags.hasSharing != 2) {
            map.put("MEET_WITHOUT_SHARING", (flags.hasSharing == 1) ? "1" : "0");
        }

        if (flags.enableAttendeeAnnotate != 2) {
            map.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", (flags.enableAttendeeAnnotate == 1) ? "1" : "0");
        }

        if (flags.hasInviteParticipants != 2) {
            map.put("MEET_WITHOUT_INVITE", (flags.hasInviteParticipants == 1) ? "1" : "0");
        }

        if (flags.hasVideo != 2) {
            map.put("MEET_WITHOUT_VIDEO", (flags.hasVideo == 1) ? "1" : "0");
        }

        if (flags.hasAudio != 2) {
            map.put("MEET_WITHOUT_AUDIO", (flags.hasAudio == 1) ? "1" : "0");
        }

        if (flags.hasInviteForAttendee != 2) {
            map.put("MEET_ATTENDEE_WITHOUT_INVITE", (flags.hasInviteForAttendee == 1) ? "1" : "0");
        }

        // This flag and some below are inverted: for participantPanelDisabled, hasAutoJoinMeet,
        // attendeeJoinMeetMuted, unMuteAttendeeForHost and unMuteAttendeeForPresenter, a value of
        // 0 writes "1". Example: participantPanelDisabled 0 writes "1" and 1 writes "0".
        if (flags.participantPanelDisabled != 2) {
            map.put("MEET_WITHOUT_PARTICIPANT", (flags.participantPanelDisabled == 0) ? "1" : "0");
        }

        if (flags.hasAutoJoinMeet != 2) {
            map.put("MEET_AUTO_JOIN_AUDIO", (flags.hasAutoJoinMeet == 0) ? "1" : "0");
        }

        if (flags.hasUnmuteForAttendee != 2) {
            map.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", (flags.hasUnmuteForAttendee == 1) ? "1" : "0");
        }

        if (flags.attendeeJoinMeetMuted != 2) {
            map.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", (flags.attendeeJoinMeetMuted == 0) ? "1" : "0");
        }

        if (flags.hasVideoForAttendee != 2) {
            map.put("MEET_ATTENDEE_WITHOUT_VIDEO", (flags.hasVideoForAttendee == 1) ? "1" : "0");
        }

        if (flags.unMuteAttendeeForHost != 2) {
            map.put("MEET_HOST_ENABLE_UNMUTE_ALL", (flags.unMuteAttendeeForHost == 0) ? "1" : "0");
        }

        if (flags.unMuteAttendeeForPresenter != 2) {
            map.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", (flags.unMuteAttendeeForPresenter == 0) ? "1" : "0");
        }

        // The result of the tag request is ignored.
        if (map.size() > 0) {
            binderInteractor.createTags(map, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Does nothing without a session, without a running screen share or without a provider.
     */
    public void pauseScreenShare(boolean pause) {
        if (getSession() == null) {
            return;
        }

        if (!isScreenSharingStarted()) {
            return;
        }
        if (getScreenShareProvider() != null) {
            getScreenShareProvider().pauseShare(pause, null);
        }
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * Posted after each successful share action and after checkToJoinFileShare succeeds.
     */
    private void notifyFileShareUpdated() {
        MeetEventBus.post(new MeetEventBus.QuadEvent(517));
    }

    /**
     * The pattern shared by the startShare methods: when no file-presenting provider is held, join
     * file presenting first and then run the matching helper; a failed join passes its error
     * straight to the callback.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFilesNow(callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareExistedFilesNow(callback);
        }
    }

    /**
     * The whiteboard size is the app's width and height from AndroidUtils, read when the share
     * happens.
     */
    public void startShareWhiteBoard(final String pageUUID, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoardNow(widthAndHeight[0], widthAndHeight[1], pageUUID, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            int[] widthAndHeight = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoardNow(widthAndHeight[0], widthAndHeight[1], pageUUID, callback);
        }
    }

    /**
     * The file size check runs before the session check; when it returns true the call fails with
     * 772 without joining anything.
     */
    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFileNow(filePath, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareFileNow(filePath, callback);
        }
    }

    /**
     * Same size check on the video URL, then the same join-then-share steps.
     */
    public void startShareVideoFile(final String videoUrl, final String videoThumbnailUrl, final long filmStripWidth, final long filmStripHeight, final String thumbnailExtension, final String videoMimeType, final long videoLength, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        if (UserCapUtil.checkFileSize(videoUrl)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFileNow(videoUrl, videoThumbnailUrl, filmStripWidth, filmStripHeight, thumbnailExtension, videoMimeType, videoLength, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareVideoFileNow(videoUrl, videoThumbnailUrl, filmStripWidth, filmStripHeight, thumbnailExtension, videoMimeType, videoLength, callback);
        }
    }

    /**
     * Shares files from a binder; no size check is made.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> binderFiles, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSession() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFilesNow(binderId, binderFiles, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareBinderFilesNow(binderId, binderFiles, callback);
        }
    }

    /**
     * Same size check on the web note URL before anything else.
     */
    public void startShareWebNote(final String webNoteUrl, final String webNoteImgUrl, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        if (UserCapUtil.checkFileSize(webNoteUrl)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share web note, join file share successfully!");
                    shareWebNoteNow(webNoteUrl, webNoteImgUrl, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareWebNoteNow(webNoteUrl, webNoteImgUrl, callback);
        }
    }

    /**
     * Shares a URL under a display name; no size check is made.
     */
    public void startShareUrlFile(final String url, final String name, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFileNow(url, name, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareUrlFileNow(url, name, callback);
        }
    }

    /**
     * Shares a location with its image size, URL and attributes; no size check is made.
     */
    public void startShareGeoLocation(final String latitude, final String longitude, final long width, final long height, final String url, final Map<String, String> imageAttributes, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");
                    shareGeoLocationNow(latitude, longitude, width, height, url, imageAttributes, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareGeoLocationNow(latitude, longitude, width, height, url, imageAttributes, callback);
        }
    }

    /**
     * Shares an entry from a desktop agent; no size check is made.
     */
    public void startShareAgentFiles(final DesktopAgent desktopAgent, final Entry desktopEntry, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFilesNow(desktopAgent, desktopEntry, callback);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });
        }
        else {
            shareAgentFilesNow(desktopAgent, desktopEntry, callback);
        }
    }

    /**
     * Clears the provider right after sending the quit, without waiting; code 260 counts as
     * success. With no provider it completes at once.
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (sessionError.getErrorCode() == 260) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(sessionError);
                }
            }
        });
        filePresentingProvider = null;
    }

    /**
     * Ends presenting for the session. The provider is cleared only on success or code 260, so a
     * failed end leaves it in place for another try.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().endShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (sessionError.getErrorCode() == 260) {
                    filePresentingProvider = null;
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Joins file presenting; a provider already held completes at once after a server log. When
     * presenting stops later, the provider is cleared and 518 posted.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        if (getSession() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSession().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            getSession().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                @Override
                public void onFilePresentingStopped(FilePresentingProvider provider) {
                    filePresentingProvider = null;
                    MeetEventBus.post(new MeetEventBus.QuadEvent(518));
                }
            }, new ApiCallback<FilePresentingProvider>() {
                @Override
                public void onCompleted(FilePresentingProvider provider) {
                    Log.i(TAG, "Join file presenting successfully!");
                    // The internal listener and the annotation tool listener are attached before
                    // the caller is told, so no UI events from the new provider are missed.
                    filePresentingProvider = (MxFilePresentingProvider) provider;
                    filePresentingProvider.setOnIFilePresentingEventListener(filePresentingListener);
                    provider.getToolProvider().setOnToolsEventListener(toolsListener);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "Join file presenting failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(sessionError);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return this.filePresentingProvider;
    }

    /**
     * Requests or removes the page editor role through a new page interactor; results are only
     * logged. A null page returns at once.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        if (lock) {
            pageProfileInteractor.requestPageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", i, s);
                }
            });
        } else {
            pageProfileInteractor.removePageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", i, s);
                }
            });
        }
    }

    /**
     * Uploads the file at filePath as the page's vector content, passing true as the flag; the
     * result is only logged.
     */
    public void updateWebNote(BinderPage page, String filePath) {
        if (page == null || StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.updateVector(filePath, true, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", i, s);
            }
        });
    }

    /**
     * Starting and stopping both go through startService with different actions, so the service
     * itself handles the end action.
     */
    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");
        Intent it = new Intent(context, MeetService.class);
        it.setAction("belrazo.intent.action.START_MEET");
        context.startService(it);
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent it = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        it.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(it);
    }

    /**
     * True if either the PBX manager or the ring manager holds a last ringing call; the PBX
     * manager is checked first.
     */
    public static boolean isAlreadyRinging() {
        if (PBXCallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            return true;
        }
        if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            return true;
        }
        return false;
    }

    /**
     * For a call on a binder other than the current meet, fetches that binder and, if it has an
     * owner, shows the concurrent-meet alert with the owner's name. Needs the instance to exist,
     * since getInst is used without a null check.
     */
    public static void checkReceivedCall(String binderId) {
        if ((binderId != null) && !StringUtils.equals(LiveMeetManager.getInst().getMeetId(), binderId)) {
            LiveMeetManager.getInst().retrieveMeetBinder(binderId, false, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    if (binder != null) {
                        BinderMember owner = binder.getOwner();
                        if (owner != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getString(R.string.Concurrent_Meet_Tip, owner.getName()), null);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", i, s);
                }
            });
        }
    }

    /**
     * Restores the VoIP and telephony flags saved by disableVoiceInMeeting; without a prior
     * disable both are set true. Posts 1798 in both cases.
     */
    public void enableVoiceInMeeting() {
        if (this.voiceInMeetingDisabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = this.savedVoiceIpEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = this.savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        this.voiceInMeetingDisabled = false;
        MeetEventBus.post(new MeetEventBus.PayloadEvent(1798));
    }

    /**
     * Saves both flags, turns them off and posts 1799. Calling it twice saves the already-false
     * values, so the next enable restores false.
     */
    public void disableVoiceInMeeting() {
        this.voiceInMeetingDisabled = true;
        this.savedVoiceIpEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        this.savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MeetEventBus.post(new MeetEventBus.PayloadEvent(1799));
    }

    public boolean isMeetUIActive() {
        return meetUiActive;
    }

    public void setMeetUIActive(boolean meetActive) {
        this.meetUiActive = meetActive;
    }

    private void setResumeVideoOnForeground(boolean resumeVideo) {
        this.resumeVideoOnForeground = resumeVideo;
    }

    private boolean shouldResumeVideo() {
        return this.resumeVideoOnForeground;
    }

    private void setCaptureSource(CameraCapture.VideoCaptureSource source) {
        captureSource = source;
    }

    private CameraCapture.VideoCaptureSource getSavedCaptureSource() {
        return captureSource;
    }

    /**
     * Rejoins video when others have video or my camera was on at backgrounding, and video is not
     * joined. After joining, the saved camera is reopened and the resume flag cleared; if only
     * others had video, my camera stays off.
     */
    @Override
    public void onBecameForeground() {
        if ((isOtherVideoStarted() || shouldResumeVideo()) && !isVideoSessionJoined()) {
            joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (shouldResumeVideo() && getSavedCaptureSource() != null) {
                        turnOnMyVideo(getSavedCaptureSource(), new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                            }

                            @Override
                            public void onFailed(SessionError sessionError) {
                                Log.e(TAG, "Reopen camera failed after switching from background");
                            }
                        });
                        setResumeVideoOnForeground(false);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            });
        }
    }

    /**
     * Leaves video in background. If my camera was on, its source and a resume flag are saved
     * first, because leaveVideo clears myVideoStarted and the provider that getCaptureSource
     * reads.
     */
    @Override
    public void onBecameBackground() {
        if (isVideoSessionJoined()) {
            // Remember my video so it can be reopened in foreground
            if (isMyVideoStarted()) {
                setCaptureSource(getCaptureSource());
                setResumeVideoOnForeground(true);
            }
            // Leave video
            leaveVideo();
        }
    }

    /**
     * Handles only ACTION_PROXY_CHANGE, by calling resetSession.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_PROXY_CHANGE:
                resetSession();
                break;
            default:
        }
    }

    /**
     * Local cleanup after the video link drops: the same state changes and 1033 post as
     * leaveVideo, except that no quit is sent and the view is kept.
     */
    public void notifyVideoDisconnected(SessionError sessionError) {
        Log.e(TAG, "VideoDisconnected and error is " + sessionError);

        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;

        MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1033);
        event.extra = false;
        MeetEventBus.post(event);
    }

    /**
     * Join and leave progress for video; see videoStatus.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    static {
        // Runs once at class load, so the floating meet view's class name is in the ignored list
        // for every screen share.
        ignoredViews.add(MeetFloatViewImpl.class.getSimpleName());
    }


    /**
     * Invitees recorded by org key: unique ids go under "key_no_org", and the org map's entries
     * are merged in, with later calls replacing the same keys. Cleared in reset.
     */
    Map<String, List<String>> extraInvitees = new HashMap<>();

    /**
     * Unpacks the value object into the list form.
     */
    public void invite(InviteesVO inviteesVO, final String message, final ApiCallback<Void> callback) {
        invite(inviteesVO.getEmails(), inviteesVO.getUserIds(), inviteesVO.getUniqueIds(), inviteesVO.getTeamIds(), inviteesVO.getOrgIds(), message, callback);
    }

    /**
     * Without a session it returns without calling back. The lists go to the session unchanged;
     * the org and unique-id records above are kept only locally.
     */
    public void invite(final List<String> inviteeEmails,
                       final List<String> userIds,
                       final List<String> uniqueIds,
                       final List<String> teamIds,
                       Map<String, List<String>> inviteeOrgs,
                       final String message,
                       final ApiCallback<Void> callback) {
        if (getSession() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            extraInvitees.put("key_no_org", uniqueIds);
        }
        if (inviteeOrgs != null && !inviteeOrgs.isEmpty()) {
            extraInvitees.putAll(inviteeOrgs);
        }
        getSession().inviteToMeet(inviteeEmails, userIds, uniqueIds, teamIds, inviteeOrgs, message, callback);
    }

    /**
     * Asks the session's interactor to turn the current call into a meet. The session is used
     * without a null check, so a session must exist.
     */
    public void switchCallToMeet(final Interactor.Callback<Void> callback) {
        LiveSessionInteractor interactor = getSession().getLiveSessionInteractor();
        if (interactor != null) {
            interactor.switchToMeet(callback);
        }
    }

    /**
     * Without a session these return without calling back.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().unlockMeet(callback);
        }
    }

    public boolean isMeetLocked() {
        if (getSession() != null) {
            return getSession().isMeetLocked();
        }
        return false;
    }

    public void expelUser(SessionRoster userToExpel, Interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().expelUser(userToExpel, callback);
        }
    }


    /**
     * Values saved by disableVoiceInMeeting; voiceInMeetingDisabled tells enableVoiceInMeeting
     * whether they should be restored.
     */
    private boolean savedVoiceIpEnabled;
    private boolean savedTelephonyEnabled;
    private boolean voiceInMeetingDisabled;


    /**
     * Set by callers, read back by the getter, zeroed by reset.
     */
    private long meetStartedTimestamp = 0;

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    public void setMeetStartedTimestamp(long meetStartedTimestamp) {
        this.meetStartedTimestamp = meetStartedTimestamp;
    }


    /**
     * Check if the group meeting is already started.
     *
     * @return <code>true</code> means the meeting is already started, otherwise <code>false</code>.
     */
    public static boolean isMeetInProgress() {
        // A session that is already ending counts as not in progress, so a new meet may start
        // while the old one winds down.
        return (LiveMeetManager.getInst() != null && LiveMeetManager.getInst().getSession() != null) && !LiveMeetManager.getInst().getSession().isEnding();

    }

    /**
     * Check if the meeting ID is same with the current meeting ID.
     */
    public static boolean isMeetRunning(String meetID) {
        // An empty id is never running; otherwise the id must equal the current meet id exactly.
        if (TextUtils.isEmpty(meetID)) {
            return false;
        }
        if (LiveMeetManager.getInst() != null && LiveMeetManager.getInst().getMeetId() != null) {
            return TextUtils.equals(LiveMeetManager.getInst().getMeetId(), meetID);
        } else {
            return false;
        }
    }

    /**
     * Creates the instance once under the class lock; later calls are ignored, even with a
     * different application.
     */
    public static void createInst(Application application) throws Exception {
        if (application == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(application);
                }
            }
        }
    }

    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * Sets up the activity monitor that shows or hides the floating meet view, creates the
     * foreground tracker, initialises the session library and registers on the event bus for proxy
     * changes. Setup exceptions are printed and not rethrown.
     */
    protected LiveMeetManager(Application application) {
        this.application = application;
        try {

            MxActivityMonitor.getInstance().initialize(this.application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {

                @Override
                public void onActivityChanged(boolean background, Activity topActivity) {
                    // When an activity change happens in foreground during a meet, the floating
                    // view is hidden for whitelisted activities and shown again if it was
                    // floating. A personal room without a host leaves the view as it is.
                    if (!background && topActivity != null && isMeetInProgress()) {
                        if (isPersonalRoomWithoutHost()) {
                            return;
                        }
                        if (isWhiteListActivityToHideFloatView(topActivity)) {
                            FloatingMeetManager.getInstance().hideViews();
                        } else if (FloatingMeetManager.getInstance().isFloating()) {
                            FloatingMeetManager.getInstance().showViews();
                        }
                    }
                }

                @Override
                public void onAppStateChanged(boolean background, Activity topActivity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + background);

                    if (!isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }
                    if (isPersonalRoomWithoutHost()) {
                        return;
                    }

                    // Going to background hides the floating view; returning shows it unless the
                    // top activity is whitelisted.
                    if (background) {
                        FloatingMeetManager.getInstance().hideViews();
                    } else {
                        // Go back to application from the background
                        if (!isWhiteListActivityToHideFloatView(topActivity)) {
                            FloatingMeetManager.getInstance().showViews();
                        }
                    }
                }
            });
            this.foreground = Foreground.init(this.application);
            MxSession.initialize(application);
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns false for every activity, so the whitelist branches that hide the view are not
     * taken.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        return false;
    }

    /**
     * Quits the session as a non-host. reset and single event 257 happen whether the quit succeeds
     * or fails, and the caller is told it completed in both cases, so a failed quit still leaves
     * no local meet.
     */
    private void leaveMeet(final ApiCallback callback) {
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }
        Log.i(TAG, "Leave meet begin");
        getSession().quitSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                reset();
                MeetEventBus.post(new MeetEventBus.SingleEvent(257));
                Log.i(TAG, "Leave meet successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                reset();
                MeetEventBus.post(new MeetEventBus.SingleEvent(257));
                Log.i(TAG, "Leave meet failed and error is " + sessionError);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });

    }

    /**
     * Host only: a non-host returns without calling back, and a host goes through forceEndMeet.
     */
    private void endMeet(final ApiCallback callback) {
        if (!isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }
        Log.i(TAG, "End meet begin");
        forceEndMeet(callback);

    }

    /**
     * Ends the meeting for all participants.
     *
     * @param callback
     */

    void forceEndMeet(final ApiCallback callback) {
        // Ends the session for everyone. On success, a PBX call session that is a meet call is
        // logged as ended, 257 is posted and the caller told, and only then does reset run, so the
        // callback still sees the session. On failure nothing is reset.
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }
        Log.i(TAG, "forceEndMeet");
        LiveMeetManager.getInst().getSession().forceEndSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "End meet successfully!");
                CallSession session = PBXCallManager.getInstance().getCallSession();
                if (session instanceof MeetCallSession) {
                    MeetCallSession meetCallSession = (MeetCallSession) session;
                    MeetCallSession.updateCallLog(meetCallSession.getCall(), CallState.ENDED, null);
                }
                MeetEventBus.post(new MeetEventBus.SingleEvent(257));
                if (callback != null) {
                    callback.onCompleted(null);
                }
                reset();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "End meet failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Stores the provider and posts 519 only when none is held; a second start report is ignored.
     */
    private void onScreenShareStarted(ScreenShareProvider provider) {
        if (this.screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }

        this.screenShareProvider = (MxScreenShareProvider) provider;
        MeetEventBus.post(new MeetEventBus.QuadEvent(519));
    }

    /**
     * A null provider returns at once, so the several stop paths can all call it and only the
     * first does any work. It clears the provider and posts 520. If this device was presenting and
     * the meet is still on with the floating view shown, it returns to full screen. The presenting
     * flag is cleared last.
     */
    private void onScreenShareStopped2() {
        if (this.screenShareProvider == null) {
            return;
        }
        this.screenShareProvider = null;
        MeetEventBus.post(new MeetEventBus.QuadEvent(520));
        Log.i(TAG, "screenshareStopped: mIsPresenter={}", screenSharePresenting);
        if (screenSharePresenting){
            boolean isMeetInvalid = !LiveMeetManager.isMeetInProgress();
            Log.i(TAG, "screenshareStopped: meet ended? "+isMeetInvalid);

            if(FloatingMeetManager.getInstance().isFloating()&& LiveMeetManager.isMeetInProgress()) {
                getSession().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
                FloatingMeetManager.getInstance().switchToFullScreen();
            }
        }
        screenSharePresenting = false;
    }

    /**
     * Drops the toast while the previous one is still on screen, or when the same text was shown
     * less than 10 seconds ago. Example: the same speaker text at 0 s and again at 4 s shows once;
     * at 12 s it shows again.
     */
    private void showToast(String info) {
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }
        if (info != null && StringUtils.equals(info, this.lastToastText) && ((System.currentTimeMillis() - this.lastToastTime) < 10000)) { // 10 seconds between same messages
            Log.w(TAG, "showToast: too short!");
            return;
        }
        this.lastToastTime = System.currentTimeMillis();
        this.lastToastText = info;
        toast = Toast.makeText(ApplicationDelegate.getContext(), info, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Shown only while the meet UI is active, for someone else whose audio state changed. In voice
     * or telephone, they count as unmuted only if neither channel is muted, otherwise muted;
     * outside both channels the toast says they left audio.
     */
    void showAudioStateToast(SessionRoster roster) {
        if (!isMeetUIActive())
            return;

        if ((roster != null)
                && !roster.isMyself()
                && roster.isAudioStateChanged()) {

            if (roster.isInVoipChannel() || roster.isInTelephonyChannel()) {
                if (!roster.isVoipMuted() && !roster.isTelephonyMuted()) {
                    showToast(ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(roster)));
                } else {
                    showToast(ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(roster)));
                }
            } else {
                showToast(ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(roster)));
            }
        }
    }

    /**
     * Shown for participants in the JOINED state other than me who are online and not team
     * rosters.
     */
    void showJoinedToast(SessionRoster p) {
        if ((p == null) || !isMeetUIActive()) {
            return;
        }

        if (p.getInvitedState() == SessionRoster.InviteState.JOINED) {
            String inviterName = UserNameUtil.getFirstName(p);
            if (!p.isMyself() && p.isRosterOnline() && !p.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._joined_Meet, inviterName), false);
            }
        }
    }

    /**
     * Same as the joined toast but without the online check.
     */
    void showLeftToast(SessionRoster p) {
        if ((p == null) || !isMeetUIActive()) {
            return;
        }

        if (p.getInvitedState() == SessionRoster.InviteState.JOINED) {
            String inviterName = UserNameUtil.getFirstName(p);
            if (!p.isMyself() && !p.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_Meet, inviterName), false);
            }
        }
    }

    /**
     * After a proxy change: quits and rejoins the screen share as viewer, leaves video, then lets
     * checkVideoState ask the UI to rejoin if others have video. With no session nothing happens.
     */
    private void resetSession() {
        Log.i(TAG, "resetSessionWithNewProxy");

        if (session == null) {
            return;
        }

        quitScreenShare(null);
        checkToJoinScreenShare();
        leaveVideo();
        checkVideoState();
    }

    // A personal room whose host has not joined yet
    private boolean isPersonalRoomWithoutHost() {
        // False whenever the session, its binder or its participant list is missing.
        if (session != null) {
            BinderObject object = session.getBinderObject();
            List<Participant> participants = session.getParticipants();
            if (object != null && participants != null) {
                if (object.isPersonalRoom()) {
                    for (Participant participant : participants) {
                        if (((SessionRoster) participant).isHost()) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Does not join or leave video itself. It posts roster event 1030 when others have video and
     * video is neither joined nor joining, or 1031 when others have none, my camera is off and
     * video is still joined.
     */
    final void checkVideoState() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1030);
                event.roster = null;
                MeetEventBus.post(event);
            }
        } else {
            if (!isMyVideoStarted()) {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoSessionJoined()) {
                    MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1031);
                    event.roster = null;
                    MeetEventBus.post(event);
                }
            } else {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
            }
        }
    }

    /**
     * Creates the call model on demand and, for a non-null callback, records its hash with the
     * audio call manager.
     */
    private void prepareAudioCall(com.belrazo.sdk.common.ApiCallback cb) {
        if (callModel == null) {
            callModel = new AudioCallModel();
        }
        if (cb != null) {
            MXAudioCallManager.getInstance().setCallbackHash(cb.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", cb.hashCode());
        }
    }

    /**
     * Each of these helpers assumes a file-presenting provider is held, which the startShare
     * methods ensure by joining first. On success the caller hears first and file-share event 517
     * follows.
     */
    private void shareExistedFilesNow(final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareWhiteBoardNow(long width, long height, String pageUUID, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, pageUUID, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareFileNow(String filePath, final ApiCallback<Void> callback) {
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareVideoFileNow(String videoUrl, String videoThumbnailUrl, long filmStripWidth, long filmStripHeight, String thumbnailExtension, String videoMimeType, long videoLength, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareVideoFile(videoUrl, videoThumbnailUrl, filmStripWidth, filmStripHeight, thumbnailExtension, videoMimeType, videoLength, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareBinderFilesNow(String binderId, List binderFiles, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareBinderFiles(binderId, binderFiles, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareWebNoteNow(String webNoteUrl, String webNoteImgUrl, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWebNote(webNoteUrl, webNoteImgUrl, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareUrlFileNow(String url, String name, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareUrlFile(url, name, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareGeoLocationNow(String latitude, String longitude, long width, long height, String url, Map imageAttributes, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareGeoLocation(latitude, longitude, width, height, url, imageAttributes, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    private void shareAgentFilesNow(DesktopAgent desktopAgent, Entry desktopEntry, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareAgentFiles(desktopAgent, desktopEntry, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                notifyFileShareUpdated();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onFailed(sessionError);
                }
            }
        });
    }

    /**
     * Starts a new session once the preconditions pass; auto recording is on if either the caller
     * or the feature configuration asks for it. On failure both auto flags are cleared so they do
     * not carry into another attempt, and the error code is passed on for meet-limit handling.
     */
    private void startSessionInternal(MxSessionProvider.MxSessionConfig config,
                                      final boolean selectSpeakerOn,
                                      final OnMeetStartCallback onStartCallback,
                                      final OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        final SessionError error = checkMeetPreconditions(null);
        if (error != null) {
            if (onStartCallback != null) {
                onStartCallback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }

        config.autoRecordEnabled = config.autoRecordEnabled || MXUIFeatureConfig.isAutoRecordingEnabled();

        Log.i(TAG, "startSession begin");
        try {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application,
                    SDKConstant.BOARD_DOMAIN_URL,
                    SdkFactory.getBinderSdk(),
                    config,
                    sessionListener,
                    new ApiCallback<MxSessionCoreImpl>() {

                        @Override
                        public void onCompleted(MxSessionCoreImpl mxSessionProvider) {
                            Log.i(TAG, "startSession successfully!");
                            // The order matters: the session and its listeners are set before the
                            // host check, so isHost can read the new session when deciding to push
                            // meet tags.
                            foreground.addListener(LiveMeetManager.this);
                            session = mxSessionProvider;
                            session.setMxSessionEventListener(sessionEventListener);
                            session.setOnRosterRoleChangedListener(rosterRoleListener);
                            setProximityEnabled(true);

                            if (isHost()) { // only update in create meet
                                updateMeetTags();
                            }

                            // Chat is joined before the caller is told the meet started, and voice
                            // and video follow after.
                            joinChat();

                            String sessionId = mxSessionProvider.getSessionId();

                            if (onStartCallback != null) {
                                onStartCallback.onMeetStarted(sessionId);
                            }
                            // ucCall and hasCallFlag come from the config; either one forces voice
                            // even when auto-join is off.
                            boolean ucCall = false;
                            boolean hasCallFlag = false;
                            if (config != null) {
                                ucCall = (config != null) && config.isUCCall;
                                hasCallFlag = (config != null) && config.isAudioCall;
                            }
                            // Without VoIP, only UC calls tell the audio callback of failure 1025;
                            // other starts get no audio callback.
                            if (!MXUIFeatureConfig.hasVOIP()) {
                                if (onAudioAutoJoinCallback != null && ucCall) {
                                    onAudioAutoJoinCallback.onAudioAutoJoinFailed(SessionErrorImp.getError(1025, "audio disabled"));
                                }
                            } else if (audioNeedAutoJoin() || hasCallFlag || ucCall) {
                                joinAudio(false, selectSpeakerOn, onAudioAutoJoinCallback);
                            }
                            if (videoNeedAutoStart()) {
                                Log.i(TAG, "auto start video.");
                                startVideo(MXCamerasUtil.getFrontCameraId(), null);
                                resetAutoStartVideoFlag();
                            }
                        }

                        @Override
                        public void onFailed(SessionError sessionError) {
                            UserCapUtil.checkMeetLimitationErrorCode(sessionError.getErrorCode());
                            Log.e(TAG, "Start session failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                            if (onStartCallback != null) {
                                onStartCallback.onMeetStartFailed(sessionError.getErrorCode(), sessionError.getErrorMessage());
                            }
                            resetAutoJoinVoipFlag();
                            resetAutoStartVideoFlag();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins an existing meet by id with the account after the same preconditions as a start.
     * onMeetJoined is reported before the personal-room check. A PendingJoin is created on each
     * success and either runs at once or waits for joinOthersAfterHostJoined.
     */
    private void joinMeetWithAccount(String meetID,
                                     final boolean selectSpeakerOn,
                                     final OnMeetJoinCallback callback,
                                     final OnAudioAutoJoinCallback onAudioAutoJoinCallb) {
        final SessionError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) {
                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = meetID;

        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application,
                    SDKConstant.BOARD_DOMAIN_URL,
                    SdkFactory.getBinderSdk(),
                    config,
                    sessionListener,
                    new ApiCallback<MxSessionCoreImpl>() {

                        @Override
                        public void onCompleted(MxSessionCoreImpl mxSessionProvider) {
                            Log.i(TAG, "joinMeetWithAccount successfully!");
                            foreground.addListener(LiveMeetManager.this);
                            session = mxSessionProvider;
                            session.setOnRosterRoleChangedListener(rosterRoleListener);
                            session.setMxSessionEventListener(sessionEventListener);
                            setProximityEnabled(true);
                            if (callback != null) {
                                callback.onMeetJoined(mxSessionProvider.getSessionId());
                            }

                            pendingJoin = new PendingJoin(session, callback, selectSpeakerOn, onAudioAutoJoinCallb);
                            NotificationManager nm = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Cancel the notification here.
                            if (!TextUtils.isEmpty(mxSessionProvider.getSessionId())) {
                                // The notification id is the session id read as an int; a
                                // non-numeric id makes Integer.parseInt throw
                                // NumberFormatException.
                                nm.cancel(Integer.parseInt(mxSessionProvider.getSessionId()));
                            }
                            boolean hasPersonalRoomHost = false;
                            BinderObject object = session.getBinderObject();
                            List<Participant> rosters = session.getParticipants();
                            if (rosters != null) {
                                for (Participant participant : rosters) {
                                    if (participant != null && ((SessionRoster) participant).isHost()) {
                                        hasPersonalRoomHost = true;
                                        break;
                                    }
                                }
                            }
                            if (object != null && object.isPersonalRoom() && !hasPersonalRoomHost) {
                                Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                                if (callback != null) {
                                    callback.onPersonalRoomJoined(PersonalRoomState.WAITING);
                                }
                            } else {
                                pendingJoin.onHostJoined();
                                pendingJoin = null;
                            }
                        }

                        @Override
                        public void onFailed(SessionError sessionError) {
                            Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                            if (callback != null) {
                                callback.onMeetJoinFailed(sessionError.getErrorCode(), sessionError.getErrorMessage());
                            }
                            // Both auto flags are cleared on failure, and the meet id and error
                            // code go on for join-limit handling.
                            resetAutoJoinVoipFlag();
                            resetAutoStartVideoFlag();
                            UserCapUtil.checkJoinMeetLimitationErrorCode(meetID, sessionError.getErrorCode());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
