/*
 * Keeps a process-wide registry of arbitrary objects keyed by an id and a tag, so code that holds
 * only those two strings can later look up, replace or drop an object registered elsewhere. A
 * single lazily created instance owns one concurrent map. putObject, getObject and removeObject
 * all derive their key through buildKey, so an entry is reachable only with the exact id and tag
 * pair used to store it.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionListenerManager {
    /**
     * Tag constants form the second half of each key, so the same id stored under two different
     * tags gives two separate entries.
     */
    public static final String TAG_CHAT_CONTROLLER = "ChatController";
    public static final String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public static final String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";
    public static final String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public static final String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public static final String TAG_CONTACT_CONTROLLER = "ContactController";
    public static final String TAG_TODO_CONTROLLER = "TodoController";
    public static final String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public static final String TAG_MEET_CONTROLLER = "MeetSessionController";
    public static final String TAG_MENTIONS_CONTROLLER = "MentionsController";
    public static final String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public static final String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";

    public static final String TAG_MEET_SESSION = "MeetSession";
    private static ActionListenerManager instance;
    private ConcurrentHashMap<String, Object> objects;

    /**
     * Creation happens under the class lock so that concurrent first callers cannot build two
     * registries with separate maps.
     */
    public static ActionListenerManager getInstance() {
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }
        return instance;
    }

    private ActionListenerManager() {
        if (objects == null) {
            objects = new ConcurrentHashMap<>();
        }
    }

    public Object getObject(String id, String tag) {
        Object result = null;

        String key = buildKey(id, tag);
        // A key with nothing stored under it leaves result at null, which is what callers get
        // back.
        if (objects.containsKey(key)) {
            result = objects.get(key);
        }

        return result;
    }

    public void putObject(String id, String tag, Object object) {
        String key = buildKey(id, tag);

        // ConcurrentHashMap throws on null values, so this check matters: a null object is
        // silently ignored and any earlier entry under the key stays in place.
        if (!TextUtils.isEmpty(key) && object != null) {
            objects.put(key, object);
        }
    }

    public void removeObject(String id, String tag) {
        String key = buildKey(id, tag);
        if (objects.containsKey(key)) {
            objects.remove(key);
        }
    }

    /**
     * The key is the id followed directly by the tag, with no separator between them.
     */
    private String buildKey(String id, String tag) {
        return StringUtils.avoidNull(id) + StringUtils.avoidNull(tag);
    }
}
