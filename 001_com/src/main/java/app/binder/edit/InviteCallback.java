/*
 * Receives the result of an invite the presenter started. On success, when the binder's requests
 * need approval, it fetches owner capabilities and lets InviteOwnerCapCallback choose the message;
 * otherwise it reports success at once. On failure it passes the error code to the limitation
 * check and reports the failure to the view.
 */
package app.binder.edit;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.util.Log;

class InviteCallback implements Interactor.Callback<Void> {
    /**
     * Kept so InviteOwnerCapCallback can reach the presenter through this callback.
     */
    final BinderSettingsPresenterImpl presenter;

    InviteCallback(BinderSettingsPresenterImpl impl) {
        presenter = impl;
    }

    @Override
    public void onCompleted(Void v) {
        Log.d(BinderSettingsPresenterImpl.TAG, "inviteMembers onCompleted");
        if (presenter.interactor != null && BinderUtil.requestNeedApproval(presenter.binderObject)) {
            presenter.interactor.fetchOwnerCap(new InviteOwnerCapCallback(this));
        } else if (presenter.mView != null) {
            presenter.mView.onInviteSentSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(BinderSettingsPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, message);
        UserCapUtil.checkBinderLimitationErrorCode(errorCode);
        if (presenter.mView != null) {
            presenter.mView.onInviteSentFailed(errorCode, message);
        }
    }
}
