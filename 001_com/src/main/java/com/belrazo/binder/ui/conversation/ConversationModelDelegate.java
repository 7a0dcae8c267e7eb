package com.belrazo.binder.ui.conversation;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationModelDelegate extends TodoDetailFragment.OnOpenTodoListener {
    void openTodoActivities(final BinderTodo todo);

    void addTeamMembers(final BinderObject binder);

    void openTargetBinderAfterCopied(UserBinder binder);

    /**
     * The requestCode is handed back with the permission result.
     */
    void requestPermission(@NonNull String[] permissions, int requestCode);
}
