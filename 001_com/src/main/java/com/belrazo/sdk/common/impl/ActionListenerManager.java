/*
 * Keeps one process-wide registry of arbitrary objects, keyed by a tag string joined to a caller
 * key. The public TAG constants supply tag strings. getObject, putObject and removeObject all
 * build the same composite key, so an object must be fetched or removed with the exact tag and key
 * it was stored under.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionListenerManager {
    public static final String TAG_CHAT_CONTROLLER = "ChatController";
    public static final String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public static final String TAG_TODO_CONTROLLER = "TodoController";
    public static final String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public static final String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";
    public static final String TAG_CONTACT_CONTROLLER = "ContactController";
    public static final String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public static final String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_SESSION = "MeetSession";
    public static final String TAG_MENTIONS_CONTROLLER = "MentionsController";
    public static final String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";
    public static final String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public static final String TAG_MEET_RING_CONTROLLER = "MeetRingController";

    private ConcurrentHashMap objectMap;

    private static ActionListenerManager instance;

    public static ActionListenerManager getInstance() {
        // Every call takes the class lock, even after the instance exists, so the instance is
        // created only once.
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }
        return instance;
    }

    /**
     * objectMap is always null here because the instance is new, so the map is created exactly
     * once, together with the singleton.
     */
    private ActionListenerManager() {
        if (objectMap == null) {
            objectMap = new ConcurrentHashMap();
        }
    }

    private String buildKey(String tag, String key) {
        // The two parts are joined with no separator. For example, tag "ChatController" and key
        // "42" give "ChatController42".
        return StringUtils.avoidNull(tag) + StringUtils.avoidNull(key);
    }

    public Object getObject(String tag, String key) {
        String compositeKey = buildKey(tag, key);
        if (objectMap.containsKey(compositeKey)) {
            return objectMap.get(compositeKey);
        }
        return null;
    }

    public void putObject(String tag, String key, Object value) {
        String compositeKey = buildKey(tag, key);
        // Nothing is stored for an empty composite key or a null value, and ConcurrentHashMap
        // would throw on a null value.
        if (!TextUtils.isEmpty(compositeKey) && value != null) {
            objectMap.put(compositeKey, value);
        }
    }

    public void removeObject(String tag, String key) {
        String compositeKey = buildKey(tag, key);
        if (objectMap.containsKey(compositeKey)) {
            objectMap.remove(compositeKey);
        }
    }

}
