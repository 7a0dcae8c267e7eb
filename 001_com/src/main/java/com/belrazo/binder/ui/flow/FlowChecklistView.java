package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Checklist screen of a flow: the list and its tasks, and the answers to edits.
 */
public interface FlowChecklistView extends MvpView {

    void onEditSuccess();

    void onDeleteSuccess();

    void onEditFailed();

    void setChecklistAndTasks(BinderChecklist checklist, List tasks);

    void notifyChecklistUpdated();

    void notifyChecklistDeleted();

    void notifyChecklistTaskAdded(List tasks);

    void notifyChecklistTaskUpdated(List tasks);

    void notifyChecklistTaskDeleted(List tasks);

    void setTemplateData(ChecklistTemplate data);
}
