package com.belrazo.binder.ui.page.web;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * Shows a page in its web view: a link page (type 60) loads its address, which the resource it was made of
 * keeps; a note (type 20) its HTML file (its vector path); any other page its picture. A file the chat engine
 * doesn't have on the device yet is downloaded first, with progress.
 */
public class WebPagePresenterImpl implements WebPagePresenter {

    private BinderPage page;
    private WebPageView view;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
    }

    @Override
    public void onViewCreate(WebPageView view) {
        this.view = view;
        if (page == null) {
            return;
        }
        if (page.getType() == 60) {
            BinderResource resource = page.getOriginalResource();
            String url = resource == null ? null : resource.getUrl();
            if (!TextUtils.isEmpty(url)) {
                view.showWebContent(url, true);
            }
            return;
        }
        String local = page.getType() == 20 ? page.getVectorPath() : page.getBackgroundPath();
        if (!TextUtils.isEmpty(local)) {
            show(local);
            return;
        }
        view.showProgress();
        EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long received, long total) {
                if (WebPagePresenterImpl.this.view != null) {
                    WebPagePresenterImpl.this.view.setProgress((int) received, (int) total);
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String errorDescription) {
                if (WebPagePresenterImpl.this.view != null) {
                    WebPagePresenterImpl.this.view.hideProgress();
                }
            }

            @Override
            public void onComplete(String requestId, String filePath) {
                if (WebPagePresenterImpl.this.view != null) {
                    WebPagePresenterImpl.this.view.hideProgress();
                    show(filePath);
                }
            }
        };
        if (page.getType() == 20) {
            page.downloadVectorPath(listener);
        } else {
            page.downloadOriginalImage(listener);
        }
    }

    private void show(String local) {
        if (page.getType() == 20) {
            view.showWebContent(local, false);
        } else {
            view.showBackground(local);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
