/*
 * Stand-in for the maker's core SDK data model: a message (text, rich text or voice) of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderComment extends EntityBase {

    public BinderComment() {
    }

    public BinderComment(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String downloadMediaPath(EntityBase.OnDownloadListener listener) {
        return deliver("media_path", listener);
    }

    public BinderMember getCommenter() {
        return obj("commenter");
    }

    public long getMediaDuration() {
        return num("media_duration");
    }

    public String getMediaPath() {
        return str("media_path");
    }

    public BinderPage getPage() {
        return obj("page");
    }

    public String getRichText() {
        return str("rich_text");
    }

    public String getText() {
        return str("text");
    }

    public String getURLPreview() {
        return str("u_r_l_preview");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean hasMedia() {
        return bool("media");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    public boolean isModified() {
        return bool("modified");
    }
}
