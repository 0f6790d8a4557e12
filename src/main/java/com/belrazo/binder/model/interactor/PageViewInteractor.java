package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * The page viewer's interactor: the binder's pages as they change, the pages of a file, a to-do
 * made from the viewer, and the local mode a clip records in.
 */
public interface PageViewInteractor {

    void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    /**
     * The pages of the file, or of the whole binder when the file is null.
     */
    void subscribePages(BinderFile file, Interactor.Callback<List<BinderPage>> callback);

    void createTodo(String title, Interactor.Callback<BinderTodo> callback);

    /**
     * In local mode the changes of the binder's pages wait, and are told when it ends.
     */
    void setLocalMode(boolean localMode, Interactor.Callback<Void> callback);

    void cleanup();
}
