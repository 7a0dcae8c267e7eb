package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The to-dos assigned to the current user, over all chats.
 */
public interface MyTodoRepo {

    List<Todo> getAssignToMeTodos();

    void flagTodo(Todo todo, boolean isFlagged, ApiCallback<Void> callback);

    void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> callback);

    void deleteTodo(Todo todo, ApiCallback<Void> callback);

    void cleanup();
}
