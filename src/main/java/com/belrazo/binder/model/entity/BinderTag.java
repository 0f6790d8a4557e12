package com.belrazo.binder.model.entity;

/** A tag of a binder: a name and its value. */
public class BinderTag extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public String getValue() {
        return super.getProperty("string_value");
    }
}
