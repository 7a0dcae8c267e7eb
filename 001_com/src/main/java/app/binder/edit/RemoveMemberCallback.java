/*
 * Receives the result of a member removal. On success it fetches owner capabilities only when the
 * binder's requests need approval, so that RemoveOwnerCapCallback can show the pending tip.
 * Otherwise success and errors are only logged.
 */
package app.binder.edit;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;

class RemoveMemberCallback implements Interactor.Callback<Void> {
    final BinderSettingsPresenterImpl presenter;

    RemoveMemberCallback(BinderSettingsPresenterImpl impl) {
        presenter = impl;
    }

    @Override
    public void onCompleted(Void v) {
        Log.i(BinderSettingsPresenterImpl.TAG, "removeMember: completed");
        if (presenter.interactor != null && BinderUtil.requestNeedApproval(presenter.binderObject)) {
            presenter.interactor.fetchOwnerCap(new RemoveOwnerCapCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(BinderSettingsPresenterImpl.TAG, "removeMember: errorCode={}, message={}", errorCode, message);
    }
}
