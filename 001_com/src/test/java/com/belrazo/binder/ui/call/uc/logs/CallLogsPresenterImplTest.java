/*
 * Checks CallLogsPresenterImpl.makeCall with a call log entry whose peer has a user id but an
 * empty SIP address. A recording view logs each view method it receives as a short tag, in call
 * order. The test requires exactly one call, showCallFailedAlert, with no navigation and no
 * progress shown.
 */
package com.belrazo.binder.ui.call.uc.logs;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Calling back an app user from the call log (a log entry with a user id and no number): when
 * no number of that user is known, the user is told the call failed instead of the app failing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsPresenterImplTest {

    /**
     * Each method appends one fixed tag, so the list records both which methods ran and in what
     * order; the two navigateToPBXCall overloads are told apart as callUser and callNumber.
     */
    private static class RecordingView implements CallLogsView {
        final List<String> calls = new ArrayList<>();

        @Override public void showNoCallLogs() { calls.add("noLogs"); }
        @Override public void showRetry() { calls.add("retry"); }
        @Override public void showBlank() { calls.add("blank"); }
        @Override public void showCallLogs(List<Call> list) { calls.add("logs"); }
        @Override public void showWarningMessage() { calls.add("warning"); }
        @Override public void showNoUCConfiguration() { calls.add("noUC"); }
        @Override public void showVoiceMail(boolean hasVoiceMail) { calls.add("voiceMail"); }
        @Override public void showNoSoftPhone() { calls.add("noSoftPhone"); }
        @Override public void notifyItemsAdded(List<Call> list) { calls.add("added"); }
        @Override public void notifyItemsUpdated(List<Call> list) { calls.add("updated"); }
        @Override public void notifyItemsRemoved(List<Call> list) { calls.add("removed"); }
        @Override public void navigateToPBXCall(User peerUser) { calls.add("callUser"); }
        @Override public void navigateToPBXCall(String contactNumber) { calls.add("callNumber"); }
        @Override public void setVoiceMailCount(int count) { calls.add("voiceMailCount"); }
        @Override public void showCallFailedAlert() { calls.add("callFailed"); }
        @Override public void showProgress() { calls.add("progress"); }
        @Override public void hideProgress() { calls.add("hideProgress"); }
        @Override public void showError(String error) { calls.add("error"); }
    }

    @Test
    public void callingBackAnAppUserWithNoKnownNumberReportsTheFailure() {
        // An anonymous UserCallLog overrides only the peer user id and gives an empty SIP address;
        // every other getter keeps its base behaviour.
        UserCallLog log = new UserCallLog() {
            @Override
            public String getPeerUserId() {
                return "user-without-number";
            }

            @Override
            public String getPeerSipAddress() {
                return "";
            }
        };
        CallLogsPresenterImpl presenter = new CallLogsPresenterImpl();
        RecordingView view = new RecordingView();
        // The view is attached before makeCall so the presenter has somewhere to report.
        presenter.onViewCreate(view);

        presenter.makeCall(new Call(log));

        // Exactly one entry rules out a progress spinner, an error, or a navigation happening
        // before or after the alert.
        assertEquals(1, view.calls.size());
        assertEquals("callFailed", view.calls.get(0));
    }
}
