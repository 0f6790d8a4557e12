/*
 * Contact type whose name and e-mail accessors both return null.
 */
package com.belrazo.binder.ui.vo;

public class GoogleContact {

    public String getName() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
