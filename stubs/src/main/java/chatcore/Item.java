package chatcore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the chat engine's native core: one object of its store (a user, a binder, or an
 * item of a binder or of a user), by id, with a kind and its properties.
 */
final class Item {
    final String id;
    final String kind;
    final Map<String, Object> props = new LinkedHashMap<>();

    Item(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    Item put(String key, Object value) {
        props.put(key, value);
        return this;
    }

    String str(String key) {
        Object v = props.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
