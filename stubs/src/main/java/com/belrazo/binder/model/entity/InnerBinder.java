/*
 * Stand-in for the maker's core SDK data model: the binder behind a user binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.StandInBinders;

import java.util.*;

public class InnerBinder extends BinderObject {

    public InnerBinder() {
    }

    public InnerBinder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public BinderFeed getLastFeed() {
        return obj("last_feed");
    }

    public List<BinderMember> getMembers() {
        return StandInBinders.members(mObjectId);
    }

    public int getThumbnailSequence() {
        return (int) num("thumbnail_sequence");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }
}
