/*
 * Stand-in for the maker's core SDK data model: a contact of the signed-in user; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {

    public UserContact() {
    }

    public UserContact(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getDepartment() {
        return str("department");
    }

    public String getDivision() {
        return str("division");
    }
}
