/*
 * Applies owner capabilities fetched after a binder loads. A tags entry whose
 * Show_Binder_Email_Address value is anything other than "1" makes the view show the binder email.
 * For binders that are not conversations and whose owner is someone else, it takes the delegate
 * flag from has_board_owner_delegate and refreshes the delegate option. This complements the case
 * where the user owns the binder, which BinderLoadCallback handles.
 */
package app.binder.edit;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.util.Log;

import java.util.Map;

class OwnerCapCallback implements Interactor.Callback<Map> {
    final BinderLoadCallback loadCallback;

    OwnerCapCallback(BinderLoadCallback impl) {
        loadCallback = impl;
    }

    @Override
    public void onCompleted(Map map) {
        if (map != null) {
            if (map.containsKey("tags")) {
                Map<String, String> values = (Map<String, String>) map.get("tags");
                // For example, a tag value of "0" shows the email, while "1" or a missing key
                // leaves the view untouched.
                if (values.containsKey("Show_Binder_Email_Address")
                        && !values.get("Show_Binder_Email_Address").equals("1")) {
                    if (loadCallback.presenter.mView != null) {
                        loadCallback.presenter.mView.showBinderEmail();
                    }
                }
            }

            if (!loadCallback.presenter.binderObject.isConversation() && loadCallback.presenter.binderObject.getOwner() != null && !loadCallback.presenter.binderObject.getOwner().isMyself()) { //show/hide the use binder Owner delegate(use)
                // Without the key, the flag keeps its earlier value, but the view is still
                // refreshed with it.
                if (map.containsKey("has_board_owner_delegate")) {
                    loadCallback.presenter.ownerDelegate = (Boolean) map.get("has_board_owner_delegate");
                }
                if (loadCallback.presenter.mView != null) {
                    loadCallback.presenter.mView.updateChildItems(loadCallback.presenter.binderObject);   //update  the binder Owner delegate(use)
                    loadCallback.presenter.mView.showDelegateOption(loadCallback.presenter.binderObject, !loadCallback.presenter.ownerDelegate && !StringUtils.isEmpty(loadCallback.presenter.binderObject.getOwner().getOrgId()));
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // Errors are only logged, leaving email and delegate state as they were.
        Log.e(BinderSettingsPresenterImpl.TAG, " : errorCode={}, message={}", errorCode, message);
    }
}
