package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

/** The user's own signature and initials: shown, saved or deleted. The data is the initials flag. */
public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Boolean> {

    void deleteSignature(Interactor.Callback<Void> callback);

    void saveSignature(String filePath);

    void deleteInitials(Interactor.Callback<Void> callback);

    void saveInitials(String filePath);
}
