/*
 * Stand-in for the maker's core SDK data model: a signer of a sign file; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class BinderSignee extends UserObject {

    public BinderSignee() {
    }

    public BinderSignee(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public UserObject getActor() {
        return obj("actor");
    }

    public String getDeclineReason() {
        return str("decline_reason");
    }

    public List<BinderSignatureElement> getElements() {
        return list("elements");
    }

    public int getStatus() {
        return (int) num("status");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public int getElementCount() {
        return (int) num("element_count");
    }

    public boolean isCompleted() {
        return bool("completed");
    }
}
