/*
 * Stand-in for the maker's core SDK data model: a file attached to a to-do; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class BinderReference extends EntityBase {

    public BinderReference() {
    }

    public BinderReference(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public List<EntityBase> getFiles() {
        return list("files");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    public boolean isOriginalFileDeleted() {
        return bool("original_file_deleted");
    }
}
