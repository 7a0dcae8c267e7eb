package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class BotsCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    BotsCallback(BinderLoadCallback var1) {
        this.loadCallback = var1;
    }

    /**
     * Bots that arrive after the view is gone are dropped. Errors are ignored.
     */
    public void applyBots(List var1) {
        if (null != this.loadCallback.presenter.view) {
            this.loadCallback.presenter.view.reloadBots(var1);
        }

    }

    public void onCompleted(Object var1) {
        this.applyBots((List)var1);
    }

    public void onError(int var1, String var2) {
    }
}
