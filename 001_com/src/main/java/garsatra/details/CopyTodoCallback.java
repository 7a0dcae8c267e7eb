/*
 * Handles the result of copying a to-do to another binder. On success it either ends a copy by
 * hiding progress and showing the copy message, or, when the presenter's isMove flag is set,
 * deletes the source to-do. On failure it hides progress and shows the error text.
 */
package garsatra.details;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.garsatra.PureTodoDetailsView;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {

    final PureTodoDetailsPresenter presenter;

    CopyTodoCallback(PureTodoDetailsPresenter instance) {
        presenter = instance;
    }

    @Override
    public void onCompleted(Void response) {
        onCopySuccess(response);
    }

    public void onCopySuccess(Void response) {
        Log.i(PureTodoDetailsPresenter.TAG, "copyTodo: success");
        // A move is a copy followed by deleting the original.
        if (presenter.isMove) {
            // Progress stays visible here; the chained DeleteTodoCallback hides it when the delete
            // finishes or fails.
            presenter.binderInteractor.deleteTodo(presenter.flow, new DeleteTodoCallback(this));
        } else {
            presenter.hideProgress();
            if (presenter.mView != null)
                ((PureTodoDetailsView) presenter.mView).showCopySuccessMessage();
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(PureTodoDetailsPresenter.TAG, "copyTodo: errorCode = {}, message = {}", errCode, errMsg);
        presenter.hideProgress();
        presenter.showError(errMsg);
    }
}
