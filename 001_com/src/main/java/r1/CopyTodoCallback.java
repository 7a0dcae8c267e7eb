package r1;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {
    final TodoDetailPresenterImpl presenter;

    CopyTodoCallback(TodoDetailPresenterImpl p) {
        presenter = p;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        // For a move, the original is deleted only after the copy succeeds, and progress stays
        // shown until that delete finishes. A copy ends here.
        if (presenter.copyOrMove) { // Move todo
            presenter.profileInteractor.deleteTodo(new DeleteTodoCallback(this));
        } else { // Copy todo
            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }
}
