package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The BBCode filter applied to outgoing chat text (ChatPresenterImpl.createCommentOffline /
 * updateCommentOffline): keys are regular expressions, values their replacements, applied in
 * insertion order. The vendor's table is not part of the sources; nothing is filtered until
 * entries are added with {@link #put}, so texts go out as typed.
 */
public class BBCodeMaps {

    private static final Map<String, String> FILTERS = new LinkedHashMap<>();

    private BBCodeMaps() {
    }

    /** Never null; read-only view in application order. */
    public static Map<String, String> getFilterMap() {
        synchronized (FILTERS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(FILTERS));
        }
    }

    public static void put(String regex, String replacement) {
        synchronized (FILTERS) {
            FILTERS.put(regex, replacement);
        }
    }
}
