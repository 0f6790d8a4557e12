package com.belrazo.binder.model;

public class Constants {

    /**
     * How far a binder has loaded: nothing yet, its data ready, up to date with the server, or up
     * to date as a meet.
     */
    public enum BinderState {
        NONE, READY, UPTODATE, MEET_UPTODATE
    }
}
