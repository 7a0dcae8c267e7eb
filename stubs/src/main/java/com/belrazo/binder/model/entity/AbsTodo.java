/*
 * Stand-in for the maker's core SDK data model: the common part of to-dos and flows; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.StandInBinders;

import java.util.*;

public class AbsTodo extends EntityBase {

    public AbsTodo() {
    }

    public AbsTodo(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public BinderMember getAssignee() {
        return obj("assignee");
    }

    public String getBinderId() {
        return str("binder_id");
    }

    public int getCommentCount() {
        return StandInBinders.children("todo_comment", mObjectId, mId, BinderComment.class).size();
    }

    public BinderMember getCreator() {
        return obj("creator");
    }

    public long getDueDate() {
        return num("due_date");
    }

    public String getName() {
        return str("name");
    }

    public long getOrderNumber() {
        return num("order_number");
    }

    public List getReferences() {
        return StandInBinders.children("todo_reference", mObjectId, mId, BinderReference.class);
    }

    public long getSequence() {
        return num("sequence");
    }

    public String getType() {
        return str("type");
    }

    public boolean isCompleted() {
        return bool("completed");
    }

    public boolean isMarked() {
        return bool("marked");
    }
}
