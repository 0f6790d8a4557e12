/*
 * Invitee type: isMyself returns false and getFirstName returns null.
 */
package com.belrazo.binder.ui.vo;

public class Invitee {

    public boolean isMyself() {
        return false;
    }

    public String getFirstName() {
        return null;
    }
}
