/*
 * Takes what the call log presenter decides: which state to show, row additions, updates and
 * removals on the shown list, the voicemail state and count, a failed-call alert and where to open
 * a PBX call.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * View of the call log list and its empty, retry and not-configured states.
 */
public interface CallLogsView extends MvpView {

    void showNoCallLogs();

    void showRetry();

    void showBlank();

    void showCallLogs(List<Call> calls);

    void showWarningMessage();

    void showNoUCConfiguration();

    void showVoiceMail(boolean hasVoiceMail);

    void showNoSoftPhone();

    void notifyItemsAdded(List<Call> calls);

    void notifyItemsUpdated(List<Call> calls);

    void notifyItemsRemoved(List<Call> calls);

    /**
     * This overload opens a call to an app user, and the String overload opens one to a plain
     * number.
     */
    void navigateToPBXCall(User peerUser);

    void navigateToPBXCall(String contactNumber);

    void setVoiceMailCount(int count);

    void showCallFailedAlert();
}
