/*
 * Stand-in for the maker's core SDK (to-do profile interactor); not the real SDK.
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

    void assignTo(UserObject userObject, Interactor.Callback callback);

    void cleanup();

    void copyTodo(UserBinder userBinder, Interactor.Callback callback);

    void createComment(String s, List list, String s3, long l, Interactor.Callback<BinderComment> callback);

    void createReferences(List list, Interactor.Callback callback);

    void deleteComment(BinderComment binderComment, Interactor.Callback<Void> callback);

    void deleteReference(BinderReference binderReference, Interactor.Callback callback);

    void deleteTodo(Interactor.Callback callback);

    void init(BinderTodo binderTodo, TodoProfileInteractor.OnTodoProfileCallback callback);

    void markCompleted(boolean b, Interactor.Callback callback);

    void markFlagged(boolean b, Interactor.Callback callback);

    void setDueDate(long l, Interactor.Callback<Void> callback);

    void setReminderMe(long l, Interactor.Callback<Void> callback);

    void subscribeActivities(Interactor.Callback callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    void updateComment(BinderComment binderComment, String s, Object o, Interactor.Callback<Void> callback);

    void updateName(String s, Interactor.Callback<Void> callback);

    void updateNote(String s, Interactor.Callback<Void> callback);

    void init(BinderTodo binderTodo, Object o);
}
