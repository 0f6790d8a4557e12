/*
 * Wraps one folder of a binder, reading its name, flags and times, and building a fresh handle for
 * its parent folder in the same binder.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * A folder of a binder's files.
 */
public class BinderFolder extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isSignFolder() {
        return super.getPropertyBoolValue("is_signature_folder");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * The folder this one is in; null at the binder's top.
     */
    public BinderFolder getParent() {
        String parentId = super.getProperty("parent_folder");
        if (StringUtils.isEmpty(parentId)) {
            return null;
        }
        // A new handle on each call, so compare parents by id, not by reference.
        BinderFolder parent = new BinderFolder();
        parent.setObjectId(mObjectId);
        parent.setId(parentId);
        return parent;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }
}
