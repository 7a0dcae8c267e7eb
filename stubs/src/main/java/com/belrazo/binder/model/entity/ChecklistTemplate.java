/*
 * Stand-in for the maker's core SDK data model: a saved checklist template; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class ChecklistTemplate extends EntityBase {

    public ChecklistTemplate() {
    }

    public ChecklistTemplate(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }

    public List getTasks() {
        return list("tasks");
    }
}
