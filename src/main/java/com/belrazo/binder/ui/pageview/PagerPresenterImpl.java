/*
 * Presenter behind the page pager screen. It turns view actions on pages and files (share, rotate,
 * rename, delete, copy, to-do, web note editing, download links) into interactor requests, and
 * reports the results back through PagerView after a null check on the view. initialize must run
 * before onViewCreate and before any action; cleanup releases the interactors and unregisters from
 * the event bus. Bus events arrive through onSubscribeEvent, and file and signature-file changes
 * arrive through the interactor callbacks. A second part drives signing: signFile holds the
 * signature file in use, initSign collects the current user's sign elements for next/previous
 * navigation, and the sign stage kept by AnnotationDataMgr decides how updates and completeness
 * checks behave.
 */
package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Implements the file/page and signature-file callbacks so that the interactors built in
 * initialize report changes here. The file and page change callbacks do nothing, while
 * signature-file updates and deletions drive the signing screen.
 */
public class PagerPresenterImpl implements BinderFileFolderInteractor.OnBinderFilePageCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback, PageElementsDataProvider, PagerPresenter {

    private static final String TAG = PagerPresenterImpl.class.getSimpleName();
    /**
     * Binder passed to initialize; the page and file/folder interactors are set up against it, and
     * its object id goes into the download links.
     */
    private BinderObject binderObject;
    /**
     * Set between onViewCreate and onViewDestroy and null otherwise, so callbacks check it before
     * touching the UI and drop a reply that arrives after the view is gone.
     */
    private PagerView view;
    private BinderFileFolderInteractor fileFolderInteractor;
    private PageViewInteractor pageInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Copied from the binder in initialize; onViewCreate uses it to load that binder into
     * binderInteractor.
     */
    private String objectId;
    /**
     * Written by the subscribeElements callback and read by the caller of getPageElements, which
     * may be on another thread; the atomic reference makes the latest list visible across threads.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Resource whose public link shareFile fetched; an email-link event of type 2 sends that link
     * and then clears this field.
     */
    private BinderResource publicViewResource = null;
    /**
     * Pages whose public link sharePage obtained; an email-link event of type 1 sends their link
     * and then clears this field.
     */
    private List<BinderPage> sharedPages = null;

    /**
     * Set by startSignWithAnnotation and passed to createSignatureFile, so createSignFile uses
     * whatever value was set last.
     */
    private boolean signWithAnnotation;
    /**
     * Signature file being assigned or signed. createSignFile, reloadPages and initSign set it;
     * the navigation, update and completeness methods read it.
     */
    private SignatureFile signFile;
    /**
     * Signature file this presenter asked to delete, so onSignatureFilesDeleted does not report
     * that deletion as an error; cleared when the delete succeeds.
     */
    private SignatureFile deletedSignFile;
    /**
     * The current user's sign elements, filled by initSign's element callbacks and walked by
     * getPrevSignElement and getNextSignElement.
     */
    private List<BinderSignatureElement> signElements;
    /**
     * Maps each of those elements to the page it was found on, for getPageByElement.
     */
    private Map<BinderSignatureElement, BinderPage> signElementPages;

    /**
     * Working flags for the stage 4 check in isAllElementSigned: reset there and updated by its
     * element callbacks.
     */
    private boolean hasSignElements = false;
    private boolean allElementsSigned = false;

    /**
     * True while submitSignatureFile is pending, so onSignatureFilesUpdated does not navigate away
     * on updates that arrive during the submit.
     */
    private boolean signSubmitting = false;

    /**
     * Builds the page, binder and file/folder interactors. The page and file/folder interactors
     * get this presenter as their callback, and the file/folder one subscribes to signature files,
     * which feeds onSignatureFilesUpdated and onSignatureFilesDeleted. Registering on the bus
     * enables onSubscribeEvent.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
        pageInteractor = new PageViewInteractorImpl();
        pageInteractor.init(binderObject, this);
        this.binderInteractor = new BinderInteractorImpl();
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderObject, null, this);
        fileFolderInteractor.subscribeSignatureFiles(null);
        objectId = binderObject.getObjectId();

        BusProvider.getInstance().register(this);
    }

    /**
     * Cleans up and nulls each interactor, drops the shared-link state and the cached page
     * elements, and unregisters from the bus. Actions after this would reach nulled interactors,
     * so the presenter needs initialize again before reuse.
     */
    @Override
    public void cleanup() {
        if (pageInteractor != null) {
            pageInteractor.cleanup();
            pageInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        publicViewResource = null;
        sharedPages = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Attaches the view and loads the binder into binderInteractor by id. binderInteractor is
     * created in initialize, so that call must come first. The loaded interactor is then used by
     * shareFile for signature files, by deleteFile, by requestDownloadUrl and by the signing
     * methods.
     */
    @Override
    public void onViewCreate(PagerView view) {
        this.view = view;
        binderInteractor.init(null);
        binderInteractor.load(objectId, null);
    }

    /**
     * Only the reference is cleared; pending requests still complete and may update shared fields,
     * but they skip the UI.
     */
    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Requests a public view link for one page. Progress is shown at once and hidden in both
     * callbacks when a view is attached.
     */
    @Override
    public void sharePage(final BinderPage page) {
        if (view != null) {
            view.showProgress();
        }

        // A GIF page is shared through its file and any other page as itself, so exactly one of
        // the two lists passed on is null.
        List<BinderFile> files = null;
        List<BinderPage> pages = null;
        if (page.isGif()) {
            files = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }

        // A new interactor with no change callback serves this single request.
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl, downloadUrl);
                }

                // Recorded only on success, and even with no view attached, so a later type 1
                // email-link event can send this page's link.
                sharedPages = Arrays.asList(page);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * Fetches a public view link for a file. A signature file is shared through its converted PDF
     * with the presenter's binderInteractor; any other file is shared through its original
     * resource with a separate interactor.
     */
    @Override
    public void shareFile(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (file instanceof SignatureFile) {
            // publicViewResource is set before the request, so it holds the PDF even if the fetch
            // fails. The failure path only hides progress and logs; the view gets no failure call.
            publicViewResource = ((SignatureFile) file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(publicViewResource, new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                            if (view != null) {
                                view.hideProgress();
                                view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                            }
                        }

                        @Override
                        public void onRequestPublicViewUrlFailed(int code, String message) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                        }
                    }
            );
        } else {
            // Without an original resource there is nothing to link, so progress is hidden and the
            // method returns.
            final BinderResource res = file.getOriginalResource();
            if (res == null) {
                Log.w(TAG, "No original resource found!");
                if (view != null) {
                    view.hideProgress();
                }
                return;
            }

            // A separate interactor is loaded for this binder and cleaned up in both callbacks,
            // leaving binderInteractor untouched.
            final BinderInteractor interactor = new BinderInteractorImpl();
            interactor.init(null);
            interactor.load(binderObject.getObjectId(), null);
            interactor.fetchPublicViewUrl(res,
                    new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                            interactor.cleanup();

                            if (view != null) {
                                view.hideProgress();
                                view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                            }

                            // Only a successful fetch records the resource for the email-link
                            // event.
                            publicViewResource = res;
                        }

                        @Override
                        public void onRequestPublicViewUrlFailed(int code, String message) {
                            interactor.cleanup();

                            if (view != null) {
                                view.hideProgress();
                                view.onResourcePublicViewUrlRequestFailed(code, message);
                            }
                        }
                    }
            );
        }
    }

    /**
     * A null page, or one that BinderPageUtil says cannot be rotated, is refused with a log line.
     * A page with elements only gets the view's confirmation prompt here, and the rotation waits
     * for rotatePageConfirmed. A page without elements is rotated at once.
     */
    @Override
    public void rotatePage(final BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        if (!BinderPageUtil.canRotate(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }

        if (page.getElementCount() > 0) {
            if (view != null) {
                view.showRotatePageConfirm(page);
            }
        } else {
            rotatePageConfirmed(page);
        }
    }

    /**
     * Rotates the page by 90 in one request; the result is only logged and the view is not told.
     */
    @Override
    public void rotatePageConfirmed(BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rotate(90L, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Renames the page and, on success, asks the view to refresh its title. Failures are only
     * logged, and newName is passed on unchecked.
     */
    @Override
    public void renamePage(final BinderPage page, String newName) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rename(newName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "rename(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renameFile(final BinderFile file, String newName) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // Keeps the file's extension by appending it: newName report with extension pdf gives
        // report.pdf. A null or empty extension leaves newName as given.
        String fullName = !StringUtils.isEmpty(file.getExtension()) ?
                (newName + "." + file.getExtension()) : newName;

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.renameFile(file, fullName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "renameFile(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * A signature file is deleted through binderInteractor and closes the view on success. Any
     * other file goes through a file/folder interactor, and the outcome is only logged.
     */
    @Override
    public void deleteFile(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
        } else if (file instanceof SignatureFile) {
            // Stored before the request so that onSignatureFilesDeleted can recognise this
            // deletion as its own; on error it stays set.
            deletedSignFile = (SignatureFile) file;

            binderInteractor.deleteSignatureFile(file, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    deletedSignFile = null;

                    if (view != null) {
                        view.closeView();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: " +
                            "errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.deleteFiles(Arrays.asList(file), new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.e(TAG, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Creates a to-do and then links the file to it as a reference. The view hears of success as
     * soon as the reference request is sent, and that request's result is ignored. A null to-do in
     * the response skips the link but still reports success.
     */
    @Override
    public void createTodo(String title, final BinderFile file) {
        pageInteractor.createTodo(title, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {

                BinderTodo todo = (BinderTodo) response;
                if (todo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(todo, null);

                    // createReferences takes a list, so the single file is wrapped in one.
                    List<EntityBase> entityBaseList = new ArrayList<>();
                    entityBaseList.add(file);
                    interactor.createReferences(entityBaseList, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }

                if (view != null) {
                    view.onBinderTodoRequestSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, message);

                if (view != null) {
                    view.onBinderTodoRequestFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Same flow as the file variant, with the page as the reference. The view is not notified
     * here, on success or on failure.
     */
    @Override
    public void createTodo(String title, final BinderPage page) {
        pageInteractor.createTodo(title, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                BinderTodo todo = (BinderTodo) response;
                if (todo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(todo, null);

                    List<EntityBase> entityBaseList = new ArrayList<>();
                    entityBaseList.add(page);
                    interactor.createReferences(entityBaseList, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Forwards local mode to the page interactor; both outcomes are only logged.
     */
    @Override
    public void setLocalMode(boolean localMode) {
        pageInteractor.setLocalMode(localMode, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Opens the web editor for a page: downloads its vector file, reads it as text and hands the
     * text to the view together with the page.
     */
    @Override
    public void editWebNote(final BinderPage page) {
        // Get vectorized style note.
        if (page == null)
            return;

        // Pages with no original document name, or whose name ends in .eml or .html, are not
        // opened, and no progress is shown for them.
        String name = page.getOriginalDocumentName();
        if (name == null || name.endsWith(".eml") || name.endsWith(".html")) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "downloadVectorPath(), result={}", result);
                if (view != null) {
                    view.hideProgress();
                    // The file is read only while a view is attached; a null or empty result path
                    // gives null content.
                    String content = readWebContent(result);
                    view.openWebEditor(page, content);
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onProgressUpdate(String requestId, long current, long total) {
            }
        });
    }

    /**
     * With lock true it asks to become the page's editor. On success it passes the content back to
     * the view so editing can continue; a failure goes to onLockWebEditorFailed. With lock false
     * it releases the editor and only logs the outcome, so content is not used on that path.
     */
    @Override
    public void lockWebEditor(final BinderPage page, final String content, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);

        if (lock) {
            interactor.requestPageEditor(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (view != null) {
                        view.onLockWebEditorSuccess(page, content);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.onLockWebEditorFailed(errorCode, message);
                    }
                }
            });
        } else {
            interactor.removePageEditor(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Uploads the edited vector file at path for the page. A null page or an empty path is
     * rejected before any request, and the result is only logged.
     */
    @Override
    public void updateWebNote(BinderPage page, String path) {
        if (page == null || StringUtils.isEmpty(path)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(path, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Receives ActionEvents posted on the bus while registered, that is between initialize and
     * cleanup, and dispatches on the event id; ids not listed are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP: {
                sharePageFromEvent(event);
                break;
            }
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK: {
                // The link type comes from the event arguments and the chosen contacts from its
                // source. Each contact's email is collected, and a null contact list gives an
                // empty address list.
                int typeValue = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo<?>> list = (List<ContactInfo<?>>) event.getSource();
                event.getArguments().getString("email_public_link_url");
                List<String> emails = new ArrayList<>();
                if (list != null) {
                    for (ContactInfo<?> contactInfo : list) {
                        emails.add(contactInfo.getEmail());
                    }
                }

                // Type 2 sends the resource link that shareFile recorded, and type 1 the page link
                // that sharePage recorded. If nothing is recorded, or the type is any other value,
                // no email is sent. The record is cleared after either outcome, so each share
                // supports one email.
                if (typeValue == 2) {
                    if (publicViewResource != null) {
                        BinderInteractor interactor = new BinderInteractorImpl();
                        interactor.init(null);
                        interactor.emailPublicViewUrl(publicViewResource, emails, null, new Interactor.Callback() {
                            @Override
                            public void onCompleted(Object response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                publicViewResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                publicViewResource = null;
                            }
                        });
                    }
                } else if (typeValue == 1) {
                    if (sharedPages != null) {
                        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                        interactor.init(binderObject, null, null);
                        interactor.emailPublicViewUrl(null, null, sharedPages, emails, null, new Interactor.Callback() {
                            @Override
                            public void onCompleted(Object response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                sharedPages = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                sharedPages = null;
                            }
                        });
                    }
                }
                break;
            }
            case ActionEvent.ACTION_COPY_FILE_TO: {
                copyFileFromEvent(event);
                break;
            }
            case ActionEvent.ACTION_COPY_PAGE_TO: {
                copyPageFromEvent(event);
                break;
            }
            case ActionEvent.ACTION_JUMP_TO_PAGE: {
                // The page to jump to arrives as the event source.
                BinderPage page = (BinderPage) event.getSource();
                if (view != null) {
                    view.jumpToPage(page);
                }
                break;
            }
            case ActionEvent.ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD: {
                // The chosen user becomes the assignee. With no signature file yet, one is created
                // from the current page for assigning fields, with that user as signee. Otherwise
                // the user is added as a signee on the existing file's first page.
                UserObject user = (UserObject) event.getSource();
                AnnotationDataMgr.getInstance().setAssignee(user);
                if (view != null) {
                    if (signFile == null) {
                        createSignFile(view.getCurrentPage(), false, user);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }

                        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                        pageProfileInteractor.init(signFile.getFirstPage(), null);
                        pageProfileInteractor.createSignee(user, new Interactor.Callback() {
                            @Override
                            public void onCompleted(Object response) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);

                                if (view != null) {
                                    view.hideProgress();
                                    view.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "createSignee - onError() called with: " +
                                        "errorCode = {}, message = {}", errorCode, message);

                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(message);
                                }
                            }
                        });
                    }
                }
                break;
            }
            case ActionEvent.ACTION_HIDE_PAGE_COMMENT_VIEW:
                if (view != null) {
                    view.hideCommentsView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies one page to the binder given as the event source. The target folder comes from the
     * BinderFolderVO argument when present and is null otherwise. Only action_module 0 with a
     * BinderPageVO entity is handled; anything else is ignored without a message.
     */
    private void copyPageFromEvent(ActionEvent event) {
        Bundle data = event.getArguments();
        if (data != null) {
            int module = data.getInt("action_module");
            if (module == 0) {
                Object obj = Parcels.unwrap(data.getParcelable("entity"));
                if (obj instanceof BinderPageVO) {
                    // The copy request gets a new BinderPage that carries only the id and object
                    // id taken from the VO.
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) obj).getItemId());
                    page.setObjectId(((BinderPageVO) obj).getObjectId());
                    BinderFolder folder = null;
                    BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    if (folderVO != null) {
                        folder = folderVO.toBinderFolder();
                    }

                    final UserBinder binder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    interactor.copyPages(Arrays.asList(page), binder, folder, true, false, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            if (view != null) {
                                view.onBinderPageCopyRequestSuccess(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (view != null) {
                                view.onBinderPageCopyRequestFailed(errorCode, message);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Mirror of copyPageFromEvent for a BinderFileVO entity, using copyFiles and the file-copy
     * callbacks on the view.
     */
    private void copyFileFromEvent(ActionEvent event) {
        Bundle data = event.getArguments();
        if (data != null) {
            int module = data.getInt("action_module");
            if (module == 0) {
                Object obj = Parcels.unwrap(data.getParcelable("entity"));
                if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) obj).getItemId());
                    file.setObjectId(((BinderFileVO) obj).getObjectId());
                    BinderFolder folder = null;
                    BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    if (folderVO != null) {
                        folder = folderVO.toBinderFolder();
                    }

                    final UserBinder binder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    interactor.copyFiles(Arrays.asList(file), binder, folder, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            if (view != null) {
                                view.onBinderFileCopyRequestSuccess(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (view != null) {
                                view.onBinderFileCopyRequestFailed(errorCode, message);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Reads the whole file at vectorPath as UTF-8 text. Lines are joined without their line
     * breaks, so lines a and b come back as ab. An empty path returns null. An I/O error is
     * logged, and whatever was read before it is returned, possibly an empty string.
     */
    private String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder content = new StringBuilder();
        BufferedReader bufferReader = null;
        try {
            bufferReader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(vectorPath), "UTF-8"));
            String text = "";
            while ((text = bufferReader.readLine()) != null) {
                content.append(text);
            }
            bufferReader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * The file and page change callbacks from the file/folder interactor are received here but do
     * nothing.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> list) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> list) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * Subscribes to the elements of the given page. A reply stores the list in pageElements and
     * releases the latch. An error releases the latch and leaves pageElements as it was.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        final CountDownLatch answered = new CountDownLatch(1);
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                List<BinderPageElement> mList = (List<BinderPageElement>) response;
                pageElements.set(mList);
                answered.countDown();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                answered.countDown();
            }
        });

        // Asked off the main thread (a page rendered for Open in), the answer comes later on the
        // main thread: wait for it, so this page's elements are returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                answered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returns what pageElements holds at this moment, which is null after cleanup or before
        // any reply has been stored.
        return pageElements.get();
    }

    /**
     * Always false: this presenter does not handle a successful share itself.
     */
    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    /**
     * Hands the failure to the share callback set on MXUICustomizer when one exists and answers
     * true; with none set it answers false.
     */
    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }
        return false;
    }

    /**
     * Builds a download link for a resource. The public view link fetch is used only for the query
     * tail of its download URL, which is appended to the domain, /board/, the binder id and the
     * given url. Does nothing when res is null or binderInteractor has been released.
     */
    @Override
    public void requestDownloadUrl(final String url, BinderResource res) {
        if (res == null) {
            return;
        }

        // The resource name is handed to the view with the link as its sub path.
        final String subPath = res.getName();
        if (binderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            binderInteractor.fetchPublicViewUrl(res, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + url;
                    // Takes everything from the last &t= to the end: a downloadUrl ending in
                    // ?x=1&t=abc yields &t=abc, so dUrl ends with that parameter.
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl += token;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(dUrl, subPath);
                        view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.onRequestDownloadUrlFailed(errorCode, message);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Same link building for pages, with the file name for the view taken from the first page; a
     * null or empty list does nothing.
     */
    @Override
    public void requestDownloadUrl(final String url, final List<BinderPage> pages, boolean isOriginal) {
        if (pages != null && !pages.isEmpty()) {
            BinderPage p = pages.get(0);
            BinderFile file = p.getFile();
            String fname = null;
            if (file != null) {
                fname = file.getName();
            }

            // Without a file name the page sequence is used. A type 70 page gets .mp4 added, and a
            // non-original download becomes a PDF. A page with sequence 3 and no file gives 3,
            // then 3.pdf; report.v2.docx gives report.pdf because the name is cut at the first
            // dot.
            if (TextUtils.isEmpty(fname)) {
                fname = String.valueOf(p.getSequence());
            }

            // 70 is the video page type
            if (p.getType() == 70) {
                fname += ".mp4";
            }

            if (!isOriginal) {
                if (fname.contains(".")) {
                    fname = fname.substring(0, fname.indexOf("."));
                }
                fname += ".pdf";
            }

            final String subPath = fname;
            if (view != null) {
                view.showProgress();
            }

            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            // This interactor is tied to the binder loaded in binderInteractor rather than to
            // binderObject, while the link still uses binderObject's id.
            interactor.init(binderInteractor.getBinder(), null, null);
            interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + url;
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl += token;
                    if (view != null) {
                        view.hideProgress();
                        view.onRequestDownloadUrlSuccess(dUrl, subPath);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onRequestDownloadUrlFailed(errorCode, message);
                    }
                }
            });

        }
    }

    /**
     * Returns the stored signature path, or null when the profile has none. A value containing
     * base64 is replaced by the temp-folder PNG that initSign writes from it. The path is also
     * recorded on AnnotationDataMgr.
     */
    @Override
    public String getMySignature() {
        String path = null;
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            path = MyProfileInteractorImpl.getInstance().getSignature();
            if (path.contains("base64")) {
                path = ApplicationDelegate.getTempFolder() + "/" + "mysignature.png";
            }
            AnnotationDataMgr.getInstance().setMySignaturePath(path);
        }
        return path;
    }

    /**
     * Returns the stored initials path, or null, and records it on AnnotationDataMgr; unlike the
     * signature, no base64 case is handled.
     */
    @Override
    public String getMyInitials() {
        String path = null;
        if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            path = MyProfileInteractorImpl.getInstance().getInitials();
            AnnotationDataMgr.getInstance().setMyInitialPath(path);
        }
        return path;
    }

    /**
     * Signing is offered only on writable binders and only for pages. Type 0 is always accepted.
     * Any other type needs a thumbnail, must not be a GIF and must not be one of the listed types:
     * a type 10 page with a thumbnail passes, a type 20 page does not.
     */
    @Override
    public boolean isSignSupported(EntityBase entityBase) {
        if (!binderObject.canWrite()) {
            return false;
        }
        if (entityBase instanceof BinderPage) {

            if (((BinderPage) entityBase).getType() == 0) {
                return true;
            }
            if (((BinderPage) entityBase).hasThumbnail()) {
                int type = ((BinderPage) entityBase).getType();
                if (type != 60 && type != 20 &&
                        type != 70 && type != 30 && type != 40
                        && type != 90 && type != 999
                        && type != 1 && type != 80
                        && !((BinderPage) entityBase).isGif()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any page of the given page's file has an annotation; anything that is not a page
     * gives false.
     */
    @Override
    public boolean hasAnnotationOnFile(EntityBase entityBase) {
        if (entityBase instanceof BinderPage) {
            BinderFile binderFile = ((BinderPage) entityBase).getFile();
            for (BinderPage page : binderFile.getPages()) {
                if (page.hasAnnotation()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores whether the signature file keeps annotations and opens the sign option menu;
     * createSignFile reads the flag set here.
     */
    @Override
    public void startSignWithAnnotation(EntityBase entityBase, boolean annotated) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", entityBase, annotated);
        signWithAnnotation = annotated;
        if (view != null) {
            view.showSignOptionMenu();
        }
    }

    /**
     * Creates a signature file from a file or from a page's file, with file staying null for any
     * other entity, and stores the result in signFile. Nothing is requested when no view is
     * attached. With a user, that user is first added as signee on the new file's first page, and
     * the view moves on only after that. Without a user it moves on at once. signNow chooses
     * between signing and assigning fields.
     */
    @Override
    public void createSignFile(EntityBase entityBase, final boolean signNow, final UserObject user) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", entityBase, signNow);

        BinderFile file = null;
        if (entityBase instanceof BinderFile) {
            file = (BinderFile) entityBase;
        } else if (entityBase instanceof BinderPage) {
            file = ((BinderPage) entityBase).getFile();
        }

        if (view != null) {
            view.showProgress();

            binderInteractor.createSignatureFile(file, signWithAnnotation, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    SignatureFile signatureFile = (SignatureFile) response;
                    Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
                    // Stored even if the view is gone, so later sign calls can still use it.
                    signFile = signatureFile;
                    if (view != null) {

                        if (user != null) {
                            AnnotationDataMgr.getInstance().setAssignee(user);
                            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                            pageProfileInteractor.init(signFile.getFirstPage(), null);
                            pageProfileInteractor.createSignee(user, new Interactor.Callback() {
                                @Override
                                public void onCompleted(Object response) {
                                    Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);

                                    if (view != null) {
                                        view.hideProgress();
                                        if (signNow) {
                                            view.startSignNow(signFile);
                                        } else {
                                            view.startAssignFields(signFile);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.i(TAG, "createSignee - onError() called with: " +
                                            "errorCode = {}, message = {}", errorCode, message);
                                    if (view != null) {
                                        view.hideProgress();
                                        view.showGenericError();
                                    }
                                }
                            });

                        } else {
                            view.hideProgress();
                            if (signNow) {
                                view.startSignNow(signFile);
                            } else {
                                view.startAssignFields(signFile);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createSignatureFile() - onError() called with: " +
                            "errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showGenericError();
                    }
                }
            });
        }
    }


    /**
     * Deletes the current signFile through binderInteractor and only logs the outcome. Unlike
     * deleteFile, it neither records deletedSignFile nor clears signFile.
     */
    @Override
    public void deleteSignFile() {
        if (signFile != null) {
            binderInteractor.deleteSignatureFile(signFile, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: " +
                            "errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * The entity is carried in the event tag, not the source, and the view performs the share.
     */
    private void sharePageFromEvent(ActionEvent event) {
        EntityBase entityBase = (EntityBase) event.getTag();
        if (view != null) {
            view.sharePage(entityBase);
        }
    }

    /**
     * Signees of signFile in signing order, or null when no file is set.
     */
    @Override
    public List<BinderSignee> getAssigneeList() {
        return signFile != null ? signFile.getOrderedSigneesToSign() : null;
    }

    /**
     * Finalizes signFile after fields are assigned and then opens it for viewing. With no signFile
     * nothing happens, and progress is shown only when it is set.
     */
    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");
        if (view != null && signFile != null) {
            view.showProgress();
        }

        if (signFile != null) {
            binderInteractor.finalizeSignatureFile(signFile, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToViewSignFileAfterAssignField(signFile);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: " +
                            "errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(message);
                    }
                }
            });
        }
    }

    /**
     * Submits the file only when isAllElementSigned(null) reports that every element is done;
     * otherwise a generic error is shown and nothing is sent. signSubmitting is set for the
     * request and cleared on both outcomes, and navigation afterwards uses signFile rather than
     * the argument.
     */
    @Override
    public void onSignConfirm(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        if (!isAllElementSigned(null)) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (view != null) {
                view.showGenericError();
            }
        } else {
            signSubmitting = true;
            binderInteractor.submitSignatureFile(file, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", response);
                    signSubmitting = false;
                    if (view != null) {
                        view.doneSign();
                        view.navigateToViewSignFileAfterAssignField(signFile);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "submitSignatureFile - onError() called with: " +
                            "errorCode = {}, message = {}", errorCode, message);
                    signSubmitting = false;
                    if (view != null) {
                        view.showGenericError();
                    }
                }
            });
        }
    }

    /**
     * Makes file the current signFile and subscribes to its pages. The pages are shown for signing
     * when the subscription answers, and an error is shown as a message.
     */
    @Override
    public void reloadPages(SignatureFile file) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", file);

        signFile = file;

        if (view != null) {
            view.showProgress();
        }
        pageInteractor.subscribePages(file, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                List<BinderPage> pages = (List<BinderPage>) response;
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", pages);
                if (view != null) {
                    view.hideProgress();
                    List<EntityBase> entityBaseList = new ArrayList<>();
                    entityBaseList.addAll(pages);
                    view.showPagesForSign(entityBaseList);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }

    /**
     * Sends the new signee order for signFile; on success the view confirms that assigning is
     * done, and on error it shows the message.
     */
    @Override
    public void reorderSignees(List<BinderSignee> signees) {
        Log.i(TAG, "reorderSignees() called with: signees = {}", signees);
        binderInteractor.reorderSignees(signees, signFile, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "reorderSignees - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.doneAssignFieldsConfirmed();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reorderSignees - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    /**
     * Starts downloading the user's signature and only logs the result; initSign calls it when the
     * profile has a signature but an empty stored value.
     */
    @Override
    public void downloadMySignature() {

        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long totalBytes) {
            }
        });

    }

    /**
     * Same as downloadMySignature for the user's initials.
     */
    @Override
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long totalBytes) {
            }
        });

    }

    /**
     * Prepares signing of a signature file. It makes the file current, makes sure the user's
     * signature and initials are available locally, and then rebuilds the list of the user's own
     * sign elements from every page.
     */
    @Override
    public void initSign(SignatureFile signFile) {
        this.signFile = signFile;
        // An empty signature value triggers a download. A base64 value is decoded and written as
        // mysignature.png in the temp folder, the path that getMySignature returns for it.
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature())) {
                downloadMySignature();
            } else if (MyProfileInteractorImpl.getInstance().getSignature().contains("base64")) {
                Bitmap bitmap = AndroidUtils.base64Decode(MyProfileInteractorImpl.getInstance().getSignature());
                AndroidUtils.saveBitmapToPng(bitmap, ApplicationDelegate.getTempFolder() + "/" + "mysignature.png");
            }
        }
        if (MyProfileInteractorImpl.getInstance().hasInitials() && TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getInitials())) {
            downloadMyInitials();
        }

        // The collections are cleared in place when they already exist, so a second initSign
        // starts from empty.
        if (signElements == null) {
            signElements = new ArrayList<>();
        } else {
            signElements.clear();
        }

        if (signElementPages == null) {
            signElementPages = new HashMap<>();
        } else {
            signElementPages.clear();
        }

        // Each page is subscribed separately, and its callback appends to the shared collections,
        // so they fill as replies arrive.
        final List<BinderPage> pageList = signFile.getPages();
        for (final BinderPage p : pageList) {
            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
            pageProfileInteractor.init(p, null);
            pageProfileInteractor.subscribeElements(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    List<BinderPageElement> ele = (List<BinderPageElement>) response;
                    for (BinderPageElement e : ele) {
                        // The signee of every sign element is registered on AnnotationDataMgr, but
                        // only elements whose signee is the current user are kept for navigation
                        // and mapped to their page.
                        if (SignUtils.isSignElement(e.getType())) {
                            BinderSignatureElement signatureElement = e.toSignatureElement();
                            AnnotationDataMgr.getInstance().setSignee(signatureElement.getId(), signatureElement.getSignee().getActor());
                            if (signatureElement.getSignee().getActor().isMyself()) {
                                signElements.add(signatureElement);
                                signElementPages.put(signatureElement, p);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Returns the element before currId and wraps to the last one. With the list A, B, C: B gives
     * A, A gives C, and an unknown id or null gives C. Returns null with no signFile or no
     * elements; signElements comes from initSign, which must run first.
     */
    @Override
    public BinderSignatureElement getPrevSignElement(String currId) {
        if (signFile == null || signElements.size() == 0) {
            return null;
        }

        if (currId != null) {
            BinderSignatureElement element = null;
            ListIterator<BinderSignatureElement> listIterator = signElements.listIterator();
            while (listIterator.hasNext()) {
                BinderSignatureElement e = listIterator.next();
                if (e.getId().equals(currId)) {
                    break;
                }
                element = e;
            }
            return element != null ? element : signElements.get(signElements.size() - 1);
        }

        return signElements.get(signElements.size() - 1);
    }

    /**
     * Mirror of getPrevSignElement, walking backwards: with A, B, C, B gives C, C wraps to A, and
     * an unknown id or null gives A.
     */
    @Override
    public BinderSignatureElement getNextSignElement(String currId) {
        if (signFile == null || signElements.size() == 0) {
            return null;
        }

        if (currId != null) {
            BinderSignatureElement element = null;
            ListIterator<BinderSignatureElement> listIterator = signElements.listIterator(signElements.size());
            while (listIterator.hasPrevious()) {
                BinderSignatureElement e = listIterator.previous();
                if (e.getId().equals(currId)) {
                    break;
                }
                element = e;
            }
            return element != null ? element : signElements.get(0);
        }

        return signElements.get(0);
    }

    /**
     * Looks the element up in the map that initSign filled; null when it was not found on any
     * page.
     */
    @Override
    public BinderPage getPageByElement(BinderSignatureElement element) {
        return signElementPages.containsKey(element) ? signElementPages.get(element) : null;
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {

    }

    /**
     * Reacts to updates of the current signFile according to the sign stage on AnnotationDataMgr;
     * updates whose list does not contain signFile are ignored. The stage is a single value, so at
     * most one of the stage checks below applies.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {
        // different signer sign a file, will receive this call back.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2
                && signFile != null && list.contains(signFile)) {
            if (view != null) {
                // In stage 2, outside this presenter's own submit and with a sign status other
                // than 20, the file is handed to the viewing screen. Otherwise the view is told
                // whether all of the user's elements are signed locally: with 3 elements, all 3
                // locally signed, eleCount <= count holds and true is passed.
                if (!signSubmitting && signFile.getSignStatus() != 20) {
                    Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                    view.navigateToViewSignFileAfterAssignField(signFile);
                    return;
                } else {
                    int count = 0;
                    int eleCount = signFile.mySignee().getElementCount();
                    List<BinderSignatureElement> elements = signFile.mySignee().getElements();
                    for (BinderSignatureElement e : elements) {
                        if (AnnotationDataMgr.getInstance().isLocalSignStatus(e.getId())) {
                            count++;
                        }
                    }
                    view.updateUIForSign(eleCount <= count);
                }
            }

        }

        // In stage 3 any update to signFile opens the viewing screen.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3
                && signFile != null && list.contains(signFile)) {
            if (view != null) {
                view.navigateToViewSignFileAfterAssignField(signFile);
            }
        }

        // While fields are assigned, they can be sent once a signer has one; signing at once, the document can be
        // submitted once its fields are signed.
        if ((AnnotationDataMgr.getInstance().getSignStage() == 1 || AnnotationDataMgr.getInstance().getSignStage() == 4)
                && signFile != null && list.contains(signFile) && view != null) {
            view.showActionBarRightButton(isAllElementSigned(null));
        }
    }

    /**
     * Reports a deletion of signFile only in stage 2 or 3, and only when the deleted file is not
     * the one deleteFile removed through this presenter.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        if (signFile != null
                && (AnnotationDataMgr.getInstance().getSignStage() == 2
                    || AnnotationDataMgr.getInstance().getSignStage() == 3)
                && list != null && list.contains(signFile) && !signFile.equals(deletedSignFile)) {
            if (view != null) {
                view.showFileWasDeletedError(signFile);
            }
        }
    }

    @Override
    public SignatureFile getCurrentSignFile() {
        return signFile;
    }

    /**
     * When the current signee is the user, calls signElementOffline with null values for each of
     * that signee's elements, through an interactor on the first page; errors are logged and
     * success is ignored. Nothing happens with no signFile or when the current signee is someone
     * else.
     */
    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");

        if (signFile != null) {
            BinderSignee signee = signFile.getCurrentSignee();
            if (signee.getActor().isMyself()) {
                PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                pageProfileInteractor.init(signFile.getFirstPage(), null);

                List<BinderSignatureElement> elements = signee.getElements();
                for (BinderSignatureElement element : elements) {
                    pageProfileInteractor.signElementOffline(element, null, null, null, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Answers differently per sign stage. excludeElementId lets one element count as done, and
     * null excludes none.
     */
    @Override
    public boolean isAllElementSigned(final String excludeElementId) {
        boolean isAllSigned = false;
        if (signFile != null) {

            // Stage 1 asks only whether some signee in order has at least one element. With two
            // signees holding 0 and 2 elements the answer is true; if all hold none it is false.
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                List<BinderSignee> signees = signFile.getOrderedSigneesToSign();
                for (BinderSignee signee : signees) {
                    if (signee.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                // Stage 4 resets the shared flags and subscribes to every page of signFile. Each
                // reply marks that sign elements exist and clears allElementsSigned at the first
                // unsigned element other than excludeElementId. The answer combines the two flags.
                hasSignElements = false;
                allElementsSigned = true;

                for (BinderPage childPage : signFile.getPages()) {
                    PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                    pageProfileInteractor.init(childPage, null);
                    pageProfileInteractor.subscribeElements(new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            List<BinderPageElement> pageElements = (List<BinderPageElement>) response;
                            for (BinderPageElement e : pageElements) {
                                if (!SignUtils.isSignElement(e.getType())) {
                                    continue;
                                }

                                hasSignElements = true;
                                BinderSignatureElement signatureElement = e.toSignatureElement();
                                if (!signatureElement.getId().equals(excludeElementId) && !signatureElement.isSigned()) {
                                    allElementsSigned = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }

                isAllSigned = hasSignElements && allElementsSigned;
            } else {
                // In other stages only the user's own elements count. Each must be excluded,
                // signed or locally signed, so an empty list answers true.
                BinderSignee mySignee = signFile.mySignee();
                List<BinderSignatureElement> myElements = mySignee.getElements();
                for (BinderSignatureElement element : myElements) {
                    if (element.getId().equals(excludeElementId)
                            || element.isSigned() || element.isLocalSigned()) {
                        continue;
                    }

                    return false;
                }
                return true;
            }
        }

        // Reached only when signFile is null, giving false, or with the stage 4 result.
        return isAllSigned;
    }
}
