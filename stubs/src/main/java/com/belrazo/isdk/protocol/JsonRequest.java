/*
 * Stand-in for the maker's core SDK (JSON request to the server); not the real SDK.
 */
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRequest {

    private final String mType;
    private String mRequestId;
    private final Map<String, Object> mData = new LinkedHashMap<>();

    public JsonRequest(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    private String mObjectId;

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    @Override
    public String toString() {
        return mType + " " + mData;
    }

    public void addDataItem(String key, Object value) {
        mData.put(key, value);
    }

    public Map<String, Object> getData() {
        return mData;
    }
}
