/*
 * Finishes a move once the copy has succeeded: CopyTodoCallback creates it only in move mode, and
 * it reaches the presenter through that callback. A successful delete of the source hides
 * progress, closes the detail view and reports the move. A failed delete hides progress and shows
 * the error, and the copy already made stays.
 */
package todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class DeleteAfterCopyCallback implements Interactor.Callback<Void> {
    final CopyTodoCallback copyCallback;

    DeleteAfterCopyCallback(CopyTodoCallback callback) {
        this.copyCallback = callback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenter.TAG, "onCompleted called with: response = {}", response);
        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.mView != null) {
            copyCallback.presenter.mView.closeView();
            copyCallback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(message);
    }
}
