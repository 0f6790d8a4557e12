package com.belrazo.binder.ui.contacts;

public class MobileContactsDataMgr {

    private static final MobileContactsDataMgr INSTANCE = new MobileContactsDataMgr();

    public static MobileContactsDataMgr getInstance() {
        return INSTANCE;
    }

    public void clear() {
        
    }
}
