/*
 * Presenter for a single binder page shown as an image: it loads the page background, mirrors the
 * page's drawn elements into the view, and turns the view's create, update and delete requests
 * into interactor calls. initialize builds a PageProfileInteractorImpl and subscribes to the page,
 * with this object as the receiver of its change notifications. onViewCreate attaches the view and
 * loads the current elements. elementMap caches elements by server id; the subscription and the
 * onPageElements callbacks fill it, and update, delete and resource lookups read it. Signature
 * elements are routed by the sign stage held in AnnotationDataMgr, and every failure goes through
 * showError.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Plays two roles: the interactor calls it as OnBinderPageCallback when the page changes, and the
 * view calls it as ImagePagePresenter. Both paths keep elementMap in step with the page.
 */
public class ImagePagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, ImagePagePresenter {
    /**
     * Built from the interface rather than this class, so log lines are tagged
     * "ImagePagePresenter".
     */
    private static final String TAG = ImagePagePresenter.class.getSimpleName();

    // The view instance for image page.
    private ImagePageView view;
    /**
     * Set by initialize and non-null afterwards, because a blank BinderPage replaces a null
     * argument.
     */
    private BinderPage page;
    /**
     * Only isWifiConnected reads it. It is set by setContext and cleared by cleanup, so a GIF
     * background download must run between those two calls.
     */
    private Context context;
    /**
     * Local path of the last background or original image that finished downloading. onPageUpdated
     * redraws from it, and it stays null until a download succeeds.
     */
    private String backgroundPath;

    // The model instance.
    private PageProfileInteractor pageProfileInteractor;

    // elements
    private Map<String, BinderPageElement> elementMap = new HashMap<>();

    /**
     * Must run before onViewCreate and the element operations, because they all dereference
     * pageProfileInteractor.
     */
    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        // Later code such as downloadBackgroundPath and onPageUpdated calls page without a null
        // check, so a blank page stands in for a missing one.
        if (this.page == null) {
            this.page = new BinderPage();
        }

        // subscribe the page data.
        this.pageProfileInteractor = new PageProfileInteractorImpl();
        // Registers this presenter for the page, element, comment and activity notifications
        // before the subscription is started.
        this.pageProfileInteractor.init(page, this);
        this.pageProfileInteractor.subscribe();
    }

    /**
     * Releases the interactor and the context. The view and elementMap are dropped separately in
     * onViewDestroy, and initialize must run again before any element operation.
     */
    @Override
    public void cleanup() {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();;
            pageProfileInteractor = null;
        }
        this.context = null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Attaches the view and asks for the page's current elements. The reply seeds elementMap and
     * is drawn at once; later changes arrive through the onPageElements callbacks.
     */
    @Override
    public void onViewCreate(ImagePageView view) {
        this.view = view;

        this.pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                Log.i(TAG, "onCompleted called with: response = {}", binderPageElements);
                // Entries are keyed by server id, so an id that is already cached is replaced by
                // the newer object.
                for(BinderPageElement element: binderPageElements) {
                    elementMap.put(element.getId(), element);
                }

                // An empty reply leaves the view untouched, and a view detached before the reply
                // arrives is skipped.
                if(ImagePagePresenterImpl.this.view != null && binderPageElements != null && !binderPageElements.isEmpty()) {
                    ImagePagePresenterImpl.this.view.showElements(binderPageElements);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Chooses one of three background sources: a whiteboard for type 0 pages, the full original
     * image for GIFs, and the background image for everything else.
     */
    @Override
    public void downloadBackgroundPath() {
        // Page type 0 has no image to fetch, so the view draws its own whiteboard background.
        if (page.getType() == 0) {
            if (view != null)
                view.showWhiteBoardBackground();
        } else {
            if (page.isGif()) {

                // The download waits for the user only when all of these hold: no Wi-Fi, no local
                // original, and a known size above 2097152 bytes. For example, a 3000000-byte GIF
                // on cellular shows the Play button, while the same GIF on Wi-Fi, or a
                // 1500000-byte one, downloads at once. A null original resource counts as small.
                if (!isWifiConnected() && !page.existOriginalImage() && (page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L)) {
                    // Gif above allowed cellular download file size, show Play button.
                    if (view != null)
                        view.showPlayButton(true);
                } else {
                    if (view != null)
                        view.showPlayButton(false);

                    // Progress display and drawing are handled by downloadOriginalPath.
                    downloadOriginalPath();
                }
            } else {
                view.showProgress();
                // Non-GIF pages load the background image instead of the original, and draw it
                // with the last argument false. downloadOriginalPath passes true.
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String clientReqId, String path) {

                        backgroundPath = path;
                        if (view != null) {
                            // Rotation is reduced modulo 360, so 450 becomes 90 and 720 becomes 0.
                            // A negative value keeps its sign, so -90 stays -90.
                            view.showBackground(path, (int) (page.getRotation() % 360), page.isGif(),false);
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(String clientReqId, int error, String errorMessage) {
                        // A failure here only hides the progress indicator; no error view is shown
                        // and there is no callback to inform.
                        Log.e(TAG, "onError() called with: errorCode = [" + error + "], errorMessage = [" + errorMessage + "]");
                        if (view != null)
                            view.hideProgress();
                    }

                    @Override
                    public void onProgressUpdate(String clientReqId, long downloaded, long total) {

                    }
                });
            }
        }
    }

    /**
     * Fetches the page's full original image and draws it with the final flag true. It is public,
     * so it can be started directly as well as from downloadBackgroundPath's GIF branch.
     */
    @Override
    public void downloadOriginalPath() {
        if (page != null) {

            if (view != null)
                view.showProgress();

            page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String clientReqId, String path) {

                    // Keeps the path so that onPageUpdated can redraw the same image later.
                    backgroundPath = path;
                    if (view != null) {
                        view.showBackground(path, (int) (page.getRotation() % 360), page.isGif(), true);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(String clientReqId, int error, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = [" + error + "], errorMessage = [" + errorMessage + "]");
                    if (view != null)
                        view.hideProgress();
                    // The user sees the error through showError; the null callback means only the
                    // view is told.
                    showError(error, errorMessage, null);
                }

                @Override
                public void onProgressUpdate(String clientReqId, long downloaded, long total) {

                }
            });
        }
    }

    /**
     * Clears the element cache together with the view, so a new view must go through onViewCreate
     * to repopulate it. Callbacks still in flight that check view for null skip drawing.
     */
    @Override
    public void onViewDestroy() {
        elementMap.clear();
        view = null;
    }

    /**
     * Elements created elsewhere are cached and passed to the view whole, with no filtering.
     */
    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for(BinderPageElement element: elements) {
            this.elementMap.put(element.getId(), element);
        }

        if(view != null) {
            view.addElements(elements);
        }
    }

    /**
     * Drops updates that carry no drawing change. For example, if the cache holds element A with
     * tag t1, an update of A with t1 is only logged, while an update with t2 replaces the cached A
     * and is sent to the view. Ids not yet cached always count as changes.
     */
    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<BinderPageElement> list = new ArrayList();
        for(BinderPageElement element: elements) {
            if(this.elementMap.containsKey(element.getId())
                    && elementMap.get(element.getId()).getSvgTag().equals(element.getSvgTag()))  {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", element.getId());
            } else {
                this.elementMap.put(element.getId(), element);
                list.add(element);
            }
        }

        // The view is called only when at least one element actually changed.
        if(view != null && !list.isEmpty()) {
            view.updateElements(list);
        }
    }

    /**
     * Removes the ids from the cache; ids that were never cached are ignored by the map, but the
     * whole list is still passed to the view.
     */
    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for(BinderPageElement element: elements) {
            this.elementMap.remove(element.getId());
        }

        if(view != null) {
            view.deleteElements(elements);
        }
    }

    /**
     * Page deletion, vector updates, and comment and activity notifications are accepted here but
     * not acted on.
     */
    @Override
    public void onPageDeleted() {

    }

    /**
     * Redraws only for non-whiteboard pages and only while the sign stage is 0. It uses the cached
     * backgroundPath with the final flag false, even when that path came from
     * downloadOriginalPath.
     */
    @Override
    public void onPageUpdated() {
        // show the background again when the page is updated
        if (view != null && page.getType() != 0 && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), false);
        }
    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> activities) {

    }

    /**
     * Creates an element for an id that is local to the view. Once the server returns the element,
     * view.idMap links the local id to the server id. Signature elements also go through
     * assignment, and in sign stage 4 through signing as well, before callback completes.
     */
    @Override
    public void createElement(final String id, final String svgTag,
                              final int elementType, final List<String> names,
                              final List<String> paths, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag
                + "], elementType = [" + elementType + "], names = [" + names
                + "], paths = [" + paths + "]");

        // Offline requests fail at once with code 3000, which showError turns into the network
        // error view.
        if(!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        if (SignUtils.isSignElement(elementType)) {
            // The assignee is captured from AnnotationDataMgr at call time. If none is set, it
            // stays an empty UserObject without an id.
            final UserObject assignee = new UserObject();
            if (AnnotationDataMgr.getInstance().getAssignee() != null) {
                assignee.setId(AnnotationDataMgr.getInstance().getAssignee().getId());
                assignee.setObjectId(AnnotationDataMgr.getInstance().getAssignee().getObjectId());
            }
            // names and paths are not part of the signature create request; in stage 4 the first
            // name and path are used later, for signing.
            pageProfileInteractor.createSignatureElement(svgTag, elementType, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement element) {
                    Log.i(TAG, "createSignatureElement() - onCompleted called with: response = {}", element);
                    if (view != null) {
                        view.idMap(id, element.getId());
                    }
                    final String elementUniqueId = element.getId();

                    // manage signee
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1 && AnnotationDataMgr.getInstance().getSignee(elementUniqueId) == null) {
                        if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                            pageProfileInteractor.
                                    assignSignatureElementTo(element, assignee, new Interactor.Callback<Void>() {
                                        @Override
                                        public void onCompleted(Void response) {
                                            // The signee is recorded only after the server
                                            // confirms, so a failed assignment leaves
                                            // AnnotationDataMgr unchanged.
                                            AnnotationDataMgr.getInstance().setSignee(elementUniqueId, assignee);
                                            Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                            if (callback != null) {
                                                callback.onCompleted(null);
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                            showError(errorCode, message, callback);
                                        }
                                    });
                        } else if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // Only the first entries are used. For example, names [a, b] with paths
                        // [p, q] sign with a and p, while null or empty lists sign with null.
                        String name = null, path = null;
                        if (names != null && names.size() > 0) {
                            name = names.get(0);
                        }
                        if (paths != null && paths.size() > 0) {
                            path = paths.get(0);
                        }

                        final BinderSignatureElement signatureElement = element.toSignatureElement();
                        // The local signed status is looked up by the view's local id, not by the
                        // new server id.
                        signatureElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));

                        final String finalName = name;
                        final String finalPath = path;
                        pageProfileInteractor.
                                assignSignatureElementTo(signatureElement, assignee, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                        // sign the element then
                                        pageProfileInteractor.
                                                signElement(signatureElement, svgTag, finalName, finalPath, new Interactor.Callback<Void>() {
                                                    @Override
                                                    public void onCompleted(Void response) {
                                                        Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                                        // The view reloads the element's resource only when
                                                        // both a name and a path were sent with the
                                                        // signature.
                                                        if (view != null && finalName!=null && finalPath!=null) {
                                                            view.loadResourceForElement(elementUniqueId);
                                                        }

                                                        if(callback != null) {
                                                            callback.onCompleted(null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, String message) {
                                                        Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                                        showError(errorCode, message, callback);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                        showError(errorCode, message, callback);
                                    }
                                });
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, s);
                    showError(errorCode, s, callback);
                }
            });
        } else {
            // Plain elements carry names and paths in the create request itself and complete as
            // soon as the server returns.
            pageProfileInteractor.createElement(svgTag, elementType, names, paths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement element) {
                    Log.i(TAG, "createElement() - onCompleted called with: response = {}", element);
                    if (view != null) {
                        view.idMap(id, element.getId());
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, s);
                    showError(errorCode, s, callback);
                }
            });
        }
    }

    /**
     * Updates the cached element for a server id. For signature elements the sign stage selects
     * the action: stage 1 updates the signature, stage 2 signs offline and stage 4 signs. In any
     * other stage no request is made and callback is not called.
     */
    @Override
    public void updateElement(final String id, final String svgTag, int elementType,
                              final List<String> names, final List<String> paths,
                              final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",  id, svgTag, elementType, names, paths);

        // Fails at once with the same network code 3000 as createElement.
        if(!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        // Filled only when both names and paths are non-empty; otherwise both stay empty and the
        // update carries no resources.
        List<String> list_names = new ArrayList<String>();
        List<String> list_paths = new ArrayList<String>();
        // remove not necessary resources to avoid updating data
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            // Walks paths with their indices, so each name is kept or dropped together with its
            // path. For example, paths [x/binder.data/a, y/b] with names [n1, n2] leave [y/b] and
            // [n2]. names needs at least as many entries as paths.
            ListIterator iterator = paths.listIterator();
            while (iterator.hasNext()) {
                int i = iterator.nextIndex();
                String string = (String)iterator.next();
                if (!string.contains("binder.data")) {
                    list_paths.add(string);
                    list_names.add(names.get(i));
                }
            }
        }
        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}", id, svgTag, list_names, list_paths);

        // Only stage 1 and the non-signature branch use the filtered lists; stages 2 and 4 sign
        // with the unfiltered first name and path.
        if (SignUtils.isSignElement(elementType)) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                pageProfileInteractor.updateSignatureElement(elementMap.get(id), svgTag, list_names, list_paths, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                        if(callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, s);
                        showError(errorCode, s, callback);
                    }
                });
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                // The id must be cached here, because the stored element is converted to a
                // signature element directly.
                final BinderSignatureElement signatureElement = elementMap.get(id).toSignatureElement();
                signatureElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                // When names has entries, paths.get(0) is read too, so paths must also be
                // non-empty.
                if (names != null && names.size() > 0) {
                    pageProfileInteractor.
                            signElementOffline(signatureElement, svgTag, names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    if (view != null) {
                                        // After signing with a resource, the view reloads the
                                        // element so the new signature image is shown.
                                        view.loadResourceForElement(signatureElement.getId());
                                    }

                                    if(callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }
                            });
                } else {
                    // Without a name, the element is signed offline with no resource and the view
                    // is not asked to reload.
                    pageProfileInteractor.
                            signElementOffline(signatureElement, svgTag, null, null, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    if(callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }
                            });
                }
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                // Same as stage 2, except the element is signed through signElement instead of the
                // offline call.
                final BinderSignatureElement signatureElement = elementMap.get(id).toSignatureElement();
                signatureElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                if (names != null && names.size() > 0) {
                    pageProfileInteractor.
                            signElement(signatureElement, svgTag, names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                    if (view != null) {
                                        view.loadResourceForElement(signatureElement.getId());
                                    }

                                    if(callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message , callback);
                                }
                            });
                } else {
                    pageProfileInteractor.
                            signElement(signatureElement, svgTag, null, null, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }
                            });
                }
            }
        } else {

            // Plain elements are updated with the filtered names and paths, so resources whose
            // path contains "binder.data" are not sent again.
            pageProfileInteractor.updateElement(elementMap.get(id), svgTag, list_names, list_paths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement element) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", element);
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, s);
                    showError(errorCode, s, callback);
                }
            });
        }
    }

    /**
     * Wraps one element in a single-item list for the batch delete call. Both signature branches
     * of deleteElement use it, and it reports through callback and showError.
     */
    private void deleteSignatureElement(BinderPageElement element, final Interactor.Callback<Void> callback) {
        List<BinderPageElement> list = new ArrayList<>(1);
        list.add(element);
        pageProfileInteractor.
                deleteSignatureElements(list, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                        if(callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, s);
                        showError(errorCode, s, callback);
                    }
                });
    }

    /**
     * Acts only on ids present in elementMap; an unknown id returns without calling callback or
     * showing an error.
     */
    @Override
    public void deleteElement(final String id, int elementType, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if(!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        if(elementMap.containsKey(id)) {
            if (SignUtils.isSignElement(elementType)) {
                // In stage 1 the signature is unassigned before deletion. The same element is
                // deleted once the unassign completes.
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    final BinderPageElement element = elementMap.get(id);
                    pageProfileInteractor.
                            unassignSignatureElement(element, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", aVoid);
                                    // The same captured element is deleted only after the unassign
                                    // succeeds; if the unassign fails, the element stays on the
                                    // page.
                                    deleteSignatureElement(element, callback);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }
                            });
                } else {
                    // In sign stages other than 1, signature elements are deleted directly without
                    // being unassigned.
                    deleteSignatureElement(elementMap.get(id), callback);
                }
            } else {
                // Plain elements are deleted one at a time through the interactor's single-element
                // call.
                pageProfileInteractor.deleteElement(elementMap.get(id), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", aVoid);
                        if(callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, s);
                        showError(errorCode, s, callback);
                    }
                });
            }
        }
    }

    /**
     * Resolves a named resource of a cached element and passes the URL or the error straight to
     * callback, without showError, so no error view appears. The id must be cached, since the
     * element is dereferenced directly, and callback must be non-null.
     */
    @Override
    public void getResourcePath(String id, String name, final Interactor.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + name + "]");
        final BinderPageElement element = elementMap.get(id);
        element.fetchResourcePath(name, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String url) {
                callback.onCompleted(url);
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, s);
                callback.onError(errorCode, s);
            }
        });
    }

    /**
     * Reports whether the Wi-Fi network is connected, using ConnectivityManager from context, so
     * context must be set. It returns false when the system gives no Wi-Fi network info at all.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null)
            return info.isConnected();
        return false;
    }

    /**
     * Shared failure path. Code 3000, which the offline checks pass, shows the network error, and
     * any other code shows the generic error. Both the view and callback are reached only while a
     * view is attached, so after onViewDestroy a failure is neither shown nor reported.
     */
    private void showError(int errorCode, String errorMessage, final Interactor.Callback<Void> callback){
        if(view != null) {
            if(errorCode == 3000) {
                view.showNetworkError();
            } else {
                view.showGenericError();
            }

            if(callback!=null) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }
}
