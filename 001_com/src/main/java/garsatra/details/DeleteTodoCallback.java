/*
 * Handles the result of deleting the source to-do as the second step of a move. It reaches the
 * presenter through the CopyTodoCallback that created it. Success hides progress and shows the
 * move message, and failure hides progress and shows the error text.
 */
package garsatra.details;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.garsatra.PureTodoDetailsView;
import com.belrazo.util.Log;

class DeleteTodoCallback implements Interactor.Callback<Void> {

    final CopyTodoCallback copyCallback;

    DeleteTodoCallback(CopyTodoCallback instance) {
        copyCallback = instance;
    }

    @Override
    public void onCompleted(Void response) {
        onDeleteSuccess(response);
    }

    public void onDeleteSuccess(Void response) {
        Log.i(PureTodoDetailsPresenter.TAG, "deletePureTodo onCompleted called with: response = {}", response);
        // On the move path, this is where the progress shown before the copy is hidden.
        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.mView != null)
            ((PureTodoDetailsView) copyCallback.presenter.mView).showMoveSuccessMessage();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(PureTodoDetailsPresenter.TAG, "deletePureTodo errorCode = {}, message = {}", errCode, errMsg);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(errMsg);
    }
}
