/*
 * Stand-in for the maker's core SDK data model: a person known only on this device (a local contact); not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class MockUserObject extends UserObject {

    public MockUserObject() {
    }

    public MockUserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public MockUserObject(String userId, String orgId, String email, String name, String phoneNum) {
        // A person known only on this device (a local contact): its own record, not a user's.
        super("mock:" + userId + ":" + email + ":" + name, "");
        put("user_id", userId);
        put("kind", "mock_user");
        put("org_id", orgId);
        put("email", email);
        put("name", name);
        put("phone_num", phoneNum);
    }
}
