/*
 * Builds a request message for the core as a JSON object. The constructor sets the type and a
 * fresh random id; setters and addDataItem/addOptionItem fill the fields and two insertion-ordered
 * maps; toJson then writes them out. Null ids and false flags are left out of the JSON, but "data"
 * is always written. Nested Maps and Lists in the data are converted recursively, so callers can
 * pass plain Java collections.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A request to the binder core: a type, the object and item it is about, its data and options, and
 * the flags that ask for a subscription, silence or progress reports. toString gives the JSON text
 * that the core takes.
 */
public class JsonRequest {
    private String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean subscribe;
    private boolean silent;
    private boolean reportProgress;
    /**
     * LinkedHashMap keeps keys in insertion order, so the JSON keys come out in the order they
     * were added.
     */
    private final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Object> options = new LinkedHashMap<>();

    public JsonRequest(String type) {
        this.type = type;
        // Every new request gets its own random UUID, written as "id"; setRequestId can replace
        // it.
        this.requestId = UUID.randomUUID().toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
    }

    public void addDataItem(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Options take only booleans, unlike data items, which take any value.
     */
    public void addOptionItem(String key, boolean value) {
        options.put(key, value);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", requestId);
            // A null objectId or itemId leaves the key out entirely rather than writing a JSON
            // null.
            if (objectId != null) {
                json.put("object_id", objectId);
            }
            if (itemId != null) {
                json.put("item_id", itemId);
            }
            // Flags are written only when true, so a false flag and an absent key look the same to
            // the reader.
            if (subscribe) {
                json.put("subscribe", true);
            }
            if (silent) {
                json.put("silent", true);
            }
            if (reportProgress) {
                json.put("report_progress", true);
            }
            // Written even when nothing was added, giving "data":{} for an empty request.
            json.put("data", toJsonValue(data));
            if (!options.isEmpty()) {
                json.put("options", toJsonValue(options));
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped here; toJson and toString then need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Maps become JSONObjects with keys turned to text by String.valueOf, so a null key becomes
     * "null". Lists become JSONArrays and null becomes JSONObject.NULL; any other value is passed
     * through as is. For example, {"ids": ["a", null]} gives {"ids":["a",null]}.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                obj.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            }
            return obj;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) value) {
                array.put(toJsonValue(o));
            }
            return array;
        } else if (value == null) {
            // JSONObject.NULL keeps the key with a JSON null; a plain null given to put would
            // remove the key instead.
            return JSONObject.NULL;
        }
        return value;
    }

    @Override
    public String toString() {
        // Rebuilds the JSON on each call, so the text always reflects the current fields.
        return toJson().toString();
    }
}
