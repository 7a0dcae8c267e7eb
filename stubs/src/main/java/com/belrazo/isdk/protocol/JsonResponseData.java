/*
 * Stand-in for the maker's core SDK (JSON response data); not the real SDK.
 */
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A node of a response: a map of keys to values, nested nodes or lists of nodes. */
public class JsonResponseData {

    private final Map<String, Object> mValues;

    public JsonResponseData(Map<String, Object> values) {
        mValues = values;
    }

    @SuppressWarnings("unchecked")
    public JsonResponseData dataWithKey(String key) {
        Object v = mValues.get(key);
        return v instanceof Map ? new JsonResponseData((Map<String, Object>) v) : null;
    }

    @SuppressWarnings("unchecked")
    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> out = new ArrayList<>();
        Object v = mValues.get(key);
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                if (o instanceof Map) {
                    out.add(new JsonResponseData((Map<String, Object>) o));
                } else {
                    java.util.Map<String, Object> m = new java.util.HashMap<>();
                    m.put(key, o);
                    out.add(new JsonResponseData(m));
                }
            }
        }
        return out;
    }

    public String stringValueWithKey(String key) {
        Object v = mValues.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public long longValueWithKey(String key) {
        Object v = mValues.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public boolean boolValueWithKey(String key) {
        return Boolean.TRUE.equals(mValues.get(key));
    }
}
