package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/** A reference of a to-do to files or pages of its binder. */
public class BinderReference extends EntityBase {

    public List<EntityBase> getFiles() {
        List<EntityBase> files = new ArrayList<>();
        List<String> ids = super.getPropertyStringArrayValue("files");
        if (ids != null) {
            for (String id : ids) {
                BinderFile file = new BinderFile();
                file.setObjectId(mObjectId);
                file.setId(id);
                files.add(file);
            }
        }
        return files;
    }
}
