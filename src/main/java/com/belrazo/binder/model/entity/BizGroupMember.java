package com.belrazo.binder.model.entity;

/** A business GroupMember: a user of the organization's directory, with its name. */
public class BizGroupMember extends UserObject {

    public String getName() {
        return super.getProperty("name");
    }

    /** Invited to the organization and not joined yet. */
    public boolean isPending() {
        return super.getPropertyBoolValue("is_pending");
    }
}
