/*
 * Stand-in for the maker's core SDK data model: base of the data model entities: an object id and an item id that name a record on the stand-in server; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;
import java.util.*;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityBase implements Parcelable {

    /** Listens to the download of an entity's file. */
    public interface OnDownloadListener {
        void onProgressUpdate(String requestId, long bytes, long total);

        void onComplete(String requestId, String path);

        void onError(String requestId, int errorCode, String message);
    }

    protected String mObjectId;
    protected String mId;

    public EntityBase() {
    }

    public EntityBase(String objectId, String itemId) {
        mObjectId = objectId;
        mId = itemId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /** This entity's record on the stand-in server. */
    protected Map<String, Object> rec() {
        return StandInServer.get().record(mObjectId, mId);
    }

    /** Where fields this entity's own record lacks are read from (e.g. a user binder's binder). */
    protected Map<String, Object> fallback() {
        return null;
    }

    protected Object field(String key) {
        Object v = rec().get(key);
        if (v == null) {
            Map<String, Object> f = fallback();
            if (f != null) {
                v = f.get(key);
            }
        }
        return v;
    }

    protected void put(String key, Object value) {
        rec().put(key, value);
    }

    protected String str(String key) {
        Object v = field(key);
        return v == null ? "" : String.valueOf(v);
    }

    protected boolean bool(String key) {
        return Boolean.TRUE.equals(field(key));
    }

    protected long num(String key) {
        Object v = field(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    @SuppressWarnings("unchecked")
    protected <T> T obj(String key) {
        return (T) field(key);
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> list(String key) {
        Object v = field(key);
        return v instanceof List ? new ArrayList<T>((List<T>) v) : new ArrayList<T>();
    }

    /**
     * Hands the file kept under a field to the listener, on the main thread, as a finished
     * download (the stand-in server keeps files on this device); returns the request id.
     */
    protected String deliver(String key, final OnDownloadListener listener) {
        final String requestId = StandInServer.newId();
        final String path = str(key);
        if (listener != null) {
            StandInServer.get().runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!path.isEmpty() && new java.io.File(path).exists()) {
                        long size = new java.io.File(path).length();
                        listener.onProgressUpdate(requestId, size, size);
                        listener.onComplete(requestId, path);
                    } else {
                        listener.onError(requestId, StandInServer.ERR_NOT_FOUND, "no file to download");
                    }
                }
            });
        }
        return requestId;
    }

    /** Whether the record exists on the server and is not deleted. */
    public boolean isLive() {
        return StandInServer.get().exists(mObjectId, mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the ids cross a parcel: the record stays on the server. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeString(mId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mObjectId + "/" + mId + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityBase)) return false;
        EntityBase other = (EntityBase) o;
        return java.util.Objects.equals(mObjectId, other.mObjectId) && java.util.Objects.equals(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mObjectId, mId);
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public String getTitle() {
        return str("title");
    }

    public void setCacheEnabled(boolean b) {
        put("cache_enabled", b);
    }
}
