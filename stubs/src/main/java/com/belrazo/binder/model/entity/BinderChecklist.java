/*
 * Stand-in for the maker's core SDK data model: a checklist of a flow; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderChecklist extends EntityBase {

    public BinderChecklist() {
    }

    public BinderChecklist(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }
}
