/*
 * Wraps a one-to-one call that runs on a meet session, keeping the call log in step with the call
 * state and turning the call into a full meet when more people join. The constructor registers on
 * MeetEventBus and loads a binder interactor for the current meet binder. Roster, audio, single
 * and reconnect events then arrive through the Subscribe methods and onEvent. The interactor is
 * dropped after the first switch to a meet or in release, which also clears the listener and
 * unregisters from the bus. The static helpers update call logs and open a private chat without
 * needing an instance.
 */
package app.meet.call;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.state.CallState;
import call.BaseCallSession;
import call.CallSession.CallSessionListener;

public class MeetCallSession extends BaseCallSession {
    static final String TAG = "b";
    private Call call;
    private final UserCallLog callLog;
    /**
     * Created in the constructor and set to null by releaseInteractor and never recreated, so
     * every use checks for null; after release, invites and tag updates are skipped.
     */
    private BinderInteractorImpl binderInteractor;
    private CallSessionListener listener;
    /**
     * Handler() binds to the looper of the thread that builds the session; onKeepAlive posts its
     * timeout work there.
     */
    private Handler handler = new Handler();
    /**
     * Guards release so the session unregisters from MeetEventBus at most once, however often
     * release runs.
     */
    private boolean registeredToBus;

    public MeetCallSession(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        this.callLog = CallHelper.getCallLog(call);
        MeetEventBus.register(this);
        registeredToBus = true;

        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(null, null);
        // Loaded with no callback; the later invite and tag calls go through this same interactor
        // instance.
        binderInteractor.load(LiveMeetManager.getInst().getMeetBinderId(), null);

        // Only the host starts the session at construction.
        if (LiveMeetManager.getInst().isHost()) {
            start();
        }
    }

    public static void onCallStateChanged(Call call, CallState state) {
    }


    /**
     * update SDK call log
     * @param call the call
     * @param newStatus the target call state
     */
    public static void updateCallLog(Call call, CallState newStatus, Interactor.Callback listener) {
        // Nothing is sent when call is null, the call has no call log, or newStatus is null, and
        // in that case listener is never called; otherwise the state's code, not the enum, goes to
        // the call log interactor together with listener.
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);

        UserCallLog callLog = null;
        if (null != call) callLog = CallHelper.getCallLog(call);

        if (null != callLog && null != newStatus) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getCode(), listener);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * update SDK call log
     * @param call the call
     * @param newStatus the target call state
     */
    public static void updateCallLog(Call call, CallState newStatus, String callId, String connectionId, Interactor.Callback listener) {
        // Same checks and outcome as the shorter overload, additionally passing callId and
        // connectionId through to the interactor.
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);

        UserCallLog callLog = null;
        if (null != call) callLog = CallHelper.getCallLog(call);

        if (null != callLog && null != newStatus) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getCode(), callId, connectionId, listener);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * open private chat
     * @param peer opposite user
     * @param listener the callback listener
     */
    public static void openPrivateChat(User peer, Interactor.Callback listener) {
        // A null peer fails at once with error 404 through listener, without creating an
        // interactor.
        if (null == peer) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (null != listener) listener.onError(404, "invalid peer user");
            return;
        }

        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        String currentUserId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        // The list holds the current user first, but it only reaches the invitees when the peer
        // has a user id; otherwise the invitees carry an org-id map or an email instead, in that
        // order of preference.
        if (!StringUtils.isEmpty(currentUserId)) userIds.add(currentUserId);

        // A peer that is not a UserImpl leaves the invitees empty, and the lookup below still runs
        // with them.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl) peer).getUserObject().getUserId();
            if (!StringUtils.isEmpty(peerUserId)) {
                userIds.add(peerUserId);
                invitees.setUserIds(userIds);
            } else if (!StringUtils.isEmpty(peer.getUniqueId())) {
                // Example: a peer with orgId "o1", uniqueId "u1" and no user id gives orgIds
                // {o1=[u1]}; the current user id is not part of the invitees in this case.
                HashMap<String, List<String>> orgIds = new HashMap<>();
                List<String> value = new ArrayList<>();
                value.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), value);

                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                invitees.setOrgIds(orgIds);
            } else if (!StringUtils.isEmpty(peer.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                invitees.setEmails(emails);
            }
        }

        // The callback reuses the same interactor and invitees, so a missing conversation is
        // started with exactly the invitees that were searched for.
        interactor.retrieveConversations(invitees, new ConversationCallback(listener, interactor, invitees));
    }

    /**
     * invite the peer user to the meet
     */
    private void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        // Returns without error when there is no call, the peer id is empty, or the interactor has
        // already been released; the invite result is only logged.
        if (null != call) {
            String peerUserId = call.getPeerUserId();
            Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerUserId);
            if (!StringUtils.isEmpty(peerUserId) && null != binderInteractor) {
                binderInteractor.sendInvite(null,
                        Arrays.asList(peerUserId),
                        null,
                        null,
                        null,
                        200,
                        null,
                        false, false, true, new Interactor.Callback() {
                    public void onSuccess(Void o) {
                        Log.d(TAG, "invitePeerToMeet: onCompleted");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", errorCode, message);
                    }

                    @Override
                    public void onCompleted(Object result) {
                        onSuccess((Void) result);
                    }
                });
            }
        }
    }

    /**
     * switch call to Meet
     */
    private void switchCall() {
        Log.i(TAG, "switchCall: switching");
        LiveMeetManager.getInst().switchCallToMeet(new Interactor.Callback() {
            public void onSuccess(Void o) {
                Log.i(TAG, "switchCallToMeet: completed");
                switchToMeet();
                // Both the tag update and the invite must be issued before releaseInteractor,
                // because each does nothing once binderInteractor is null.
                if (LiveMeetManager.getInst().isHost()) invitePeerToMeet();
                releaseInteractor();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Object result) {
                onSuccess((Void) result);
            }
        });
    }

    /**
     * switch to Meet directly, won't modify call state
     */
    private void switchToMeet() {
        if (null != binderInteractor) {
            HashMap<String, Object> customHashMap = new HashMap<>();
            // The flag value is stored as the string "false", not as a Boolean.
            customHashMap.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(customHashMap, new Interactor.Callback() {
                public void onSuccess(Void o) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }

                @Override
                public void onCompleted(Object result) {
                    onSuccess((Void) result);
                }
            });
        }
    }

    /**
     * release the interactor
     */
    private void releaseInteractor() {
        if (null != binderInteractor) {
            // Nulling after cleanup makes a second call a no-op and makes later invite and tag
            // calls skip.
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        // The listener is told, with a null argument, before release clears it; in the other order
        // the notification would be lost.
        if (null != listener) listener.onCallSessionEnded(null);
        release();
    }

    public Call getCall() {
        return call;
    }

    @Override
    public void sendDtmf(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        LiveMeetManager.getInst().sendDtmfCode(code);
    }

    @Override
    public CallState getCallState() {
        // Null when no call is attached; getOtherUser likewise falls back to the base class
        // without a call.
        return call != null ? call.getStatus() : null;
    }

    @Override
    public Meet getMeet() {
        return meetSession != null ? meetSession.getMeet() : null;
    }

    @Override
    public User getOtherUser() {
        return call != null ? call.loadUser() : super.getOtherUser();
    }

    @Override
    protected boolean endMeetIfAlone() {
        // The call log is touched only when the base class reports it ended the meet, and only a
        // CONNECTED call becomes ENDED; every other state is left as it is.
        boolean result = super.endMeetIfAlone();
        if (result && call != null) {
            // Update call state to ENDED if it's not, since there is no opportunity to handle it again.
            CallState oldState = call.getStatus();
            Log.i(TAG, "onRosterLeft: old state={}", oldState);
            if (oldState == CallState.CONNECTED) {
                updateCallLog(call, CallState.ENDED, null);
            }
        }

        return result;
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        // With no call this returns without calling super.hangup, so listener is never called.
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }

        hangingUp = true;
        CallState callState = call.getStatus();
        Log.i(TAG, "hangup: old state={}", callState);

        // The host updates the call log, then hangs up through the base class.
        // CONNECTED becomes ENDED and any state before connecting becomes CANCELED.
        if (LiveMeetManager.getInst().isHost()) {
            if (callState == CallState.CONNECTED) {
                // if current call has already connected, update the current call's state to ended
                updateCallLog(call, CallState.ENDED, null);
            }

            if (callState == CallState.INITIALIZED || callState == CallState.RINGING || callState == CallState.CONNECTING) {
                updateCallLog(call, CallState.CANCELED, null);
            }

            super.hangup(listener);
        } else {
            // A non-host marks ENDED only while still in the call and never cancels a call that
            // has not connected yet; both branches end in the base hangup.
            if (callState == CallState.CONNECTED && isInCall()) {
                updateCallLog(call, CallState.ENDED, null);
            }

            super.hangup(listener);
        }
    }

    /**
     * called on call timeout, ends a call that is still ringing or initialized
     */
    @Override
    protected void onKeepAlive() {
        // Posted to handler so the check runs on its looper; with no meetSession or no call
        // nothing happens. Example: RINGING becomes NO_ANSWER, INITIALIZED becomes FAILED, and
        // CONNECTING or CONNECTED are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != meetSession) {
                    if (null != call) {
                        Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                        CallState callState = call.getStatus();
                        if (callState == CallState.RINGING) {
                            updateCallLog(call, CallState.NO_ANSWER, null);
                        } else if (callState == CallState.INITIALIZED) {
                            updateCallLog(call, CallState.FAILED, null);
                        } else {
                            Log.w(TAG, "startTimer: {} is ignoring", callState);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void handleReconnectState(MeetSession.ReconnectState reconnectState) {
        // The base class handles the reconnect state first, then the listener, if set, is told;
        // RECONNECT_FAILED and RECONNECT_TIMEOUT both map to onCallSessionReconnectFailed.
        super.handleReconnectState(reconnectState);

        switch (reconnectState) {
            case RECONNECTED: {
                if (null != listener) listener.onCallSessionReconnected(this);
                break;
            }

            case RECONNECTING: {
                if (null != listener) listener.onCallSessionReconnecting(this);
                break;
            }

            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT: {
                if (null != listener) listener.onCallSessionReconnectFailed(this);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void setListener(CallSessionListener listener) {
        this.listener = listener;
    }

    // ============= Notify events ============== //

    @Override
    protected void notifyMeetStarted() {
        // The host invites the peer, then the interactor is released, so once this has run every
        // later invite or tag update from any path is skipped.
        super.notifyMeetStarted();

        if (LiveMeetManager.getInst().isHost()) {
            invitePeerToMeet();
        }

        releaseInteractor();
    }

    @Override
    public void end() {
        // The base end runs before switchCall starts handing the call over to a meet.
        super.end();
        switchCall();
    }

    @Override
    protected void release() {
        super.release();
        // Clears the listener and the interactor after the base release; repeated calls only
        // repeat those steps, since unregistering is guarded by registeredToBus.
        listener = null;
        releaseInteractor();
        if (registeredToBus) {
            MeetEventBus.unregister(this);
            registeredToBus = false;
        }
    }

    // ================ Subscribe to the events ================== //


    @Subscribe
    public void onSubscribeEvent(MeetEventBus.QuadEvent event) {
        event.getType();
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.PayloadEvent payload) {
        // toggle auto screen-off according to the audio event type
        switch (payload.getType()) {
            case 1794: {
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;
            }

            case 1795: {
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
            }

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.SingleEvent event) {
        // Single events go straight to the inherited onMeetEvent handler.
        onMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        // When there are 3 peers in the meet, end the call and switch to Meet.
        // When a roster leaves, end the call if needed.
        switch (event.getType()) {
            case 1025: {
                // calling is true when the roster entry is another user still waiting to answer an
                // invite. With two joined participants the switch still happens if calling holds
                // and getParticipantCount is above 2; with three or more joined it happens
                // regardless.
                final boolean calling = !event.roster.isMyself() &&
                        event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                int participantCount = countJoinedParticipants();
                if (participantCount > 2 || (calling && getParticipantCount() > 2)) {
                    switchToMeet();
                    // switchToMeet issues the tag update first, then notifyMeetStarted invites the
                    // peer when host and releases the interactor.
                    notifyMeetStarted();
                }
                break;
            }

            case 1027: {
                endMeetIfAlone();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onEvent(Object o) {
        // Callers must pass a MeetSession.ReconnectState; any other object makes the cast throw
        // ClassCastException.
        MeetSession.ReconnectState reconnectState = (MeetSession.ReconnectState) o;
        handleReconnectState(reconnectState);
    }
}
