package com.belrazo.binder.model.entity;

/** A business GroupMember: its name. */
public class BizGroupMember extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }
}
