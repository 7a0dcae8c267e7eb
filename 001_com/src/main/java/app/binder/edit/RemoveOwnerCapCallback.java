/*
 * Shows the pending tip after a removal that needs approval, but only when the capabilities map
 * reports has_board_owner_delegate as true and the view is still attached. Any other result,
 * including a fetch error, leaves the view unchanged.
 */
package app.binder.edit;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Map;

class RemoveOwnerCapCallback implements Interactor.Callback<Map> {
    final RemoveMemberCallback removeCallback;

    RemoveOwnerCapCallback(RemoveMemberCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    @Override
    public void onCompleted(Map groups) {
        if (groups.containsKey("has_board_owner_delegate")) {
            boolean  value = (Boolean)groups.get("has_board_owner_delegate");
            Log.i(BinderSettingsPresenterImpl.TAG, "fetchOwnerCap: value={}", value);

            if(removeCallback.presenter.mView != null && value) {
                removeCallback.presenter.mView.showPendingInviteTip();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {

    }
}
