/*
 * Stand-in for the maker's core SDK (my to-do list interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class MyTodoListInteractorImpl extends StandInInteractor implements MyTodoListInteractor {

    public MyTodoListInteractorImpl() {
    }

    @Override
    public void init() {
        listen();
    }

    @Override
    public void retrieveTodoList(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        // The to-dos of all the user's binders that are assigned to the user or unassigned.
        List<AbsTodo> out = new ArrayList<>();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            for (AbsTodo t : StandInBinders.todos(ub.getBinderId())) {
                BinderMember a = t.getAssignee();
                if (a == null || a.isMyself()) {
                    out.add(t);
                }
            }
        }
        okRaw(callback, out);
    }
}
