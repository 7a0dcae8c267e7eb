/*
 * Stand-in for the maker's core SDK data model: a folder of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderFolder extends EntityBase {

    public BinderFolder() {
    }

    public BinderFolder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return str("name");
    }

    /** The folder it stands in (its record keeps the parent's id); null at the binder's top. */
    public BinderFolder getParent() {
        String parent = str("parent");
        if (parent == null || parent.isEmpty() || parent.equals(mObjectId)) {
            return null;
        }
        return new BinderFolder(mObjectId, parent);
    }

    public int getSequence() {
        return (int) num("sequence");
    }

    public int getType() {
        return (int) num("type");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    /** The binder's folder of sign files, which the program names by its id "sign_folder". */
    public boolean isSignFolder() {
        return bool("sign_folder") || "sign_folder".equals(mId);
    }
}
