package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.Map;

class OwnerCapCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    OwnerCapCallback(BinderLoadCallback var1) {
        this.loadCallback = var1;
    }

    /**
     * Only keys present in the map overwrite the presenter's values; a missing key keeps the
     * earlier value. The tags feed the presenter's option checks.
     */
    public void applyOwnerCapInfo(Map var1) {
        if (var1.containsKey("has_board_owner_delegate")) {
            this.loadCallback.presenter.boardOwnerHasDelegate = (Boolean)var1.get("has_board_owner_delegate");
        }

        if (var1.containsKey("tags")) {
            this.loadCallback.presenter.tags = (Map)var1.get("tags");
        }

    }

    public void onCompleted(Object var1) {
        this.applyOwnerCapInfo((Map)var1);
    }

    public void onError(int var1, String var2) {
    }
}
