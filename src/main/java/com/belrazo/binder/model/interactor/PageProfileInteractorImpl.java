/*
 * Drives one page of a binder through the SDK's JSON request channel. Each public call builds a
 * JsonRequest that names the page (item id) and its binder object (object id), sends it through
 * MxBinderSdk, and turns the coded response into onCompleted or onError on the caller's
 * Interactor.Callback. Subscriptions register a listener under a random request id: onExecute
 * answers hand the full list to the caller, and onResponse answers carry ADD, UPDATE or DELETE
 * operations that are applied to id-keyed caches and forwarded to the OnBinderPageCallback given
 * to init. init must run before any request method, because most of them read the page without a
 * null check, and cleanup releases the listeners and sends the page unsubscribe. Signature work
 * chains requests: a signee is looked up or created before an element is assigned, and an uploaded
 * signature image is followed by a signed-state update.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds per-instance state for one page: the page and callback from init, three listener ids and
 * three caches. Calling init again only swaps the page that later requests name; listeners
 * registered for the previous page stay registered until their unsubscribe methods run.
 */
public class PageProfileInteractorImpl implements PageProfileInteractor {
    private static final String logTag = PageProfileInteractorImpl.class.getSimpleName();

    /**
     * Taken once from SdkFactory at construction and used for every request and listener
     * registration here. The temp-folder lookups for copied resources in createElement,
     * updateSignatureElement, updateElement and createComment ask SdkFactory again instead of
     * reading this field.
     */
    private MxBinderSdk binderSdk;
    /**
     * Receives pushed changes: element, comment and activity batches from the update handlers, and
     * page events from handlePageUpdated. When it is null, those pushes are dropped, but only
     * after the caches have already been changed.
     */
    private OnBinderPageCallback pageCallback;
    /**
     * Source of the item id and object id for nearly every request. It is set by init and never
     * cleared here.
     */
    private BinderPage page;

    /**
     * Set on the first subscribe() and cleared by unsubscribe. While it is set, no second page
     * listener is registered.
     */
    private String pageSubscribeId;
    /**
     * Listener id shared by subscribeComments and subscribeActivities. Either method unregisters
     * the listener held here before storing its own, so at most one of these two list
     * subscriptions is live per instance.
     */
    private String listRequestId;
    /**
     * Listener id of the current element subscription, or null when none is registered. Each
     * subscribeElements replaces it and unsubscribeElements clears it.
     */
    private String elementsRequestId;

    /**
     * Maps each element id to the single BinderPageElement instance handed out for it, so the
     * initial list and pushed updates refer to the same object. Entries are added on list load and
     * on ADD, and removed on DELETE, and subscribeElements clears the whole map. createElement and
     * updateElement read from it but never add to it.
     */
    private Map<String, BinderPageElement> elementCache = new HashMap<>();
    /**
     * Plays the same role for comments and is filled by the comment handlers. Nothing clears it as
     * a whole, so it survives a resubscription and cleanup.
     */
    private Map<String, BinderComment> commentCache = new HashMap<>();
    /**
     * Plays the same role for file activities and is filled by the activity handlers. Like
     * commentCache, nothing clears it as a whole.
     */
    private Map<String, BinderFeed> feedCache = new HashMap<>();

    public PageProfileInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Stores the page and the callback only. No request is sent and no listener is registered
     * until one of the subscribe methods runs.
     */
    @Override
    public void init(BinderPage page, OnBinderPageCallback callback) {
        this.page = page;
        this.pageCallback = callback;
    }

    @Override
    public void subscribe() {
        final JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");
        // The listener is registered only once per subscription id. A second subscribe() resends
        // the request under the same id, and only unsubscribe clears it.
        if (StringUtils.isEmpty(pageSubscribeId)) {
            pageSubscribeId = UUID.randomUUID().toString();
            // Only onResponse is handled for the page subscription and onExecute answers are
            // ignored, so this method never reports the outcome of the subscribe request itself.
            binderSdk.registerSubscribeListener(pageSubscribeId, new MxBinderSdk.OnSubscribeListener() {

                @Override
                public void onExecute(JsonResponse response, String reqId) {
                }

                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    handlePageUpdated(response);
                }

            });
        }
        // The page's id and object id are read on each call, so after init swaps the page the next
        // subscribe names the new one, while the reused id keeps the old listener.
        req.setRequestId(pageSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeElements(final Interactor.Callback<List<BinderPageElement>> callback) {
        // The cache is emptied before the new list arrives. handleElementsResponse then builds
        // fresh instances, so objects from an earlier subscription are no longer returned.
        elementCache.clear();

        // The old listener is dropped before a new id is made, so answers still arriving for the
        // previous element subscription are no longer handled.
        unsubscribeElements();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        elementsRequestId = UUID.randomUUID().toString();
        // The initial element list from onExecute goes to the callback passed here. Later ADD,
        // UPDATE and DELETE changes from onResponse go only to pageCallback, never to this
        // callback.
        binderSdk.registerSubscribeListener(elementsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String req) {
                handleElementsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String req) {
                handleElementsUpdate(response);
            }
        });
        req.setRequestId(elementsRequestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // The property selects which list of the page is retrieved, and handleElementsResponse and
        // handleElementsUpdate read the answer back under the same key, elements.
        req.addDataItem("property", "elements");

        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> callback) {
        // This also drops an activity subscription, because both share listRequestId. commentCache
        // is not cleared, so comments already known by id keep their instances in the new list.
        unsubscribeComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        listRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(listRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String req) {
                handleCommentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String req) {
                handleCommentsUpdate(response);
            }
        });
        req.setRequestId(listRequestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("property", "page_comments");

        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeActivities(boolean forFirstPage,
                                    final Interactor.Callback<List<BinderFeed>> callback) {
        // unsubscribeComments is used here because the activity listener is also stored in
        // listRequestId. Starting activities therefore ends a comment subscription on this
        // instance, and starting comments ends an activity subscription.
        unsubscribeComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        listRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(listRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String req) {
                handleActivitiesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String req) {
                handleActivitiesUpdate(response);
            }
        });
        req.setRequestId(listRequestId);

        // Activities belong to the page's file, so the file id is the item id. When the page has
        // no file, no item id is set and the request still goes out with only the object id.
        BinderFile file = page.getFile();
        if (file != null) {
            req.setItemId(file.getId());
        }
        req.setObjectId(page.getObjectId());

        req.addDataItem("property", "file_activities");
        // When forFirstPage is true the request carries no page_id. When it is false the page's
        // own id is added as page_id, so the two calls differ only in that one data item.
        if (!forFirstPage) {
            req.addDataItem("page_id", page.getId());
        }

        req.setSubscribe(true);

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void deleteElement(BinderPageElement element, final Interactor.Callback<Void> callback) {
        // Wraps the single element in a fixed-size one-item list so the batch path builds and
        // sends the request.
        List<BinderPageElement> elements = Arrays.asList(element);
        this.deleteElements(elements, callback);
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements, final Interactor.Callback<Void> callback) {
        // Null or empty input logs a warning and returns without calling callback, so a caller
        // waiting on it gets no answer.
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // Only ids are sent. elementCache is not touched here; entries leave it only through a
        // DELETE operation in handleElementsUpdate.
        List<String> elementIds = new ArrayList<String>();
        for (BinderPageElement element : elements) {
            elementIds.add(element.getId());
        }
        req.addDataItem("elements", elementIds);

        Log.i(logTag, "deleteElements(), req={}", req);
        // This response shape repeats in most methods below. SUCCESS completes, any other code
        // passes the response's error code and description to onError, and a null callback is
        // allowed on both paths.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createElement(String svgTag, final Interactor.Callback<BinderPageElement> callback) {
        // Delegates with type 0 and no resources. The chain ends in the list overload with both
        // lists null.
        this.createElement(svgTag, 0, callback);
    }

    @Override
    public void createElement(String svgTag, int type, final Interactor.Callback<BinderPageElement> callback) {
        // The casts select the single-resource overload, where both nulls become null lists.
        this.createElement(svgTag, type, (String) null, (String) null, callback);
    }

    @Override
    public void createElement(String svgTag, int type,
                              String resName, String resPath,
                              final Interactor.Callback<BinderPageElement> callback) {
        // A non-null name becomes a one-item list. A null name leaves the list null, so
        // resource_names is left out of the request.
        List<String> names = null;
        if (resName != null) {
            names = Arrays.asList(resName);
        }

        // A null path leaves paths null. The list overload still sends resource_paths, as an empty
        // list.
        List<String> paths = null;
        if (resPath != null) {
            paths = Arrays.asList(resPath);
        }

        this.createElement(svgTag, type, names, paths, callback);
    }

    @Override
    public void createElement(String svgTag, int type,
                              List<String> resNames, List<String> resPaths,
                              final Interactor.Callback<BinderPageElement> callback) {
        // A null or empty svgTag logs a warning and returns with no callback.
        if (StringUtils.isEmpty(svgTag)) {
            Log.w(logTag, "createElement(), <svgTag> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // When notifications are off for the page's binder, the request is marked silent;
        // otherwise the silent flag keeps the request's default. createSignatureElement and
        // createComment apply the same rule.
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("type", type);
        if (resNames != null) {
            req.addDataItem("resource_names", resNames);
        }

        // Each non-empty path is copied into the SDK's resource temp folder, and the copy's
        // absolute path is sent instead of the caller's path. Null or empty entries are skipped.
        // For example, names [a, b] with paths [p, null] send two names and one copied path.
        List<String> dstFiles = new ArrayList<>();
        if (resPaths != null) {
            for (String resPath : resPaths) {
                if (!StringUtils.isEmpty(resPath)) {
                    File file = CoreFileUtil.copyFileToDirectory(resPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        req.addDataItem("resource_paths", dstFiles);

        Log.i(logTag, "createElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The answer's item_id is looked up in elementCache, and the cached instance
                    // is returned when present. Otherwise a new element carrying only the id and
                    // object id is built and not cached. A success without data completes with
                    // null.
                    BinderPageElement element = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String elementId = data.stringValueWithKey("item_id");
                        element = elementCache.get(elementId);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(elementId);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createSignatureElement(final String svgTag, final int type,
                                       final Interactor.Callback<BinderPageElement> callback) {
        // Only null is rejected. An empty tag is sent as is, unlike in createElement.
        if (svgTag == null) {
            Log.w(logTag, "createSignatureElement: no svg tag!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("type", type);

        Log.i(logTag, "createSignatureElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The id is read from element_id, not item_id, and a fresh
                    // BinderSignatureElement is always built. elementCache is neither read nor
                    // filled.
                    BinderSignatureElement element = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String elementId = data.stringValueWithKey("element_id");
                        element = new BinderSignatureElement();
                        element.setId(elementId);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Public update of a signature element's tag and resources. It is separate from the
     * signed-state path that signElement uses, and it sends no is_signed flag.
     */
    @Override
    public void updateSignatureElement(@NonNull BinderPageElement element,
                                       @NonNull String svgTag,
                                       List<String> resNames, List<String> resPaths,
                                       final Interactor.Callback<Void> callback) {
        // @NonNull does not block null at run time, so this check is what turns a null element or
        // tag into a logged early return with no callback.
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The element's own id is the item id here, while the create and delete requests name the
        // page.
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("svg_tag", svgTag);
        // resNames is added even when null, whereas createElement leaves the key out for null
        // names. resource_paths always goes out, possibly empty, built from copies the same way as
        // in createElement.
        req.addDataItem("resource_names", resNames);

        List<String> dstFiles = new ArrayList<>();
        if (resPaths != null) {
            for (String resPath : resPaths) {
                if (!StringUtils.isEmpty(resPath)) {
                    File file = CoreFileUtil.copyFileToDirectory(resPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        req.addDataItem("resource_paths", dstFiles);

        Log.i(logTag, "updateSignatureElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends the tag and the signed flag for a signature element, with no resource lists. It is
     * reached from signElement and from the upload chain when isLocalSign is false. A null svgTag
     * logs and returns with no callback, so the whole chain ends there without an answer.
     */
    private void updateSignatureSignedState(@NonNull BinderPageElement element,
                                            @NonNull String svgTag,
                                            boolean isLocalSigned,
                                            final Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("is_signed", isLocalSigned);

        Log.i(logTag, "updateSignatureElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteSignatureElements(@NonNull List<BinderPageElement> elements,
                                        final Interactor.Callback<Void> callback) {
        // Same batch shape as deleteElements, with the signature request type. Null or empty input
        // returns without a callback.
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        List<String> deletedItems = new ArrayList<>();
        for (BinderPageElement element : elements) {
            deletedItems.add(element.getId());
        }
        req.addDataItem("elements", deletedItems);

        Log.i(logTag, "deleteSignatureElements(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void assignSignatureElementTo(@NonNull final BinderPageElement element,
                                         final UserObject member,
                                         final Interactor.Callback<Void> callback) {
        if (member == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }

        // createSignee gives the member's signee, made first when none with an id is found, and the
        // element is assigned after that. A null member logs and returns without calling callback.
        createSignee(member, new Interactor.Callback<BinderSignee>() {
            @Override
            public void onCompleted(BinderSignee signee) {
                Log.i(logTag, "onCompleted");
                // sendCreateSignee completes with null when a success carries no data. In that
                // case the flow stops here and callback is never called.
                if (signee != null) {
                    assignElementToSignee(element, signee, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void unassignSignatureElement(@NonNull BinderPageElement element,
                                         final Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "unassignSignatureElement: no element!");
            return;
        }

        // The page is checked here, but the element id becomes the item id and only the object id
        // comes from the page.
        if (page == null) {
            Log.w(logTag, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void signElementOffline(@NonNull BinderSignatureElement element,
                                   String svgTag, String res_name, String res_path,
                                   final Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}",
                element, svgTag, res_name, res_path, callback);

        // The upload branch needs both res_name and res_path to be non-empty. With only one of
        // them set, the call falls to the state-only branch and the given value is ignored. For
        // example, a name with an empty path sends only LOCAL_UPDATE_SIGNATURE_ELEMENT.
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        } else if (!StringUtils.isEmpty(res_name) && !StringUtils.isEmpty(res_path)) {
            // upload signature image
            uploadSignatureResource(element, svgTag, res_name, res_path, true, callback);
        } else {
            // update signature state
            boolean isSigned = element.isLocalSigned();
            // Offline, a null tag always records the element as unsigned, whatever isLocalSigned
            // says. For example, svgTag null on a locally signed element sends is_signed false and
            // no svg_tag.
            if (svgTag == null) {
                isSigned = false;
            }
            updateSignatureOffline(element, svgTag, isSigned, callback);
        }
    }

    @Override
    public void signElement(@NonNull BinderSignatureElement element,
                            String svgTag, String res_name, String res_path,
                            final Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}",
                element, svgTag, res_name, res_path, callback);

        // The branch rule is the same as in signElementOffline, but the state branch keeps
        // isLocalSigned even for a null tag. A null tag then stops in updateSignatureSignedState
        // without a callback.
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        } else if (!StringUtils.isEmpty(res_name) && !StringUtils.isEmpty(res_path)) {
            // upload signature image
            uploadSignatureResource(element, svgTag, res_name, res_path, false, callback);
        } else {
            // update signature state
            boolean isSigned = element.isLocalSigned();
            updateSignatureSignedState(element, svgTag, isSigned, callback);
        }
    }

    /**
     * First step of the image path: it uploads the named resource against the page, then on
     * success runs the offline or online state update chosen by isLocalSign. The upload request
     * carries only the page id, the object id and the resource pair; the element and the tag are
     * used only in the follow-up. The path is sent as given, not copied to the temp folder as in
     * createElement.
     */
    private void uploadSignatureResource(final BinderSignatureElement element,
                                         final String svgTag,
                                         String res_name, String res_path,
                                         final boolean isLocalSign,
                                         final Interactor.Callback<Void> callback) {
        Log.i(logTag, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}",
                element,
                svgTag, res_name, res_path, isLocalSign, callback);
        // A missing page logs a warning and returns with no callback.
        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // These checks repeat the callers' test, so on calls from signElement and
        // signElementOffline both keys are always present.
        if (!StringUtils.isEmpty(res_name)) {
            req.addDataItem("resource_name", res_name);
        }
        if (!StringUtils.isEmpty(res_path)) {
            req.addDataItem("resource_path", res_path);
        }

        Log.i(logTag, "uploadSignatureElementResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    // isLocalSigned is read when the upload answer arrives, not when signing
                    // started, so any change made to the element in between is what gets sent.
                    if (isLocalSign) {
                        updateSignatureOffline(element, svgTag, element.isLocalSigned(), callback);
                    } else {
                        updateSignatureSignedState(element, svgTag, element.isLocalSigned(), callback);
                    }
                } else {
                    // A failed upload skips the state update and reports the upload's own error.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Local counterpart of updateSignatureSignedState. It sends LOCAL_UPDATE_SIGNATURE_ELEMENT
     * naming the element, adds the tag only when it is non-empty, and always sends is_signed, so a
     * null tag is accepted here.
     */
    private void updateSignatureOffline(@NonNull BinderPageElement pageElement,
                                        String svgTag, boolean isSigned,
                                        final Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", pageElement, svgTag, isSigned, callback);
        if (pageElement == null) {
            Log.w(logTag, "updateSignatureElementOffline: no page element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(pageElement.getId());
        req.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty(svgTag)) {
            req.addDataItem("svg_tag", svgTag);
        }
        req.addDataItem("is_signed", isSigned);

        Log.i(logTag, "updateSignatureElementOffline: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateElement(final BinderPageElement element, String svgTag,
                              final Interactor.Callback<BinderPageElement> callback) {
        // Passes null for both resource lists. The list overload then sends resource_names as null
        // and resource_paths as an empty list.
        this.updateElement(element, svgTag, null, null, callback);
    }

    @Override
    public void updateElement(final BinderPageElement element, String svgTag,
                              List<String> resNames, List<String> resPaths,
                              final Interactor.Callback<BinderPageElement> callback) {
        // A null element or tag returns without a callback. An empty tag is still sent.
        if (element == null || svgTag == null) {
            Log.w(logTag, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("svg_tag", svgTag);
        req.addDataItem("resource_names", resNames);

        List<String> dstFiles = new ArrayList<>();
        if (resPaths != null) {
            for (String resPath : resPaths) {
                if (!StringUtils.isEmpty(resPath)) {
                    File file = CoreFileUtil.copyFileToDirectory(resPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        req.addDataItem("resource_paths", dstFiles);

        Log.i(logTag, "updateElement(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                // The returned item_id is resolved as in createElement: the cached instance if the
                // id is known, otherwise an uncached stub. A success without data completes with
                // null.
                BinderPageElement pageElement = null;

                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String elementId = data.stringValueWithKey("item_id");
                        pageElement = elementCache.get(elementId);
                        if (pageElement == null) {
                            pageElement = new BinderPageElement();
                            pageElement.setId(elementId);
                            pageElement.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(pageElement);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createComment(final String text, final String path, final long duration,
                              final Interactor.Callback<BinderComment> callback) {
        // The request type depends only on path: a non-empty path makes it an upload, otherwise it
        // is a plain text comment. For example, text "hi" with an empty path sends
        // CREATE_PAGE_COMMENT with text. Empty text with a file path sends UPLOAD_PAGE_COMMENT
        // with path and duration and no text.
        String reqType = "CREATE_PAGE_COMMENT";
        if (!StringUtils.isEmpty(path)) {
            reqType = "UPLOAD_PAGE_COMMENT";
        }
        JsonRequest req = new JsonRequest(reqType);
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // The file is copied to the SDK temp folder, and the copy's path is sent. With no path,
        // empty text throws IllegalArgumentException from this call before anything is sent,
        // instead of reaching onError.
        if (StringUtils.isNotEmpty(path)) {
            File file = CoreFileUtil.copyFileToDirectory(path, SdkFactory.getBinderSdk().getResourceTempFolder());
            req.addDataItem("path", file.getAbsolutePath());

            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        if (binderSdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        Log.i(logTag, "createComment(), req={}", req);
        // Sent with sendBytesRequest, like updateComment. The result is a fresh BinderComment with
        // the answered item_id, neither taken from nor added to commentCache.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                BinderComment comment = null;

                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String commentId = data.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(commentId);
                        comment.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateComment(BinderComment comment, String text, final Interactor.Callback<Void> callback) {
        // A null comment throws, while empty text only logs and returns with no callback.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(logTag, "updateComment(), <text> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // This overwrites the page id set just above, so the comment id is the item id the request
        // carries.
        req.setItemId(comment.getId());
        req.addDataItem("text", text);

        Log.i(logTag, "updateComment(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // Unlike updateComment, the page stays the item id and the comment is named in comment_id.
        req.addDataItem("comment_id", comment.getId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void rotate(long degree, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // degree is sent unchanged as rotate. No range check or normalization happens here.
        req.addDataItem("rotate", degree);

        Log.i(logTag, "rotate(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateVector(String filePath, boolean feed, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(logTag, "updateVector(), <filePath> cannot be empty!");
            return;
        }

        // The copy is made before the request is built, and the copy's absolute path is sent. feed
        // is passed through unchanged as generate_feed.
        File file = CoreFileUtil.copyFileToDirectory(filePath, binderSdk.getResourceTempFolder());

        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("file_path", file.getAbsolutePath());
        req.addDataItem("generate_feed", feed);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void requestPageEditor(final Interactor.Callback<Void> callback) {
        // No lock state is kept in this class. The callback only reports the server's answer, and
        // REMOVE_PAGE_EDITOR_LOCK in removePageEditor is the matching release request.
        JsonRequest req = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        Log.i(logTag, "requestPageEditor(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removePageEditor(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void rename(String name, final Interactor.Callback<Void> callback) {
        // An empty name logs a warning and returns with no callback. The request reuses
        // UPDATE_PAGE, the type rotate also sends, carrying new_name instead of rotate.
        if (StringUtils.isEmpty(name)) {
            Log.w(logTag, "<name> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("new_name", name);
        Log.i(logTag, "rename(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String rawData) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Element and list listeners are unregistered first, then the page unsubscribe request is
        // sent and its listener dropped. commentCache and feedCache are left as they are, so a
        // later comment or activity subscription reuses their instances.
        unsubscribeElements();

        unsubscribeComments();

        unsubscribe();
    }

    /**
     * Turns the initial element list into cached instances in answer order. Known ids reuse their
     * instance, and new ids get a stub with id and object id that is then stored. For example, ids
     * [e1, e2] with only e1 cached return the cached e1 and a new e2, and cache e2. A null
     * response logs and returns without calling callback.
     */
    private void handleElementsResponse(JsonResponse response,
                                         final Interactor.Callback<List<BinderPageElement>> callback) {
        if (response == null) {
            Log.w(logTag, "handleElementsResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> newPageElements = new ArrayList<BinderPageElement>();
            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("elements");
                if (list != null) {
                    for (JsonResponseData newElement : list) {
                        // Duplicate ids in one answer yield the same instance twice in the result.
                        String elementId = newElement.stringValueWithKey("id");
                        BinderPageElement pageElement = elementCache.get(elementId);
                        if (pageElement == null) {
                            pageElement = new BinderPageElement();
                            pageElement.setId(elementId);
                            pageElement.setObjectId(page.getObjectId());
                            elementCache.put(elementId, pageElement);
                        }
                        newPageElements.add(pageElement);
                    }
                }
            }
            // A success without data, or without an elements list, completes with an empty list
            // rather than null.
            if (callback != null) {
                callback.onCompleted(newPageElements);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed change batch. ADD reuses or creates an instance and caches it; UPDATE
     * reports only ids already cached and ignores the rest; DELETE removes the entry and reports
     * only what was there; other operation names are ignored. Non-success answers are dropped
     * without any callback.
     */
    private void handleElementsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleElementsUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> updated = new ArrayList<BinderPageElement>();
            List<BinderPageElement> added = new ArrayList<BinderPageElement>();
            List<BinderPageElement> deleted = new ArrayList<BinderPageElement>();

            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("elements");
                if (list != null) {
                    for (JsonResponseData newElement : list) {
                        String elementId = newElement.stringValueWithKey("id");
                        String operation = newElement.stringValueWithKey("operation");
                        // For example, the batch [ADD e1 new, UPDATE e2 cached, UPDATE e9 unknown,
                        // DELETE e3 not cached] caches e1, calls onPageElementsCreated([e1]) and
                        // onPageElementsUpdated([e2]), and makes no delete call.
                        if ("ADD".equals(operation)) {
                            BinderPageElement pageElement = elementCache.get(elementId);
                            if (pageElement == null) {
                                pageElement = new BinderPageElement();
                                pageElement.setId(elementId);
                                pageElement.setObjectId(page.getObjectId());
                                elementCache.put(elementId, pageElement);
                            }

                            added.add(pageElement);
                        } else if ("UPDATE".equals(operation)) {
                            BinderPageElement pageElement = elementCache.get(elementId);
                            if (pageElement != null) {
                                updated.add(pageElement);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderPageElement pageElement = elementCache.remove(elementId);
                            if (pageElement != null) {
                                deleted.add(pageElement);
                            }
                        }
                    }
                }
            }

            // Callbacks fire in the fixed order created, updated, deleted, and only for non-empty
            // lists. An ADD followed by a DELETE of the same id in one batch reports that element
            // in both the created and the deleted list.
            if (pageCallback != null) {
                if (!added.isEmpty()) {
                    pageCallback.onPageElementsCreated(added);
                }
                if (!updated.isEmpty()) {
                    pageCallback.onPageElementsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    pageCallback.onPageElementsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Reads the event list of a page push and calls one page callback per recognized event name,
     * in list order. Unknown names, missing data and non-success answers produce no call. For
     * example, two PAGE_UPDATED events in one answer call onPageUpdated twice.
     */
    private void handlePageUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handlePageUpdated(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData resp = response.getDatas();
            if (resp == null) {
                return;
            }
            List<JsonResponseData> list = resp.datasWithKey("event");
            if (list == null) {
                return;
            }

            for (JsonResponseData item : list) {
                String name = item.stringValueWithKey("name");
                if ("PAGE_VECTOR_UPDATED".equals(name)) {
                    if (pageCallback != null) {
                        pageCallback.onPageVectorUpdated();
                    }
                } else if ("PAGE_UPDATED".equals(name)) {
                    if (pageCallback != null) {
                        pageCallback.onPageUpdated();
                    }
                } else if ("PAGE_DELETED".equals(name)) {
                    if (pageCallback != null) {
                        pageCallback.onPageDeleted();
                    }
                }
            }
        }
    }

    /**
     * Same as handleElementsResponse, for page_comments and commentCache.
     */
    private void handleCommentsResponse(JsonResponse response,
                                         final Interactor.Callback<List<BinderComment>> callback) {
        if (response == null) {
            Log.w(logTag, "handleCommentsResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> newComments = new ArrayList<BinderComment>();
            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("page_comments");
                if (list != null) {
                    for (JsonResponseData newBinder : list) {
                        String commentId = newBinder.stringValueWithKey("id");
                        BinderComment pageComment = commentCache.get(commentId);
                        if (pageComment == null) {
                            pageComment = new BinderComment();
                            pageComment.setId(commentId);
                            pageComment.setObjectId(page.getObjectId());
                            commentCache.put(commentId, pageComment);
                        }
                        newComments.add(pageComment);
                    }
                }
            }
            // A success without data, or without a page_comments list, completes with an empty
            // list.
            if (callback != null) {
                callback.onCompleted(newComments);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD/UPDATE/DELETE rules as handleElementsUpdate, applied to commentCache. Comments are
     * reported through the onPageComments* callbacks.
     */
    private void handleCommentsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> updated = new ArrayList<BinderComment>();
            List<BinderComment> added = new ArrayList<BinderComment>();
            List<BinderComment> deleted = new ArrayList<BinderComment>();

            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("page_comments");
                if (list != null) {
                    for (JsonResponseData newComment : list) {
                        String commentId = newComment.stringValueWithKey("id");
                        String operation = newComment.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderComment pageComment = commentCache.get(commentId);
                            if (pageComment == null) {
                                pageComment = new BinderComment();
                                pageComment.setId(commentId);
                                pageComment.setObjectId(page.getObjectId());
                                commentCache.put(commentId, pageComment);
                            }

                            added.add(pageComment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderComment pageComment = commentCache.get(commentId);
                            if (pageComment != null) {
                                updated.add(pageComment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove is used, so a comment deleted and later added again under the
                            // same id gets a new instance.
                            BinderComment pageComment = commentCache.remove(commentId);
                            if (pageComment != null) {
                                deleted.add(pageComment);
                            }
                        }
                    }
                }
            }

            if (pageCallback != null) {
                if (!added.isEmpty()) {
                    pageCallback.onPageCommentsCreated(added);
                }
                if (!updated.isEmpty()) {
                    pageCallback.onPageCommentsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    pageCallback.onPageCommentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Same as handleElementsResponse, for file_activities and feedCache.
     */
    private void handleActivitiesResponse(JsonResponse response,
                                          final Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(logTag, "handleActivitisResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> newFeeds = new ArrayList<BinderFeed>();
            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("file_activities");
                if (list != null) {
                    for (JsonResponseData newBinder : list) {
                        String feedId = newBinder.stringValueWithKey("id");
                        BinderFeed pageFeed = feedCache.get(feedId);
                        if (pageFeed == null) {
                            pageFeed = new BinderFeed();
                            pageFeed.setId(feedId);
                            pageFeed.setObjectId(page.getObjectId());
                            feedCache.put(feedId, pageFeed);
                        }
                        newFeeds.add(pageFeed);
                    }
                }
            }
            // A success without data, or without a file_activities list, completes with an empty
            // list.
            if (callback != null) {
                callback.onCompleted(newFeeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD/UPDATE/DELETE rules as handleElementsUpdate, applied to feedCache. Activities are
     * reported through the onPageActivities* callbacks.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType type = response.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> updated = new ArrayList<BinderFeed>();
            List<BinderFeed> added = new ArrayList<BinderFeed>();
            List<BinderFeed> deleted = new ArrayList<BinderFeed>();

            JsonResponseData resp = response.getDatas();
            if (resp != null) {
                List<JsonResponseData> list = resp.datasWithKey("file_activities");
                if (list != null) {
                    for (JsonResponseData newFeed : list) {
                        String feedId = newFeed.stringValueWithKey("id");
                        String operation = newFeed.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFeed pageFeed = feedCache.get(feedId);
                            if (pageFeed == null) {
                                pageFeed = new BinderFeed();
                                pageFeed.setId(feedId);
                                pageFeed.setObjectId(page.getObjectId());
                                feedCache.put(feedId, pageFeed);
                            }

                            added.add(pageFeed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed pageFeed = feedCache.get(feedId);
                            if (pageFeed != null) {
                                updated.add(pageFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // For example, the batch [DELETE f1] with f1 loaded removes f1 from
                            // feedCache and calls onPageActivitiesDeleted([f1]). The same batch
                            // after cleanup still finds f1, because cleanup leaves feedCache
                            // intact.
                            BinderFeed pageFeed = feedCache.remove(feedId);
                            if (pageFeed != null) {
                                deleted.add(pageFeed);
                            }
                        }
                    }
                }
            }

            if (pageCallback != null) {
                if (!added.isEmpty()) {
                    pageCallback.onPageActivitiesCreated(added);
                }
                if (!updated.isEmpty()) {
                    pageCallback.onPageActivitiesUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    pageCallback.onPageActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Sends UNSUBSCRIBE_BOARD_PAGE with a fresh id and no response listener, so its outcome is not
     * observed. The page listener is unregistered only after the send, and only when an id is
     * held. With no page, nothing is sent and pageSubscribeId is kept.
     */
    private void unsubscribe() {
        if (page == null) {
            Log.w(logTag, "unsubscribe(), no page object!");
            return;
        }

        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        Log.i(logTag, "unsubscribe(), req={}", req);
        binderSdk.sendRequest(req, null);

        if (StringUtils.isNotEmpty(pageSubscribeId)) {
            binderSdk.unregisterSubscribeListener(pageSubscribeId);
            pageSubscribeId = null;
        }
    }

    /**
     * Unregisters whichever list listener listRequestId holds, comment or activity. It sends no
     * unsubscribe request, and a second call does nothing because the id has been nulled.
     */
    private void unsubscribeComments() {
        if (StringUtils.isNotEmpty(listRequestId)) {
            binderSdk.unregisterSubscribeListener(listRequestId);
            listRequestId = null;
        }
    }

    /**
     * Unregisters the element listener only. It sends no request and leaves elementCache
     * untouched; subscribeElements clears the cache later.
     */
    private void unsubscribeElements() {
        if (StringUtils.isNotEmpty(elementsRequestId)) {
            binderSdk.unregisterSubscribeListener(elementsRequestId);
            elementsRequestId = null;
        }
    }

    /**
     * Builds the signee lookup for the page's file. Members with an empty user id are looked up by
     * email, others by user id. It answers nothing when the page, its file or the member is missing.
     */
    private void getSignee(UserObject member, final Interactor.Callback<BinderSignee> onLookedUp) {
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
        } else if (member == null) {
            Log.w(logTag, "getSigneeByUserId: <member> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("GET_SIGNEE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(page.getFile().getId());
            req.setObjectId(page.getObjectId());

            // For example, a member with an empty user id and an email sends email, while a member
            // with any non-empty user id sends user_id only, even when an email is also set.
            if (StringUtils.isEmpty(member.getUserId())) {
                req.addDataItem("email", member.getEmail());
            } else {
                req.addDataItem("user_id", member.getUserId());
            }
            // The answered signee gets its id and object id only from the GET_SIGNEE response. If
            // the response fails or carries no data, they stay unset.
            final BinderSignee signee = new BinderSignee();
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String req) {
                    // The callback gets the signee on every answer, failed or not, and onError is
                    // never called from here.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData resp = response.getDatas();
                        if (resp != null) {
                            signee.setId(resp.stringValueWithKey("signee_id"));
                            signee.setObjectId(page.getObjectId());
                        } else {
                            Log.w(logTag, "onResponse: no data!");
                        }
                    }
                    if (onLookedUp != null) {
                        onLookedUp.onCompleted(signee);
                    }
                }
            });
        }
    }

    /**
     * Looks the signee up first and creates one only when the looked-up signee has an empty id.
     * Because getSignee completes even on failure with no id set, a failed lookup also leads to a
     * create request. The early returns for a null member or a missing file call no callback.
     */
    @Override
    public void createSignee(final UserObject member, final Interactor.Callback<BinderSignee> callback) {
        if (member == null) {
            Log.w(logTag, "createSignee: no member object!");
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        getSignee(member, new Interactor.Callback<BinderSignee>() {
            @Override
            public void onCompleted(BinderSignee signee) {
                if (!TextUtils.isEmpty(signee.getId())) {
                    Log.i(logTag, "No need to create signee as it was existed.");
                    callback.onCompleted(signee);
                } else {
                    sendCreateSignee(member, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Depends on createSignee having checked that the page and its file exist, since
     * page.getFile() is read here without a check. The member is identified by the same email or
     * user_id rule as in getSignee.
     */
    private void sendCreateSignee(UserObject member, final Interactor.Callback<BinderSignee> callback) {
        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());
        if (StringUtils.isEmpty(member.getUserId())) {
            req.addDataItem("email", member.getEmail());
        } else {
            req.addDataItem("user_id", member.getUserId());
        }

        Log.i(logTag, "createSignee: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // A success without data completes with null, which assignSignatureElementTo
                    // then treats as no signee.
                    BinderSignee binderSignee = null;
                    JsonResponseData resp = response.getDatas();
                    if (resp != null) {
                        String signeeId = resp.stringValueWithKey("signee_id");
                        binderSignee = new BinderSignee();
                        binderSignee.setId(signeeId);
                        binderSignee.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binderSignee);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Final step of assignment: the element id is the item id and the signee id goes in signee_id.
     * These checks run only after the signee work has finished, so a null element is detected only
     * once a signee exists, and it returns without a callback.
     */
    private void assignElementToSignee(final BinderPageElement element,
                                       final BinderSignee signee,
                                       final Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "assignSignatureElementTo: no element!");
            return;
        }
        if (signee == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("signee_id", signee.getId());

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String req) {
                JsonResponse.ResponseCodeType type = response.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
