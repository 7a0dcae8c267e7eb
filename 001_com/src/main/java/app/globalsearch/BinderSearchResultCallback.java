/*
 * Passes the outcome of an in-binder search to the presenter's view and adds the binder the search
 * ran in, so the view can tell which binder answered. With no view attached, the outcome is
 * dropped.
 */
package app.globalsearch;

import com.belrazo.binder.model.interactor.BinderSearchInteractor;

import java.util.List;

class BinderSearchResultCallback implements BinderSearchInteractor.OnSearchCallback {

    final BinderSearchLoadCallback loadCallback;

    BinderSearchResultCallback(BinderSearchLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void onSearchRequestSuccess(List messages, List files, List notes, List tasks, List binders, String keyword) {
        if (this.loadCallback.presenter.view != null) {
            this.loadCallback.presenter.view.onBinderSearchRequestSuccess(messages, files, notes, tasks, binders, this.loadCallback.binder, keyword);
        }

    }

    /**
     * The failure reports the presenter's keyword as it is now, which is null after cleanup.
     */
    public void onSearchRequestFailed(int errorCode, String errorMsg) {
        if (this.loadCallback.presenter.view != null) {
            this.loadCallback.presenter.view.onBinderSearchRequestFailed(errorCode, errorMsg, this.loadCallback.binder, this.loadCallback.presenter.keyword);
        }

    }
}
