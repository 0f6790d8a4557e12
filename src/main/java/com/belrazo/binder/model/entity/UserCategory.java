/*
 * Exposes a user category's stored properties by key: its name, whether it is the default or an
 * org category, and its sequence number.
 */
package com.belrazo.binder.model.entity;

/** A category the user sorts binders into. */
public class UserCategory extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isDefault() {
        return super.getPropertyBoolValue("is_default");
    }

    public boolean isOrg() {
        return super.getPropertyBoolValue("is_org");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }
}
