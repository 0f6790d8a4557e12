package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What a pager opens: the binder, the folder it was opened from and the page or file shown first.
 * The pager carries it as its tag and hands it to its presenter.
 */
public class CorePagerVO {

    private final BinderObject binder;
    private final BinderFolder openedFolder;
    private final EntityBase openedPage;

    public CorePagerVO(BinderObject binder, BinderFolder openedFolder, EntityBase openedPage) {
        this.binder = binder;
        this.openedFolder = openedFolder;
        this.openedPage = openedPage;
    }

    public BinderObject getBinder() {
        return binder;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }
}
