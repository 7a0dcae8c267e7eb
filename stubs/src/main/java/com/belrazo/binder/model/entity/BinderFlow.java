/*
 * Stand-in for the maker's core SDK data model: a flow (a task thread) of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.StandInBinders;

public class BinderFlow extends AbsTodo {

    public BinderFlow() {
    }

    public BinderFlow(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public EntityBase getBaseObject() {
        return obj("base_object");
    }

    public int getBaseObjectType() {
        return (int) num("base_object_type");
    }

    public int getChecklistCount() {
        return StandInBinders.children("checklist", mObjectId, mId, BinderChecklist.class).size();
    }

    public BinderChecklist getLastChecklist() {
        return obj("last_checklist");
    }

    public String getNote() {
        return str("note");
    }

    public long getReminderTime() {
        return num("reminder_time");
    }

    /** The replies in the flow: the comment feeds that joined it. */
    public int getTotalCommentCount() {
        return StandInBinders.flowReplies(this).size();
    }

    @Override
    public int getCommentCount() {
        return getTotalCommentCount();
    }

    public int getTotalCompletedTaskCount() {
        int n = 0;
        for (BinderChecklist c : StandInBinders.children("checklist", mObjectId, mId, BinderChecklist.class)) {
            for (ChecklistTask t : StandInBinders.children("checklist_task", mObjectId, c.getId(), ChecklistTask.class)) {
                if (t.isCompleted()) {
                    n++;
                }
            }
        }
        return n;
    }

    public int getTotalTaskCount() {
        int n = 0;
        for (BinderChecklist c : StandInBinders.children("checklist", mObjectId, mId, BinderChecklist.class)) {
            n += StandInBinders.children("checklist_task", mObjectId, c.getId(), ChecklistTask.class).size();
        }
        return n;
    }

    public boolean hasTodoFlag() {
        return bool("todo_flag");
    }

    public boolean isBookmarked() {
        return bool("bookmarked");
    }
}
