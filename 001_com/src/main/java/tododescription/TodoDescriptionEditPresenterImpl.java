package tododescription;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditPresenter;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditView;
import com.belrazo.util.Log;

public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo> implements TodoDescriptionEditPresenter {

    private static final String TAG = "b";
    private BinderTodo todo;
    private TodoProfileInteractor profileInteractor;

    /**
     * initialize obtains its interactor only through this method, so overriding it changes which
     * interactor is used.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        this.profileInteractor = createInteractor();
        this.profileInteractor.init(this.todo, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null check keeps a second cleanup, or one without initialize, from failing.
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    /**
     * Shows progress, then hides it in both callbacks; success closes the view if one is attached,
     * while an error shows the message and leaves the screen open. It needs the interactor set by
     * initialize and not yet cleared by cleanup.
     */
    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);
        showProgress();
        profileInteractor.updateNote(note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
            }
        });
    }
}
