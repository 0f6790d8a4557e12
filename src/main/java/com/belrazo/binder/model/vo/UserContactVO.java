package com.belrazo.binder.model.vo;

/**
 * A contact to add, by e-mail address.
 */
public class UserContactVO {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
