/*
 * Starts and joins audio calls by driving LiveMeetManager through a chain of callbacks, then hands
 * the resulting CallSession to the caller's ApiCallback. startCall picks an original binder id
 * (from the call config, none, or from a private chat it opens), then startMeetForCall starts the
 * meet. Once audio auto-joins, queryMeetAndCreateSession hands off to MeetQueryCallback and then
 * CallSessionCallback, which deliver the session. joinCall joins an existing meet and builds the
 * session directly. cancelCall may arrive at any step: it records the callback's hash, and later
 * steps check it through tryCancelCall, leaving the meet instead of continuing.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import app.meet.call.MeetCall;
import app.meet.call.MeetCallSession;
import call.CallSession;

/**
 * 负责处理 audio 呼叫的发起、加入等逻辑
 */

public class AudioCallModel implements CallModel {
    static final String TAG = "AudioCallModel";

    /**
     * Maps an ApiCallback hashCode to true after cancelCall is called with it; the entry is
     * deleted once a step has acted on the cancellation.
     */
    private SparseBooleanArray canceledCallbacks;

    public AudioCallModel() {
        canceledCallbacks = new SparseBooleanArray();
    }

    @Override
    public void startCall(UserBinder binder, User user, String topic, final CallConfig callConfig, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        // An empty topic defaults to the string resource filled with the current user's first
        // name.
        if (StringUtils.isEmpty(topic)) {
            Me myself = MyProfileInteractorImpl.getInstance().getCurrentUser();
            String topName = ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getFirstName(myself));
            topic = topName;
        }
        sessionConfig.topic = topic;
        sessionConfig.isAudioCall = true;

        Log.i(TAG, "startCall: check existing 1 on 1 binder, user={}", user);
        // The original binder comes from one of three places: callConfig's binder; none, when the
        // server provider's user agent equals the fixed SDK string; or otherwise a private chat
        // opened with the peer.
        if (callConfig != null && callConfig.originalBinder != null) {
            sessionConfig.originalBinderId = callConfig.originalBinder.getBinderId();

            // Start the outgoing call.
            startMeetForCall(callConfig, sessionConfig, user, binder, apiCallback);
        } else if (StringUtils.equals("Belrazo SDK", ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            startMeetForCall(callConfig, sessionConfig, user, binder, apiCallback);
        } else {
            MeetCallSession.openPrivateChat(user, new Interactor.Callback() {
                public void onBinderReady(UserBinder chatBinder) {
                    Log.i(TAG, "checkPrivateChatExisting: completed");
                    // No meet has been started on this path yet, so the flag is only removed here
                    // rather than going through tryCancelCall.
                    if (isCallCanceled(apiCallback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(apiCallback);
                        return;
                    }

                    // A null chat binder still starts the call, just without an original binder
                    // id.
                    if (chatBinder != null) {
                        sessionConfig.originalBinderId = chatBinder.getBinderId();
                    }

                    //Start the outgoing call.
                    startMeetForCall(callConfig, sessionConfig, user, binder, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, errorMessage);
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMessage);
                    }
                }

                // The completion result is cast to UserBinder; any other type would throw
                // ClassCastException.
                @Override
                public void onCompleted(Object param) {
                    onBinderReady((UserBinder) param);
                }
            });
        }
    }

    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> apiCallback) {
        // Join the meet
        LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinCall() success.");
                // cancel恢复（如果有）
                if (tryCancelCall(apiCallback)) {
                    return;
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {

            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "onAudioAutoJoined");
                // cancel恢复（如果有）
                if (tryCancelCall(apiCallback)) {
                    return;
                }
                // 创建call session
                MeetSessionImpl meetSession = new MeetSessionImpl(((MeetImpl) meet).getUserBinder());
                MeetCall call = new MeetCall(null, meet, meetSession);
                apiCallback.onCompleted(call);

            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }

                // 离开 Meet
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };

        // 开始加入Meet
        LiveMeetManager.getInst().joinMeet(meet.getID(), false, meetJoinCallback, onAudioAutoJoinCallback);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> callback) {

    }

    @Override
    public void cancelCall(int callbackHash) {
        // 之前已进入 Meet 房间，则 end meet
        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        Log.i(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    private void startMeetForCall(CallConfig callConfig, MxSessionProvider.MxSessionConfig sessionConfig, User user, UserBinder binder, ApiCallback<CallSession> apiCallback) {

        // Start Meet
        LiveMeetManager.OnMeetStartCallback meetStartCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.i(TAG, "onMeetStarted: completed");
                // cancel恢复（如果有）
                tryCancelCall(apiCallback);
                if (callConfig != null) {
                    LiveMeetManager.getInst().setMeetFlags(callConfig.isAudioOn, callConfig.isVideoOn);
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "onAudioAutoJoined: completed");
                if (tryCancelCall(apiCallback)) {
                    return;
                }
                // The meet id is whatever LiveMeetManager holds at the moment audio has joined.
                queryMeetAndCreateSession(user, LiveMeetManager.getInst().getMeetId(), apiCallback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }

                // 离开 Meet
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }

        };
        // Recording follows callConfig only when both configs are present.
        if (sessionConfig != null && callConfig != null) {
            sessionConfig.autoRecordEnabled = callConfig.isRecordOn;
        }
        // Without a binder startMeet is used; with one, startScheduledMeet runs on that binder.
        if (binder == null) {
            LiveMeetManager.getInst().startMeet(sessionConfig, null, false, meetStartCallback, onAudioAutoJoinCallback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(binder, sessionConfig, meetStartCallback, onAudioAutoJoinCallback);
        }
    }

    private void queryMeetAndCreateSession(final User user, String meetId, final ApiCallback<CallSession> apiCallback) {
        // MeetQueryCallback keeps this model so it can run tryCancelCall when the query returns.
        Interactor.Callback callback = new MeetQueryCallback(this, apiCallback, user);

        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, callback);

    }

    /**
     * Package-private so MeetQueryCallback can call it. It returns true after leaving or ending
     * the meet and clearing the flag, which tells the caller to stop.
     */
    final boolean tryCancelCall(ApiCallback<CallSession> apiCallback) {
        // cancel恢复（如果有）
        if (isCallCanceled(apiCallback)) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.i(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        // SparseBooleanArray returns false for a missing key, so a callback that was never
        // cancelled reads as not cancelled; a null callback is never cancelled.
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

}
