/*
 * Stand-in for the maker's core SDK (binder flow interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderFlowInteractor extends Interactor {

    interface OnBinderFlowCallback {
        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowTodoUpdated();

        void onFlowAttachmentsCreated(List<FlowReference> list);

        void onFlowAttachmentsUpdated(List<FlowReference> list);

        void onFlowAttachmentsDeleted(List<FlowReference> list);
    }

    interface OnFlowActivityCallback {
        void onActivitiesCreated(List<BinderFeed> list);

        void onActivitiesUpdated(List<BinderFeed> list);

        void onActivitiesDeleted(List<BinderFeed> list);
    }

    interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> list);

        void onChecklistsUpdated(List<BinderChecklist> list);

        void onChecklistsDeleted(List<BinderChecklist> list);
    }

    interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> list);

        void onChecklistTasksUpdated(List<ChecklistTask> list);

        void onChecklistTasksDeleted(List<ChecklistTask> list);
    }

    void assignTo(UserObject user, Object callback);

    void cleanup();

    void createCheckList(String name, List<String> mentions, Interactor.Callback<BinderChecklist> callback);

    void createChecklistTask(BinderChecklist checklist, String name, List<String> assignees, Interactor.Callback<Void> callback);

    void createChecklistTemplate(String name, String[] items, Interactor.Callback<Void> callback);

    void createReferences(List<BinderFile> files, List<BinderFolder> folders, Interactor.Callback<Void> callback);

    void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> callback);

    void deleteReference(FlowReference reference, Interactor.Callback<Void> callback);

    void deleteTextMessage(BinderComment comment, Interactor.Callback<Void> callback);

    void init(BinderFlow flow, Object flowCallback, Object activityCallback, Object checklistCallback, Object taskCallback);

    void makeTodo(boolean toTodo, String text, List assignees, Object callback);

    void setBookmarked(boolean bookmarked, Interactor.Callback<Void> callback);

    void setCompleted(boolean completed, Interactor.Callback callback);

    void setDueDate(long dueDate, Interactor.Callback<Void> callback);

    void setFlagged(boolean flagged, Interactor.Callback<Void> callback);

    void setReminderMe(long time, Object callback);

    void subscribe(Interactor.Callback callback);

    void subscribeActivities(Interactor.Callback callback);

    void subscribeChecklistTasks(BinderChecklist checklist, Interactor.Callback callback);

    void subscribeChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback);

    void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback);

    void subscribeReferences(Interactor.Callback<List<FlowReference>> callback);

    void updateChecklist(BinderChecklist checklist, String name, List<String> mentions, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderComment comment, String text, String richText, List mentions, Interactor.Callback<Void> callback);

    void uploadClipFile(Object folder, String path, String name, Interactor.Callback callback);

    void uploadResourceFile(BinderFolder folder, String path, String name, Interactor.Callback<BinderReference> callback);

    void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task, Interactor.Callback<Void> callback);

    void update(String name, List members, String note, boolean marked, Interactor.Callback callback);

    void updateChecklistTask(ChecklistTask task, String name, List<String> assignees, boolean completed, Interactor.Callback<Void> callback);
}
