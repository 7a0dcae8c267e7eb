/*
 * Stand-in for the maker's core SDK (binder flow interactor); not the real SDK.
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

    void assignTo(UserObject userObject, Object o);

    void cleanup();

    void createCheckList(String s, List<String> list, Interactor.Callback<BinderChecklist> callback);

    void createChecklistTask(BinderChecklist binderChecklist, String s, List<String> list, Interactor.Callback<Void> callback);

    void createChecklistTemplate(String s, String[] strings, Interactor.Callback<Void> callback);

    void createReferences(List<BinderFile> list, List<BinderFolder> list2, Interactor.Callback<Void> callback);

    void deleteChecklist(BinderChecklist binderChecklist, Interactor.Callback<Void> callback);

    void deleteReference(FlowReference flowReference, Interactor.Callback<Void> callback);

    void deleteTextMessage(BinderComment binderComment, Interactor.Callback<Void> callback);

    void init(BinderFlow binderFlow, Object o, Object o3, Object o4, Object o5);

    void makeTodo(boolean b, String s, List list, Object o);

    void setBookmarked(boolean b, Interactor.Callback<Void> callback);

    void setCompleted(boolean b, Interactor.Callback callback);

    void setDueDate(long l, Interactor.Callback<Void> callback);

    void setFlagged(boolean b, Interactor.Callback<Void> callback);

    void setReminderMe(long l, Object o);

    void subscribe(Interactor.Callback callback);

    void subscribeActivities(Interactor.Callback callback);

    void subscribeChecklistTasks(BinderChecklist binderChecklist, Interactor.Callback callback);

    void subscribeChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback);

    void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback);

    void subscribeReferences(Interactor.Callback<List<FlowReference>> callback);

    void updateChecklist(BinderChecklist binderChecklist, String s, List<String> list, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderComment binderComment, String s, String s3, List list, Interactor.Callback<Void> callback);

    void uploadClipFile(Object o, String s, String s3, Interactor.Callback callback);

    void uploadResourceFile(BinderFolder binderFolder, String s, String s3, Interactor.Callback<BinderReference> callback);

    void deleteChecklistTask(BinderChecklist binderChecklist, ChecklistTask checklistTask, Interactor.Callback<Void> callback);

    void update(String s, List list, String s3, boolean b, Interactor.Callback callback);

    void updateChecklistTask(ChecklistTask checklistTask, String s, List<String> list, boolean b, Interactor.Callback<Void> callback);
}
