/*
 * Presenter behind the to-do creation view: it creates to-dos in the binder and reports whether
 * the current user may write there. initialize must run first, setting the binder and creating
 * both interactors; onViewCreate then registers a binder callback and starts loading the binder.
 * When the load succeeds, the callback subscribes to members and fetches bots, and the results are
 * forwarded to the attached view, which rebuilds its mention suggestions. cleanup releases both
 * interactors and nulls them, after which canWrite returns false.
 */
package todo2;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.todo.creation.TodoCreationPresenter;
import com.belrazo.binder.ui.todo.creation.TodoCreationView;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {
    private static final String TAG = "b";
    private UserBinder binder;
    BinderInteractor binderInteractor;
    private BinderTodoListInteractor todoListInteractor;

    /**
     * Package-private factory; a subclass can override it to supply another interactor
     * implementation.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder userBinder) {
        this.binder = userBinder;
        BinderTodoListInteractor createTodoListInteractor = this.createTodoListInteractor();
        this.todoListInteractor = createTodoListInteractor;
        // The to-do list interactor is initialized immediately with the inner binder, while the
        // binder interactor is only created here and is initialized in onViewCreate.
        createTodoListInteractor.init(this.binder.getInnerBinder(), null);
        this.binderInteractor = this.createBinderInteractor();
    }

    @Override
    public void onViewCreate(TodoCreationView todoCreationView) {
        super.onViewCreate(todoCreationView);
        this.binderInteractor.init(new BinderCallback(this));
        // Loading starts only after the callback is registered, so the load result reaches
        // BinderCallback.
        this.binderInteractor.load(this.binder, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BinderTodoListInteractor binderTodoListInteractor = this.todoListInteractor;
        if (binderTodoListInteractor != null) {
            binderTodoListInteractor.cleanup();
            this.todoListInteractor = null;
        }
        BinderInteractor binderInteractor = this.binderInteractor;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            this.binderInteractor = null;
        }
    }

    @Override
    public void addTodo(String str, List list) {
        Log.i(TAG, "addTodo called with: name = {}", str);
        // The second argument is passed as null and the list holds the mentioned user ids. Success
        // is only logged, while an error message is shown through showError.
        this.todoListInteractor.createTodo(str, null, list, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo binderTodo) {
                Log.i(TodoCreationPresenterImpl.TAG, "onCompleted called with: response = {}", binderTodo);
            }

            @Override
            public void onError(int i, String str2) {
                Log.e(TodoCreationPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", Integer.valueOf(i), str2);
                TodoCreationPresenterImpl.this.showError(str2);
            }
        });
    }

    @Override
    public boolean canWrite() {
        BinderInteractor binderInteractor = this.binderInteractor;
        // Returns false before initialize has run and after cleanup, because the interactor field
        // is null then.
        return binderInteractor != null && binderInteractor.canWrite();
    }

    /**
     * Static nested callback that holds its presenter explicitly. Only load success and member
     * updates act; the other events are ignored.
     */
    static class BinderCallback implements BinderInteractor.OnBinderCallback {
        final TodoCreationPresenterImpl presenter;

        BinderCallback(TodoCreationPresenterImpl presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onBinderLoadSuccess(boolean z) {
            BinderInteractor binderInteractor = this.presenter.binderInteractor;
            // cleanup may have nulled the interactor before this callback fires, so it is checked
            // before subscribing.
            if (binderInteractor != null) {
                binderInteractor.subscribeMembers(new MembersCallback(this));
                this.presenter.binderInteractor.fetchBots(new BotsCallback(this));
            }
            // The view is refreshed even when the interactor is gone, in which case canWrite
            // yields false and the input is hidden.
            if (this.presenter.mView != null) {
                this.presenter.mView.updateViews();
            }
        }

        public void onBinderLoadFailed(int i, String str) {
        }

        public void onBinderUpToDate() {
        }

        public void onBinderMembersCreated(List list) {
        }

        @Override
        public void onBinderMembersUpdated(List list) {
            // A member change can alter the user's role, so the view recomputes its write
            // permission.
            if (this.presenter.mView != null) {
                this.presenter.mView.updateViewsAfterRoleChange();
            }
        }

        public void onBinderMembersDeleted(List list) {
        }

        public void onBinderThumbnailUpdated() {
        }

        public void onBinderUpdated() {
        }

        public void onBinderDeleted() {
        }

        public void onBinderMemberTyping(BinderMember member, long time) {
        }

        public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        }

        public void onBinderLoadError(int i, String str) {
        }

        public void onBinderUpToDateFailed(int i, String str) {
        }
    }

    /**
     * Forwards the loaded member list to the view, casting the untyped result to List; errors are
     * ignored.
     */
    static class MembersCallback implements Interactor.Callback {
        final BinderCallback callback;

        @Override
        public void onError(int i, String str) {
        }

        MembersCallback(BinderCallback binderCallback) {
            this.callback = binderCallback;
        }

        public void onMembersLoaded(List list) {
            if (this.callback.presenter.mView != null) {
                this.callback.presenter.mView.reloadBinderMembers(list);
            }
        }

        @Override
        public void onCompleted(Object result) {
            onMembersLoaded((List) result);
        }
    }

    /**
     * Works like MembersCallback but for bots, handing the list to reloadBots.
     */
    static class BotsCallback implements Interactor.Callback {
        final BinderCallback callback;

        @Override
        public void onError(int i, String str) {
        }

        BotsCallback(BinderCallback binderCallback) {
            this.callback = binderCallback;
        }

        public void onBotsLoaded(List list) {
            if (this.callback.presenter.mView != null) {
                this.callback.presenter.mView.reloadBots(list);
            }
        }

        @Override
        public void onCompleted(Object result) {
            onBotsLoaded((List) result);
        }
    }
}
