/*
 * Passes the member list from the subscription started after a binder load to the presenter's view
 * when one is attached; errors are ignored.
 */
package app.binder.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class MembersCallback implements Interactor.Callback {
    final BinderLoadCallback loadCallback;

    MembersCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void applyBinderMembers(List members) {
        if (null != this.loadCallback.presenter.view) {
            this.loadCallback.presenter.view.reloadBinderMembers(members);
        }

    }

    public void onCompleted(Object result) {
        this.applyBinderMembers((List)result);
    }

    public void onError(int errorCode, String message) {
    }
}
