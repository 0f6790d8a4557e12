/*
 * Declares the calls a PagerPresenter makes back on the viewer. The presenter reads the shown
 * entity through getCurrentPage and asks for refreshes, dialogs and navigation. Each server
 * request's outcome arrives as a Success and Failed pair, and every Failed call carries an int
 * code and a message. The signing calls hand SignatureFile objects to the view. getSignaturePath
 * and getInitialsPath give the presenter the paths of the user's signature and initials.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The page viewer as its presenter sees it.
 */
public interface PagerView extends MvpView {

    EntityBase getCurrentPage();

    void refreshTitle();

    void jumpToPage(BinderPage page);

    void closeView();

    void hideCommentsView();

    void sharePage(EntityBase entity);

    void showRotatePageConfirm(BinderPage page);

    void showGenericError();

    /**
     * Three URLs arrive together: the public view URL, a thumbnail URL and a client view URL. The
     * resource variant takes the same three for a BinderFile.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage entity, String publicViewUrl, String thumbnailUrl, String clientViewUrl);

    void onPagePublicViewUrlRequestFailed(int errorCode, String message);

    void onResourcePublicViewUrlRequestSuccess(BinderFile entity, String publicViewUrl, String thumbnailUrl, String clientViewUrl);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String message);

    void onRequestDownloadUrlSuccess(String downloadUrl, String subPath);

    void onRequestDownloadUrlFailed(int errorCode, String message);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errorCode, String message);

    void onBinderPageCopyRequestSuccess(UserBinder to);

    void onBinderPageCopyRequestFailed(int errorCode, String message);

    void onBinderFileCopyRequestSuccess(UserBinder to);

    void onBinderFileCopyRequestFailed(int errorCode, String message);

    void openWebEditor(BinderPage webNote, String content);

    void onLockWebEditorSuccess(BinderPage page, String content);

    void onLockWebEditorFailed(int errorCode, String message);

    void showSignOptionMenu();

    void startSignNow(SignatureFile signatureFile);

    void startAssignFields(SignatureFile signatureFile);

    void updateSigner();

    void doneAssignFieldsConfirmed();

    void doneSign();

    void navigateToViewSignFileAfterAssignField(SignatureFile signFile);

    void showFileWasDeletedError(SignatureFile signatureFile);

    void showPagesForSign(List<EntityBase> pages);

    void updateUIForSign(boolean isMySignDone);

    void showActionBarRightButton(boolean show);

    /**
     * The id names the element to leave out, matching PagerPresenter.isAllElementSigned.
     */
    boolean isAllElementSigned(String exceptElementId);

    String getSignaturePath();

    String getInitialsPath();
}
