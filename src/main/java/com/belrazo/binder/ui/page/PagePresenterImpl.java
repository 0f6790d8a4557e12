/*
 * Connects a BinderPage to a PageProfileInteractor: initialize stores the page, creates the
 * interactor with this object as its callback and subscribes it, and cleanup releases it. The view
 * is held only between onViewCreate and onViewDestroy. Every page, element, comment and activity
 * callback is empty, so updates are received but nothing reaches the view.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

public class PagePresenterImpl implements PagePresenter<PageView>, PageProfileInteractor.OnBinderPageCallback {
    private static final String TAG = PagePresenterImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    private PageView view;

    private BinderPage page;
    private PageProfileInteractor interactor;

    public PagePresenterImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void initialize(BinderPage page) {
        this.page = page;

        interactor = new PageProfileInteractorImpl();
        // The page and this callback are handed over through init before subscribe is called.
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Clearing the field makes a second cleanup call do nothing.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(PageView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> feeds) {

    }
}
