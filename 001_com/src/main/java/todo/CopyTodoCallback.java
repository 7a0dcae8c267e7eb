/*
 * Handles the result of a to-do copy that the presenter starts after a target binder is picked. On
 * success it either deletes the source to-do when the presenter is in move mode, or ends progress
 * and reports the copy. On failure it ends progress and shows the error message.
 */
package todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {
    final TodoDetailsPresenter presenter;

    CopyTodoCallback(TodoDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenter.TAG, "copyTodo: success");
        if (presenter.isMove) {
            presenter.interactor.deleteTodo(new DeleteAfterCopyCallback(this));
        } else {
            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenter.TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }
}
