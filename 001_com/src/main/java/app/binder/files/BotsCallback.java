/*
 * Passes the bot list fetched after a binder load to the presenter's view when one is attached;
 * errors are ignored.
 */
package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class BotsCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    BotsCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * When no view is attached, the list is dropped.
     */
    public void applyBots(List bots) {
        if (null != this.loadCallback.presenter.view) {
            this.loadCallback.presenter.view.reloadBots(bots);
        }

    }

    public void onCompleted(Object result) {
        this.applyBots((List)result);
    }

    public void onError(int errorCode, String message) {
    }
}
