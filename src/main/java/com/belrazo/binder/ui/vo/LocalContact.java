package com.belrazo.binder.ui.vo;

public class LocalContact {

    public String getName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getPhoneNum() {
        return null;
    }
}
