package com.belrazo.binder.ui.page.web;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * Shows a page in its web view: the page's picture once the chat engine has it on the device (it is
 * downloaded first, with progress, when it isn't yet).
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
        String local = page.getBackgroundPath();
        if (!TextUtils.isEmpty(local)) {
            view.showBackground(local);
            return;
        }
        view.showProgress();
        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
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
                    WebPagePresenterImpl.this.view.showBackground(filePath);
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
