/*
 * Stand-in for the maker's core SDK data model: a flow (a task thread) of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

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
        return (int) num("checklist_count");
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

    public int getTotalCommentCount() {
        return (int) num("total_comment_count");
    }

    public int getTotalCompletedTaskCount() {
        return (int) num("total_completed_task_count");
    }

    public int getTotalTaskCount() {
        return (int) num("total_task_count");
    }

    public boolean hasTodoFlag() {
        return bool("todo_flag");
    }

    public boolean isBookmarked() {
        return bool("bookmarked");
    }
}
