package com.belrazo.sdk2.meet.model;

/**
 * The kind of client a call's peer uses, by the call log's number: 0 unknown, 1 this app, 2 a
 * UC client, 3 a phone.
 */
public enum ClientType {
    UNKNOWN, APP, UC, PHONE;

    public static ClientType fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
    }
}
