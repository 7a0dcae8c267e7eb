/*
 * Turns JSON object text into plain Java collections. parse reads the top-level value, then toMap
 * and toList call each other to replace nested JSONObjects with HashMaps and JSONArrays with
 * ArrayLists.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
    private static final String TAG = "JSONUtil";

    /**
     * <p>parse.</p>
     *
     * @param str a {@link java.lang.String} object.
     * @return a {@link java.util.Map} object.
     */
    public static Map<String, Object> parse(String str) {
        JSONObject jsonObject;

        // Null input gives null; text that fails to parse, or whose top value is not an object,
        // also gives null through the catch below.
        if (str == null)
            return null;

        Log.d(TAG, "parse STR=" + str);
        try {
            jsonObject = (JSONObject) new JSONTokener(str).nextValue();
        } catch (Exception e) {
            return null;
        }

        return toMap(jsonObject);
    }

    /**
     * Object elements become maps; strings, numbers and other values are kept as they are.
     */
    private static List toList(JSONArray array) {
        List list = new ArrayList();
        // If reading an element fails, the loop ends and the items read so far are returned.
        try {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                list.add(item instanceof JSONObject ? toMap((JSONObject) item) : item);
            }
        } catch (Exception e) {
        }
        return list;
    }

    private static Map toMap(JSONObject object) {
        // A HashMap is used, so key order from the text is not kept.
        Map map = new HashMap();
        Iterator keys = object.keys();
        // An error while reading a key stops the loop, and the entries gathered so far are
        // returned.
        try {
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }
                map.put(key, value);
            }
        } catch (Exception e) {
        }
        return map;
    }
}
