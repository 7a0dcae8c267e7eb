package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MeetSessionImpl implements MeetSession {
    /**
     * Log tag that the invite callback classes in this package also use.
     */
    static final String TAG = "MeetSessionImpl";
    /**
     * Built once from the UserBinder in the constructor. Its ID is the key under which this
     * instance is registered in ActionListenerManager and later removed.
     */
    private final Meet meet;

    /**
     * Each listener field is replaced by its setter and read by the bus handlers or the public
     * getters. A null field means the matching event is dropped.
     */
    private EventListener reconnectListener;
    private EventListener recordingUrlReadyListener;
    private EventListener meetEndedListener;
    private EventListener meetWillExpiredListener;
    private EventListener meetExpiredListener;
    private EventListener videoStateListener;
    private EventListener voipStateListener;
    private EventListener screenShareStateListener;
    private EventListener fileShareStateListener;
    private EventListener usersInvitedListener;
    private EventListener participantUpdatedListener;
    private EventListener participantJoinedListener;
    private EventListener participantLeftListener;

    /**
     * Set to true by cleanup; checkup re-registers only while it is true.
     */
    private boolean cleanedUp = false;

    public MeetSessionImpl(UserBinder entity) {
        meet = new MeetImpl(entity);
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MeetEventBus.register(this);
        cleanedUp = false;
    }

    /**
     * Wraps each Participant in a new MeetParticipantImpl, so every element must be a
     * SessionRoster or the cast throws. A null input returns null rather than an empty list.
     */
    private List<MeetParticipant> toMeetParticipants(List<Participant> participants) {
        if (participants == null) {
            return null;
        }
        List<MeetParticipant> meetParticipants = new ArrayList<>();
        for (Participant p : participants) {
            meetParticipants.add(new MeetParticipantImpl((SessionRoster) p));
        }
        return meetParticipants;
    }

    /**
     * Used by the Parcelable creator. Returns null for a null binder, the instance already
     * registered under the binder's session key if there is one, and otherwise a new instance,
     * whose constructor registers it.
     */
    private static MeetSessionImpl getOrCreate(UserBinder entity) {
        if (entity == null) {
            return null;
        }
        MeetSessionImpl sessionImpl = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(entity.getSessionKey(), "MeetSession");
        if (sessionImpl != null) {
            return sessionImpl;
        }
        return new MeetSessionImpl(entity);
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        // Builds a new wrapper list on each call from the manager's current participants, so the
        // result is a snapshot and is null when the manager returns null.
        return toMeetParticipants(LiveMeetManager.getInst().getAllParticipants());
    }

    /**
     * Only starts the session-owner cap fetch for the current meet. The cap check and the invite
     * run later in InviteIdsCallback, so apiCallback is answered asynchronously.
     */
    @Override
    public void inviteParticipants(String orgId, @NonNull List<String> uniqueIDs, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}", orgId, uniqueIDs, apiCallback);
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        String meetId = meetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(meetId, new InviteIdsCallback(this, uniqueIDs, meetManager, apiCallback, orgId));
    }

    /**
     * Follows the same flow as the ID variant, except that InviteUsersCallback groups users by
     * organization. users must be non-null because its size is logged first.
     */
    @Override
    public void inviteParticipants(List<User> users, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: users.size = {}, apiCallback = {}", users.size(), apiCallback);
        LiveMeetManager meetManager = LiveMeetManager.getInst();
        String meetId = meetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(meetId, new InviteUsersCallback(this, users, meetManager, apiCallback));
    }

    /**
     * The meet ID is read before the leave call and handed to apiCallback on success. Failures are
     * mapped through ErrorCodeUtils.
     */
    @Override
    public void endOrLeaveMeet(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", sessionError);
                if (apiCallback != null) {
                    int error = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                    String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
                    apiCallback.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * Unlike most methods here, the failure path passes the raw SessionError code and message to
     * apiCallback without mapping them, and apiCallback is called without a null check.
     */
    @Override
    public void joinVoIP(boolean muted, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", muted, apiCallback);
        LiveMeetManager.getInst().joinAudio(muted, true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError sessionError) {
                Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    /**
     * The caller gets no result: both methods of the callback passed to leaveAudio are empty.
     */
    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError sessionError) {

            }
        });
    }

    /**
     * Shares the file at filePath through the manager. Failures are mapped to an SDK code and the
     * message for that code.
     */
    @Override
    public void startFileSharing(String filePath, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", filePath, apiCallback);
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                int error = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
                apiCallback.onError(error, errorMsg);
            }
        });
    }

    /**
     * Follows the same result mapping as file sharing.
     */
    @Override
    public void startScreenSharing(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", apiCallback);
        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                int error = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
                apiCallback.onError(error, errorMsg);
            }
        });
    }

    /**
     * Unlike file and screen sharing, a whiteboard failure passes the raw SessionError code and
     * message through without mapping.
     */
    @Override
    public void startWhiteBoardSharing(String wbName, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", wbName, apiCallback);
        LiveMeetManager.getInst().startShareWhiteBoard(wbName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    /**
     * cameraId goes unchanged to the manager; errors are mapped as in the sharing methods.
     */
    @Override
    public void startVideo(int cameraId, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, apiCallback);
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startVideo() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                int error = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(error);
                apiCallback.onError(error, errorMsg);
            }
        });
    }

    /**
     * Does nothing and reports nothing when the manager returns no audio manager.
     */
    @Override
    public void turnOnSpeaker(boolean speakerOn) {
        Log.i(TAG, "turnOnSpeaker() called with speakerOn = {}.", speakerOn);
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(speakerOn);
        }
    }

    /**
     * Each setter replaces the one stored listener, so only the latest listener for an event
     * receives it. Passing null stops delivery of that event.
     */
    @Override
    public void setOnReconnectEventListener(EventListener<ReconnectState> listener) {
        reconnectListener = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        recordingUrlReadyListener = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        meetWillExpiredListener = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        meetExpiredListener = listener;
    }

    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        meetEndedListener = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<VideoState> listener) {
        videoStateListener = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<VoIPState> listener) {
        voipStateListener = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener) {
        screenShareStateListener = listener;
    }

    @Override
    public void setOnFileShareStateEventListener(EventListener<FileShareState> listener) {
        this.fileShareStateListener = listener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        usersInvitedListener = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        participantUpdatedListener = listener;
    }

    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        this.participantJoinedListener = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        this.participantLeftListener = listener;
    }

    /**
     * Clears every listener, then leaves the bus and the registry, so no handler on this instance
     * fires after this until checkup registers it again. The meet-ended handler also calls this.
     */
    @Override
    public void cleanup() {
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnFileShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);

        MeetEventBus.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");
        cleanedUp = true;
    }

    /**
     * Re-registers in the registry and on the bus only after cleanup has run. Listeners that
     * cleanup cleared stay null until they are set again.
     */
    public void checkup() {
        if (cleanedUp) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
            MeetEventBus.register(this);
        }
    }

    /**
     * These four listeners are fired by no handler in this class; the getters expose them to
     * callers.
     */
    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    /**
     * Reports onError(0, "") without contacting the provider when there is no local roster, the
     * user is not in the VoIP channel, or there is no VoIP provider.
     */
    public void mute(boolean mute, @NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", mute, callback);
        SessionRoster mySelf = LiveMeetManager.getInst().getMyRoster();
        if (mySelf == null) {
            Log.e(TAG, "mute failed with my roster null.");
            callback.onError(0, "");
            return;
        }
        if (!mySelf.isInVoipChannel() || LiveMeetManager.getInst().getVoipProvider() == null) {
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.", mySelf.isInVoipChannel(), LiveMeetManager.getInst().getVoipProvider());
            if (callback != null) {
                callback.onError(0, "");
            }
            return;
        }

        // Adapts the provider's result. Success forwards aVoid, and failure passes the raw
        // SessionError code and message.
        com.belrazo.meetsdk.ApiCallback<Void> listener = new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "mute() success.");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                if (callback != null) {
                    callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        };

        // The provider is called only when the state has to change. mute=true while unmuted calls
        // muteSelf, and mute=false while muted calls unmuteSelf. A request that matches the
        // current state completes at once with null and makes no provider call.
        if (!mute && mySelf.isVoipMuted()) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(listener);
        } else if (mute && !mySelf.isVoipMuted()) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(listener);
        } else {
            Log.i(TAG, "mute() done, already in {} status.", mute ? "mute" : "unmute");
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the binder's ID and then its object ID. readSession reads them back in the same
     * order, so the two must stay in step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        UserBinder binder = ((MeetImpl) meet).getUserBinder();
        dest.writeString(binder.getId());
        dest.writeString(binder.getObjectId());
    }

    /**
     * Rebuilds a session from the two strings that writeToParcel wrote. The first string becomes
     * the binder's ID and the second its object ID, and then getOrCreate looks for an existing
     * instance.
     */
    public static final Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel in) {
            return readSession(in);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return createArray(size);
        }

        private MeetSession readSession(Parcel in) {
            String meetId = in.readString();
            String sessionKey = in.readString();
            UserBinder binder = new UserBinder();
            binder.setId(meetId);
            binder.setObjectId(sessionKey);
            return MeetSessionImpl.getOrCreate(binder);
        }

        public MeetSession[] createArray(int size) {
            return new MeetSession[size];
        }
    };

    /**
     * Maps single-event types to listener calls. Type 257 marks the meet ended and fires
     * meetEndedListener before calling cleanup; the listener must fire first because cleanup sets
     * it to null and stops further bus delivery. Types 263 to 266 map to reconnect states, and all
     * other types are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MeetEventBus.SingleEvent event) {
        switch (event.getType()) {
            case 257:
                if (meet != null) {
                    ((MeetImpl) meet).setMeetEnded(true);
                }
                if (meetEndedListener != null) {
                    meetEndedListener.onEvent(null);
                }
                cleanup();
                break;
            case 265:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTING);
                }
                break;
            case 264:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTED);
                }
                break;
            case 263:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_FAILED);
                }
                break;
            case 266:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_TIMEOUT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only types 1794 and 1795 are handled, mapped to VoIP joined and left. The event payload is
     * not read, and every other type is ignored.
     */
    @Subscribe
    public void onAudioEvent(MeetEventBus.PayloadEvent event) {
        switch (event.getType()) {
            case 1794:
                if (voipStateListener != null) {
                    voipStateListener.onEvent(VoIPState.VoIP_JOINED);
                }
                break;
            case 1795:
                if (voipStateListener != null) {
                    voipStateListener.onEvent(VoIPState.VoIP_LEFT);
                }
                break;
            default:
        }
    }

    /**
     * Maps four share types to screen-share and file-share start and stop states. The switch has
     * no default branch, so any other type does nothing.
     */
    @Subscribe
    public void onShareEvent(MeetEventBus.QuadEvent event) {
        switch (event.getType()) {
            case 519:
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STARTED);
                }
                break;
            case 520:
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STOPPED);
                }
                break;
            case 518:
                if (this.fileShareStateListener != null) {
                    this.fileShareStateListener.onEvent(FileShareState.FILE_SHARE_STOPPED);
                }
                break;
            case 517:
                if (this.fileShareStateListener != null) {
                    this.fileShareStateListener.onEvent(FileShareState.FILE_SHARE_STARTED);
                }
                break;
        }
    }

    /**
     * Each delivery wraps event.roster in a new MeetParticipantImpl. Type 1025 fires the joined
     * listener only when the roster is already JOINED, so rosters in other invite states are
     * skipped.
     */
    @Subscribe
    public void onRosterEvent(MeetEventBus.RosterEvent event) {
        switch (event.getType()) {
            case 1026:
                if (participantUpdatedListener != null) {
                    participantUpdatedListener.onEvent(new MeetParticipantImpl(event.roster));
                }
                break;
            case 1025:
                if (event.roster.getInvitedState() == SessionRoster.InviteState.JOINED && participantJoinedListener != null) {
                    participantJoinedListener.onEvent(new MeetParticipantImpl(event.roster));
                }
                break;
            case 1027:
                if (participantLeftListener != null) {
                    participantLeftListener.onEvent(new MeetParticipantImpl(event.roster));
                }
                break;
            case 1033:
                if (videoStateListener != null) {
                    // event.extra is compared by reference with Boolean.TRUE, so only that exact
                    // object, as produced by autoboxing or Boolean.valueOf, reports started. Any
                    // other value, including null, reports stopped.
                    videoStateListener.onEvent(event.extra == Boolean.TRUE ? VideoState.VIDEO_STARTED : VideoState.VIDEO_STOPPED);
                }
                break;
            default:
        }
    }
}
