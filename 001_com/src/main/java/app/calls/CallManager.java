/*
 * Coordinates calls as a lazily created singleton: outgoing PBX calls and joined calls run over a
 * meet driven by LiveMeetManager, and incoming calls arrive as call-log events. An outgoing PBX
 * call goes from startPBXCall to startMeetForCall. Once audio auto-joins, QueryMeetCallback
 * queries the meet's binder and creates a call log, and CreateCallLogCallback stores a
 * MeetCallSession and hands it to the ApiCallback. joinCall either starts a new meet or moves the
 * log to CONNECTING and joins the existing meet, then builds the session in createCallSession.
 * setCallListener with a non-null listener must come first: it subscribes to the call-log events
 * that feed onUserCallLogsCreated and onUserCallLogsUpdated, and it creates the interactor that
 * outgoing call logs need. The fields callSession and incomingCall hold the one live session and
 * the one pending ringing call, and several async steps call tryCancelCall so that a canceled
 * request stops and leaves or ends the meet.
 */
package app.calls;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import app.meet.call.MeetCallSession;
import app.state.CallState;
import calls.CallListener;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback {
    /**
     * Log tag shared by every log call in this class and its nested callbacks.
     */
    static final String TAG = "a";

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a partly constructed object.
     */
    private static volatile CallManager instance = null;

    /**
     * The single pending ringing call. handleIncomingCall ignores new calls while it is set. It is
     * cleared by an update carrying a finishing state, by clearStaleSession when it belongs to the
     * dropped session, or by removing the listener.
     */
    private Call incomingCall;

    /**
     * Package-visible so that QueryMeetCallback.CreateCallLogCallback can assign it. A non-null
     * value blocks new outgoing calls and incoming ringing until clearStaleSession finds its meet
     * no longer in progress, or until an update with a terminal state clears it.
     */
    MeetCallSession callSession;

    private CallListener listener;

    /**
     * Set only while a non-null listener is installed; QueryMeetCallback creates the outgoing call
     * log only when this is non-null.
     */
    UserCallLogsInteractor callLogsInteractor; // init/cleanup in pair
    /**
     * Call objects for logs with call type 20, keyed by call id. Repeated created and updated
     * events for the same id therefore reuse one Call instance, which is what incomingCall and
     * callSession are compared against.
     */
    private Map ucCalls = new HashMap<String, Call>();

    /**
     * Same cache for logs with call type 10. onUserCallLogsCreated fills it but never routes these
     * calls to incoming handling; onUserCallLogsUpdated does report them to the listener.
     */
    private Map sipCalls = new HashMap<String, Call>();

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two managers.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a meet for an outgoing call. The meet start itself only checks for cancellation; the
     * call log is created only after audio auto-joins, and an audio join failure reports the error
     * and leaves or ends the meet.
     */
    private void startMeetForCall(MxSessionProvider.MxSessionConfig config, UserObject contact, String dialNumber,
                                     final ApiCallback callback) {
        LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetID) {
                // The return value is ignored because nothing else happens at this point; on
                // cancel, tryCancelCall has already left the meet.
                tryCancelCall(callback, null);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        }, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // The meet id is read from LiveMeetManager at this moment rather than carried from
                // onMeetStarted.
                queryMeetAndCreateLog(LiveMeetManager.getInst().getMeetId(), contact, dialNumber, callback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
                // Runs after the callback so the caller hears the error before the meet is torn
                // down.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * QueryMeetCallback carries the contact and the raw dial number through the binder query into
     * call log creation.
     */
    private void queryMeetAndCreateLog(String meetID, UserObject contact, String dialNumber, ApiCallback callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryMeet(meetID, new QueryMeetCallback(this, callback, meetID, dialNumber, contact));
    }

    /**
     * The callback may be null.
     */
    private void createCallSession(final Call call, final String meetID, final ApiCallback callback) {
        // The session is stored in callSession before the callback sees it. A cancellation found
        // when the query returns exits before anything is stored, so callSession keeps its
        // previous value.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetID, new Interactor.Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder binder) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(callback, null)) {
                    return;
                }
                MeetSessionImpl meetSessionImpl = new MeetSessionImpl(binder);
                callSession = new MeetCallSession(call, meetSessionImpl);
                if (callback != null) {
                    callback.onCompleted(callSession);
                }
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errCode, errorMsg);
                if (callback != null) {
                    callback.onError(errCode, errorMsg);
                }
            }
        });
    }

    /**
     * Returns true only when the callback is marked canceled. It then updates the given log, if
     * any, with status 200, leaves or ends the current meet, and removes the mark, so a later
     * check with the same callback returns false. Every caller returns at once on true.
     */
    private boolean tryCancelCall(final ApiCallback callback, final UserCallLog calllog) {
        if (isCanceled(callback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", callback);

            if (calllog != null) {
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", calllog);
                InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(calllog,
                    200, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "tryCancelCall: completed");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
            }

            // Runs with or without a log because each call site is reached after a meet has been
            // started or joined.
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            removeCanceledCallback(callback);
            return true;
        }
        return false;
    }

    /**
     * Cancel marks are keyed by the callback's hashCode, not by the object itself; a key that is
     * absent reads as false.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    private boolean isCanceled(final ApiCallback callback) {
        // A null callback is never treated as canceled.
        return (callback != null) && canceledCallbacks.get(callback.hashCode());
    }

    private void removeCanceledCallback(final ApiCallback callback) {
        if (callback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * Accepts a call only when no live session or meet exists and no other call is pending. It
     * records the call, moves its log to RINGING, and tells the listener once that update returns.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");

        // clearStaleSession runs first so that a finished session is dropped before the meet
        // check; a session whose meet is still in progress makes it return false and the call is
        // ignored.
        if (!clearStaleSession() || LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }

        if (incomingCall == null) {
            Log.i(TAG, "handleIncomingCall: received a new call");
            this.incomingCall = call;

            MeetCallSession.updateCallLog(call, CallState.RINGING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (listener != null) {
                        listener.onCallsReceived(Arrays.asList(call));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, message);

                    // If the RINGING update fails but the call already reports RINGING, the
                    // listener is still told; any other failure is only logged, and incomingCall
                    // stays set either way.
                    if (call != null && call.getStatus() == CallState.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");
                        if (listener != null) {
                            listener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "handleIncomingCall: call existing");
        }

        Log.i(TAG, "handleIncomingCall: end");
    }

    /**
     * Returns true when there is no session, or when the session's meet is not in progress; in the
     * latter case it also clears callSession. Returns false with nothing changed when the meet is
     * in progress.
     */
    private boolean clearStaleSession() {
        if (callSession == null) {
            return true;
        }

        MeetSession session = callSession.getMeetSession();
        if (session != null && session.getMeet() != null && session.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");

        // incomingCall is reset only when it is the dropped session's call; an unrelated pending
        // call stays.
        if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            incomingCall = null;
        }

        callSession = null;

        return true;
    }

    /**
     * The callback must not be null. It receives null when no contact matches both uniqueId and
     * orgId. The interactor is cleaned up once the subscription reports.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback callback) {
        // Subscribes to the full contact list once and answers with the first contact whose
        // uniqueId and orgId both match, wrapped in a UserImpl.
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);

        // A fresh interactor per lookup, created and released inside this method's callbacks, so
        // nothing is kept after the answer.
        final UserContactsInteractor interactor =
                InteractorFactory.getInstance().makeUserContactsInteractor();
        interactor.init(SdkFactory.getBinderSdk(), null);
        interactor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", contacts.size());
                com.belrazo.sdk.common.impl.UserImpl uc = null;
                for (UserContact contact : contacts) {
                    if (contact == null) {
                        continue;
                    }
                    // TextUtils.equals treats two nulls as equal, so a null uniqueId or orgId
                    // matches a contact whose field is also null. The loop stops at the first
                    // match.
                    if (TextUtils.equals(uniqueId, contact.getUniqueId()) && TextUtils.equals(orgId, contact.getOrgId())) {
                        uc = new UserImpl(contact);
                        break;
                    }
                }
                // Cleanup runs before the callback, so the interactor is released even if the
                // callback throws.
                interactor.cleanup();
                callback.onCompleted(uc);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                interactor.cleanup();
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Synchronous lookup in ContactsSearchApi's data; returns null when no contact has that id.
     */
    public User getUserByUserId(String userId) {
        UserObject contact = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (contact == null) {
            return null;
        }
        return new UserImpl(contact);
    }

    /**
     * Same as getUserByUserId but looks the contact up by phone number.
     */
    public User getUserByPhoneNum(String phoneNum) {
        UserObject contact = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNum);
        if (contact == null) {
            return null;
        }
        return new UserImpl(contact);
    }

    public boolean isSamePhoneNumber(String userPhone, UserObject contact) {
        // PhoneNumberUtils.compare matches loosely rather than by exact string, so separators such
        // as spaces or dashes do not cause a mismatch.
        return contact != null && PhoneNumberUtils.compare(userPhone, contact.getPhoneNum());
    }

    public void addContactWithUserId(String userId, final ApiCallback callback) {
        // A null or empty id returns without calling the callback.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        ContactsSearchApi.getInstance().addContactWithUserId(userId, new Interactor.Callback<UserContact>() {
            @Override
            public void onCompleted(UserContact userContact) {
                Log.i(TAG, "addContactWithUserId: completed");
                // A null contact from a successful add calls neither onCompleted nor onError.
                if (callback != null && userContact != null) {
                    callback.onCompleted(new UserImpl(userContact));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Called when user start a PBX call
     *
     * @param contact the recipient.
     * @param number  the phone number
     */
    public void startPBXCall(User contact, final String number, final ApiCallback callback) {
        // Throws for a null or empty number and returns silently when no dialable characters
        // remain. It reports -3000 when a live session exists; otherwise it starts a meet whose
        // topic uses the caller's first name.
        Log.i(TAG, "startPBXCall: user={}, number={}", contact, number);

        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // remove other non-valid digits, only allow digits and *,#,+
        String dialString = number.replaceAll("[^0-9*#+]", "");

        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        // For example, "+1 (555) 010-2000" strips to "+15550102000", while "abc" strips to an
        // empty string and returns here without calling the callback.
        if (StringUtils.isEmpty(dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        // Dropping a finished session here lets a new outgoing call begin; a session still in
        // progress blocks it.
        if (!clearStaleSession()) {
            if (callback != null) {
                callback.onError(-3000, "Existing call session");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();

        String userName = UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser());
        // The meet topic is the _s_Call string formatted with the current user's first name.
        config.topic = ApplicationDelegate.getString(R.string._s_Call, userName);
        config.isUCCall = true;

        LiveMeetManager.getInst().setMeetFlags(true, false);
        // A non-null contact must be a UserImpl or the cast throws. The raw number, not
        // dialString, is passed on, and QueryMeetCallback strips it again.
        startMeetForCall(config, contact == null ? null : ((UserImpl) contact).getUserObject(), number, callback);
    }

    /**
     * Called when user join a call
     *
     * @param call a call object
     */
    public void joinCall(final Call call, final ApiCallback callback) {
        // A null call is logged and ignored without calling the callback. A call without a meet id
        // starts a new meet; otherwise the log moves to CONNECTING first and the existing meet is
        // joined, with AudioJoinListener moving it to CONNECTED once audio joins.
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        LiveMeetManager.getInst().setMeetFlags(true, false);

        final LiveMeetManager.OnMeetJoinCallback joinMeetCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String sessKey) {
                Log.i(TAG, "joinCall() success.");
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // The session key reported by the join is used as the meet id for the binder
                // query.
                createCallSession(call, sessKey, callback);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {
            }

            @Override
            public void onMeetJoinFailed(int code, String error) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        };

        // the call has no meet yet, so start one
        if (StringUtils.isEmpty(call.getMeetId())) {
            // The stale-session check happens only on this start path; joining an existing meet
            // skips it.
            if (!clearStaleSession()) {
                if (callback != null) {
                    callback.onError(-3000, "Existing call session");
                }
                return;
            }

            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            // Uses the full name from getName, unlike startPBXCall, which uses only the first
            // name.
            String userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
            config.topic = ApplicationDelegate.getString(R.string._s_Call, userName);
            config.isUCCall = true;

            LiveMeetManager.getInst().setMeetFlags(true, false);
            LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    Log.i(TAG, "joinCall() success.");
                    if (tryCancelCall(callback, null)) {
                        return;
                    }

                    // The update's result is not awaited; the meet id and binder id are read from
                    // LiveMeetManager once the meet has started.
                    MeetCallSession.updateCallLog(call, CallState.CONNECTING, LiveMeetManager.getInst().getMeetId(),
                            LiveMeetManager.getInst().getMeetBinderId(), null);

                    // The session is built as soon as the meet starts, so it can exist before
                    // audio has joined.
                    createCallSession(call, meetId, callback);
                }

                @Override
                public void onMeetStartFailed(int errorCode, String errorMessage) {
                    Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // On this path, audio join only checks for cancellation; no CONNECTED update
                    // is made here.
                    tryCancelCall(callback, null);
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError sessionError) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                    // The FAILED update passes no callback, so its result is ignored before the
                    // meet is ended.
                    MeetCallSession.updateCallLog(call, CallState.FAILED, null);
                    // End meet
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            });

            return;
        }

        // Built before the log update so the same listener can be passed to joinMeet once the
        // update completes.
        final AudioJoinListener audioJoinListener = new AudioJoinListener(this, callback, call);

        // change to connecting state at first
        MeetCallSession.updateCallLog(call, CallState.CONNECTING, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The meet is joined only after the CONNECTING update succeeds; on failure the
                // callback gets the error and no join happens.
                LiveMeetManager.getInst().joinMeet(call.getMeetId(), false, joinMeetCallback, audioJoinListener);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Called when user decline an incoming call
     *
     * @param call a call object
     */
    public void rejectCall(final Call call, final ApiCallback callback) {
        // Only moves the log to DECLINED and completes with null. incomingCall is left as is here;
        // onUserCallLogsUpdated clears it when a DECLINED status arrives for that call.
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, callback);
        MeetCallSession.updateCallLog(call, CallState.DECLINED, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public void setCallListener(CallListener callListener) {
        // A non-null listener starts contact search and a call-log subscription that reports to
        // this object; null tears both down and resets all call state.
        this.listener = callListener;

        if (listener != null) {
            ContactsSearchApi.getInstance().initialize();

            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            // The subscription's own results and errors are ignored; incoming changes reach this
            // class through the OnUserCallLogCallback methods.
            callLogsInteractor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                public void onCallLogsSubscribed(List<UserCallLog> callLogList) {
                }

                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onCompleted(List<UserCallLog> o) {
                    onCallLogsSubscribed(o);
                }
            });
        } else {
            ContactsSearchApi.getInstance().cleanup();

            // Clearing the session, the pending call and both caches means the next listener
            // starts with no stale Call objects.
            this.callSession = null;
            incomingCall = null;
            ucCalls.clear();
            sipCalls.clear();

            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }

    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> newCalls = new ArrayList<>();

        for (UserCallLog callLog : callLogs) {
            if (callLog != null) {
                if (callLog.getCallType() == 20) {
                    // A new Call is built from the log only when its id is not yet cached;
                    // otherwise the cached instance is used as is.
                    Call call = (Call) ucCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        ucCalls.put(callLog.getCallId(), call);
                    }
                    newCalls.add(call);
                } else if (callLog.getCallType() == 10) {
                    Call call = (Call) sipCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        sipCalls.put(callLog.getCallId(), call);
                    }
                }
            }
        }

        // A batch holding no type 20 logs stops here.
        if (newCalls.isEmpty()) {
            return;
        }

        Call call = newCalls.get(0);
        Log.i(TAG, "onUserCallLogsCreated: call={}", call);

        if (call != null && (call.getStatus() == CallState.INITIALIZED || call.getStatus() == CallState.RINGING)) {
            handleIncomingCall(call);
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> newCalls = new ArrayList<>();
        for (UserCallLog callLog : callLogs) {
            if (callLog == null) {
                continue;
            }

            Call call = null;

            if (callLog.getCallType() == 20) {
                call = (Call) ucCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    ucCalls.put(callLog.getCallId(), call);
                }
                newCalls.add(call);
            } else if (callLog.getCallType() == 10) {
                call = (Call) sipCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    sipCalls.put(callLog.getCallId(), call);
                }
                newCalls.add(call);
            }

            // Logs of any other call type are skipped entirely and are not reported.
            if (call == null) {
                continue;
            }

            CallState callState = call.getStatus();

            if (incomingCall != null && incomingCall.equals(call)) {
                // Any of these five states ends the pending ring, so a later call can be accepted
                // by handleIncomingCall.
                if (callState == CallState.CANCELED || callState == CallState.DECLINED ||
                        callState == CallState.NO_ANSWER || callState == CallState.ENDED || callState == CallState.FAILED) {
                    incomingCall = null;
                }
            }

            // Checked for each log, so a batch that holds the session's call clears the session
            // before later logs in the same batch are examined.
            boolean isLastCallSession = callSession != null && call.equals(callSession.getCall());
            Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);

            if (isLastCallSession) {
                // Only incoming calls forward their state to MeetCallSession, and only ENDED,
                // DECLINED, CANCELED or NO_ANSWER; other states, FAILED included, are not
                // forwarded.
                if (call.isIncomingCall()) {
                    if (callState == CallState.ENDED) {
                        MeetCallSession.onCallStateChanged(call, CallState.ENDED);
                    } else if (callState == CallState.DECLINED) {
                        MeetCallSession.onCallStateChanged(call, CallState.DECLINED);
                    } else if (callState == CallState.CANCELED) {
                        MeetCallSession.onCallStateChanged(call, CallState.CANCELED);
                    } else if (callState != CallState.FAILED && callState == CallState.NO_ANSWER) {
                        MeetCallSession.onCallStateChanged(call, CallState.NO_ANSWER);
                    }
                }

                // Only the host ends the meet here; a non-host keeps its meet but still loses the
                // session below.
                if (callState.isTerminal() && LiveMeetManager.getInst().isHost()) {
                    Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }

                if (callState.isTerminal()) {
                    // Cleared for any terminal state, host or not, so clearStaleSession later sees
                    // no session.
                    this.callSession = null;
                }
            }
        }

        // Called whenever the batch is non-empty, even when every log was skipped and the list is
        // empty.
        if (listener != null) {
            listener.onCallsUpdated(newCalls);
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> list) {

    }

    /**
     * Carries the manager, callback, meet id, dial number and contact from the binder query into
     * call-log creation, which happens only while the manager has a call-log interactor.
     */
    static class QueryMeetCallback implements Interactor.Callback<UserBinder> {
        final CallManager manager;
        final ApiCallback callback;
        final String meetId;
        final String dialNumber;
        final UserObject contact;

        QueryMeetCallback(CallManager manager, ApiCallback callback, String meetId, String dialNumber, UserObject contact) {
            this.manager = manager;
            this.callback = callback;
            this.meetId = meetId;
            this.dialNumber = dialNumber;
            this.contact = contact;
        }

        /**
         * Receives the created log and passes it to tryCancelCall, so a cancel that arrives after
         * creation also updates that log. Otherwise it wraps the log and binder into a new session
         * stored on the manager.
         */
        static class CreateCallLogCallback implements Interactor.Callback<UserCallLog> {
            final QueryMeetCallback queryMeetCallback;
            final UserBinder binder;

            CreateCallLogCallback(QueryMeetCallback queryMeetCallback, UserBinder binder) {
                this.queryMeetCallback = queryMeetCallback;
                this.binder = binder;
            }

            @Override
            public void onCompleted(UserCallLog callLog) {
                Log.i(TAG, "createCallLog: completed");

                if (queryMeetCallback.manager.tryCancelCall(queryMeetCallback.callback, callLog)) {
                    return;
                }

                final Call call = new Call(callLog);
                MeetSessionImpl session = new MeetSessionImpl(binder);
                queryMeetCallback.manager.callSession = new MeetCallSession(call, session);
                if (queryMeetCallback.callback != null) {
                    queryMeetCallback.callback.onCompleted(queryMeetCallback.manager.callSession);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, message);
                if (queryMeetCallback.callback != null) {
                    queryMeetCallback.callback.onError(errorCode, message);
                }
                // Ends the meet after reporting, since a meet without a call log is not kept.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        }

        /**
         * The param records status 100, call type 10 and client type 10; type 10 matches the
         * sipCalls cache in the event handlers. The peer address is a SIP URI built from the
         * stripped number and the gateway address.
         */
        public void onBinderQueried(UserBinder binder) {
            Log.i(TAG, "queryMeet: completed");

            if (manager.tryCancelCall(callback, null)) {
                return;
            }

            if (manager.callLogsInteractor != null) {
                UserCallLogsInteractor.CallLogParam mcallLogParam = new UserCallLogsInteractor.CallLogParam();
                mcallLogParam.callStatus = 100;
                mcallLogParam.callType = 10;
                mcallLogParam.clientType = 10;
                mcallLogParam.meetId = meetId;

                mcallLogParam.meetBinderId = binder.getBinderId();

                // The gateway address from the profile's SIP configuration becomes the host part
                // of the peer address.
                SipConfig config = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());

                Log.i(TAG, "makeUserCallLog: sip address={}", mcallLogParam.peerSipAddress);

                // Stripped with the same pattern as startPBXCall because the raw number was passed
                // through.
                String dialString = dialNumber.replaceAll("[^0-9*#+]", "");
                Log.i(TAG, "makeUserCallLog: dialString={}", dialString);
                // The display name is the first name, else the last name, else none. Example:
                // first name "<first>" and dial string "1234" give "<first>" <sip:1234@G> with G
                // the gateway address; with no contact or no names, only <sip:1234@G> is used.
                if (contact != null) {
                    if (!StringUtils.isEmpty(contact.getFirstName())) {
                        mcallLogParam.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", contact.getFirstName(), dialString, config.getSipGtwyAddr());
                    } else if(!StringUtils.isEmpty(contact.getLastName())) {
                        mcallLogParam.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", contact.getLastName(), dialString, config.getSipGtwyAddr());
                    } else {
                        mcallLogParam.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
                    }
                } else {
                    mcallLogParam.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
                }


                // Call log
                manager.callLogsInteractor.createCallLog(mcallLogParam, new QueryMeetCallback.CreateCallLogCallback(this, binder));
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // A failed binder query reports the error and then ends the meet started for the call.
            Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }

        @Override
        public void onCompleted(UserBinder o) {
            // Delegates to onBinderQueried, which holds the actual handling.
            onBinderQueried(o);
        }
    }

    /**
     * Used only when joining a call that already has a meet id. Once audio joins, it moves the log
     * to CONNECTED; a failed update or a failed audio join leaves or ends the meet.
     */
    class AudioJoinListener implements LiveMeetManager.OnAudioAutoJoinCallback {
        final CallManager manager;
        final ApiCallback callback;
        final Call call;

        AudioJoinListener(CallManager manager, ApiCallback callback, Call call) {
            this.manager = manager;
            this.callback = callback;
            this.call = call;
        }

        /**
         * Ignores success; on failure it reports to the join's ApiCallback and ends the meet so
         * that audio is not left running for an unconnected call.
         */
        class CallConnectCallback implements Interactor.Callback<Void> {
            final AudioJoinListener audioJoinListener;

            CallConnectCallback(AudioJoinListener audioJoinListener) {
                this.audioJoinListener = audioJoinListener;
            }

            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                if (audioJoinListener.callback != null) {
                    audioJoinListener.callback.onError(errorCode, message);
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        }


        @Override
        public void onAudioAutoJoined() {
            Log.i(TAG, "onAudioAutoJoined");
            if (manager.tryCancelCall(callback, null)) {
                return;
            }

            // A call without a meet id stops here; joinCall only installs this listener when the
            // meet id is non-empty.
            if (StringUtils.isEmpty(call.getMeetId())) {
                return;
            }

            MeetCallSession.updateCallLog(call, CallState.CONNECTED, new CallConnectCallback(this));
        }

        @Override
        public void onAudioAutoJoinFailed(SessionError sessionError) {
            Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
            // The FAILED update passes no callback, so its result is ignored before the meet is
            // left or ended.
            MeetCallSession.updateCallLog(call, CallState.FAILED, null);
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
    }
}
