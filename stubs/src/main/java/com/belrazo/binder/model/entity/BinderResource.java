/*
 * Stand-in for the maker's core SDK data model: a stored resource (file bytes) of a binder; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class BinderResource extends EntityBase {

    public BinderResource() {
    }

    public BinderResource(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String download(EntityBase.OnDownloadListener listener) {
        return deliver("path", listener);
    }

    public String downloadWithAnnotation(EntityBase.OnDownloadListener listener) {
        return deliver("path", listener);
    }

    public long getContentLength() {
        return num("content_length");
    }

    public String getContentType() {
        return str("content_type");
    }

    public BinderMember getCreator() {
        return obj("creator");
    }

    public BinderFile getFile() {
        return obj("file");
    }

    public String getName() {
        return str("name");
    }

    public String getOriginalName() {
        return str("original_name");
    }

    public String getPath() {
        return str("path");
    }

    public int getSequence() {
        return (int) num("sequence");
    }

    public int getStatus() {
        return (int) num("status");
    }

    public String getUrl() {
        return str("url");
    }

    public String getWithAnnotationPath() {
        return str("with_annotation_path");
    }
}
