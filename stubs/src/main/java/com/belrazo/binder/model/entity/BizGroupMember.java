/*
 * Stand-in for the maker's core SDK data model: a user of the same org; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BizGroupMember extends UserObject {

    public BizGroupMember() {
    }

    public BizGroupMember(String objectId, String itemId) {
        super(objectId, itemId);
    }
}
