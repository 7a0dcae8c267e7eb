/*
 * Contract for one call backed by a meet session: callers register a CallSessionListener for
 * state, end and reconnect notices, read the meet, its session and the other party, and act
 * through hangup, sendDtmf and end.
 */
package call;

import app.state.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

public interface CallSession {
    interface CallSessionListener {
        void onCallStateChanged(CallState callState);

        void onCallSessionEnded(CallSession callSession);

        void onCallSessionReconnecting(CallSession callSession);

        void onCallSessionReconnected(CallSession callSession);

        void onCallSessionReconnectFailed(CallSession callSession);
    }

    /**
     * In BaseCallSession, passing null here releases the session.
     */
    void setListener(CallSessionListener callSessionListener);

    CallState getCallState();

    Meet getMeet();

    MeetSession getMeetSession();

    // 获取成员信息
    User getOtherUser();

    // 是否在呼叫
    boolean isInCall();

    void hangup(ApiCallback<String> apiCallback);

    void sendDtmf(char c);

    void end();
}
