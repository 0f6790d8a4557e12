/*
 * Keeps a display record for each popup message, keyed by message id and holding the frequency and
 * the last display time in epoch milliseconds, and converts these records to and from JSON with
 * Gson. refine removes records for ids missing from a given message list, and update writes fresh
 * records stamped with the current time. exist and isDisplayedToday answer the "once" and
 * "everyday" checks.
 */
package com.alritro.nest.home.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.nest.restnetwork.model.PopupMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the display history of popup messages
 */

public class PopupMessageHistory {

    private static class PopupMessageHistoryItem {
        private String id;
        private String frequency;
        private long lastPopupTime;

        public PopupMessageHistoryItem(String id, String frequency, long lastPopupTime) {
            this.id = id;
            this.frequency = frequency;
            this.lastPopupTime = lastPopupTime;
        }

        public String getId() {
            return id;
        }

        public String getFrequency() {
            return frequency;
        }

        public long getLastPopupTime() {
            return lastPopupTime;
        }
    }

    private Map<String, PopupMessageHistoryItem> map;

    public PopupMessageHistory(Map<String, PopupMessageHistoryItem> map) {
        // A null map, including the null Gson returns for the JSON text "null", becomes an empty
        // map, so later lookups never meet a null map.
        this.map = map == null ? new HashMap<String, PopupMessageHistoryItem>() : map;
    }

    /**
     * A null list leaves every record in place, while an empty list removes them all. Stale ids
     * are collected first and removed afterwards, so the key set is not changed while it is being
     * iterated.
     */
    public void refine(List<PopupMessage> messages) {
        if (messages != null) {
            List<String> ids = new ArrayList<>();
            for (String id : map.keySet()) {
                boolean isFound = false;
                for (PopupMessage message : messages) {
                    if (id.equals(message.getId())) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    ids.add(id);
                }
            }

            for (String id : ids) {
                map.remove(id);
            }
        }
    }


    /**
     * Each message replaces any earlier record for its id, so a "once" message keeps a record and
     * stays hidden for as long as it remains in the lists passed to refine.
     */
    public void update(List<PopupMessage> messages) {
        if (messages != null) {
            for (PopupMessage message : messages) {
                map.put(message.getId(), new PopupMessageHistoryItem(message.getId(), message.getFrequency(), System.currentTimeMillis()));
            }
        }
    }

    public boolean exist(String id) {
        return map.containsKey(id);
    }

    /**
     * Compares the last display time with the start of today in the device's default time zone; a
     * message last shown at 23:50 yesterday falls before midnight and gives false. Because after()
     * is strict, a record made exactly at midnight also counts as not today.
     */
    public boolean isDisplayedToday(String id) {
        boolean result = false;

        PopupMessageHistoryItem item = map.get(id);
        if (item != null) {
            Calendar lastDisplayedCal = Calendar.getInstance();
            lastDisplayedCal.setTimeInMillis(item.getLastPopupTime());
            Calendar nowCal = Calendar.getInstance();
            nowCal.set(Calendar.MILLISECOND, 0);
            nowCal.set(Calendar.SECOND, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            result = lastDisplayedCal.after(nowCal);
        }
        return result;
    }


    public String toJson() {
        Gson gson = new Gson();
        // The TypeToken keeps the generic map type, so Gson reads the values back as
        // PopupMessageHistoryItem rather than as generic maps.
        Type type = new TypeToken<HashMap<String, PopupMessageHistoryItem>>() {
        }.getType();
        String json = gson.toJson(map, type);
        return json;
    }

    /**
     * Null or empty text gives an empty history; malformed JSON makes Gson throw
     * JsonSyntaxException.
     */
    public static PopupMessageHistory formJson(String json) {
        PopupMessageHistory history;
        if (TextUtils.isEmpty(json)) {
            history = new PopupMessageHistory(new HashMap<String, PopupMessageHistoryItem>());
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, PopupMessageHistoryItem>>() {
            }.getType();
            Map<String, PopupMessageHistoryItem> map = gson.fromJson(json, type);
            history = new PopupMessageHistory(map);
        }

        return history;
    }

}
