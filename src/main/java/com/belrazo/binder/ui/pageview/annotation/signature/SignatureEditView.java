package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

public interface SignatureEditView extends MvpView {

    /** The stored signature (or initials) at that path, or a blank canvas when null. */
    void showSignature(String path);
}
