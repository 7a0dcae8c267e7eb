package app.todo4;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.todo.list.TodoListView;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class BinderTodoListPresenter extends MyTodoListPresenter implements BinderTodoListInteractor.OnBinderTodoCallback {
    private static final String logTag = "b";

    /**
     * Both interactors are created in initialize and released and nulled in cleanup; onViewCreate
     * and reorderTodo assume they are non-null.
     */
    private BinderTodoListInteractor todoListInteractor;
    private UserBinder binder;
    private BinderInteractor binderInteractor;

    /**
     * Package-private factory, so a subclass in this package can supply another interactor.
     */
    BinderTodoListInteractor createBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        todoListInteractor = createBinderTodoListInteractor();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Clears the view directly rather than through the parent's cleanup; canWrite returns
        // false once binderInteractor is nulled.
        mView = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(TodoListView view) {
        mView = view;
        // A bare BinderObject holding only the binder's id scopes the list interactor; passing
        // this registers the created, updated and deleted callbacks below.
        BinderObject todoList = new BinderObject();
        todoList.setObjectId(binder.getBinderId());
        todoListInteractor.init(todoList, this);
        showProgress();
        // The progress shown just before is hidden on both completion and error, and the list
        // reaches the view only if the view is still attached.
        todoListInteractor.subscribe(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(logTag, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errCode, errMsg);
                hideProgress();
                showError(errMsg);
            }
        });
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean b) {
                if(mView != null){
                    mView.updateViewsAfterRoleChange(canWrite());
                }
                binderInteractor.subscribeMembers(null);
            }

            @Override
            public void onBinderLoadFailed(int i, String s) {

            }

            @Override
            public void onBinderLoadError(int i, String s) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                if(mView != null){
                    mView.updateViewsAfterRoleChange(canWrite());
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long l) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }
        });
        // Called after init, so the callback above is in place before loading starts.
        binderInteractor.load(binder, null);

    }


    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo) {
        Log.i(logTag, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        // The result is only logged; the view is neither refreshed nor notified here, on success
        // or on error.
        todoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errCode, errMsg);
            }
        });
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                getObject(binder.getBinderId(),"ChatController");
        if(chatController != null && chatController.getOpenTodoActionListener() != null){
            chatController.getOpenTodoActionListener().onAction(null,new TodoImpl(todo));
        }else{
            ActionEvent eventLog = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
            eventLog.setTag(todo);
            Bundle logArgs = new Bundle();
            // Uses start-from tag 2, where the parent presenter uses 1 for the same event.
            logArgs.putInt("arg_start_from_tag", 2);
            eventLog.setArguments(logArgs);
            BusProvider.getInstance().post(eventLog);
            if (mView != null) {
                mView.openTodoDetail(todo);
            }
        }
    }

    @Override
    public void onTodoDetailClosed() {
        // Unlike the parent, closing the detail only posts the event and does not reload the list.
        ActionEvent eventLog = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle logArgs = new Bundle();
        logArgs.putInt("arg_start_from_tag", 2);
        eventLog.setArguments(logArgs);
        BusProvider.getInstance().post(eventLog);
    }

    @Override
    public boolean canWrite() {
        // False before initialize and after cleanup, when no binder interactor exists.
        if(binderInteractor != null){
            return binderInteractor.canWrite();
        }
        return false;
    }
}
