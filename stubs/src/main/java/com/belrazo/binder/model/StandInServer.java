/*
 * Stand-in for the maker's server behind the core SDK; not the real server. One in-memory
 * state for the process: every entity is a record (a map of fields) named by its object id
 * and item id. It starts with the signed-in user alone; the program's own jobs add the rest.
 * Interactors read and change it and hear of changes through its listeners, as the real SDK
 * hears of server pushes.
 */
package com.belrazo.binder.model;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer {

    /** Error codes as the server answers them (see the app's ErrorCodeUtils). */
    public static final int ERR_BAD_REQUEST = 400;
    public static final int ERR_UNAUTHORIZED = 401;
    public static final int ERR_FORBIDDEN = 403;
    public static final int ERR_NOT_FOUND = 404;
    public static final int ERR_NOT_LINKED = 10201;

    public static final int OP_CREATED = 0;
    public static final int OP_UPDATED = 1;
    public static final int OP_DELETED = 2;

    /** Hears of every change to the state: the kind of record, the parent it sits in. */
    public interface Listener {
        void onChanged(String kind, String parentId, int op, List<EntityBase> items);
    }

    private static final StandInServer INSTANCE = new StandInServer();

    private final Map<String, Map<String, Object>> mRecords = new LinkedHashMap<>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mUserId;

    private StandInServer() {
    }

    public static StandInServer get() {
        return INSTANCE;
    }

    private static String key(String objectId, String itemId) {
        return objectId + '\u0000' + (itemId == null ? "" : itemId);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    // ---------------------------------------------------------------- session

    /** The signed-in user's id, or null before sign-in. */
    public synchronized String getUserId() {
        return mUserId;
    }

    /** Signs a user in under the given name; the user record is made on first sign-in. */
    public synchronized String signIn(String uniqueId, String orgId) {
        mUserId = "u" + Integer.toHexString(uniqueId.hashCode() & 0x7fffffff);
        Map<String, Object> me = record(mUserId, "");
        if (me.isEmpty()) {
            me.put("kind", "user");
            me.put("name", uniqueId);
            // The names are read from what sign-in is given: its first word is the first name,
            // the rest the last name ("ann.lee" gives "ann" and "lee").
            String[] words = uniqueId.trim().split("[\\s._]+", 2);
            me.put("first_name", words[0]);
            me.put("last_name", words.length > 1 ? words[1].replaceAll("[\\s._]+", " ") : "");
            me.put("unique_id", uniqueId);
            me.put("org_id", orgId == null ? "" : orgId);
            me.put("created_time", System.currentTimeMillis());
        }
        return mUserId;
    }

    public synchronized void signOut() {
        mUserId = null;
    }

    /** Forgets all state and listeners, as a fresh process would start (tests share one process). */
    public synchronized void reset() {
        mUserId = null;
        mRecords.clear();
        mListeners.clear();
    }

    // ---------------------------------------------------------------- records

    /** The record of an entity; made empty on first use. */
    public synchronized Map<String, Object> record(String objectId, String itemId) {
        String k = key(objectId, itemId);
        Map<String, Object> r = mRecords.get(k);
        if (r == null) {
            r = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
            mRecords.put(k, r);
        }
        return r;
    }

    /** The record of an entity of this kind under its parent: made, or brought back if it was removed. */
    public synchronized Map<String, Object> record(String objectId, String itemId, String kind, String parentId) {
        Map<String, Object> r = record(objectId, itemId);
        r.put("kind", kind);
        r.put("parent", parentId);
        r.remove("deleted");
        return r;
    }

    public synchronized boolean exists(String objectId, String itemId) {
        Map<String, Object> r = mRecords.get(key(objectId, itemId));
        return r != null && r.get("kind") != null && !Boolean.TRUE.equals(r.get("deleted"));
    }

    public synchronized void remove(String objectId, String itemId) {
        Map<String, Object> r = mRecords.get(key(objectId, itemId));
        if (r != null) {
            r.put("deleted", true);
        }
    }

    /** Object id and item id of every live record of a kind whose parent field matches. */
    public synchronized List<String[]> find(String kind, String parentId) {
        List<String[]> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : mRecords.entrySet()) {
            Map<String, Object> r = e.getValue();
            if (!kind.equals(r.get("kind")) || Boolean.TRUE.equals(r.get("deleted"))) {
                continue;
            }
            if (parentId != null && !parentId.equals(r.get("parent"))) {
                continue;
            }
            String[] ids = e.getKey().split("\u0000", -1);
            out.add(ids);
        }
        return out;
    }

    // ---------------------------------------------------------------- pushes

    public void addListener(Listener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        mListeners.remove(l);
    }

    /** Tells every listener of a change, on the main thread, as a server push. */
    public void push(final String kind, final String parentId, final int op, final List<? extends EntityBase> items) {
        final List<EntityBase> copy = new ArrayList<EntityBase>(items);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onChanged(kind, parentId, op, copy);
                }
            }
        });
    }

    public void push(String kind, String parentId, int op, EntityBase item) {
        push(kind, parentId, op, Collections.singletonList(item));
    }

    // ---------------------------------------------------------------- answers

    public void runOnMain(Runnable r) {
        mMain.post(r);
    }

    /** Answers a request on the main thread. */
    public <T> void answer(final Interactor.Callback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(value);
            }
        });
    }

    /**
     * Answers a subscription: it hands back the current state as it is made (the callers read
     * what the callback stored right after subscribing); off the main thread, as answer does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void answerNow(Interactor.Callback callback, Object value) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCompleted(value);
        } else {
            answer(callback, value);
        }
    }

    /** Refuses a request on the main thread. */
    public void fail(final Interactor.Callback<?> callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
