/*
 * Presenter contract for declining a signature: it attaches with a UserBinderVO and gets the
 * signature file through setSignFile.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

public interface DeclineSignPresenter extends MvpPresenter<DeclineSignView, UserBinderVO> {

    void setSignFile(SignatureFile signFile);
}
