package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Presenter of the call log: lists the user's PBX calls, calls a log entry back, deletes entries
 * and dials the voicemail.
 */
public interface CallLogsPresenter extends MvpPresenter<CallLogsView, Void> {

    void removeCallLog(Call call);

    void removeAllCallLogs();

    /**
     * Calls back the other side of a log entry: an app user by VoIP, anyone else by number.
     */
    void makeCall(Call call);

    void leaveVoiceMessage();

    /**
     * Loads the call logs again after a failure.
     */
    void retry();
}
