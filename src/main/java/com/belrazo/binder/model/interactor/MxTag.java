package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * A tag of the signed-in user: a key and its value, read from the core by the tag's id.
 */
public class MxTag extends EntityBase {

    public String getKey() {
        return super.getProperty("key");
    }

    public String getValue() {
        return super.getProperty("value");
    }
}
