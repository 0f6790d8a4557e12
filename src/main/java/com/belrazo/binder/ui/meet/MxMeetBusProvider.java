/*
 * Wraps one process-wide Otto bus in static methods, so any code can register, unregister and post
 * without holding a bus. Events are told apart first by class, which picks the @Subscribe methods
 * that receive them, and then by the int id inside. The tag and the four params carry the data,
 * and their meaning is set by that id.
 */
package com.belrazo.binder.ui.meet;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The event bus of a running meet: LiveMeetManager posts what happens (the meet itself, audio,
 * roster, sharing, annotation, chat, recording) and the meet's screens and session listen.
 */
public class MxMeetBusProvider {

    /**
     * ThreadEnforcer.ANY lets any thread post, and Otto calls subscribers on the posting thread,
     * which is why MeetFloatViewImpl moves its work to the UI thread with post().
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "meet");

    /**
     * Otto throws IllegalArgumentException for an object registered twice, or unregistered while
     * not registered, so each register needs exactly one unregister, as in MeetFloatViewImpl's
     * attach and detach.
     */
    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    /**
     * Delivers to subscribers of the event's class and of its superclasses, so a method taking
     * MeetEvent would receive every kind of event below.
     */
    public static void post(Object event) {
        BUS.post(event);
    }

    /**
     * An event of the meet: its id, and what goes with it.
     */
    public static class MeetEvent {
        private final int id;
        private Object tag;
        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;

        public MeetEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public static class MeetSelfEvent extends MeetEvent {
        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    public static class AudioEvent extends MeetEvent {
        public AudioEvent(int id) {
            super(id);
        }
    }

    public static class MeetRosterEvent extends MeetEvent {
        public com.belrazo.binder.model.entity.SessionRoster roster;

        public MeetRosterEvent(int id) {
            super(id);
        }
    }

    public static class MeetShareEvent extends MeetEvent {
        public MeetShareEvent(int id) {
            super(id);
        }
    }

    public static class MeetAnnotationEvent extends MeetEvent {
        public MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    public static class MeetChatEvent extends MeetEvent {
        public MeetChatEvent(int id) {
            super(id);
        }
    }

    public static class MeetRecordEvent extends MeetEvent {
        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    public static class ParticipantEvent extends MeetEvent {
        public ParticipantEvent(int id) {
            super(id);
        }
    }
}
