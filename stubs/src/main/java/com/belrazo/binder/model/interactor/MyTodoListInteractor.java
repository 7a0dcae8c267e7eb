/*
 * Stand-in for the maker's core SDK (my to-do list interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface MyTodoListInteractor extends Interactor {

    void init();

    void retrieveTodoList(Interactor.Callback callback);
}
