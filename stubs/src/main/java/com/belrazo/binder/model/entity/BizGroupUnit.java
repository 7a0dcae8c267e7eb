/*
 * Stand-in for the maker's core SDK data model: a unit of an org; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BizGroupUnit extends EntityBase {

    public BizGroupUnit() {
    }

    public BizGroupUnit(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }
}
