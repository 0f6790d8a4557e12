/*
 * Declares what a PagerView's presenter offers, bound through MvpPresenter to a PagerView as its
 * view and a BinderObject as its data. The calls fall into page and file actions (share, rotate,
 * rename, delete, to-do), web-note editing, share and download URL requests, and a signing flow
 * that works on a SignatureFile and moves between its BinderSignatureElement fields by element id.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * The page viewer's presenter: what it does to the shown page or file, and the signing flow.
 */
public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {

    void sharePage(BinderPage page);

    void shareFile(BinderFile file);

    void rotatePage(BinderPage page);

    /**
     * Takes the same BinderPage that rotatePage and PagerView.showRotatePageConfirm take, as the
     * second step of a rotation.
     */
    void rotatePageConfirmed(BinderPage page);

    void renamePage(BinderPage page, String newName);

    void renameFile(BinderFile file, String newName);

    void deleteFile(BinderFile file);

    void createTodo(String title, BinderFile file);

    void createTodo(String title, BinderPage page);

    void setLocalMode(boolean localMode);

    void editWebNote(BinderPage page);

    void lockWebEditor(BinderPage page, String content, boolean lock);

    void updateWebNote(BinderPage page, String path);

    /**
     * Both share handlers return a boolean, so the caller can tell whether the result was taken.
     */
    boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl);

    boolean handleShareResourceFailed(int code, String message);

    void requestDownloadUrl(String url, BinderResource res);

    /**
     * Unlike the single-resource overload, this one covers several pages in one request and passes
     * isOriginal along.
     */
    void requestDownloadUrl(String url, List<BinderPage> pages, boolean isOriginal);

    String getMySignature();

    String getMyInitials();

    boolean isSignSupported(EntityBase entityBase);

    boolean hasAnnotationOnFile(EntityBase entityBase);

    void startSignWithAnnotation(EntityBase entityBase, boolean annotated);

    void createSignFile(EntityBase entityBase, boolean signNow, UserObject user);

    void deleteSignFile();

    List<BinderSignee> getAssigneeList();

    void doneAssignField();

    void onSignConfirm(BinderFile file);

    void reloadPages(SignatureFile file);

    void reorderSignees(List<BinderSignee> signees);

    void downloadMySignature();

    void downloadMyInitials();

    void initSign(SignatureFile signFile);

    /**
     * Both step from the element whose id is given; getPageByElement returns a BinderPage, the
     * type PagerView.jumpToPage takes.
     */
    BinderSignatureElement getPrevSignElement(String currId);

    BinderSignatureElement getNextSignElement(String currId);

    BinderPage getPageByElement(BinderSignatureElement element);

    SignatureFile getCurrentSignFile();

    void resetSignedElements();

    /**
     * The id names one element to leave out of the check; PagerView declares the same query.
     */
    boolean isAllElementSigned(String excludeElementId);
}
