/*
 * Stand-in for the maker's core SDK data model: a tag of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderTag extends EntityBase {

    public BinderTag() {
    }

    public BinderTag(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }

    public String getValue() {
        return str("value");
    }
}
