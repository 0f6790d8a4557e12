/*
 * Coordinates sharing files and whiteboards in a live session: it creates or imports a file, makes
 * the local user presenter and switches the session to the file's first page. When that page does
 * not exist yet, the caller's callback waits in a map until a page-created or convert-failed event
 * settles it. The componentValid flag is the shared gate: only joinShare sets it, and
 * resetSharingState and cleanup clear it. Every share entry point rejects calls while it is false,
 * and asynchronous results are dropped if it turns false mid-flight. Remote events from
 * LiveSessionEvents (page switches, stops, laser pointer) reach the current sharing fragment.
 * Local UI and annotation-tool events go the other way, to the fragment's primary page, the
 * internal listener or the server. The expected call order is constructor, init, joinShare, then
 * share operations, and finally cleanup.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance plays four roles at once: file-page listener of the session interactor, the
 * presenting provider handed to callers, a component with init and cleanup, and the UI listener of
 * the sharing fragment. So the same fields are touched by session callbacks, caller requests and
 * fragment events.
 */
public class FilePresentingProviderImpl implements LiveSessionInteractor.OnFilePageEventListener,
        MxFilePresentingProvider, MxComponent, OnSharingViewEventListener {
    /**
     * Created lazily by getToolProvider, reset to None on every remote page switch, and cleaned up
     * and nulled in cleanup.
     */
    private MxAnnotationToolProvider toolProvider;
    /**
     * The fragment currently on screen, set by onSharingFragmentCreated and cleared by
     * releaseSharingFragment; laser pointer and tool events reach a page only while this is
     * non-null.
     */
    private SharingPageFragment sharingFragment;
    /**
     * True only between joinShare and the next resetSharingState or cleanup. Public operations
     * fail with error 260 while it is false, and asynchronous callbacks re-check it so results
     * arriving after a stop are dropped.
     */
    private boolean componentValid = false;
    /**
     * When non-empty, getSharingPage returns its last element in preference to the session's own
     * sharing page.
     */
    private List<EntityBase> pendingSharingPages = new ArrayList<>();
    private LiveSessionInteractor sessionInteractor;
    private FileImportInteractor fileImportInteractor;
    /**
     * Holds the caller of shareAgentFiles until the next page-created event shares a page, or
     * until the import fails; it is cleared after one use.
     */
    private ApiCallback<Void> agentShareCallback;
    private static final String TAG = FilePresentingProviderImpl.class.getSimpleName();
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalPresentingListener;
    /**
     * Callbacks of share requests whose file had no first page yet, keyed by that file. An entry
     * leaves the map in onPageCreated or onFileConvertFailed. Every put and read is behind a
     * componentValid check, which keeps them away from the null this field gets in cleanup.
     */
    private Map<BinderFile, ApiCallback<Void>> pendingFileCallbacks = new HashMap<>();
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;
    /**
     * Set true by the first remote page switch, false on stop, reset and cleanup; isSharingStarted
     * reports it.
     */
    private boolean sharingStarted;
    private FilePresentingProvider.OnFilePresentingEventListener presentingListener;
    private LiveSessionEvents sessionEvents;
    private MxBinderSdk sdk;
    /**
     * Time of the last laser pointer request, used to throttle moves to one per 200 ms. Because it
     * starts at construction time and is also refreshed by a clear, a move within 200 ms of either
     * is dropped.
     */
    private long lastLaserPointerTime;

    /**
     * Registration as file-page listener here is undone in cleanup; it only happens when an
     * interactor is supplied.
     */
    public FilePresentingProviderImpl(Context appContext, MxBinderSdk isdk,
            LiveSessionInteractor sessionInteractor) {
        Log.w(TAG, "FilePresentingProviderImpl");
        this.sdk = isdk;
        this.sessionInteractor = sessionInteractor;
        // Without this registration, onPageCreated and onFileConvertFailed never fire, so parked
        // share callbacks would wait forever.
        if (this.sessionInteractor != null)
            this.sessionInteractor.addOnFilePageEventListener(this);
        lastLaserPointerTime = System.currentTimeMillis();
    }

    /**
     * Builds the event subscription once, bound to the session's binder id, then subscribes. The
     * null guard keeps a repeated init from subscribing twice. Cleanup nulls sessionEvents, so
     * init after cleanup would build a fresh one. Init reads sessionInteractor directly, so it
     * needs the interactor given to the constructor.
     */
    @Override
    public void init() {
        Log.w(TAG, "init");
        postLogToServer("init");
        if (sessionEvents == null) {
            sessionEvents = new LiveSessionEvents(sdk, sessionInteractor.getBinderId());
            sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.i(TAG, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    postLogToServer(
                            "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    // sharingStarted only ever flips from false to true here; further switches
                    // leave it unchanged.
                    if (!sharingStarted) {
                        sharingStarted = true;
                    }
                    // The internal listener hears about every switch, not just the first.
                    if (internalPresentingListener != null) {
                        internalPresentingListener.onSharingPageSwitched();
                    }
                    // A tool chosen on the previous page is not carried onto the page the session
                    // just switched to.
                    if (toolProvider != null) {
                        Log.i(TAG, "onPageSharingSwitched reset tool type");
                        toolProvider.setAnnotationType(
                                MxAnnotationToolProvider.MxAnnotationType.None);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postLogToServer("onPageSharingStopped ");
                    // Both flags are cleared and the one-shot lifecycle listener fires before the
                    // public listener hears about the stop.
                    resetSharingState();
                    if (presentingListener != null) {
                        presentingListener.onFilePresentingStopped(FilePresentingProviderImpl.this);
                    }
                }

                @Override
                public void onLaserPointerCleared(String pageId) {
                    postLogToServer("onLaserPointerCleared pageId= " + pageId);
                    // Clears are ignored when no fragment is shown; the page id is resolved
                    // through the session, and an unknown id only logs.
                    if (sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerCleared no this page pageId=" + pageId);
                        } else {
                            sharingFragment.clearLaserPointer(page);
                        }
                    }
                }

                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {
                    // Unlike the clear handler, this also checks sessionInteractor, which cleanup
                    // sets to null.
                    if (sharingFragment != null && sessionInteractor != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                        } else {
                            sharingFragment.moveLaserPointerTo(page, px, py);
                        }
                    }
                }
            });
            sessionEvents.subscribeEvents();
        }
    }

    /**
     * Clears both flags. The lifecycle listener is one-shot: it is notified once, then dropped, so
     * a later stop does not notify again until setLifecycleListener is called anew.
     */
    private void resetSharingState() {
        sharingStarted = false;
        componentValid = false;
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    /**
     * Clears the flags first, so callbacks still in flight see componentValid false and drop their
     * results. Then it unsubscribes from events, detaches from the interactor, cleans the tool
     * provider, drops parked callbacks and releases the fragment, and finally nulls the
     * interactor, sdk and agent callback. Entry points that check componentValid reject later
     * calls before they reach the nulled fields.
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        postLogToServer("cleanup");
        sharingStarted = false;
        componentValid = false;
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }
        if (sessionInteractor != null)
            sessionInteractor.removeOnFilePageEventListener(this);
        if (toolProvider != null) {
            toolProvider.cleanup();
            toolProvider = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor = null;
        }
        // Parked callbacks are discarded without onFailed, so callers waiting on a converting file
        // get no answer after cleanup.
        if (pendingFileCallbacks != null) {
            pendingFileCallbacks.clear();
            pendingFileCallbacks = null;
        }
        sharingStarted = false;
        // Finishes any annotation in progress and detaches this object from the fragment before
        // the reference goes away.
        releaseSharingFragment();

        sessionInteractor = null;
        sdk = null;
        agentShareCallback = null;
    }

    /**
     * Falls back to the local log when the interactor is gone, so it can still be used during and
     * after cleanup.
     */
    @Override
    public void postLogToServer(String log) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("FilePresentingProviderImpl", log);
        } else {
            Log.w("FilePresentingProviderImpl", log);
        }
    }

    /**
     * The internal listener receives page-switch notices and the forwarded fragment UI events such
     * as image picking and context menus.
     */
    @Override
    public void setOnIFilePresentingEventListener(
            MxFilePresentingProvider.OnInternalFilePresentingEventListener mFilePresentingEventListener) {
        Log.i(TAG, "setOnIFilePresentingEventListener");
        this.internalPresentingListener = mFilePresentingEventListener;
    }

    /**
     * Re-shares the last page in the session's page list. It fails with error 260 while invalid
     * and with error 784 when the session has no pages.
     */
    @Override
    public void shareExistedFile(final ApiCallback<Void> callback) {
        postLogToServer("shareExistedFile");

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "share existed file!");
        int size = sessionInteractor.getAllPages().size();
        if (size > 0) {
            // The list holds EntityBase values; the last one is cast to BinderPage. With three
            // pages, index 2 is shared.
            final BinderPage lastPage = (BinderPage) sessionInteractor.getAllPages().get(size - 1);
            startShareWithPage(lastPage, callback);
        } else {
            Log.e(TAG, "share existed file faild for no sharing page found!");
            if (callback != null) {
                callback.onFailed(
                        SessionErrorImp.getError(784));
            }
        }
    }

    /**
     * The callback is stored before the import starts and is not completed when the import
     * succeeds. It completes later, when onPageCreated shares the first page that appears. An
     * import failure completes it at once and clears it. A null callback aborts before anything
     * starts.
     */
    @Override
    public void shareAgentFiles(final XeAgent xeAgent, Entry folder, UserBinder binder,
            final ApiCallback<Void> callback) {
        postLogToServer("shareAgentFiles");

        Log.i(TAG, "shareAgentFiles");
        if (callback == null) {
            Log.e(TAG, "shareAgentFiles  callback is null!");
            return;
        }
        // Stored before the asynchronous import, so a page created during the import already finds
        // it set.
        this.agentShareCallback = callback;
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject user = profileInteractor.getCurrentUser();
        // A fresh interactor per call, initialised with the current user and cleaned up in both
        // result branches.
        final XeAgentInteractor interactor = new XeAgentInteractorImpl();
        interactor.init(user, null);
        // With a null binder nothing is imported, and the stored callback stays set until some
        // later page-created event uses it.
        if (binder != null && interactor != null) {
            interactor.importEntryTo(xeAgent, folder, binder.getBinderId(),
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "share desktop files - import files successfully!");
                            if (interactor != null) {
                                interactor.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "share desktop files failed and "
                                    + "error code is " + errorCode + ", error message is " + error);
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                            agentShareCallback = null;
                            if (interactor != null) {
                                interactor.cleanup();
                            }
                        }
                    });
        }
    }

    /**
     * Creates a whiteboard file under a generated name, then shares its first page or parks the
     * callback until the page exists. Creation errors fire the lifecycle stop before the callback
     * fails. Every outcome is dropped if the component turned invalid meanwhile.
     */
    @Override
    public void addWhiteBoard(long width, long height, final ApiCallback<Void> callback) {
        Log.w(TAG, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + callback);
        postLogToServer("addWhiteBoard width=" + width + " height=" + height);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        createWhiteBoardFile(width, height, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                // If the component went invalid during the request, the result is dropped and the
                // callback is never called.
                if (componentValid) {
                    if (file.getFirstPage() != null) {
                        startShareWithPage(file.getFirstPage(), callback);
                    } else {
                        Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                        pendingFileCallbacks.put(file, callback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                if (componentValid) {
                    // Fires and drops the lifecycle listener without clearing the sharing flags.
                    notifyFilePresentingStopped();
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, error));
                    } else {
                        Log.e(TAG, "Failed to create white board file and"
                                + " error code is " + errorCode + ", error message is " + error);
                    }
                }
            }
        });
    }

    /**
     * Same flow as addWhiteBoard but passes the caller's name; a null name still gets a generated
     * one in createWhiteBoardFile. Errors are logged whether or not a callback is given.
     */
    @Override
    public void shareWhiteBoard(long width, long height, String fileName,
            final ApiCallback<Void> callback) {
        postLogToServer("shareWhiteBoard width=" + width + " height=" + height);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.w(TAG, "shareWhiteBoardWithFileName size=(" + width + ":" + height + " callback="
                + callback + " fileName=" + fileName);
        createWhiteBoardFile(width,
                height,
                fileName,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "create white board successfully!");
                        if (componentValid) {
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                Log.w(TAG,
                                        "shareWhiteBoard file is converting, waiting for callback!");
                                pendingFileCallbacks.put(file, callback);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        if (componentValid) {
                            notifyFilePresentingStopped();
                            if (callback != null) {
                                callback.onFailed(SessionErrorImp.getError(errorCode, error));
                            }
                            Log.e(TAG, "Failed to create white board file and"
                                    + " error code is " + errorCode + ", error "
                                    + "message is " + error);
                        }
                    }
                });
    }

    /**
     * Uploads a local file into the session's binder and shares its first page. An empty path
     * fails with error 2 before touching the disk. A path to a missing file fails with 771 through
     * uploadFile, and a null upload result fails with 772.
     */
    @Override
    public void addFile(final String filePath, final ApiCallback<Void> callback) {
        postLogToServer("addFile filePath=" + filePath);

        Log.w(TAG, "shareFile filePath=" + filePath + " callback=" + callback);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
        } else if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2,
                        "Invalid FilePath!"));
            }
            Log.e(TAG, "Empty file path");
        } else {
            uploadFile(filePath, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    Log.i(TAG, "add file - uploadfile complete and file is " + file);
                    if (componentValid) {
                        // The upload may complete without a file; that is reported as error 772
                        // rather than passed to startShareWithPage.
                        if (file == null) {
                            if (callback != null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            }
                            Log.e(TAG, "Failed to upload file"
                                    + " and filepath is " + filePath);
                        } else {
                            // A file that is still converting has no first page yet, so its
                            // callback waits in pendingFileCallbacks for onPageCreated or
                            // onFileConvertFailed.
                            if (file.getFirstPage() != null) {
                                startShareWithPage(file.getFirstPage(), callback);
                            } else {
                                Log.w(TAG, "shareFile file is Converting");
                                pendingFileCallbacks.put(file, callback);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    if (componentValid) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                        }
                        Log.e(TAG, "add file - failed to upload file"
                                + " and error code is " + errorCode + ", error "
                                + "message is " + error);
                    }
                }
            });
        }
    }

    /**
     * Copies files from another binder into the session binder and shares a page of the first file
     * past the old end of the list. The callback is required, and checks run in order: null
     * callback, invalid component, empty list.
     */
    @Override
    public void shareBinderFiles(String binderId, final List<BinderFile> files,
            final ApiCallback<Void> callback) {
        postLogToServer("shareBinderFiles binderId=" + binderId);

        if (callback == null) {
            Log.e(TAG, "shareBinderFiles  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(
                    SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (files == null || files.size() == 0) {
            callback.onFailed(SessionErrorImp.getError(2,
                    "Invalid BinderFile!"));
            Log.e(TAG, "shareBinderFiles  no files!");
            return;
        }
        Log.i(TAG, "share binder files begin and binder id is " + binderId);

        final BinderFileFolderInteractor fileFolderInteractor =
                new BinderFileFolderInteractorImpl();
        // Only the source binder id is set on this object; it is enough for the folder
        // interactor's init here.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        fileFolderInteractor.init(binder, null, null);
        // Snapshot of the session's files before the copy, used afterwards to locate what the copy
        // added.
        final List<BinderFile> previousList = sessionInteractor.getAllFiles();
        fileFolderInteractor.copyFilesWithBinderId(files, sessionInteractor.getBinderId(),
                null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "share binder files - copy files successfully!");
                        if (componentValid) {
                            BinderFile file = null;
                            List<BinderFile> AfterList = sessionInteractor.getAllFiles();
                            // Takes the entry at index equal to the old size. With 3 files before
                            // and 5 after, index 3 is taken; if the count did not grow, file stays
                            // null and error 772 is reported. Only that one file is shared even
                            // when several were copied.
                            if (AfterList.size() > previousList.size()) {
                                file = AfterList.get(previousList.size());
                            }

                            if (file == null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            } else {
                                if (file.getFirstPage() != null) {
                                    startShareWithPage(file.getFirstPage(), callback);
                                } else {
                                    Log.w(TAG, "shareFile file is Converting");
                                    pendingFileCallbacks.put(file, callback);
                                }
                            }
                        }
                        // On success the interactor is cleaned up regardless of component state;
                        // in onError only while the component is still valid.
                        if (fileFolderInteractor != null) {
                            fileFolderInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "share binder files failed and "
                                + "error code is " + errorCode + ", error message is " + error);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                            if (fileFolderInteractor != null) {
                                fileFolderInteractor.cleanup();
                            }
                        }
                    }
                });
    }

    /**
     * Creates a web-note file from a local path with zero width and height, then shares it or
     * parks the callback like the other import paths. Callback, validity and path are checked in
     * that order.
     */
    @Override
    public void shareWebNote(String filePath, String fileName, final ApiCallback<Void> callback) {
        postLogToServer("shareWebNote filePath=" + filePath + " fileName="
                + fileName);

        if (callback == null) {
            Log.e(TAG, "shareWebNote  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(
                    SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2,
                    "Invalid  file path!"));
            Log.e(TAG, "shareWebNote  no file!");
            return;
        }
        Log.i(TAG,
                "share web note begin and file path is " + filePath + ", file name is "
                        + fileName);

        // One import interactor, bound to the session's binder, is built lazily and reused by
        // every import path including uploadFile; cleanup drops it.
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binderObject);
        }
        fileImportInteractor.createWebFile(null, filePath, fileName, 0, 0, null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG, "share web note - create web file complete and file is "
                                + response);
                        if (componentValid) {
                            if (response == null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            } else {
                                if (response.getFirstPage() != null) {
                                    startShareWithPage(response.getFirstPage(), callback);
                                } else {
                                    Log.w(TAG, "shareFile file is Converting");
                                    pendingFileCallbacks.put(response, callback);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "share web note - create web file failed and "
                                + "error code is " + errorCode + ", error message is " + error);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                        }
                    }
                });
    }

    /**
     * Same shape as shareWebNote but creates a URL file; unlike most entry points it posts nothing
     * to the server log.
     */
    @Override
    public void shareUrlFile(String filePath, String fileName, final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareUrlFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(
                    SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2,
                    "Invalid  file path!"));
            Log.e(TAG, "shareUrlFile  no file!");
            return;
        }
        Log.i(TAG,
                "share url file begin and file path is " + filePath + ", file name is "
                        + fileName);
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binderObject);
        }
        fileImportInteractor.createUrlFile(null, filePath, fileName,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG, "share url file - create url file complete and file is "
                                + response);
                        if (componentValid) {
                            if (response == null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            } else {
                                if (response.getFirstPage() != null) {
                                    startShareWithPage(response.getFirstPage(), callback);
                                } else {
                                    pendingFileCallbacks.put(response, callback);
                                    Log.w(TAG, "shareFile file is Converting");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "share url file - create url file failed and "
                                + "error code is " + errorCode + ", error message is " + error);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                        }
                    }
                });
    }

    /**
     * Passes dimensions, background path, thumbnail path and length straight to the import
     * interactor; the resulting file is shared or parked like the others.
     */
    @Override
    public void shareVideoFile(String filePath, String fileName, long width, long height,
            String backgroupPath, String thumbnailPath, long length,
            final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(
                    SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2,
                    "Invalid  file path!"));
            Log.e(TAG, "shareVideoFile  no video file!");
            return;
        }
        Log.i(TAG,
                "share video file and file path is " + filePath + ", name is " + fileName);
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binderObject);
        }
        fileImportInteractor.createVideoFile(null, filePath, fileName, width, height,
                backgroupPath, thumbnailPath, length, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG, "share video file - create video file complete and file is "
                                + response);
                        if (componentValid) {
                            if (response == null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            } else {
                                if (response.getFirstPage() != null) {
                                    startShareWithPage(response.getFirstPage(), callback);
                                } else {
                                    pendingFileCallbacks.put(response, callback);
                                    Log.w(TAG, "shareFile file is Converting");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "create video file failed and "
                                + "error code is " + errorCode + ", error message is " + error);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                        }
                    }
                });
    }

    /**
     * Creates a location file with the given size, thumbnail and tag map, then shares or parks it
     * like the other import paths.
     */
    @Override
    public void shareGeoLocation(String path, String fileName, long width, long height,
            String thumbnailPath, Map<String, String> tags, final ApiCallback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareGeoLocation  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(
                    SessionErrorImp.getError(260));
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            callback.onFailed(SessionErrorImp.getError(2,
                    "Invalid file path!"));
            Log.e(TAG, "shareGeoLocation  no file!");
            return;
        }
        Log.i(TAG,
                "share Geo location begin and path is " + path + ", file name is " + fileName);
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binderObject);
        }
        fileImportInteractor.createLocationFile(null, path, fileName, width, height,
                thumbnailPath, tags, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG,
                                "share geo location - create location file complete and file is "
                                        + response);
                        if (componentValid) {
                            if (response == null) {
                                callback.onFailed(SessionErrorImp.getError(
                                        772,
                                        "Failed to upload file"));
                            } else {
                                if (response.getFirstPage() != null) {
                                    startShareWithPage(response.getFirstPage(), callback);
                                } else {
                                    pendingFileCallbacks.put(response, callback);
                                    Log.w(TAG, "shareFile file is Converting");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "share geo location - create location file failed and "
                                + "error code is " + errorCode + ", error message is " + error);
                        if (componentValid) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                        }
                    }
                });
    }

    /**
     * The only place componentValid becomes true, so it must precede every share, quit and end
     * call. It stores the public listener and completes the callback at once, with no server round
     * trip.
     */
    public void joinShare(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<Void> callback) {
        Log.i(TAG, "joinShare mIFilePresentingEventListener="
                + internalPresentingListener);
        postLogToServer("joinShare ");
        this.presentingListener = listener;
        componentValid = true;

        if (callback != null) {
            callback.onCompleted(null);
        }
        Log.i(TAG, "joinShare done");
    }

    /**
     * Releases the fragment first. A presenter asks the server to stop page sharing and resets
     * state only when that succeeds; a failed stop leaves the component valid. Any other user just
     * resets locally and completes.
     */
    @Override
    public void quitShare(final ApiCallback<Void> callback) {
        postLogToServer("quitShare ");

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        Log.i(TAG, "quitShare isPresenter=" + sessionInteractor.isPresenter());
        releaseSharingFragment();
        if (sessionInteractor.isPresenter()) {
            sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    resetSharingState();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, error));
                    }
                    Log.e(TAG, "Failed to quit file sharing");
                }
            });
        } else {
            resetSharingState();
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Always null; the presenting UI here comes from createFilePresentingFragment.
     */
    @Override
    public ViewGroup getPresentingView() {
        return null;
    }

    /**
     * Adopts the fragment the UI created, pushes the current presenter role into it and registers
     * this object for its UI events.
     */
    @Override
    public void onSharingFragmentCreated(SharingPageFragment sharingFragment) {
        Log.w(TAG, "onSharingFragmentCreated fragment=" + sharingFragment);
        this.sharingFragment = sharingFragment;
        this.sharingFragment.setPresenter(isPresenter());
        this.sharingFragment.setOnSharingUIEventListener(this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        // Only the tracked fragment is released; a destroy event for any other fragment is
        // ignored.
        if (fragment == sharingFragment && fragment != null) {
            releaseSharingFragment();
            this.sharingFragment = null;
        }
    }

    /**
     * Keeps the fragment's editing role in step with the session's presenter role.
     */
    @Override
    public void onPresenterChanged() {
        if (sharingFragment != null) {
            sharingFragment.setPresenter(isPresenter());
        }
    }

    /**
     * Builds a new file-share fragment bound to the session binder and the current sharing page;
     * it returns null while invalid. The old fragment is released before the new one is wired, and
     * the new one becomes sharingFragment only through onSharingFragmentCreated.
     */
    @Override
    public Fragment createFilePresentingFragment() {
        Fragment fragment = null;
        if (!componentValid) {
            Log.e(TAG, "Component invalid return null fragment");
        } else {
            SharingPageFragment sharingPageFg = new SharingPageFragment();
            sharingPageFg.setIsFileShare(true);
            final BinderPage sharingPage = getSharingPage();
            sharingPageFg.setObjectId(sessionInteractor.getBinderId());
            // Without a sharing page the fragment is still returned, just without a page id.
            if (sharingPage != null) {
                sharingPageFg.setSharingPageId(sharingPage.getId());
            } else {
                Log.e(TAG, "createSharingFragment sharingPage is null!");
            }

            releaseSharingFragment();
            sharingPageFg.setPresenter(isPresenter());
            sharingPageFg.setOnSharingUIEventListener(this);
            fragment = sharingPageFg;
            postLogToServer("createFilePresentingFragment fragment=" + fragment);
        }
        return fragment;
    }

    /**
     * Builds the tool provider once and returns it, or null while invalid. Its listener sends tool
     * events to the sharing fragment's primary page; when there is no fragment or page, most
     * events are dropped.
     */
    @Override
    public AnnotationToolProvider getToolProvider() {
        postLogToServer("getToolProvider ");

        if (!componentValid) {
            Log.e(TAG, "Component invalid return null tool provider!");
            return null;
        }
        if (toolProvider == null) {
            toolProvider = new AnnotationToolProviderImpl();
            toolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
                @Override
                public void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider) {

                }

                @Override
                public void onToolChanged(MxAnnotationToolProvider toolProvider,
                        MxAnnotationToolProvider.MxAnnotationType newType) {
                    // With no primary page the tool is forced back to None. Choosing None ends
                    // editing on the page; any other tool starts editing and applies the mapped
                    // draw style, color and stroke size, in that order.
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();

                        if (pageFg == null) {
                            Log.w(TAG, "getToolProvider->onToolChanged there "
                                    + "isn't file, reset tool to None!");
                            // Only a non-None choice is reset, so selecting None without a page
                            // changes nothing.
                            if (newType != MxAnnotationToolProvider.MxAnnotationType.None) {
                                FilePresentingProviderImpl.this.toolProvider.setAnnotationType(
                                        MxAnnotationToolProvider.MxAnnotationType.None);
                            }
                        } else {
                            if (newType == MxAnnotationToolProvider.MxAnnotationType.None) {
                                pageFg.doneEdit(true);
                            } else {
                                pageFg.startEdit();
                                pageFg.setAnnotationTool(toShapeDrawStyle(toolProvider.getTool()));
                                pageFg.setColor(toolProvider.getColor());
                                pageFg.setStrokeWidth(toolProvider.getStrokeSize());
                            }
                        }
                    }
                }

                // An image chosen for annotation is placed on the current primary page, if any.
                @Override
                public void onTooImageAdded(String filePath) {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.addImage(filePath);
                        }
                    }
                }

                @Override
                public void onSaveSignature() {
                    if (sharingFragment != null) {
                        sharingFragment.getPrimaryFragment();
                    }
                }

                @Override
                public void onSaveAudioBubble(BubbleTagData data) {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.onAudioBubbleSaved(data);
                        }
                    }
                }

                // Fills the caller's array with the primary page's screen position; without a page
                // the array is left untouched.
                @Override
                public void getLocationOnScreen(int[] location) {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.getLocationOnScreen(location);
                        }
                    }
                }

                @Override
                public void onBringSelectedElementToFront() {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.bringSelectedElementToFront();
                        }
                    }
                }

                @Override
                public void onEditSelectedElement() {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.editSelectedElement();
                        }
                    }
                }

                @Override
                public void onDeleteSelectedElement() {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.deleteSelectedElement();
                        }
                    }
                }

                @Override
                public void onDoneSelectedElement() {
                    if (sharingFragment != null) {
                        PageFragment pageFg = sharingFragment.getPrimaryFragment();
                        if (pageFg != null) {
                            pageFg.doneSelectedElement();
                        }
                    }
                }
            });
        }

        return toolProvider;
    }

    /**
     * Maps each annotation type to the drawing style the page fragment uses. Most keep their name,
     * but Handwriting becomes Points, Arrow becomes ArrowLine and RoundRect becomes Rect. Any
     * other value, None included, falls back to Points.
     */
    @NonNull
    private ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType annotationType) {
        ShapeDrawStyle shapeDrawStyle;
        switch (annotationType) {
            case Handwriting:
                shapeDrawStyle = ShapeDrawStyle.Points;
                break;
            case Highlight:
                shapeDrawStyle = ShapeDrawStyle.Highlight;
                break;
            case Line:
                shapeDrawStyle = ShapeDrawStyle.Line;
                break;
            case Arrow:
                shapeDrawStyle = ShapeDrawStyle.ArrowLine;
                break;
            case RoundRect:
                shapeDrawStyle = ShapeDrawStyle.Rect;
                break;
            case Eraser:
                shapeDrawStyle = ShapeDrawStyle.Eraser;
                break;
            case LaserPointer:
                shapeDrawStyle = ShapeDrawStyle.LaserPointer;
                break;
            case Ellipse:
                shapeDrawStyle = ShapeDrawStyle.Ellipse;
                break;
            case Select:
                shapeDrawStyle = ShapeDrawStyle.Select;
                break;
            case Text:
                shapeDrawStyle = ShapeDrawStyle.Text;
                break;
            case Image:
                shapeDrawStyle = ShapeDrawStyle.Image;
                break;
            case Signature:
                shapeDrawStyle = ShapeDrawStyle.Signature;
                break;
            case AudioBubble:
                shapeDrawStyle = ShapeDrawStyle.AudioBubble;
                break;
            default:
                shapeDrawStyle = ShapeDrawStyle.Points;
                break;
        }
        return shapeDrawStyle;
    }

    /**
     * Returns without calling back while invalid; a null page fails with 784. It first makes this
     * user presenter without grabbing on idle, then asks the session to switch to the page. A
     * presenter failure reports 770; a switch failure reports 773 with the server's message.
     */
    @Override
    public void startShareWithPage(final BinderPage curPage, final ApiCallback<Void> callback) {
        if (!componentValid) {
            return;
        }
        postLogToServer("startShareWithPage  curPage=" + curPage);
        if (curPage == null) {
            Log.e(TAG, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(
                        SessionErrorImp.getError(784));
            }
            return;
        }

        ensurePresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                Log.i(TAG, "force to be presenter successfully!");
                if (componentValid) {
                    if (!componentValid) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp
                                    .getError(260));
                        }
                        return;
                    }
                    // Switching is the step that puts the page on screen for the session; it runs
                    // only after presenter rights are held.
                    sessionInteractor.switchToPage(curPage.getId(),
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "Share page successfully");
                                    // A success arriving after the component went invalid is
                                    // swallowed, so the caller hears nothing.
                                    if (componentValid) {
                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String error) {
                                    Log.e(TAG, "switchToPage onError: errorCode=" + errorCode
                                            + " message=" + error);
                                    if (componentValid) {
                                        if (callback != null) {
                                            callback.onFailed(SessionErrorImp
                                                    .getError(773, error));
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "Failed to get presenter and error code is " + errorCode
                        + ", error message is " + error);
                if (componentValid) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp
                                .getError(770));
                    }
                }
            }
        });
    }

    /**
     * The listener is one-shot: resetSharingState and notifyFilePresentingStopped clear it after
     * notifying.
     */
    @Override
    public void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener) {
        lifecycleListener = listener;
    }

    /**
     * Deletes the current sharing page, then moves sharing to its neighbour, or stops sharing when
     * no pages remain. A null callback aborts silently, and a missing interactor fails with error
     * 260.
     */
    @Override
    public void deleteCurrentPage(final ApiCallback<Boolean> callback) {
        postLogToServer("deleteCurrentPage  callback=" + callback);
        if (callback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        } else if (sessionInteractor == null) {
            callback.onFailed(
                SessionErrorImp.getError(260));
            return;
        }
        final List<EntityBase> previousPages = sessionInteractor.getAllPages();
        // Nothing to delete counts as success and reports true.
        if (previousPages.size() == 0 || sessionInteractor.getSharingPage() == null) {
            Log.w(TAG, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(true);
            return;
        }
        // Position of the sharing page before deletion, used to pick the page that takes its
        // place.
        final int previousPosition = previousPages.indexOf(sessionInteractor.getSharingPage());
        sessionInteractor.deletePage(sessionInteractor.getSharingPage(),
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response)
                    {
                        // If the component went invalid during deletion, it reports true without
                        // picking a new page.
                        if (!componentValid) {
                            Log.e(TAG, "mSessionInteractor is null after delete page!");
                            callback.onCompleted(true);
                            return;
                        }
                        List<EntityBase> pages = sessionInteractor.getAllPages();
                        if (pages.size() > 0) {
                            EntityBase page = null;
                            // Stays at the same index when possible, else takes the last page.
                            // With 5 pages and index 4 deleted, 4 remain and index 3 is shown;
                            // with index 1 deleted, the former third page, now at index 1, is
                            // shown.
                            if (pages.size() <= previousPosition) {
                                page = pages.get(pages.size() - 1);
                            } else {
                                page = pages.get(previousPosition);
                            }
                            sessionInteractor.switchToPage(page.getId(),
                                    new Interactor.Callback<Void>() {
                                        @Override
                                        public void onCompleted(Void response) {
                                            callback.onCompleted(true);
                                        }

                                        @Override
                                        public void onError(int errorCode, String error) {
                                            callback.onFailed(SessionErrorImp.getError(errorCode, error));
                                        }
                                    });
                        } else {
                            // The stop request carries no callback, so true is reported without
                            // waiting for it.
                            sessionInteractor.stopPageSharing(null);
                            callback.onCompleted(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error)
                    {
                        callback.onFailed(SessionErrorImp.getError(errorCode, error));
                    }
                });
    }

    @Override
    public boolean isSharingStarted() {
        return sharingStarted;
    }

    /**
     * Sends a clear request with a fresh request id, the session binder and the page id. It
     * refreshes the throttle timestamp, so moves within 200 ms after a clear are dropped. A failed
     * response is only logged.
     */
    @Override
    public void notifyLaserPointerCleared(String pageId) {
        if (sessionInteractor == null || sdk == null) {
            return;
        }
        postLogToServer("notifyLaserPointerCleared  pageId=" + pageId);
        lastLaserPointerTime = System.currentTimeMillis();
        final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (!jsonResponse.isRequestSuccess()) {
                    Log.w(TAG, "notifyLaserPointerMoved onResponse not success, request="
                            + request.toString());
                }
            }
        });
    }

    /**
     * Throttles and sends the pointer position with no response listener. If the last send was at
     * t=1000 ms, a move at 1150 is dropped (150 < 200), while one at 1200 is sent (200 is not <
     * 200) and becomes the new reference time.
     */
    @Override
    public void notifyLaserPointerMoved(String pageId, long x, long y) {
        if (sessionInteractor == null || sdk == null) {
            return;
        }
        // Send at most one move request every 200 ms.
        if (System.currentTimeMillis() - lastLaserPointerTime < 200) {
            return;
        }
        lastLaserPointerTime = System.currentTimeMillis();
        final JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        request.addDataItem("px", x);
        request.addDataItem("py", y);
        sdk.sendRequest(request, null);
    }

    /**
     * Only logs; the file is dereferenced, so a null file here would throw.
     */
    @Override
    public void onFileCreated(BinderFile file) {
        Log.i(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.i(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    /**
     * Settles a parked share request when a page of its file appears. It prefers the file's first
     * page, falling back to the created page. The entry is removed right after sharing starts,
     * before it completes. With no parked entry, a pending agent share takes this page instead.
     */
    @Override
    public void onPageCreated(final BinderPage page) {
        Log.i(TAG, "onPageCreated page = " + page);
        postLogToServer("onPageCreated page = " + page.getId());
        if (!componentValid) {
            return;
        }

        // The page's file is looked up in the map through the map's equality on BinderFile keys.
        if (page.getFile() != null && pendingFileCallbacks.containsKey(page.getFile())) {
            final ApiCallback<Void> savedCallback = pendingFileCallbacks.get(page.getFile());
            BinderFile foundFile = page.getFile();
            if (foundFile.getFirstPage() != null) {
                startShareWithPage(foundFile.getFirstPage(), new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (savedCallback != null) {
                            savedCallback.onCompleted(null);
                        }
                    }

                    // A failure at this step is passed on to savedCallback as well.
                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (savedCallback != null) {
                            savedCallback.onFailed(sessionError);
                        }
                    }
                });
            } else if (page != null) {
                startShareWithPage(page, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (savedCallback != null) {
                            savedCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (savedCallback != null) {
                            savedCallback.onFailed(sessionError);
                        }
                    }
                });
            }

            Log.i(TAG, "File shared successfully and file name is " + foundFile.getName());
            // The key is removed, so later pages of the same file do not enter this branch again,
            // and onFileConvertFailed ignores the file.
            pendingFileCallbacks.remove(foundFile);
        } else if (agentShareCallback != null) {
            Log.i(TAG, "File shared and mAgentShareCallback is " + agentShareCallback);
            startShareWithPage(page, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onCompleted(null);
                    }
                    agentShareCallback = null;
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onFailed(sessionError);
                    }
                    agentShareCallback = null;
                }
            });
        }
    }

    /**
     * Only logs.
     */
    @Override
    public void onPageDeleted(BinderPage page) {
        Log.i(TAG, "onPageDeleted page=" + page);
        postLogToServer("onPageDeleted  page=" + page.getId());
    }

    /**
     * Fails a parked share request with error 775. Removing the entry makes it fire once; a file
     * with no parked callback, or an invalid component, is ignored.
     */
    @Override
    public void onFileConvertFailed(BinderFile file) {
        if (componentValid && pendingFileCallbacks.containsKey(file)) {
            ApiCallback<Void> callback = pendingFileCallbacks.remove(file);
            if (callback != null) {
                callback.onFailed(
                        SessionErrorImp.getError(775));
            }
        }
    }

    /**
     * Rejects a path whose local file does not exist with 771 through the callback, without an
     * upload. Otherwise it uploads under the file's own name using the shared import interactor.
     */
    private void uploadFile(String filePathWithName, final Interactor.Callback<BinderFile> callback) {
        File file = new File(filePathWithName);
        if (!file.exists()) {
            callback.onError(771, "File not exist. File="
                    + filePathWithName);
            return;
        }
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binderObject);
        }

        fileImportInteractor.uploadResourceFile(null, file.getPath(), file.getName(), callback);
    }

    /**
     * Asks the server to create a whiteboard file in the session binder; a null name gets
     * "WhiteBoard" plus a random UUID. It fails with error 260 up front when the interactor or sdk
     * is gone. On success it completes with a file that carries only the binder id and the item
     * id.
     */
    private void createWhiteBoardFile(long width, long height, String fileName,
            final Interactor.Callback<BinderFile> callback) {
        if (sessionInteractor == null || sdk == null) {
            if (callback != null) {
                callback.onError(SessionErrorImp.getError(
                        260).getErrorCode(),
                        SessionErrorImp.getError(
                                260).getErrorMessage());
            }
            return;
        }
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("type", "whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name",
                fileName == null ? "WhiteBoard" + UUID.randomUUID() : fileName);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    // The session can be cleaned up while the request is in flight; that also
                    // reports error 260.
                    if (sessionInteractor == null) {
                        if (callback != null) {
                            callback.onError(SessionErrorImp.getError(
                                    260).getErrorCode(),
                                    SessionErrorImp.getError(
                                            260).getErrorMessage());
                        }
                        return;
                    }
                    BinderFile file = new BinderFile();
                    BinderPage page = new BinderPage();
                    page.setObjectId(sessionInteractor.getBinderId());
                    file.setObjectId(sessionInteractor.getBinderId());
                    // The file_id value is a string holding a JSON array of items.
                    String strItemIds = response.getDatas().stringValueWithKey("file_id");
                    try {
                        JSONArray arrItems = new JSONArray(strItemIds);
                        for (int i = 0; i < arrItems.length(); i++) {
                            JSONObject item = arrItems.getJSONObject(i);
                            // The first array entry supplies the file id and ends the handler; an
                            // empty array or a parse failure falls through to the invalid-response
                            // error below.
                            if (i == 0) {
                                file.setId(item.getString("item_id"));
                                if (callback != null) {
                                    callback.onCompleted(file);
                                }
                                return;
                            } else {
                                String pageId = item.getString("item_id");
                                page.setId(pageId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(),
                                "Invalid Reponse!");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Fires and drops the one-shot lifecycle listener but, unlike resetSharingState, leaves both
     * flags as they are.
     */
    private void notifyFilePresentingStopped() {
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    /**
     * An existing presenter completes synchronously with true; otherwise the interactor is asked
     * to make this user presenter, passing grabOnIdle through. Callers here pass false.
     */
    private void ensurePresenter(boolean grabOnIdle, Interactor.Callback<Boolean> callback) {
        if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(grabOnIdle, callback);
        } else {
            callback.onCompleted(true);
        }

    }

    /**
     * Finishes any annotation in progress and detaches this object before dropping the reference,
     * so the old fragment no longer calls back.
     */
    private void releaseSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.doneAnnotation();
            sharingFragment.setOnSharingUIEventListener(null);
            sharingFragment = null;
        }

    }

    /**
     * Mirrors the fragment's undo availability onto the tool provider, if one was built.
     */
    @Override
    public void onSetUndoEnabled(boolean enabled) {
        if (FilePresentingProviderImpl.this.toolProvider != null) {
            FilePresentingProviderImpl.this.toolProvider.setUndoEnable(enabled);
        }
    }

    /**
     * Mirrors the fragment's redo availability onto the tool provider, if one was built.
     */
    @Override
    public void onSetRedoEnabled(boolean enabled) {
        if (FilePresentingProviderImpl.this.toolProvider != null) {
            FilePresentingProviderImpl.this.toolProvider.setRedoEnable(enabled);
        }
    }

    /**
     * Change current sharing page to the selected one.
     *
     * @param page The page which you want to switch to.
     */
    @Override
    public void onPageSelected(BinderPage page) {
        if (sessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        // Switches only when the selected page differs from the current sharing page; no callback
        // is given, so a failed switch goes unreported.
        if (page != null && (sessionInteractor.getSharingPage() == null || !page
                .equals(sessionInteractor.getSharingPage()))) {
            sessionInteractor.switchToPage(page.getId(), null);
        }
    }

    /**
     * Pointer moves drawn in the fragment go through the 200 ms throttle before reaching the
     * server.
     */
    @Override
    public void onLaserPointerMoved(String pageId, long x, long y) {
        if (sessionInteractor != null) {
            notifyLaserPointerMoved(pageId, x, y);
        }
    }

    /**
     * Clears are not throttled; each one is sent and resets the throttle window.
     */
    @Override
    public void onLaserPointerCleared(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    /**
     * This and the following UI events are forwarded to the internal listener with this provider
     * as source; they are dropped while no listener is set.
     */
    @Override
    public void onPickImage() {
        if (internalPresentingListener != null)
            internalPresentingListener.onPickImage(this);
    }

    @Override
    public void onEditSignature() {
        if (internalPresentingListener != null)
            internalPresentingListener.onEditSignature(this);
    }

    /**
     * The anchor, draw style and edit flag from the fragment pass through unchanged, so the
     * listener can place a context menu for the selection.
     */
    @Override
    public void onShowSelectContextMenu(RectF anchor, ShapeDrawStyle drawStyle,
            boolean isCanEdit) {
        if (internalPresentingListener != null)
            internalPresentingListener.onShowSelectContextMenu(this, anchor, drawStyle, isCanEdit);
    }

    @Override
    public void onHideSelectContextMenu() {
        if (internalPresentingListener != null)
            internalPresentingListener.onHideSelectContextMenu(this);
    }

    @Override
    public void onCreateAudioBubble(Object reference) {
        if (internalPresentingListener != null)
            internalPresentingListener.onCreateAudioBubble(this, reference);
    }

    @Override
    public void onEditAudioBubble(Object reference) {
        if (internalPresentingListener != null)
            internalPresentingListener.onEditAudioBubble(this, reference);
    }

    @Override
    public void onShowBubblePlayIndicator(boolean show, RectF anchor) {
        if (internalPresentingListener != null)
            internalPresentingListener.onShowBubblePlayIndicator(this, show, anchor);
    }

    /**
     * Text, position, colors, size, stroke and typeface pass through unchanged for the listener to
     * draw the bubble text.
     */
    @Override
    public void onShowBubbleText(String text, float x, float y, Integer fontColor,
            float absoluteSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        if (internalPresentingListener != null)
            internalPresentingListener.onShowBubbleText(this, text, x, y, fontColor, absoluteSize,
                    strokeColor, strokeWidth, typeface);
    }

    @Override
    public void onShowTextStyleSelectView() {
        if (internalPresentingListener != null)
            internalPresentingListener.onShowTextStyleSelectView(this);
    }

    @Override
    public void onHideTextStyleSelectView() {
        if (internalPresentingListener != null)
            internalPresentingListener.onHideTextStyleSelectView(this);
    }

    /**
     * Reports false once cleanup has dropped the interactor.
     */
    private boolean isPresenter() {
        return sessionInteractor != null ? sessionInteractor.isPresenter() : false;
    }

    /**
     * Prefers the last pending page, then the session's current sharing page, and returns null
     * after cleanup.
     */
    @Override
    public BinderPage getSharingPage() {
        return pendingSharingPages.size() > 0 ? (BinderPage) pendingSharingPages
                .get(pendingSharingPages.size() - 1)
                : (sessionInteractor == null ? null : sessionInteractor.getSharingPage());
    }

    /**
     * Releases the fragment, makes sure this user is presenter, then delegates to quitShare, which
     * stops sharing on the server. Failing to become presenter reports 770 and leaves state
     * unchanged.
     */
    @Override
    public void endShare(final ApiCallback<Void> callback) {
        Log.w(TAG, "endShare callback=" + callback);
        postLogToServer("endShare mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        releaseSharingFragment();
        ensurePresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                quitShare(callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(
                            770));
                }
                Log.e(TAG, "Failed to get presenter privilege and error code is "
                        + errorCode + ", error message is " + error);
            }
        });
    }

    /**
     * Releases the fragment, becomes presenter, deletes every file, then stops page sharing; state
     * resets only when every step succeeds. A delete failure reports 774 with the server message,
     * a stop failure reports the server's own code, and a presenter failure reports 770.
     */
    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        releaseSharingFragment();
        ensurePresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                sessionInteractor.deleteAllFiles(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                resetSharingState();
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, error));
                                }
                                Log.e(TAG, "Failed to stop file sharing and error"
                                        + " code is " + errorCode + ", error message is " + error);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(
                                    774, error));
                        }
                        Log.e(TAG, "Failed to delete sharing files and error "
                                + "code is " + errorCode + ", error message is " + error);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(
                            770));
                }
                Log.e(TAG, "Failed to get presenter privilege and error code is "
                        + errorCode + ", error message is " + error);

            }

        });
    }

    /**
     * Lets callers check the gate that every share operation applies before making a request.
     */
    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Reconnect events are accepted, but none of the three hooks changes any state.
     */
    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }
}
