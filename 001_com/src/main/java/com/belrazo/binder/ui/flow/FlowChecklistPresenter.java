package com.belrazo.binder.ui.flow;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

import app.binder.share.ChecklistItem;

/**
 * Presenter for a flow's checklists. It drives a FlowChecklistView and is initialized with a
 * BinderFlow.
 */
public interface FlowChecklistPresenter extends MvpPresenter<FlowChecklistView, BinderFlow> {


    /**
     * Removes the whole checklist. deleteChecklistTask removes a single task.
     */
    void deleteChecklist(@NonNull BinderChecklist checklist);

    /**
     * Updates the checklist and its sub tasks.
     */
    void updateCheckListAndSubTask(@NonNull BinderChecklist checklistId, @NonNull String name,
                                   List<String> newTaskNames, List<ChecklistItem> smartItems,
                                   List<ChecklistItem> updateTasks, List<ChecklistItem> deleteTasks);

    /**
     * Creates a checklist.
     */
    void createCheckList(@NonNull String name, List<String> assignee, List<ChecklistItem> smartItems);

    /**
     * Create sub task to the checklist.
     */
    void createSubTask(@NonNull BinderChecklist checklist, @NonNull String name, List<String> newTaskNames);

    /**
     * Remove the task from checklist
     */
    void deleteChecklistTask(BinderChecklist checklist, ChecklistItem item);

    /**
     * Update the checklist task info
     */
    void updateChecklistTask(ChecklistItem item);

    /**
     * Mark the task as completed or not completed.
     */
    void completedChecklistTask(ChecklistItem item, boolean completed);

    /**
     * Reload the checklist view
     */
    void reload();

}
