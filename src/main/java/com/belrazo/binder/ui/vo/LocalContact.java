package com.belrazo.binder.ui.vo;

/**
 * A contact that is no user of the chat: a name, an e-mail address and a phone number.
 */
public class LocalContact {
    private String name;
    private String email;
    private String phoneNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
