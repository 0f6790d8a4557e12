package com.belrazo.binder.ui.page.web;

/**
 * A page shown as web content: a web note or clip, an e-mail, a document, or the page's picture.
 */
public interface WebPageView {
    void showWebContent(String link, boolean isRemote);

    void showWebEmail(String link);

    void showWebDoc(String link);

    void showProgress();

    void hideProgress();

    void setProgress(int current, int total);

    void showBackground(String localFile);
}
