/*
 * Stand-in for the maker's core SDK (to-do profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface TodoProfileInteractor extends Interactor {

    interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoDeleted();

        void onTodoReminderUpdated();

        void onActivitiesCreated(List<BinderFeed> list);

        void onActivitiesUpdated(List<BinderFeed> list);

        void onActivitiesDeleted(List<BinderFeed> list);

        void onCommentsCreated(List<BinderFeed> list);

        void onCommentsUpdated(List<BinderFeed> list);

        void onCommentsDeleted(List<BinderFeed> list);

        void onAttachmentsCreated(List<BinderReference> list);

        void onAttachmentsUpdated(List<BinderReference> list);

        void onAttachmentsDeleted(List<BinderReference> list);
    }

    void assignTo(UserObject user, Interactor.Callback callback);

    void cleanup();

    void copyTodo(UserBinder target, Interactor.Callback callback);

    void createComment(String text, List mentions, String richText, long createdTime, Interactor.Callback<BinderComment> callback);

    void createReferences(List files, Interactor.Callback callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void deleteReference(BinderReference reference, Interactor.Callback callback);

    void deleteTodo(Interactor.Callback callback);

    void init(BinderTodo todo, TodoProfileInteractor.OnTodoProfileCallback callback);

    void markCompleted(boolean completed, Interactor.Callback callback);

    void markFlagged(boolean flagged, Interactor.Callback callback);

    void setDueDate(long dueDate, Interactor.Callback<Void> callback);

    void setReminderMe(long time, Interactor.Callback<Void> callback);

    void subscribeActivities(Interactor.Callback callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    void updateComment(BinderComment comment, String text, List mentions, Interactor.Callback<Void> callback);

    void updateName(String name, Interactor.Callback<Void> callback);

    void updateNote(String note, Interactor.Callback<Void> callback);

    void init(BinderTodo todo, Object callback);
}
