package r1;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Second step of a move. If this delete fails, the copy already made remains and only the error is
 * shown.
 */
class DeleteTodoCallback implements Interactor.Callback<Void> {
    final CopyTodoCallback callback;

    DeleteTodoCallback(CopyTodoCallback cb) {
        callback = cb;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        callback.presenter.hideProgress();
        if (callback.presenter.mView != null) {
            callback.presenter.mView.hideTodoDetails();
            callback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        callback.presenter.hideProgress();
        callback.presenter.showError(message);
    }
}
