/*
 * initialize takes the binder, the folder and the starting entity from a CorePagerVO, and creates
 * a page interactor that uses this object as its change callback. onViewCreate loads the pages and
 * jumps to the opened one. Page change callbacks are passed to the view while auto reload is on
 * and a view is attached; file callbacks are ignored. cleanup releases the interactor, after which
 * reload does nothing until initialize runs again.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all the pages of the binder, in the binder's order, and follows their changes: a page
 * created, changed or deleted makes the pager reload, until auto reload is turned off.
 */
public class CorePagerPresenterImpl implements CorePagerPresenter, BinderFileFolderInteractor.OnBinderFilePageCallback {
    private static final String TAG = CorePagerPresenterImpl.class.getSimpleName();

    protected BinderObject mBinder;
    protected BinderFolder mOpenedFolder;
    protected EntityBase mOpenedPage;
    protected CorePagerView mView;

    private PageViewInteractor pageInteractor;
    /**
     * Once disableAutoReload clears this, nothing here sets it again; both the first load and the
     * forwarding of changes stop.
     */
    private boolean autoReload = true;

    @Override
    public void initialize(CorePagerVO value) {
        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        // A file opens at its first page.
        if (mOpenedPage instanceof BinderFile) {
            BinderPage first = ((BinderFile) mOpenedPage).getFirstPage();
            if (first != null) {
                // A file with no first page stays the opened entity, so jumpTo receives the file
                // itself.
                mOpenedPage = first;
            }
        }
        // The guard keeps an existing interactor when initialize is called again; without a binder
        // none is created, and reload then returns at once.
        if (pageInteractor == null && mBinder != null) {
            pageInteractor = new PageViewInteractorImpl();
            pageInteractor.init(mBinder, this);
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;
        // With auto reload off the pager keeps the pages already set on it.
        if (!autoReload) {
            return;
        }
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> pages) {
                // Pages that arrive after onViewDestroy has cleared the view are dropped.
                if (mView != null) {
                    mView.setListItems(pages);
                    // The items are set first, so the opened page is among them when the pager
                    // jumps.
                    mView.jumpTo(mOpenedPage);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged, and the view keeps the items it had.
                Log.e(TAG, "reload(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
        if (pageInteractor != null) {
            pageInteractor.cleanup();
            pageInteractor = null;
        }
    }

    @Override
    public void reload(final Interactor.Callback<List<EntityBase>> callback) {
        // With no interactor, the callback is never called, for either completion or error.
        if (pageInteractor == null) {
            return;
        }
        pageInteractor.subscribePages(null, new Interactor.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> pages) {
                // The list is copied into a new List of EntityBase, because a List<BinderPage>
                // can't be passed where a List<EntityBase> is expected.
                callback.onCompleted(new ArrayList<EntityBase>(pages));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void disableAutoReload() {
        autoReload = false;
    }

    /**
     * File-level changes are ignored; only page callbacks reach the view.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        // Checked on every callback, so after disableAutoReload or onViewDestroy the change is
        // dropped instead of being sent to the view.
        if (autoReload && mView != null) {
            mView.notifyItemsCreated(pages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (autoReload && mView != null) {
            mView.notifyItemsUpdated(pages);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (autoReload && mView != null) {
            mView.notifyItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (autoReload && mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }
}
