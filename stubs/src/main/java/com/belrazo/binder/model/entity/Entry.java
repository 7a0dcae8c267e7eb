/*
 * Stand-in for the maker's core SDK data model: an entry of a desktop agent's folders; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class Entry extends EntityBase {

    public Entry() {
    }

    public Entry(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String downloadThumbnailPath(EntityBase.OnDownloadListener listener) {
        return deliver("thumbnail_path", listener);
    }

    public List getEntries() {
        return list("entries");
    }

    public long getLength() {
        return num("length");
    }

    public long getModifiedTime() {
        return num("modified_time");
    }

    public String getName() {
        return str("name");
    }

    public String getThumbnailPath() {
        return str("thumbnail_path");
    }

    public int getType() {
        return (int) num("type");
    }

    public boolean hasThumbnail() {
        return bool("thumbnail");
    }
}
