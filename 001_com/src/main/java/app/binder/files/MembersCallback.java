package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class MembersCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    MembersCallback(BinderLoadCallback var1) {
        this.loadCallback = var1;
    }

    /**
     * Members that arrive after the view is gone are dropped. Errors are ignored.
     */
    public void applyBinderMembers(List var1) {
        if (null != this.loadCallback.presenter.view) {
            this.loadCallback.presenter.view.reloadBinderMembers(var1);
        }

    }

    public void onCompleted(Object var1) {
        this.applyBinderMembers((List)var1);
    }

    public void onError(int var1, String var2) {
    }
}
