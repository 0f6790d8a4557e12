/*
 * A single shared instance holds contacts keyed by phone number, in insertion order. Every method
 * synchronizes on that instance, so one thread can fill it while another reads. Putting a number
 * that is already there replaces its contact but keeps its original place. Only callers set the
 * loaded flag; clear resets it together with the map.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts read so far, one per phone number, and whether a whole read has finished;
 * cleared when the user signs out.
 */
public class MobileContactsDataMgr {

    private static final MobileContactsDataMgr INSTANCE = new MobileContactsDataMgr();

    private final Map<String, LocalContact> contacts = new LinkedHashMap<>();
    private boolean loaded;

    public static MobileContactsDataMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        contacts.clear();
        loaded = false;
    }

    public synchronized void put(String phoneNumber, LocalContact contact) {
        contacts.put(phoneNumber, contact);
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Each call returns a new list of new wrappers, in the order the numbers were first put.
     */
    public synchronized List<ContactInfo<LocalContact>> getAllContacts() {
        List<ContactInfo<LocalContact>> all = new ArrayList<>();
        for (LocalContact c : contacts.values()) {
            all.add(ContactInfo.wrap(c));
        }
        return all;
    }
}
