/*
 * Stand-in for the maker's core SDK data model: a file of a binder, with its pages; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class BinderFile extends EntityBase {

    public BinderFile() {
    }

    public BinderFile(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getConvertStatus() {
        return (int) num("convert_status");
    }

    public UserObject getCreator() {
        return obj("creator");
    }

    public String getExtension() {
        return str("extension");
    }

    public BinderPage getFirstPage() {
        return obj("first_page");
    }

    public String getName() {
        return str("name");
    }

    public BinderResource getOriginalResource() {
        return obj("original_resource");
    }

    public int getPageCount() {
        return (int) num("page_count");
    }

    public List<BinderPage> getPages() {
        return list("pages");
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

    public int getServerConvertStatus() {
        return (int) num("server_convert_status");
    }

    public int getTotalProgress() {
        return (int) num("total_progress");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    public boolean isResourceConverting() {
        return bool("resource_converting");
    }

    public boolean isServerFile() {
        return bool("server_file");
    }

    /** The sign-file view of this same record. */
    public SignatureFile toSignatureFile() {
        return new SignatureFile(mObjectId, mId);
    }

    public boolean isPasswordProtected() {
        return bool("password_protected");
    }

    public String getPath() {
        return str("path");
    }
}
