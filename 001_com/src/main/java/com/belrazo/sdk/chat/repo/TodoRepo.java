/*
 * Reads the chat's to-dos either from what is held now or by an asynchronous fetch, and changes
 * one to-do at a time, with each change answered through an ApiCallback that carries no value.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The to-dos of one chat.
 */
public interface TodoRepo extends BaseRepo<Todo> {

    List<Todo> getList();

    void fetchTodos(ApiCallback<List<Todo>> callback);

    void flagTodo(Todo todo, boolean isFlagged, ApiCallback<Void> callback);

    void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> callback);

    void deleteTodo(Todo todo, ApiCallback<Void> callback);
}
