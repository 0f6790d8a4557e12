package com.belrazo.binder.model.entity;

/** A business GroupUnit: its name. */
public class BizGroupUnit extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }
}
