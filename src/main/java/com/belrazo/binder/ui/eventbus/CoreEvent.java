package com.belrazo.binder.ui.eventbus;

/**
 * An event of a page view: its source, its id (501 tap, 502 play video, 503 play audio) and payload.
 */
public class CoreEvent {

    public Object source;
    public Object obj;
    private int id;

    public static CoreEvent obtain(Object source, int id, Object obj) {
        CoreEvent event = new CoreEvent();
        event.source = source;
        event.id = id;
        event.obj = obj;
        return event;
    }

    public int getId() {
        return id;
    }
}
