/*
 * Wraps one JSONObject and reads values by key with fallbacks instead of exceptions. A missing or
 * unconvertible number gives 0, a boolean gives false, and a string gives null. Nested objects and
 * arrays of objects come back wrapped in new JsonResponseData instances.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One object of a response's data: typed reads by key, and nested objects and lists of objects.
 */
public class JsonResponseData {
    private final JSONObject json;

    public JsonResponseData(JSONObject json) {
        this.json = json;
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public String stringValueWithKey(String key) {
        // Checking has and isNull first makes both a missing key and a JSON null return null
        // rather than text.
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    public long longValueWithKey(String key) {
        return json.optLong(key, 0);
    }

    public boolean boolValueWithKey(String key) {
        return json.optBoolean(key, false);
    }

    public double doubleValueWithKey(String key) {
        return json.optDouble(key, 0);
    }

    public ArrayList<String> stringArrayValueWithKey(String key) {
        ArrayList<String> list = new ArrayList<>();
        // A missing key or a non-array value gives an empty list, never null.
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public JsonResponseData dataWithKey(String key) {
        JSONObject obj = json.optJSONObject(key);
        // Returns null, not an empty wrapper, when the key is missing or not an object, so callers
        // must check.
        return obj != null ? new JsonResponseData(obj) : null;
    }

    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array.
                if (obj != null) {
                    list.add(new JsonResponseData(obj));
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
