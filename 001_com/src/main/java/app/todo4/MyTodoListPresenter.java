package app.todo4;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.todo.list.TodoListPresenter;
import com.belrazo.binder.ui.todo.list.TodoListView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

public class MyTodoListPresenter extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
    private static final String logTag = "a";

    /**
     * Null before initialize and after cleanup; processEvent relies on that null check to ignore
     * late bus events.
     */
    MyTodoListInteractor interactor;

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public boolean canWrite() {
            return false;
    }

    MyTodoListInteractor createTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        interactor = createTodoListInteractor();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // Initializes the interactor before the first retrieval it serves.
        interactor.init();
        reloadTodoList();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        interactor = null;
    }

    @Override
    public void completeTodo(AbsTodo abstodo, boolean isCompleted) {
        Log.i(logTag, "completeTodo called with: binderTodo = {}, isCompleted = {}", abstodo, isCompleted);
        if (mView != null) {
            mView.showProgress();
        }
        if (abstodo instanceof BinderTodo) {
            BinderTodo binderToto = (BinderTodo) abstodo;
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init(binderToto, null);
            Interactor.Callback<Void> callback = getCallbackWithHideProgressOnly(Void.class, logTag);
            interactor.markCompleted(isCompleted, callback);
        } else if (abstodo instanceof BinderFlow) {
            BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
            BinderFlow binderFlow = (BinderFlow) abstodo;
            // The flow is the only init argument supplied; the other four are passed as null.
            flowInteractor.init(binderFlow, null, null, null, null);
            Interactor.Callback<Void> callback = getCallbackWithHideProgressOnly(Void.class, logTag);
            flowInteractor.setCompleted(isCompleted, callback);
        } else {
            if (mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public void flagTodo(AbsTodo abstodo, boolean isFlag) {
        Log.i(logTag, "flagTodo called with: binderTodo = {}, isFlag = {}", abstodo, isFlag);
        if (mView != null) {
            mView.showProgress();
        }
        if (abstodo instanceof BinderTodo) {
            BinderTodo binderToto = (BinderTodo) abstodo;
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init(binderToto, null);
            Interactor.Callback<Void> callback = getCallbackWithHideProgressOnly(Void.class, logTag);
            interactor.markFlagged(isFlag, callback);
        } else if (abstodo instanceof BinderFlow) {
            BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
            BinderFlow binderFlow = (BinderFlow) abstodo;
            flowInteractor.init(binderFlow, null, null, null, null);
            Interactor.Callback<Void> callback = getCallbackWithHideProgressOnly(Void.class, logTag);
            flowInteractor.setFlagged(isFlag, callback);
        } else {
            if (mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public void reorderTodo(AbsTodo from, AbsTodo to) {

    }

    @Override
    public void onTodoClicked(AbsTodo binderTodo) {
        ActionEvent eventLog = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        eventLog.setTag(binderTodo);
        Bundle logArgs = new Bundle();
        logArgs.putInt("arg_start_from_tag", 1);
        eventLog.setArguments(logArgs);
        BusProvider.getInstance().post(eventLog);
        if (this.mView != null) {
            this.mView.openTodoDetail(binderTodo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent eventLog = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle logArgs = new Bundle();
        logArgs.putInt("arg_start_from_tag", 1);
        eventLog.setArguments(logArgs);
        BusProvider.getInstance().post(eventLog);
        // Reloads the full filtered list after posting the close event.
        reloadTodoList();
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // Ignores events that arrive after cleanup, when interactor is null.
        if(interactor == null || event == null){
            return;
        }
        // ACTION_TODO_DELETED reloads the list without the item it names, unless the interactor is
        // binder-scoped.
        if(event.getId() == ActionEvent.ACTION_TODO_DELETED){
            if(interactor instanceof BinderTodoListInteractor){
                return;
            }else{
                // The event must carry an arguments bundle. A missing ItemId or BinderId turns off
                // the exclusion of a single item.
                Bundle arguments = event.getArguments();
                loadTodoList(arguments.getString("ItemId"),
                        arguments.getString("BinderId"));
            }
        }
    }

    private void loadTodoList(final String itemId, final String binderId) {
        // Each call starts its own retrieval, and the callback closes over itemId and binderId to
        // filter that result.
        showProgress();
        interactor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                handleTodoList(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errCode, errMsg);
                hideProgress();
                showError(errMsg);
            }

            // Filters the returned list in place through its iterator, so the interactor must hand
            // over a list that supports remove; the same list object then goes to the view.
            private void handleTodoList(List<AbsTodo> list) {
                Log.i(logTag, "onCompleted called with: response = {}", list);
                Iterator<AbsTodo> iterable = list.iterator();
                // drop the given item and everything that is not a plain todo
                while(iterable.hasNext()){
                    AbsTodo item = iterable.next();
                    // Example with itemId t1 and binderId b1: an old_todo with id t1 in b1 is
                    // removed, an old_todo with id t2 in b1 is kept, and an item of any other type
                    // is removed whatever its ids.
                    if(!TextUtils.isEmpty(itemId)
                            && !TextUtils.isEmpty(binderId)
                            && TextUtils.equals(item.getId(),itemId)
                                && TextUtils.equals(item.getBinderId(),binderId)){

                        iterable.remove();
                    }else if(!item.getType().equals("old_todo")){
                        iterable.remove();
                    }
                }
                // Progress is hidden even if the view has detached; the list is shown only to an
                // attached view.
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(list);
                }
            }
        });
    }
    /**
     * Passes null ids, which TextUtils.isEmpty treats as empty, so only the type filter applies.
     */
    private void reloadTodoList(){
        this.loadTodoList(null,null);
    }
}
