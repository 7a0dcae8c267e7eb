/*
 * Stand-in for the maker's core SDK (binder to-do list interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> list);

        void onTodoListUpdated(List<AbsTodo> list);

        void onTodoListDeleted(List<AbsTodo> list);
    }

    void cleanup();

    void createTodo(String s, Object o, List list, Interactor.Callback callback);

    void init(BinderObject binderObject, BinderTodoListInteractor.OnBinderTodoCallback callback);

    void moveTodo(AbsTodo absTodo, AbsTodo absTodo2, Interactor.Callback<Void> callback);

    void retrieveAllTodoList(Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
