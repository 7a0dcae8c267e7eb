package app.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.Interactor;

class PreOpenBinderCallback implements Interactor.Callback {

    final FlowTodosPresenterImpl presenter;
    final AbsTodo todo;

    PreOpenBinderCallback(final FlowTodosPresenterImpl presenter, final AbsTodo todo) {
        this.presenter = presenter;
        this.todo = todo;
    }

    @Override
    public void onCompleted(Object binderId) {
        // loadBinder passes the binder id String as the response.
        findFeedAndOpen((String)binderId);
    }

    @Override
    public void onError(int errCode, String error) {
        presenter.cleanupBinderInteractor();
    }

    void findFeedAndOpen(final String binderId) {
        Interactor.Callback callback = new OpenBinderCallback(this, binderId);
        presenter.findTodoFeed(todo, binderId, callback);
    }
}
