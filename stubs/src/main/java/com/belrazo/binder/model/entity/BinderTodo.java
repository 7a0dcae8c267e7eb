/*
 * Stand-in for the maker's core SDK data model: a to-do of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderTodo extends AbsTodo {

    public BinderTodo() {
    }

    public BinderTodo(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getNote() {
        return str("note");
    }

    public long getReminderTime() {
        return num("reminder_time");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }
}
