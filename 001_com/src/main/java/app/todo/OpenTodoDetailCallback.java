package app.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class OpenTodoDetailCallback implements Interactor.Callback {

    final PreOpenTodoDetailCallback parent;

    OpenTodoDetailCallback(final PreOpenTodoDetailCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(Object response) {
        if (parent.presenter.mView != null) {
            parent.presenter.mView.openTodoDetail(parent.todo);
        } else {
            Log.e(FlowTodosPresenterImpl.TAG, "Open binder from todo list: userBinder is null");
        }
    }

    @Override
    public void onError(int errCode, String error) {
        parent.presenter.handleFeedDeleted(parent.todo);
    }
}
