package app.todo;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.highlights.todo.FlowTodosPresenter;
import com.belrazo.binder.ui.highlights.todo.FlowTodosView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowTodosPresenterImpl extends MvpPresenterBase<FlowTodosView, Void> implements FlowTodosPresenter {

    static final String TAG = "a";

    /**
     * Package-visible; set by initialize and cleared by cleanup.
     */
    MyTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;
    private Map loadedTodos = new HashMap();
    // Todos whose binder or feed could not be loaded; hidden on the next reload
    private List deletedTodos = new ArrayList();

    @Override
    public void initialize(Void binderInfo) {
        // onViewCreate and reload use this interactor without a null check, so initialize must run
        // before the view is created.
        todoListInteractor = createTodoListInteractor();
    }

    @Override
    public void cleanup() {
        // After cleanup, onViewCreate or reload would throw NullPointerException.
        todoListInteractor = null;
        cleanupBinderInteractor();
    }

    @Override
    public void cleanupBinderInteractor() {
        // The null check makes repeated calls harmless. Every failure path calls this, and a
        // failure can be followed by handleFeedDeleted, which calls it again.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(FlowTodosView view) {
        super.onViewCreate(view);
        // The interactor is initialised before the first reload retrieves through it.
        todoListInteractor.init();
        reload();
    }

    @Override
    public void reload() {
        loadedTodos.clear();
        showProgress();
        todoListInteractor.retrieveTodoList(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                List items = new ArrayList();
                for (AbsTodo todo : (List<AbsTodo>) response) {
                    if (deletedTodos != null && deletedTodos.contains(todo)) {
                        continue;
                    }
                    items.add(todo);
                }
                // Progress is hidden whether or not a view is still attached.
                hideProgress();
                // The view may be detached by the time the response arrives.
                if (mView != null) {
                    mView.setListData(items);
                    mView.hideRefreshIndicator();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // On error the view keeps the list it showed before.
                showError(message);
            }
        });
    }

    /**
     * Package-visible and non-final, so it can be overridden to supply another interactor.
     */
    MyTodoListInteractor createTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void preOpenBinder(final AbsTodo todo) {
        // The callback receives the binder id once the binder is ready, after loadBinder has
        // checked it.
        Interactor.Callback onLoaded = new PreOpenBinderCallback(this, todo);
        loadBinder(todo, onLoaded);
    }

    @Override
    public void preOpenTodoDetail(final BinderTodo todo) {
        Interactor.Callback onLoaded = new PreOpenTodoDetailCallback(this, todo);
        loadBinder(todo, onLoaded);
    }

    /**
     * Only one binder interactor exists at a time: a new open request cleans up the previous one
     * before creating its own. The progress shown here is hidden by whichever callback finishes.
     */
    private void loadBinder(final AbsTodo todo, final Interactor.Callback onLoaded) {
        showProgress();
        cleanupBinderInteractor();
        // The id is captured once, so every callback below passes on the same value.
        final String binderId = todo.getBinderId();
        binderInteractor = new BinderInteractorImpl();
        BinderInteractor.OnBinderCallback binderCallback = new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean hasChanges) {
                // A load without changes does nothing here. onBinderUpToDate also continues the
                // open.
                if (hasChanges) {
                    if (onLoaded != null) {
                        // The binder id is passed as the response; the Pre*Callback classes cast
                        // it back to String.
                        onLoaded.onCompleted(binderId);
                    }
                    // Hidden after onCompleted, so the open continues while progress is still
                    // shown.
                    hideProgress();
                }
            }
            @Override
            public void onBinderLoadFailed(int code, String msg) {
                // The field is not nulled here; handleFeedDeleted does that through
                // cleanupBinderInteractor.
                binderInteractor.cleanup();
                hideProgress();
                handleFeedDeleted(todo);
            }
            @Override
            public void onBinderLoadError(int code, String error) {
                binderInteractor.cleanup();
                hideProgress();
                handleFeedDeleted(todo);
            }
            @Override
            public void onBinderUpToDate() {
                if (onLoaded != null) {
                    onLoaded.onCompleted(binderId);
                }
                hideProgress();
            }
            @Override
            public void onBinderUpToDateFailed(int code, String error) {
                binderInteractor.cleanup();
                hideProgress();
                handleFeedDeleted(todo);
            }
            // Member, thumbnail, update, delete, typing and enter events are ignored, because the
            // interactor is used only to get the binder ready.
            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {}
            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {}
            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {}
            @Override
            public void onBinderThumbnailUpdated() {}
            @Override
            public void onBinderUpdated() {}
            @Override
            public void onBinderDeleted() {}
            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long sendTime) {}
            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {}
        };
        // Registered before load, so the load's outcome reaches binderCallback.
        binderInteractor.init(binderCallback);
        binderInteractor.load(binderId, new Interactor.Callback<Constants.BinderState>() {
            @Override
            public void onCompleted(Constants.BinderState state) { }
            @Override
            public void onError(int errorCode, String message) {
                handleFeedDeleted(todo);
            }
        });
    }

    final void findTodoFeed(final AbsTodo todo, String binderId, final Interactor.Callback callback) {
        final BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        interactor.init(binder, null);
        interactor.subscribeAllFeeds(new Interactor.Callback() {
            @Override
            public void onCompleted(Object feeds) {
                BinderFeed target = null;
                for (final BinderFeed feed : (Collection<BinderFeed>) feeds) {
                    if (feed.isTodoFeed() && feed.getTodo() != null && feed.getTodo().getSequence() == todo.getSequence()) {
                        target = feed;
                        break;
                    }
                }
                if (target != null) {
                    if (callback != null) {
                        callback.onCompleted(target);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(0, "Can not find feed");
                    }
                }
                // Progress is hidden only after the callback has run.
                FlowTodosPresenterImpl.this.hideProgress();
                interactor.cleanup();
            }
            @Override
            public void onError(int errorCode, String message) {
                // On a subscription error the caller's callback gets no call; progress, the feeds
                // interactor and the binder interactor are all released.
                FlowTodosPresenterImpl.this.hideProgress();
                interactor.cleanup();
                FlowTodosPresenterImpl.this.cleanupBinderInteractor();
            }
        });
    }

    final void handleFeedDeleted(AbsTodo todo) {
        if (mView != null) {
            mView.showFeedDeletedAlert();
        }
        deletedTodos.add(todo);
        cleanupBinderInteractor();
    }
}
