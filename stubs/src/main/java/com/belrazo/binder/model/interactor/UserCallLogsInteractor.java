/*
 * Stand-in for the maker's core SDK (user call logs interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface UserCallLogsInteractor extends Interactor {

    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> list);

        void onUserCallLogsUpdated(List<UserCallLog> list);

        void onUserCallLogsDeleted(List<UserCallLog> list);
    }

    /** The fields of a call log record. */
    class CallLogParam {
        public int callStatus;
        public int callType;
        public int clientType;
        public String meetId;
        public String meetBinderId;
        public String peerSipAddress;
    }

    void cleanup();

    void clearLogs();

    void createCallLog(UserCallLogsInteractor.CallLogParam param, Interactor.Callback callback);

    void deleteCallLog(UserCallLog log, Object callback);

    void init(Me me, UserCallLogsInteractor.OnUserCallLogCallback callback);

    void retrieveCallLogs(Interactor.Callback callback);

    void subscribeCallLogs(Interactor.Callback callback);

    void updateCallLog(UserCallLog log, int status, Interactor.Callback callback);

    void updateCallLog(UserCallLog log, int status, String meetId, String meetBinderId, Interactor.Callback callback);
}
