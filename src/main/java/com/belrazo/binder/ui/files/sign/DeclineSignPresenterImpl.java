/*
 * Backs the decline-reason screen by watching the current binder's signature files, so the screen
 * can react if the file being declined is deleted. initialize builds a BinderObject that holds
 * only the binder id, registers this presenter as the callback of a file/folder interactor and a
 * binder interactor, and starts loading the binder. setSignFile records which file to watch.
 * initialize must run before onViewCreate, because onViewCreate subscribes through the interactor
 * that initialize creates. Of all the callbacks, only signature-file deletions are acted on, and
 * cleanup releases both interactors.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

public class DeclineSignPresenterImpl extends MvpPresenterBase<DeclineSignView, UserBinderVO> implements
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, DeclineSignPresenter {
    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private SignatureFile signFile;

    @Override
    public void initialize(UserBinderVO data) {
        UserBinder binder = data.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        binderInteractor.load(binder, null);
    }

    @Override
    public void setSignFile(SignatureFile signFile) {
        this.signFile = signFile;
    }

    /**
     * Package-private factory that initialize calls to get the interactor; overriding it swaps the
     * implementation without changing initialize.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(final DeclineSignView view) {
        super.onViewCreate(view);
        // The subscription starts only after the base class has received the view, so deletion
        // callbacks have a view to report to.
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    //
    // Implementations of OnSignatureFileCallback interface
    //
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        // The check uses SignatureFile equality against the file given to setSignFile; if
        // setSignFile was never called, signFile is null and matches only a null element.
        if (list.contains(signFile)) {
            mView.onFileDeleted();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null checks let cleanup run even if initialize never ran or cleanup already ran, and
        // clearing the fields drops the interactor references.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * Left empty: no binder event changes this screen.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {

    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

    }

    @Override
    public void onBinderLoadError(int code, String message) {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

}
