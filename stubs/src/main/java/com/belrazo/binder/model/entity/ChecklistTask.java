/*
 * Stand-in for the maker's core SDK data model: a task of a checklist; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class ChecklistTask extends EntityBase {

    public ChecklistTask() {
    }

    public ChecklistTask(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }

    public boolean isCompleted() {
        return bool("completed");
    }
}
