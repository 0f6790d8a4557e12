/*
 * Keeps the file in initialize and makes an interactor bound to a binder object built from the
 * file's object id. onViewCreate subscribes to the file's pages and hands each result or error
 * message to the view. initialize must come before onViewCreate, which uses the interactor.
 * onViewDestroy only drops the view, and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;

import java.util.List;

/**
 * Reads the pages of the file, in order, for its view.
 */
public class PageGroupPresenterImpl implements PageGroupPresenter {

    private BinderFile file;
    private PageGroupView view;
    private PageViewInteractor interactor;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
        interactor = new PageViewInteractorImpl();
        interactor.init(new BinderObject(file.getObjectId()), null);
    }

    @Override
    public void onViewCreate(PageGroupView view) {
        this.view = view;
        interactor.subscribePages(file, new Interactor.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> pages) {
                // Results can arrive after onViewDestroy has cleared the view, so they are then
                // dropped.
                if (PageGroupPresenterImpl.this.view != null) {
                    PageGroupPresenterImpl.this.view.setListItems(pages);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (PageGroupPresenterImpl.this.view != null) {
                    PageGroupPresenterImpl.this.view.showError(message);
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulling it makes a second cleanup call do nothing.
            interactor = null;
        }
    }
}
