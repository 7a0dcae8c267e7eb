/*
 * Stand-in for the maker's core SDK (user call logs interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;
import com.belrazo.meetsdk.internal.MxSessionManager;

import java.util.List;

public class UserCallLogsInteractorImpl extends StandInInteractor implements UserCallLogsInteractor {

    /** How long a number dialled through the PBX rings before it answers. */
    public static final long RING_MS = 3000;

    private OnUserCallLogCallback mCallback;

    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || !"call_log".equals(kind) || server.getUserId() == null
                || !server.getUserId().equals(parentId)) {
            return;
        }
        List<UserCallLog> l = cast(items);
        if (op == StandInServer.OP_CREATED) {
            mCallback.onUserCallLogsCreated(l);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onUserCallLogsUpdated(l);
        } else {
            mCallback.onUserCallLogsDeleted(l);
        }
    }

    private List<UserCallLog> logs() {
        List<UserCallLog> out = new ArrayList<>();
        for (String[] ids : server.find("call_log", server.getUserId())) {
            out.add(0, new UserCallLog(ids[0], ids[1]));
        }
        return out;
    }

    public UserCallLogsInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void clearLogs() {
        if (server.getUserId() == null) {
            return;
        }
        List<UserCallLog> all = logs();
        for (UserCallLog log : all) {
            server.remove(log.getObjectId(), log.getId());
        }
        if (!all.isEmpty()) {
            server.push("call_log", server.getUserId(), StandInServer.OP_DELETED, all);
        }
    }

    @Override
    public void createCallLog(UserCallLogsInteractor.CallLogParam param, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        String me = server.getUserId();
        String id = "v" + StandInServer.newId();
        Map<String, Object> r = server.record(me, id);
        r.put("kind", "call_log");
        r.put("parent", me);
        r.put("call_id", id);
        r.put("call_status", param.callStatus);
        r.put("call_type", param.callType);
        r.put("client_type", param.clientType);
        r.put("meet_id", param.meetId);
        r.put("meet_binder_id", param.meetBinderId);
        r.put("peer_sip_address", param.peerSipAddress);
        r.put("call_created_time", StandInBinders.now());
        r.put("call_start_time", StandInBinders.now());
        UserCallLog log = new UserCallLog(me, id);
        server.push("call_log", me, StandInServer.OP_CREATED, log);
        okRaw(callback, log);
        // A number dialled from its meet (call type 10) rings at the PBX a moment first.
        if (param.callType == 10 && param.meetId != null) {
            pbxAnswers(log, RING_MS);
        }
    }

    /**
     * The PBX, the call's other end: it answers a call that still waits in its meet; the phone
     * joins the meet and the call is connected.
     */
    private void pbxAnswers(final UserCallLog log, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String number = log.getPeerSipAddress().replaceAll(".*sip:([^@]*)@.*", "$1");
                if (log.getCallStatus() < 130 && MxSessionManager.getInstance().phoneJoins(log.getMeetId(), number)) {
                    updateCallLog(log, 130, null);
                }
            }
        }, delay);
    }

    @Override
    public void deleteCallLog(UserCallLog log, Object callback) {
        server.remove(log.getObjectId(), log.getId());
        server.push("call_log", log.getObjectId(), StandInServer.OP_DELETED, log);
    }

    @Override
    public void init(Me me, UserCallLogsInteractor.OnUserCallLogCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void retrieveCallLogs(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, logs());
    }

    @Override
    public void subscribeCallLogs(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, logs());
    }

    @Override
    public void updateCallLog(UserCallLog log, int status, Interactor.Callback callback) {
        updateCallLog(log, status, null, null, callback);
    }

    @Override
    public void updateCallLog(UserCallLog log, int status, String meetId, String meetBinderId, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        Map<String, Object> r = server.record(log.getObjectId(), log.getId());
        r.put("call_status", status);
        // Statuses from 200 on (canceled, no answer, declined, ended, failed) end the call.
        if (status >= 200) {
            r.put("end_time", StandInBinders.now());
            r.put("call_completed", true);
        }
        // The meet that carries the call, once the call has one.
        if (meetId != null) {
            r.put("meet_id", meetId);
        }
        if (meetBinderId != null) {
            r.put("meet_binder_id", meetBinderId);
        }
        server.push("call_log", log.getObjectId(), StandInServer.OP_UPDATED, log);
        // The callers wait for the change alone (a Void answer).
        okRaw(callback, null);
        // A caller's call accepted (connecting in its meet) is answered by the PBX at once.
        if (status == 120 && meetId != null) {
            pbxAnswers(log, 0);
        }
    }
}
