package app.todo;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class OpenBinderCallback implements Interactor.Callback {

    final PreOpenBinderCallback parent;
    final String binderId;

    OpenBinderCallback(final PreOpenBinderCallback parent, final String binderId) {
        this.parent = parent;
        this.binderId = binderId;
    }

    @Override
    public void onCompleted(Object response) {
        openBinderForFeed((BinderFeed)response);
    }

    private void openBinderForFeed(final BinderFeed response) {
        // A new BinderObject keyed by binderId supplies the UserBinder; when none comes back,
        // nothing is opened and nothing is logged.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        UserBinder userBinder = binder.getUserBinder();
        if (userBinder != null) {
            if (parent.presenter.mView != null) {
                parent.presenter.mView.openBinder(userBinder, response);
            } else {
                // Reached when the presenter no longer has a view.
                Log.e(FlowTodosPresenterImpl.TAG, "Open binder from todo list: userBinder is null");
            }
        }
    }

    @Override
    public void onError(int errCode, String error) {
        parent.presenter.handleFeedDeleted(parent.todo);
    }
}
