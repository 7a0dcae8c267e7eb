/*
 * Stand-in for the maker's core SDK (web app JavaScript bridge map); not the real SDK.
 */
package com.belrazo.core.webapp;

import java.util.LinkedHashMap;
import java.util.Map;

/** The JavaScript functions a web page may call, under one object name. */
public class JavaScriptInterfaceMap {

    private String mObjectName;
    private final Map<String, Object> mFunctions = new LinkedHashMap<>();

    public void add(String objectName, String function, Object handler) {
        mObjectName = objectName;
        mFunctions.put(function, handler);
    }

    public String getObjectName() {
        return mObjectName;
    }

    public Map<String, Object> getFunctions() {
        return mFunctions;
    }
}
