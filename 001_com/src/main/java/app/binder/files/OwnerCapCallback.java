/*
 * Copies the owner capability result into the presenter: has_board_owner_delegate goes to
 * boardOwnerHasDelegate, and tags goes to the tags map that the presenter's option checks read.
 */
package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.Map;

class OwnerCapCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    OwnerCapCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * A key missing from the result leaves the presenter's earlier value in place.
     */
    public void applyOwnerCapInfo(Map ownerCapInfo) {
        if (ownerCapInfo.containsKey("has_board_owner_delegate")) {
            this.loadCallback.presenter.boardOwnerHasDelegate = (Boolean)ownerCapInfo.get("has_board_owner_delegate");
        }

        if (ownerCapInfo.containsKey("tags")) {
            this.loadCallback.presenter.tags = (Map)ownerCapInfo.get("tags");
        }

    }

    public void onCompleted(Object result) {
        this.applyOwnerCapInfo((Map)result);
    }

    public void onError(int errorCode, String message) {
    }
}
