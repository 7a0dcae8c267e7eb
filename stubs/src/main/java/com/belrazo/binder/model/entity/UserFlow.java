/*
 * Stand-in for the maker's core SDK data model: a flow in the user's list; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class UserFlow extends EntityBase {

    public UserFlow() {
    }

    public UserFlow(String objectId, String itemId) {
        super(objectId, itemId);
    }
}
