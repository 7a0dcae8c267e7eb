/*
 * Stand-in for the maker's core SDK data model: a page of a file; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.StandInBinders;

import java.util.*;

public class BinderPage extends EntityBase {

    public BinderPage() {
    }

    public BinderPage(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String downloadBackgroundPath(EntityBase.OnDownloadListener listener) {
        return deliver("background_path", listener);
    }

    public String downloadOriginalImage(EntityBase.OnDownloadListener listener) {
        return deliver("background_path", listener);
    }

    public String downloadThumbnailPath(EntityBase.OnDownloadListener listener) {
        return deliver("thumbnail_path", listener);
    }

    public String downloadVectorPath(EntityBase.OnDownloadListener listener) {
        return deliver("vector_path", listener);
    }

    public boolean existOriginalImage() {
        return bool("exist_original_image");
    }

    public String getBackgroundPath() {
        return str("background_path");
    }

    public String getBinderId() {
        return str("binder_id");
    }

    public int getPositionCommentCount() {
        return StandInBinders.children("position_comment", mObjectId, mId, BinderPositionComment.class).size();
    }

    public int getCommentCount() {
        return StandInBinders.children("page_comment", mObjectId, mId, BinderComment.class).size();
    }

    public UserObject getCreator() {
        return obj("creator");
    }

    public String getDescription() {
        return str("description");
    }

    public int getElementCount() {
        return StandInBinders.children("page_element", mObjectId, mId, BinderPageElement.class).size();
    }

    public BinderFile getFile() {
        return obj("file");
    }

    public int getHeight() {
        return (int) num("height");
    }

    public String getName() {
        return str("name");
    }

    public String getOriginalDocumentName() {
        return str("original_document_name");
    }

    public BinderResource getOriginalResource() {
        return obj("original_resource");
    }

    public Map<String, String> getPageTags() {
        return obj("page_tags");
    }

    public int getRotation() {
        return (int) num("rotation");
    }

    public int getSequence() {
        return (int) num("sequence");
    }

    public SignatureFile getSignatureFile() {
        return obj("signature_file");
    }

    public String getThumbnailPath() {
        return str("thumbnail_path");
    }

    public int getThumbnailSequence() {
        return (int) num("thumbnail_sequence");
    }

    public int getType() {
        return (int) num("type");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public String getUrl() {
        return str("url");
    }

    public String getVectorPath() {
        return str("vector_path");
    }

    public String getVectorUrl() {
        return str("vector_url");
    }

    public int getWidth() {
        return (int) num("width");
    }

    public boolean hasAnnotation() {
        return bool("annotation");
    }

    public boolean hasOriginalImage() {
        return bool("original_image");
    }

    public boolean hasThumbnail() {
        return bool("thumbnail");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    public boolean isGif() {
        return bool("gif");
    }

    public boolean isPlayable() {
        return bool("playable");
    }

    public boolean isServerPage() {
        return bool("server_page");
    }
}
