/*
 * Presents a meet session as a one-to-one call by deriving a CallState from roster events,
 * participant counts and reconnects, and reporting each change to the inherited listener. The
 * constructor loads the meet's binder through a BinderInteractor and subscribes to its members. As
 * host it then starts the session and may invite the peer; as attendee it marks itself connected.
 * Roster events from MeetEventBus move the state from CONNECTING to CONNECTED, end the call when
 * fewer than two participants have joined, or turn the call into a multi-party meet when a third
 * user joins or is invited. onSessionEnded notifies the listener and then calls release, which
 * clears the state, the interactor and the bus registration.
 */
package app.meet.call;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.state.CallState;
import call.BaseCallSession;

/**
 * Presents a meet session as a one-to-one call. It registers on MeetEventBus when constructed and
 * unregisters in release. callState is null until a state is reached and goes back to null after
 * a reset.
 */
public class MeetCall extends BaseCallSession {
    private static final String TAG = "a";
    private final Meet meet;

    /**
     * Written by the constructor, the roster handlers, keep-alive, hangup and onSessionEnded;
     * release sets it back to null.
     */
    private CallState callState;
    /**
     * Set to null by releaseInteractor, so every use checks for null first.
     */
    private BinderInteractor interactor;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built this call; onKeepAlive runs its check there.
     */
    private Handler handler = new Handler();
    /**
     * Comes from a cast to MeetImpl, so the meet passed in must be a MeetImpl.
     */
    private final UserBinder userBinder;
    /**
     * The peer given by the caller; a matching binder member may replace it later, and
     * getOtherUser falls back to it.
     */
    private User user;
    private boolean subscribed;

    public MeetCall(User user, Meet meet, MeetSession meetSession) {
        this(user, meet, meetSession, null);
    }

    /**
     * The callback receives this call on completion, or an error code and message if the
     * invitation fails.
     */
    public MeetCall(User user, Meet meet, MeetSession meetSession, final Interactor.Callback callback) {
        super(meetSession);

        this.user = user;
        this.meet = meet;

        MeetEventBus.register(this);
        // This flag makes release unregister from the bus only once, even if it runs again.
        subscribed = true;

        userBinder = ((MeetImpl)meet).getUserBinder();

        interactor = new BinderInteractorImpl();
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isDBBinder) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
                // Check the user is binder member first
                for (BinderMember member : members) {
                    // The stored user must be a UserImpl; its UserObject is compared with each
                    // member, and only the first match is used.
                    if (MeetCall.this.user != null && ((UserImpl)MeetCall.this.user).getUserObject().equals(member)) {
                        // Use the real member to replace
                        MeetCall.this.user = new UserImpl(member);
                        break;
                    }
                }
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {}

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                // Check the user quits binder. If there is only one participant, hang up the call
                if (LiveMeetManager.getInst().isHost() && countJoinedParticipants() < 2 && isInCall()) {
                    callState = CallState.DECLINED;
                    if(listener!=null) {
                        listener.onCallStateChanged(callState);
                    }
                    // Calls the base hangup directly, because this class's hangup override would
                    // overwrite DECLINED with CANCELED when the host is alone.
                    MeetCall.super.hangup(null);
                }
            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long lastTypingTime) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

            }
        }, null);
        interactor.load(userBinder, null);
        interactor.subscribeMembers(null);

        if (LiveMeetManager.getInst().isHost()) {
            // Start meet session
            start();

            // A scheduled start time of 0 means an ad hoc call, so the peer is invited. If the
            // peer is null, no invitation is sent and the callback is completed directly.
            if (userBinder != null && userBinder.getScheduledStartTime() == 0) {
                // Invite to this meet
                sendMeetInvitation(user, callback);
            } else if (callback != null) {
                callback.onCompleted(this);
            }
        } else {
            // Joined as attendee: the call is already connected
            callState = CallState.CONNECTED;
            if (callback != null) {
                callback.onCompleted(this);
            }

        }
    }

    /**
     * Only the first usable key identifies the peer. A non-empty user id is used first, then a
     * non-empty email. After that comes the unique id, sent as a member if the peer shares the
     * current user's org, or else listed under the peer's org id. Example: an empty user id and
     * the email "x" send only emails=["x"]. userIds and emails stay null when they are not chosen.
     */
    private void sendMeetInvitation(User peer, final Interactor.Callback callback) {
        Log.i(TAG, "sendMeetInvitation: peer={}", peer);

        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            if (callback != null) {
                callback.onCompleted(MeetCall.this);
            }
            return;
        }

        UserObject user = ((UserImpl)peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        List<String> members = new ArrayList<>();
        Map<String, List<String>> orgUniqueIds = new HashMap<>();

        if (!StringUtils.isEmpty(user.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(user.getUserId());
        } else if (!StringUtils.isEmpty(user.getEmail())) {
            emails = new ArrayList<>();
            emails.add(user.getEmail());
        } else if(com.belrazo.binder.ui.util.StringUtils.equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId(), peer.getOrgId())) {
            members.add(peer.getUniqueId());
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(peer.getUniqueId());
            orgUniqueIds.put(peer.getOrgId(), ids);
        }

        // Success passes this call to the callback; failure passes on the SessionError's code and
        // message instead.
        LiveMeetManager.getInst().invite(emails, userIds, members, null, orgUniqueIds, null, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "sendMeetInvitation: completed");
                if (callback != null) {
                    callback.onCompleted(MeetCall.this);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "sendMeetInvitation: error={}", sessionError);
                if (callback != null) {
                    callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Looks at participants with a roster other than the current user, and turns CONNECTING into
     * CONNECTED when that peer is in the VoIP or telephony channel.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();

        if (participants != null) {
            for (MeetParticipant p : participants) {
                SessionRoster roster = ((MeetParticipantImpl)p).getSessionRoster();
                if (roster == null || roster.isMyself()) {
                    continue;
                }

                boolean isVoipJoined = roster.isInVoipChannel();
                boolean isTelJoined = roster.isInTelephonyChannel();
                Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                if (listener != null && callState == CallState.CONNECTING && (isVoipJoined || isTelJoined)) {
                    callState = CallState.CONNECTED;
                    listener.onCallStateChanged(callState);
                }

                // Returns after the first other participant, whether or not the state changed.
                return;
            }
        }
    }

    /**
     * This clears the call flag so the binder is treated as a meet. The interactor is released
     * only when the tag write succeeds. On error it stays until notifyMeetStarted or release.
     */
    private void switchToMeet() {
        // Mark the API_MXCallFlag to false
        if (interactor != null) {
            Map<String, String> uniqueTags = new HashMap<>();
            uniqueTags.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.createUniqueTags(uniqueTags, new Interactor.Callback() {
                @Override
                public void onCompleted(Object object) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Can be called more than once: switchToMeet's success, notifyMeetStarted and release all call
     * it, and the null check makes the later calls do nothing.
     */
    private void releaseInteractor() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Always throws; audio mode cannot be set on this call type.
     */
    public void setAudioMode(char mode) {
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    protected void onKeepAlive() {
        // The check runs on the handler's thread. With fewer than two joined participants during a
        // call, it reports NO_ANSWER and hangs up through the base class, so the override's
        // CANCELED does not replace it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countJoinedParticipants() < 2 && isInCall()) {
                    callState = CallState.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                    MeetCall.super.hangup(null);
                }
            }
        });
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public void sendDtmf(char code) {
        LiveMeetManager.getInst().sendDtmfCode(code);
    }

    /**
     * Prefers the base class's answer and falls back to the stored peer when that is null.
     */
    @Override
    public User getOtherUser() {
        User user = super.getOtherUser();
        return (user == null) ? this.user : user;
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);
        // Only a null, CONNECTED or CONNECTING state becomes ENDED. DECLINED, NO_ANSWER and
        // CANCELED are kept, so the listener still sees why the call ended.
        if (callState == null || callState == CallState.CONNECTED || callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }

        // The listener is called before release because release sets callState back to null.
        if (listener != null) {
            listener.onCallStateChanged(callState);
            listener.onCallSessionEnded(this);
        }

        release();
    }

    @Subscribe
    public void onSubscribeEvent(final MeetEventBus.RosterEvent event) {
        switch (event.getType()) {
            case 1025: { // user roster entered
                int joinedUserCount = countJoinedParticipants();
                Log.i(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}", joinedUserCount, event.roster);

                // CONNECTING is reported only when the user entering is someone else, that user
                // has joined, and exactly two participants have joined.
                if (listener != null && !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    if (joinedUserCount == 2) {
                        callState = CallState.CONNECTING;
                        listener.onCallStateChanged(callState);
                    }
                }

                // Example: the host and peer have joined (joinedUserCount 2) and a third user is
                // invited, making getParticipantCount 3. isInvite is true and 3 > 2, so the call
                // switches to a meet.
                boolean isInvite =
                        !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;

                if (joinedUserCount > 2 || (isInvite && getParticipantCount() > 2)) {
                    switchToMeet();
                    notifyMeetStarted();
                }
            }
            break;
            case 1026: { // user roster updated
                boolean isVoipJoined = false;
                boolean isTelJoined = false;

                // Only the channel named by the update type is read; the other flag stays false.
                if (event.roster.getUpdatedType() == SessionRoster.UpdatedType.Voip) {
                    isVoipJoined = event.roster.isInVoipChannel();
                } else if (event.roster.getUpdatedType() == SessionRoster.UpdatedType.Telephony) {
                    isTelJoined = event.roster.isInTelephonyChannel();
                }

                // Only another user entering a channel can promote CONNECTING to CONNECTED; any
                // other state is left unchanged.
                if (listener != null && !event.roster.isMyself() && callState == CallState.CONNECTING && (isVoipJoined || isTelJoined)) {
                    Log.i(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}"
                            , isVoipJoined, isTelJoined, callState, event.roster);
                    callState = CallState.CONNECTED;
                    listener.onCallStateChanged(callState);
                }
            }
            break;
            case 1027 : { // user roster left
                endMeetIfAlone();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected boolean endMeetIfAlone() {
        if (meetSession != null && isInCall()) {
            if (countJoinedParticipants() < 2 && !hangingUp && listener != null) {
                callState = CallState.DECLINED;
                listener.onCallStateChanged(callState);
            }

            return super.endMeetIfAlone();
        }

        return false;
    }

    @Subscribe
    public void onSubscribeEvent(final MeetEventBus.SingleEvent event) {
        // Passes single meet events unchanged to the base class handler.
        onMeetEvent(event);
    }

    @Override
    public void handleReconnectState(final MeetSession.ReconnectState state) {
        super.handleReconnectState(state);
        // Once reconnected, checks the peer's channel state again so a CONNECTING call can still
        // become CONNECTED.
        if (state == MeetSession.ReconnectState.RECONNECTED) {
            checkPeerJoined();
        }
    }

    @Override
    public void hangup(ApiCallback callback) {
        // A host hanging up with fewer than two joined reports CANCELED. In every other case the
        // state is left to the base hangup.
        if (LiveMeetManager.getInst().isHost() && countJoinedParticipants() < 2) {
            callState = CallState.CANCELED;
            if(listener!=null) {
                listener.onCallStateChanged(callState);
            }
        }
        super.hangup(callback);
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        // Releases the interactor, so a switchToMeet started just before cannot release it again.
        releaseInteractor();
    }

    /**
     * Does nothing if the interactor has already been released.
     */
    public void onCallResumed() {
        // Mark the API_MXCallFlag to false
        switchToMeet();
    }

    @Override
    protected void release() {
        // The base release runs first; the local state is cleared after it.
        super.release();
        callState = null;
        releaseInteractor();

        if (subscribed) {
            MeetEventBus.unregister(this);
            subscribed = false;
        }
    }

    @Override
    public void onEvent(Object event) {
        // The event must be a MeetSession.ReconnectState, because the cast throws for any other
        // type.
        handleReconnectState((MeetSession.ReconnectState) event);
    }

}
