/*
 * Base for call sessions that wrap a MeetSession and track three things: whether the call is still
 * waiting for the meet to start, whether a reconnect is in progress, and whether the user asked to
 * hang up. Meet bus events arrive through onMeetEvent, which passes session end to the subclass
 * and reconnect codes to handleReconnectState. A start notice that arrives during a reconnect is
 * held in reconnectAction and run again once RECONNECTED comes. start arms a keep-alive timer, and
 * release stops it and cleans up the meet session.
 */
package call;

import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定义呼叫的基本功能。
 */
public abstract class BaseCallSession implements CallSession, EventListener {
    private static final String TAG = "a";

    /**
     * Passing null through setListener also releases the session, so this field going null marks
     * the end of the session's use.
     */
    protected CallSessionListener listener;
    protected MeetSession meetSession;

    protected boolean reconnecting; // if the call session is reconnecting
    protected Runnable reconnectAction; // the action to be invoked when reconnected.

    /**
     * Set on creation, cleared once the meet has started or the session has ended.
     */
    private boolean inCall;

    /**
     * Indicate that we're pending the hang up request.
     */
    protected boolean hangingUp;

    /**
     * Indicate if the call session has ended.
     */
    protected boolean ended;

    /**
     * The timer and task are created in startTimer, then cancelled and nulled in stopTimer, which
     * also runs from inside the task itself.
     */
    private Timer timer;
    private TimerTask timerTask;

    public BaseCallSession(MeetSession session) {
        this.meetSession = session;
        // inCall starts true; notifyMeetStarted and end clear it, and endMeetIfAlone acts only
        // while it is still true.
        inCall = true;
    }

    /**
     * The null checks make repeated calls a no-op, so release and the firing task can both call
     * this.
     */
    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if(timer == null){
            timer = new Timer("call_session_timer");
        }
        if(timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task cancels its own timer before the keep-alive, so despite the 90000
                    // ms period, onKeepAlive runs once, 90 s after start, unless start is called
                    // again.
                    stopTimer();
                    onKeepAlive();
                }
            };
        }
        // A TimerTask can be scheduled only once, so call this again only after stopTimer has
        // cleared the task.
        timer.schedule(timerTask,90000,90000);
    }

    /**
     * Returns the first meet member that is not the current user.
     */
    @Override
    public User getOtherUser(){
        if (meetSession == null){ return null; }
        Meet meet = meetSession.getMeet();
        if (meet != null) {
            //该Chat会话Meet上的成员
            List<User> members = meet.getMembers();
            for (User user : members) {
                if (!user.isMyself()) { return user; }
            }
        }
        // This is reached when there is no session or meet, or when every listed member is the
        // current user.
        return null;
    }

    @Override
    public void setListener(CallSessionListener listener) {
        this.listener = listener;
        // A null listener means the session is being discarded, so the timer stops and the meet
        // session is cleaned up.
        if (listener == null) {
            release();
        } else {
            // More than two JOINED participants (for example 3) means the meet is already running,
            // so the start notice goes out at once; with 2 or fewer, nothing happens here.
            if(countJoinedParticipants() > 2) {
                notifyMeetStarted();
            }
        }
    }

    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            // Only the latest deferred action is kept, so repeated calls during a reconnect
            // replace it instead of queueing.
            reconnectAction = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();//发现reconnectAction.run() 执行的还是notifyMeetStarted函数
                }
            };
            return true;
        }
        return false;
    }

    // Invoked when the keep-alive timer fires.
    protected abstract void onKeepAlive();

    /**
     * This takes effect at most once: after inCall is cleared here or by end, later calls return
     * at the first check.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());
        if (!isInCall()) { Log.w(TAG, "notifyMeetStarted: not in call"); return; }
        if (checkReconnecting()) { return; }

        reconnectAction = null;
        inCall = false;
    }

    /**
     * FAILED and TIMEOUT clear the flag but keep reconnectAction, so a deferred start is replayed
     * only if a later RECONNECTED arrives.
     */
    public void handleReconnectState(MeetSession.ReconnectState state) {
        switch (state) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT: {
                reconnecting = false;
                break;
            }
            case RECONNECTED: {
                // The flag is cleared before run(), so the replayed notifyMeetStarted passes
                // checkReconnecting instead of deferring itself again.
                reconnecting = false;
                if (reconnectAction != null) {
                    reconnectAction.run();
                    reconnectAction = null;
                }
                break;
            }
            case RECONNECTING: {
                reconnecting = true;
                break;
            }
        }
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            // With no session there is nothing to end, so the caller still gets its completion,
            // with a null result.
            if (listener != null) { listener.onCompleted(null); }
            return;
        }
        // This is set before the request so that endMeetIfAlone does not also end the meet while
        // the user's own hang-up is pending.
        hangingUp = true;//我挂断
        meetSession.endOrLeaveMeet(listener);
    }

    @Override
    public MeetSession getMeetSession()
    {
        return meetSession;
    }

    protected boolean endMeetIfAlone() {
        // This only applies before the meet has started. For example, with 1 JOINED participant
        // and no pending hang-up, it ends the meet and returns true.
        if (meetSession == null || !inCall) { return false; }
        //少于当前两人并且当前Chat不是hangUp状态
        if (countJoinedParticipants() < 2 && !hangingUp) {
            meetSession.endOrLeaveMeet(null);
            return true;
        }
        return false;
    }

    protected int countJoinedParticipants() {
        if (meetSession == null) { return 0; }
        int nJoined = 0;
        List<MeetParticipant> list = meetSession.getParticipants(); //List<MeetParticipant>参与者
        if (list != null) {
            for (MeetParticipant p : list) {
                // Only JOINED participants count here, while getParticipantCount counts every
                // listed participant whatever its state.
                if (p.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    nJoined++;
                }
            }
        }
        return nJoined;
    }

    protected int getParticipantCount() {
        if(meetSession == null) {
            return 0;
        }
        int cnt = 0;
        List<MeetParticipant> list = meetSession.getParticipants();
        if (list != null) {
            return list.size();
        }
        return cnt;
    }

    /**
     * Subclasses call this to arm the keep-alive timer, and release is what stops it.
     */
    protected void start() {
        startTimer();
    }

    protected void release() {
        stopTimer();
        if (meetSession != null){
            meetSession.cleanup();
            // From here on, the counts return 0 and hangup completes at once.
            this.meetSession = null;
        }
        reconnecting = false;
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void end() {
        // Clearing inCall makes later notifyMeetStarted and endMeetIfAlone calls return without
        // acting.
        this.ended = true;
        this.inCall = false;
    }

    // Dispatches meet events by their numeric code.
    public void onMeetEvent(MeetEventBus.SingleEvent event) {
        // Only these five codes are handled. 257 goes to onSessionEnded, 263 to 266 go to
        // handleReconnectState, and any other code is ignored.
        switch (event.getType()) {
            case 257:
                onSessionEnded();
                break;
            case 265:
                handleReconnectState(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 264:
                handleReconnectState(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 263:
                handleReconnectState(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 266:
                handleReconnectState(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
            default: break;
        }
    }

    /**
     * The meet session of the call has ended (bus event 257).
     */
    public abstract void onSessionEnded();

}
