/*
 * Finishes a one-to-one audio call that MeetJoinPresenterImpl.startMeet began. On success it
 * stores the call session and moves the view to the call; on error it only hides the progress.
 */
package app.meet;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.sdk.common.ApiCallback;

import call.CallSession;

class AudioCallCallback implements ApiCallback<CallSession> {
    final UserObject user;
    final MeetJoinPresenterImpl presenter;

    AudioCallCallback(MeetJoinPresenterImpl presenterParam, UserObject userParam) {
        presenter = presenterParam;
        user = userParam;
    }

    /**
     * The session is handed to the audio call manager even when no view is attached. Only the view
     * steps are skipped then.
     */
    public void onCallSessionReady(CallSession callSession) {
        MXAudioCallManager.getInstance().setCallSession(callSession);
        if (presenter.view != null) {
            presenter.view.navigateToCall(user);
            presenter.view.hideProgress();
            presenter.view.onClose();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // No error is shown to the user. The progress indicator is simply removed.
        if (presenter.view != null) {
            presenter.view.hideProgress();
        }
    }

    @Override
    public void onCompleted(CallSession result) {
        onCallSessionReady(result);
    }
}
