/*
 * Stand-in for the maker's core SDK data model: a desktop agent; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class DesktopAgent extends Entry {

    public DesktopAgent() {
    }

    public DesktopAgent(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getAgentId() {
        return str("agent_id");
    }

    public int getOsType() {
        return (int) num("os_type");
    }

    public boolean isOnline() {
        return bool("online");
    }

    public boolean isPasswordProtected() {
        return bool("password_protected");
    }
}
