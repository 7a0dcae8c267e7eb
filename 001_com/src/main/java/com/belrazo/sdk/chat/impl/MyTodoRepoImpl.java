package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {

    private static final String TAG = MyTodoRepoImpl.class.getSimpleName();

    /**
     * Get current user's todo list.
     */
    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(TAG, "getAssignToMeTodos() called");

        // Final so the anonymous callback can append to it; this same list object is what the
        // method returns.
        final List<Todo> todos = new ArrayList<>();

        MyTodoListInteractor myTodoListInteractor = InteractorFactory.getInstance()
                .makeMyTodoListInteractor();

        myTodoListInteractor.init();
        myTodoListInteractor.retrieveTodoList(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The untyped result is cast to a list of AbsTodo; on error nothing is appended,
                // so the returned list stays empty.
                handleTodoList((List<AbsTodo>) result);
            }

            private void handleTodoList(List<AbsTodo> absTodos) {
                for (AbsTodo todo : absTodos) {
                    todos.add(new TodoImpl(todo));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}", errCode, errMsg);
            }
        });

        Log.i(TAG, "getAssignToMeTodos() returned: " + todos);
        return todos;
    }

}
