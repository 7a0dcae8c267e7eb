/*
 * Stand-in for the maker's core SDK data model: a bot member; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class Bot extends UserObject {

    public Bot() {
    }

    public Bot(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getPictureUrl() {
        return str("picture_url");
    }
}
