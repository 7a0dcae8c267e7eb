/*
 * Chooses the message shown after an invite that needed approval. If the owner capabilities report
 * has_board_owner_delegate as true, the view shows a pending-invite tip; if the flag is false,
 * absent, or the fetch fails, the invite is reported as sent. Nothing is shown once the view is
 * gone.
 */
package app.binder.edit;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Map;

class InviteOwnerCapCallback implements Interactor.Callback<Map> {
    final InviteCallback inviteCallback;

    InviteOwnerCapCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    @Override
    public void onCompleted(Map groups) {
        if (groups.containsKey("has_board_owner_delegate")) {
            // For example, a map with has_board_owner_delegate set to true leads to
            // showPendingInviteTip, while an empty map leads to onInviteSentSuccess.
            boolean  value = (Boolean)groups.get("has_board_owner_delegate");
            Log.i(BinderSettingsPresenterImpl.TAG, "fetchOwnerCap: value={}", value);
            if(inviteCallback.presenter.mView != null) {
                if(value) {
                    inviteCallback.presenter.mView.showPendingInviteTip();
                } else {
                    inviteCallback.presenter.mView.onInviteSentSuccess();
                }
            }
        } else if (inviteCallback.presenter.mView != null) {
            inviteCallback.presenter.mView.onInviteSentSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (inviteCallback.presenter.mView != null) {
            inviteCallback.presenter.mView.onInviteSentSuccess();
        }
    }
}
