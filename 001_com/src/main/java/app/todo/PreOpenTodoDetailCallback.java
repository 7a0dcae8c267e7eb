package app.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;

class PreOpenTodoDetailCallback implements Interactor.Callback {

    final FlowTodosPresenterImpl presenter;
    final BinderTodo todo;

    PreOpenTodoDetailCallback(final FlowTodosPresenterImpl presenter, final BinderTodo todo) {
        this.presenter = presenter;
        this.todo = todo;
    }

    @Override
    public void onCompleted(Object binderId) {
        findFeedAndOpenDetail((String)binderId);
    }

    @Override
    public void onError(int errCode, String error) { }

    void findFeedAndOpenDetail(final String binderId) {
        Interactor.Callback callback = new OpenTodoDetailCallback(this);
        presenter.findTodoFeed(todo, binderId, callback);
    }

}
