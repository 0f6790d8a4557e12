/*
 * Runs one screen-share session inside a live meeting binder. A presenter first secures the
 * presenter role, asks the server for a sharing page, then starts the desktop-share engine with
 * connection settings read from binder properties. An attendee takes the interactor's current
 * sharing page and joins the engine instead. Engine callbacks pass monitor frames, mouse data and
 * connection results to a data listener, and settle the pending start or stop callback. init must
 * run before start or join so that session events and activity tracking are wired, and cleanup
 * tears everything down and drops the interactor and SDK.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.dsjava.DSEngineController;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the engine release sink, through OnDSEngineStopped, and as a component whose life
 * is bracketed by init and cleanup. Its fields are read and written from SDK responses, session
 * events and engine callbacks.
 */
public class ScreenShareProviderImpl implements DSEngineController.IDSEngineReleaseSink, MxComponent,MxScreenShareProvider {
    private final static String logTag = ScreenShareProviderImpl.class.getSimpleName();

    private LiveSessionInteractor liveSessionInteractor;

    /**
     * Cached bitmap sized to the last shared monitor. initMonitorBitmap builds it lazily,
     * getMonitorBitmap returns it, and tryReleaseAttendeeBitmap frees it.
     */
    private MxScreenShareProvider.MonitorBitmapData monitorBitmapData;
    /**
     * Taken from DSEngineController in initDSModel. Null means no engine is held, and
     * stopScreenShareComponent and cleanup reset it to null after releasing it.
     */
    private DSEngineController dsEngine;


    private MxBinderSdk binderSdk;

    /**
     * Local copy of the broadcast status. It goes to Started when the presenter's status broadcast
     * succeeds, to Paused or Resumed only through broadcast pause and resume, and back to Stopped
     * after a presenter stop succeeds.
     */
    private MxScreenShareProvider.ScreenShareStatus screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Stopped;
    private MxScreenShareProvider.OnDataEventListener dataEventListener;
    /**
     * Pending result for start or join. Every path that answers it also clears it, so a given
     * callback is answered once; a new start or join overwrites it.
     */
    private ApiCallback<Void> startCallback;
    /**
     * Pending result for quitShare or forceEndShare. Success is answered by
     * stopScreenShareComponent or OnDSEngineStopped, and failure by the error branch in
     * stopScreenShareSession.
     */
    private ApiCallback<Void> stopCallback;
    private LiveSessionEvents liveSessionEvents;
    private MxScreenShareProvider.OnLifeCycleEventListener lifeCycleListener;
    /**
     * Receives stopped and disconnected notifications; paused and resumed go to
     * mxScreenShareListener instead.
     */
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    private MxScreenShareProvider.MxOnScreenShareEventListener mxScreenShareListener;

    /**
     * Page the engine shares. It is built from the CREATE response for a presenter or taken from
     * the interactor's sharing page for an attendee, and checkScreenShareState does nothing while
     * it is null.
     */
    private BinderPage dsPage;

    /**
     * Chooses the OnConnected branch: true after joinShare, which skips the status broadcast, and
     * false after startShare.
     */
    private boolean isJoiningShare;
    /**
     * Id of the page this provider follows. onScreenShareStopped events that carry a different id
     * are ignored.
     */
    private String currentPageId;

    private boolean componentValid = false;

    // set once the screen share is connected, cleared when it stops or on cleanup
    @Override
    public boolean isComponentValid()
    {
        return componentValid;
    }

    /**
     * Only stores the SDK and interactor; no listeners are registered and no events are subscribed
     * until init.
     */
    public ScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor){
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInteractor;
    }

    @Override
    public void cleanup() {
        Log.i(logTag,"cleanup");
        postLogToServer("cleanup");
        componentValid = false;
        dataEventListener = null;
        dsPage = null;
        currentPageId = null;

        if(MxActivityMonitor.getInstance()!=null) {
            MxActivityMonitor.getInstance().removeOnActivityChangeListener(activityChangeListener);
        }
        topActivity = null;
        isJoiningShare = false;

        if(liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        if (dsEngine != null) {
            dsEngine.setSink(null);
            dsEngine.stopDesktopShare();
            DSEngineController.releaseDSEngineInst(null);
            dsEngine = null;
        }

        ignoredViews = null;

        liveSessionInteractor = null;
        binderSdk = null;
    }

    @Override
    public void postLogToServer(String logMsg) {
        if(liveSessionInteractor != null){
            liveSessionInteractor.postServerLog("ScreenShareProviderImpl", logMsg);
        }else {
            Log.w("ScreenShareProviderImpl", logMsg);
        }
    }

    @Override
    public void init() {

        if(MxActivityMonitor.getInstance()!=null) {
            // The assignment inside the call keeps the listener instance so that cleanup can
            // remove the same object.
            MxActivityMonitor.getInstance().setOnActivityChangeListener(activityChangeListener = new MxActivityMonitor.OnActivityChangeListener(){
                @Override
                public void onAppStateChanged(boolean background, Activity currentActivity) {

                }

                @Override
                public void onActivityChanged(boolean background, Activity currentActivity) {
                    Log.w(logTag,"onActivityChanged isAppBackground="+background+" topActivity="+currentActivity);
                    postLogToServer("onActivityChanged isAppBackground="+background+" topActivity="+currentActivity);
                    // When the foreground activity changes while an engine is held, the engine is
                    // pointed at the new window's decor view.
                    topActivity = currentActivity;
                    if (dsEngine != null && topActivity != null) {
                        dsEngine.onViewChanged(topActivity.getWindow().getDecorView());
                    }
                }
            });
            // Seeds topActivity with the current top activity so capture can start before any
            // change is reported.
            topActivity = MxActivityMonitor.getInstance().getTopActivity();
        }

        isJoiningShare = false;
        if(liveSessionEvents == null) {
            // Events are scoped to the binder id of the current interactor.
            liveSessionEvents = new LiveSessionEvents(binderSdk, liveSessionInteractor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                @Override
                public void onScreenShareConfStarted() {
                    postLogToServer("ScreenShareProvider");

                }

                @Override
                public void onScreenShareConfUpdated() {
                    postLogToServer("onScreenShareConfUpdated");
                }

                @Override
                public void onScreenShareConfEnded() {
                    postLogToServer("onScreenShareConfEnded");
                    // desktop share has stopped, so try to stop here directly.
                    stopScreenShareComponent();
                    if(screenShareListener!=null){
                        screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareStarted(String pageItemId) {
                    postLogToServer("onScreenShareStarted pageItemId= " + pageItemId);
                }

                @Override
                public void onScreenSharePaused() {
                    postLogToServer("onScreenSharePaused");
                    if(mxScreenShareListener!=null){
                        mxScreenShareListener.onScreenSharePaused(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareResumed() {
                    postLogToServer("onScreenShareResumed");
                    if(mxScreenShareListener!=null){
                        mxScreenShareListener.onScreenShareResumed(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    Log.i(logTag, "onScreenShareStopped pageItemId=" + pageItemId);
                    postLogToServer("onScreenShareStopped pageItemId=" + pageItemId);
                    // A stop event without a page id is ignored for the presenter, who ends the
                    // share through stopScreenShareSession. An attendee treats it as the end of
                    // the share.
                    if (pageItemId == null) {
                        if (liveSessionInteractor.isPresenter()) {
                            return;
                        }
                    } else if (!TextUtils.equals(currentPageId, pageItemId)) {
                        Log.i(logTag, "onScreenShareStopped current pageItemId is " + currentPageId + "! just ignore it!");
                        postLogToServer("onScreenShareStopped current pageItemId is " + currentPageId + "! just ignore it!");
                        return;
                    }
                    stopScreenShareComponent();
                    if(screenShareListener!=null){
                        screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }
                }
            });
            // Subscription happens only after the callback is attached.
            liveSessionEvents.subscribeEvents();
        }
    }

    /**
     * The listener and callback are stored before the check so that even an immediate failure
     * reaches this caller. The call fails with error 514 when the binder property reports a share
     * already in progress; otherwise startShare continues asynchronously.
     */
    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener screenShareEventListener, ApiCallback<Void> result){
        postLogToServer("startScreenShare listener=" + screenShareEventListener);
        this.screenShareListener = screenShareEventListener;
        this.startCallback = result;

        if (isScreenShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(514));
                startCallback = null;
            }
            postLogToServer("Start screen share failed because another screen share already in progress!");
            Log.e(logTag,"Start screen share failed because another screen share already in progress!");
            return;
        }

        startShare();
    }

    /**
     * Mirror of startScreenShare: it fails with error 515 when no share is in progress, otherwise
     * joinShare continues.
     */
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener screenShareEventListener, ApiCallback<Void> result) {
        postLogToServer("joinScreenShare listener=" + screenShareEventListener);
        this.screenShareListener = screenShareEventListener;
        this.startCallback = result;

        if (!isScreenShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(515));
                startCallback = null;
            }
            Log.e(logTag, "Join screen share failed because of no screen share in progress!");
            postLogToServer("Join screen share failed because of no screen share in progress!");
            return;
        }

        joinShare();
    }

    /**
     * Clearing isJoiningShare routes the later OnConnected to the presenter path. Passing true to
     * ensurePresenter asks for the presenter role if nobody holds it.
     */
    private void startShare() {
        postLogToServer("startShare");
        isJoiningShare = false;
        ensurePresenter(true, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                // Checked again because the role request completes asynchronously and a share may
                // have started in the meantime.
                if (!isScreenShareInProgress()) {
                    createAndSwitchPage();
                } else {
                    if (startCallback != null) {
                        startCallback.onFailed(SessionErrorImp.getError(514));
                        startCallback = null;
                    }
                    Log.w(logTag, "startShare, Sharing already started");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (startCallback != null) {
                    // A failed role request is reported to the caller as error 516, and the
                    // interactor's own code is only logged.
                    startCallback.onFailed(SessionErrorImp.getError(516));
                    startCallback = null;
                }
                Log.e(logTag, "startShare onError errorCode=" + errorCode + " message=" + errorMessage);
            }
        });
    }

    /**
     * Sends CREATE_AND_START_DESKTOP_SHARING with a random request id and the binder as object id.
     * On success it builds a local page from the response's page_id, records that id as
     * currentPageId, and calls checkScreenShareState, which starts the conference for a presenter.
     */
    private void createAndSwitchPage() {
        if (liveSessionInteractor == null) {
            Log.w(logTag, "createAndSwitchPage return for mLiveSessionInteractor is null!");
            return;
        }

        Log.w(logTag, "createAndSwitchPage");
        postLogToServer("createAndSwitchPage");

        JsonRequest request = new JsonRequest("CREATE_AND_START_DESKTOP_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse aResp, String requestID) {
                if (aResp.isRequestSuccess()) {
                    // cleanup may have run while the request was in flight, and then the response
                    // is dropped without answering startCallback.
                    if (liveSessionInteractor == null || binderSdk == null) {
                        return;
                    }
                    dsPage = new BinderPage();
                    dsPage.setObjectId(liveSessionInteractor.getBinderId());
                    dsPage.setId(aResp.getDatas().stringValueWithKey("page_id"));
                    currentPageId = dsPage.getId();
                    checkScreenShareState();
                } else {
                    if (startCallback != null) {
                        // A rejected request fails the start with error 517 and the response text.
                        startCallback.onFailed(SessionErrorImp.getError(517, aResp.toString()));
                        startCallback = null;
                    }
                    postLogToServer("createAndSwitchPage failed to start DesktopShare response="+aResp);
                }
            }
        });
    }

    /**
     * Marks a join so that OnConnected completes without broadcasting a status. initAttendeeView
     * must find a sharing page; otherwise the join fails with error 513.
     */
    private void joinShare() {
        Log.w(logTag, "joinShare");
        isJoiningShare = true;
        if (!initAttendeeView()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(513, "There isn't sharing page!"));
                startCallback = null;
            }
            Log.e(logTag, "joinShare fail to init attendee View");
            return;
        }

        checkScreenShareState();
    }

    @Override
    public void quitShare(ApiCallback<Void> quitCallBack) {
        Log.w(logTag, "stopShare result=" + quitCallBack);
        postLogToServer("quitShare");

        if (!componentValid) {
            if (quitCallBack != null)
                quitCallBack.onFailed(SessionErrorImp.getError(260));
            return;
        }

        stopCallback = quitCallBack;
        stopScreenShareSession();
    }

    @Override
    public void forceEndShare(ApiCallback<Void> forceEndCallBack) {
        Log.i(logTag, "forceEndShare mComponentValid=" + componentValid);
        postLogToServer("forceEndShare");

        if (!componentValid) {
            if (forceEndCallBack != null)
                forceEndCallBack.onFailed(SessionErrorImp.getError(260));
            return;
        }

        stopCallback = forceEndCallBack;
        ensurePresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                stopScreenShareSession();
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (stopCallback == forceEndCallBack) {
                    stopCallback = null;
                }
                if (forceEndCallBack != null) {
                    forceEndCallBack.onFailed(SessionErrorImp.getError(516));
                }
            }
        });
        dsPage = null;
    }

    @Override
    public Fragment createScreenShareFragment() {
        postLogToServer("createScreenShareFragment mComponentValid = " + componentValid);
        Fragment fragment = null;
        if (!componentValid) {
            Log.e(logTag, "Component invalid return null fragment!");
        }else {
            SharingPageFragment sharingPageFragment = new SharingPageFragment();
            sharingPageFragment.setIsFileShare(false);
            BinderPage sharingPage = liveSessionInteractor.getSharingPage();
            if (sharingPage != null) {
                String objectId = sharingPage.getObjectId();
                sharingPageFragment.setObjectId(objectId);
                String pageId = sharingPage.getId();
                sharingPageFragment.setSharingPageId(pageId);
            } else {
                Log.e(logTag, "createScreenShareFragment sharing Page is null!");
                postLogToServer("createScreenShareFragment sharing Page is null!");
            }
            fragment = sharingPageFragment;
        }

        return fragment;
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!componentValid) {
            return null;
        }
        ScreenShareContainerView viewContainer = new ScreenShareContainerView(context);
        this.setDataEventListener(viewContainer);
        viewContainer.restoreScreenShareView();
        return viewContainer;
    }

    /**
     * Views to exclude from capture, held while no engine exists. startScreenShareConference
     * applies them after StartDS, and they are cleared once passed to the engine.
     */
    private List<String> ignoredViews;
    @Override
    public void setIgnoreViews(List<String> views) {
        postLogToServer("setIgnoreViews views = " + views);
        if (dsEngine != null) {
            dsEngine.setIgnoredViews(views);
            ignoredViews = null;
        } else {
            ignoredViews = views;
        }
    }

    @Override
    public void pauseShare(boolean broadcast, ApiCallback<Void> result) {
        Log.w(logTag, "pauseShare callback=" + result);
        postLogToServer("pauseShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (result != null)
                result.onFailed(SessionErrorImp.getError(260));
            return;
        }

        if (!liveSessionInteractor.isPresenter()) {
            if (result != null)
                result.onFailed(SessionErrorImp.getError(516));
            return;
        }

        if (dsEngine != null) {
            dsEngine.pauseCapture();
            if (result != null)
                result.onCompleted(null);
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (result != null)
                result.onFailed(SessionErrorImp.getError(261));
            return;
        }

        if (broadcast) {
            if (MxScreenShareProvider.ScreenShareStatus.Started == screenShareStatus || MxScreenShareProvider.ScreenShareStatus.Resumed == screenShareStatus) {
                screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Paused;
                // The broadcast passes a null callback, so its outcome is not reported to the
                // caller.
                liveSessionInteractor.setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Paused, null);
            }
        }
    }

    @Override
    public void resumeShare(boolean broadcast, ApiCallback<Void> result) {
        Log.w(logTag, "resumeShare callback=" + result);
        postLogToServer("resumeShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (result != null)
                result.onFailed(SessionErrorImp.getError(260));
            return;
        }

        if (!liveSessionInteractor.isPresenter()) {
            if (result != null)
                result.onFailed(SessionErrorImp.getError(516));
            return;
        }

        if (dsEngine != null) {
            dsEngine.resumeCapture();
            if (result != null)
                result.onCompleted(null);
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (result != null)
                result.onFailed(SessionErrorImp.getError(261));
            return;
        }

        if (broadcast) {
            if (MxScreenShareProvider.ScreenShareStatus.Paused == screenShareStatus) {
                screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Resumed;
                liveSessionInteractor.setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Resumed, null);
            }
        }
    }

    public MxScreenShareProvider.ScreenShareStatus getScreenShareStatus() {
        return screenShareStatus;
    }

    @Override
    public void setScreenShareEventListener(MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener) {
        mxScreenShareListener = screenShareEventListener;
    }

    @Override
    public void setDataEventListener(MxScreenShareProvider.OnDataEventListener dataEventListener) {
        this.dataEventListener = dataEventListener;
        if (dsEngine != null) {
            dsEngine.refreshSharingInfo();
        }
    }

    /**
     *  Stop screenshare session, sent "delete page" to cloud.
     */
    private void stopScreenShareSession() {
        // Without an engine, the lifecycle listener and stopCallback are answered at once. A
        // presenter who has a screen-share page asks the interactor to stop screen sharing:
        // success resets the status and stops the component, which answers stopCallback, and
        // failure answers it with error 1. An attendee, or a share without such a page, stops the
        // component directly.
        Log.w(logTag, "stopScreenShareSession()");
        if (dsEngine == null) {
            Log.e(logTag, "stopScreenShareSession(), mDSModel is null");
            postLogToServer("stopScreenShareSession mDSModel is already null!");
            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }

        // Reads the interactor's current sharing page, not dsPage, which forceEndShare and stop
        // paths may already have cleared.
        if (isScreenSharePageCreated()) {
            if (liveSessionInteractor.isPresenter()) {
                if (liveSessionInteractor != null) {
                    postLogToServer("stopScreenShareSession there is ScreenShare Page,need deletePage for presenter");
                    liveSessionInteractor.stopScreenSharing(new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            onStopSharingCompleted(response);
                        }

                        // Helper called by onCompleted. The Stopped status is set before
                        // stopScreenShareComponent answers stopCallback.
                        public void onStopSharingCompleted(Void response) {
                            postLogToServer("Stop screen sharing successfully");
                            dsPage = null;
                            screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Stopped;
                            stopScreenShareComponent();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            postLogToServer("stopScreenShareSession fail to stopPageSharing errorCode=" + errorCode + " message=" + errorMessage);
                            if (stopCallback != null) {
                                stopCallback.onFailed(SessionErrorImp.getError(1, "Delete screen share page or broadcast screen share stopping status failed!"));
                                stopCallback = null;
                            }
                        }
                    });
                }
            } else {
                Log.w(logTag, "stopScreenShareSession(), called by Attendee");
                postLogToServer("stopScreenShareSession for attendee, just stop ScreenShare Core");

                // for attendee, no need to broadcast stopPageSharing, just stop ScreenShare directly.
                stopScreenShareComponent();
            }
        } else {

            postLogToServer("stopScreenShareSession no ScreenShare Page, just stop ScreenShare Core");
            if (dsEngine != null) {
                Log.w(logTag, "stopScreenShareSession(), called by Presenter");

                // just stop ScreenShare directly.
                stopScreenShareComponent();
            }
        }
    }

    /**
     * Returns false without an interactor or a sharing page; otherwise it returns the page's own
     * screen-share flag.
     */
    public boolean isScreenSharePageCreated() {
        if (liveSessionInteractor != null && liveSessionInteractor.getSharingPage() != null) {
            return liveSessionInteractor.getSharingPage().isScreenShare();
        } else {
            return false;
        }
    }

    /**
     * Without an engine, the lifecycle listener and then stopCallback are answered directly. With
     * an engine, the release is requested with this as sink; on success OnDSEngineStopped runs
     * here, and it must run before dsEngine is nulled because tryReleaseAttendeeBitmap does
     * nothing without an engine. When release fails, the failure is only logged and stopCallback
     * stays pending. dsEngine and dsPage are cleared in both cases.
     */
    protected void stopScreenShareComponent() {
        Log.i(logTag, "stopScreenShareComponent()");
        postLogToServer("stopScreenShareComponent mDSModel=" + dsEngine);
        if (dsEngine == null) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }

        if (!DSEngineController.releaseDSEngineInst(this)) {
            Log.w(logTag, "stopScreenShareComponent(), failed to release DS engine");
            postLogToServer("stopScreenShareComponent failed to release ScreenShare Engine");
        } else {
            OnDSEngineStopped();
        }

        // init value again.
        Log.w(logTag, "stopScreenShareComponent() end");
        dsEngine = null;
        dsPage = null;
    }

    /**
     * Reads the binder's desktop_share_is_in_progress property. It returns false once cleanup has
     * dropped the SDK or interactor, so start then proceeds and join fails.
     */
    private boolean isScreenShareInProgress() {
        if (binderSdk != null && liveSessionInteractor != null) {
            return binderSdk.getPropertyBoolValue(liveSessionInteractor.getBinderId(), "", "desktop_share_is_in_progress");
        }
        return false;
    }

    /**
     * Needs dsPage and the interactor. A presenter always starts the conference; an attendee joins
     * only while the binder still reports a share in progress.
     */
    private void checkScreenShareState() {
        if (dsPage == null) {
            Log.w(logTag, "checkScreenShareState failed for mDSPage is null");
            return;
        }

        // only screen share pages are handled here
        if (dsPage.getType() != 80) {
            return;
        }

        if (liveSessionInteractor == null) {
            Log.w(logTag, "checkScreenShareState failed for mLiveSessionInteractor is null");
            return;
        }

        if (liveSessionInteractor.isPresenter()) {
            startScreenShareConference();
        } else if (isScreenShareInProgress()) {
            joinScreenShareConference();
        }
    }

    /**
     * initDSModel decides whether to start. The proxy is copied field by field from
     * MXProxyInfoUtil only when a proxy host is set; otherwise null is passed and the engine gets
     * no proxy. Pending ignored views are applied after StartDS, once the engine exists.
     */
    private void startScreenShareConference() {
        postLogToServer("startScreenShareConference");
        if (!initDSModel()) {
            return;
        }

        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = createDSConfig(null);
        MXNetworkProxy proxy = null;
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            proxy = new MXNetworkProxy();
            proxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            proxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
            proxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            proxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
            proxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            proxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            proxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            proxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
        }
        dsEngine.StartDS(dsConfInfo, proxy);
        if (ignoredViews != null) {
            setIgnoreViews(ignoredViews);
        }
    }

    /**
     * Same engine and proxy preparation as startScreenShareConference, but it calls JoinDS and
     * applies no ignored views.
     */
    private void joinScreenShareConference() {
        postLogToServer("joinScreenShareConference");
        if (!initDSModel()) {
            return;
        }

        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = createDSConfig(null);

        MXNetworkProxy proxy = null;
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            proxy = new MXNetworkProxy();
            proxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            proxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
            proxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            proxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
            proxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            proxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            proxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            proxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;

        }

        dsEngine.JoinDS(dsConfInfo, proxy);
    }

    private DSDefines.MX_DESKTOPSHARINGCONFIG createDSConfig(SharingPage share) {
        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo;
        if (binderSdk == null || liveSessionInteractor == null) {
            dsConfInfo = new DSDefines.MX_DESKTOPSHARINGCONFIG();
            return dsConfInfo;
        }

        dsConfInfo = new DSDefines.MX_DESKTOPSHARINGCONFIG();

        String binderId = liveSessionInteractor.getBinderId();
        String token = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_token");
        String confIp = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_ip");
        String confHost = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "desktop_share_conf_address");
        String confId = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_id");
        // The property is read as a long and narrowed to int; port numbers up to 65535 fit.
        dsConfInfo.Port = (int) binderSdk.getPropertyLongValue(binderId, "", "desktop_share_conf_port");
        dsConfInfo.DSId = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_id");

        String dsServerUrl = binderSdk.getPropertyStringValue(binderId, "", "desktop_share_conf_url");
        postLogToServer("DS server url: " + dsServerUrl);
        if (!StringUtils.isEmpty(dsServerUrl)) {
            dsConfInfo.ServerAddr = dsServerUrl;
        } else {
            dsConfInfo.ServerAddr = String.format("wss://%s:%d/ds", (!TextUtils.isEmpty(confHost) ? confHost : confIp), dsConfInfo.Port);
        }

        dsConfInfo.IsPresenter = liveSessionInteractor.isPresenter();
        // For example, conf id c1 and token t give "MDS c1:t".
        dsConfInfo.Token = "MDS " + confId + ":" + token;
        dsConfInfo.RosterId = "sessionid=" + liveSessionInteractor.getMyRoster().getParticipantId();
        return dsConfInfo;
    }

    /**
     * Fetches the engine instance once and installs the sink that turns engine events into
     * listener calls. It returns true only when an engine is held and isInited is false; otherwise
     * the callers return without starting or joining.
     */
    private boolean initDSModel() {
        if (dsEngine == null) {
            dsEngine = DSEngineController.getDSEngineInst();
            if (dsEngine != null) {
                dsEngine.setSink(new DSEngineController.IDSProviderSink() {
                    @Override
                    public void OnMointorShared(DSDefines.MX_MONITOR monInfo, int[] pMonBmpBuf) {
                        postLogToServer("OnMointorShared monitor= " + monInfo);
                        initMonitorBitmap(monInfo);
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorShared(toMonitor(monInfo), pMonBmpBuf);
                        }
                    }

                    @Override
                    public void OnMonitorUnshared(DSDefines.MX_MONITOR sMonitor) {
                        postLogToServer("OnMonitorUnshared monitor= " + sMonitor);
                        if (dataEventListener != null)
                            dataEventListener.onMonitorUnShared(toMonitor(sMonitor));
                    }

                    @Override
                    public void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monInfo, Rect updateRc, int[] pMonBmpBuf) {
                        // Covers updates that arrive before any share callback has created the
                        // holder.
                        if (monitorBitmapData == null) {
                            postLogToServer("OnMointorUpdatedWithBuf mMonBmpData= " + monitorBitmapData + "rcUpdated=" + updateRc);
                            initMonitorBitmap(monInfo);
                        }
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorUpdated(toMonitor(monInfo), updateRc, pMonBmpBuf);
                        }
                    }

                    @Override
                    public void OnMouseUpdate(DSDefines.MX_MOUSEINFO pMouseInfo) {
                        // Mouse events with no info are dropped.
                        if (dataEventListener != null && pMouseInfo != null) {
                            dataEventListener.onMouseUpdate(toMouseInfo(pMouseInfo));
                        }
                    }

                    // Copies field references; arrays and points are shared with the engine's
                    // objects, not cloned.
                    private MxScreenShareProvider.MouseInfo toMouseInfo(DSDefines.MX_MOUSEINFO pMouseInfo) {
                        MxScreenShareProvider.MouseInfo mInfo = new MxScreenShareProvider.MouseInfo();
                        mInfo.mousePos = pMouseInfo.mousePoint;
                        mInfo.monitorId = pMouseInfo.monitorId;
                        mInfo.cursor = toCursorInfo(pMouseInfo.cursorInfo);
                        return mInfo;
                    }

                    private MxScreenShareProvider.CursorInfo toCursorInfo(DSDefines.MX_CURSORINFO cur) {
                        MxScreenShareProvider.CursorInfo cursorInfo = new MxScreenShareProvider.CursorInfo();
                        cursorInfo.arrDataBits = cur.pDataBits;
                        cursorInfo.cx = cur.szSize.cx;
                        cursorInfo.cy = cur.szSize.cy;
                        cursorInfo.nDataSize = cur.nDataSize;
                        cursorInfo.nDataType = cur.nDataType;
                        cursorInfo.ptHotspot = cur.ptHotSpot;
                        return cursorInfo;
                    }

                    @Override
                    public void OnDisconnected() {
                        Log.w(logTag, "OnDisconnected mLiveSessionInteractor=" + liveSessionInteractor);
                        postLogToServer("OnDisconnected mLiveSessionInteractor=" + liveSessionInteractor);
                    }

                    @Override
                    public void OnConnected() {
                        postLogToServer("OnConnected mIsJoinShare=" + isJoiningShare + " mTopActivity=" + topActivity);
                        if (!isJoiningShare) {
                            Log.i(logTag, "OnConnected, setDesktopShare Status Started");
                            if (liveSessionInteractor != null) {
                                if (!liveSessionInteractor.isPresenter()) {
                                    Log.e(logTag, "OnConnected, presenter changed!");
                                    if (startCallback != null) {
                                        startCallback.onFailed(SessionErrorImp.getError(517));
                                        startCallback = null;
                                    }
                                } else {
                                    liveSessionInteractor.setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Started, new Interactor.Callback<Void>() {
                                        @Override
                                        public void onCompleted(Void response) {
                                            onDesktopShareStatusCompleted(response);
                                        }

                                        public void onDesktopShareStatusCompleted(Void response) {
                                            postLogToServer("OnConnected setDesktopShareStatus onCompleted");
                                            screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Started;
                                            componentValid = true;
                                            if (topActivity != null) {
                                                // With no foreground activity recorded, capture does
                                                // not start here.
                                                dsEngine.startCapture(topActivity.getWindow().getDecorView());
                                            }
                                            if (startCallback != null) {
                                                startCallback.onCompleted(null);
                                                startCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            postLogToServer("OnConnected errorCode =" + errorCode + " message=" + errorMessage);
                                            if (startCallback != null) {
                                                startCallback.onFailed(SessionErrorImp.getError(1, "Publish screen share status failed!"));
                                                startCallback = null;
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            componentValid = true;
                            if (startCallback != null) {
                                startCallback.onCompleted(null);
                                startCallback = null;
                            }
                        }
                    }

                    @Override
                    public void OnProxyFailed() {
                        Log.e(logTag, "OnProxyFailed need set proxy");
                        postLogToServer("OnProxyFailed mStartSharingCallback=" + startCallback);
                        if (startCallback != null) {
                            startCallback.onFailed(SessionErrorImp.getError(3));
                            startCallback = null;
                        } else {
                            stopScreenShareSession();
                            if(screenShareListener!=null){
                                screenShareListener.onScreenShareDisconnected(ScreenShareProviderImpl.this, SessionErrorImp.getError(3));
                            }
                        }
                    }

                    @Override
                    public void onDSStopped() {
                        Log.e(logTag, "onDSStopped");
                        postLogToServer("onDSStopped");
                    }


                });
            }
        }

        if (dsEngine != null && !dsEngine.isInited()) {
            return true;

        } else {
            Log.w(logTag, "checkToInitDSModel");
            return false;
        }
    }

    /**
     * Foreground activity, kept current by the activity-change listener and used as the capture
     * source.
     */
    private Activity topActivity;
    private MxActivityMonitor.OnActivityChangeListener activityChangeListener;

    @Override
    public void OnDSEngineStopped() {
        Log.w(logTag, "OnDSEngineStopped() mLiveSessionInteractor=" + liveSessionInteractor);
        postLogToServer("OnDSEngineStopped on ScreenShare Core Stopped mComponentValid=" + componentValid);

        componentValid = false;

        if (liveSessionInteractor != null) {
            if (liveSessionInteractor.isPresenter()) {
                Log.i(logTag, "OnDSEngineStopped(), it is presenter");
                liveSessionInteractor.stopPageSharing(null);
            } else {
                tryReleaseAttendeeBitmap();
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }

            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            Log.w(logTag, "OnDSEngineStopped() end");
        }
    }

    @Override
    public void refreshSharingInfo() {
        postLogToServer("refreshSharingInfo mDSModel= " + dsEngine);
        if (dsEngine != null && dsEngine.isInited()) {
            dsEngine.refreshSharingInfo();
        }
    }

    @Override
    public Bitmap getMonitorBitmap() {
        if (monitorBitmapData == null) {
            Log.e(logTag, "getMonitorBitmap mMonBmpData is null!");
            return null;
        }
        return monitorBitmapData.bmp;

    }

    @Override
    public void setOnLifeCycleEventListener(MxScreenShareProvider.OnLifeCycleEventListener lifeCycle) {
        this.lifeCycleListener = lifeCycle;
    }

    /**
     * Copies monitor fields; rcMonitor is the same Rect object, not a copy.
     */
    private MxScreenShareProvider.Monitor toMonitor(DSDefines.MX_MONITOR mx_monitor) {
        MxScreenShareProvider.Monitor oMonitor = new MxScreenShareProvider.Monitor();
        oMonitor.id = mx_monitor.MonitorId;
        oMonitor.name = mx_monitor.MonitorName;
        oMonitor.rcMonitor = mx_monitor.rcMonitor;
        oMonitor.bitPixel = mx_monitor.bitsPixel;
        oMonitor.deviceId = mx_monitor.DeviceId;
        oMonitor.deviceName = mx_monitor.DeviceName;
        return oMonitor;
    }

    /**
     * Takes the interactor's current sharing page as dsPage and adopts its id as currentPageId, so
     * later stop events for that page are honoured. Returns false without an interactor or a page.
     */
    private boolean initAttendeeView() {
        if (liveSessionInteractor != null) {
            dsPage = liveSessionInteractor.getSharingPage();
            if (dsPage == null) {
                Log.e(logTag, "initAttendeeView there isn't sharing page!");
                return false;
            }

            if (!TextUtils.equals(currentPageId, dsPage.getId())) {
                currentPageId = dsPage.getId();
            }
            return true;
        }

        return false;
    }

    /**
     * Keeps one ARGB_8888 bitmap matching the monitor rect. A bitmap that is already recycled is
     * dropped and the call returns, so the next call allocates. A bitmap of the same size is kept.
     * A size change recycles the old bitmap and allocates a new one; for example, going from
     * 1920x1080 to 1280x720 allocates 1280*720*4 = 3,686,400 bytes. A rect of zero width or height
     * allocates nothing.
     */
    private void initMonitorBitmap(DSDefines.MX_MONITOR mon) {
        MxScreenShareProvider.Monitor newMon = toMonitor(mon);

        if (monitorBitmapData == null) {
            monitorBitmapData = new MxScreenShareProvider.MonitorBitmapData();
        }
        // isSameMonitorSize returns false when no monitor is stored yet, so the first call counts
        // as a size change.
        boolean isSizeChanged = !isSameMonitorSize(monitorBitmapData.mon, newMon);

        if (monitorBitmapData.bmp != null) {
            if (monitorBitmapData.bmp.isRecycled()) {
                monitorBitmapData.bmp = null;
                System.gc();
                return;
            }
            if (!isSizeChanged)
                return;
            monitorBitmapData.bmp.recycle();
            System.gc();
            if (!monitorBitmapData.bmp.isRecycled())
                return;
        }

        Rect rcMon = mon.rcMonitor;
        if (rcMon == null || rcMon.width() == 0 || rcMon.height() == 0) {
            return;
        }

        // The stored monitor is updated only on the allocation path, so later size comparisons use
        // the monitor of the last allocation.
        monitorBitmapData.mon = toMonitor(mon);
        try {
            monitorBitmapData.bmp = Bitmap.createBitmap(rcMon.width(), rcMon.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            postLogToServer("initSSAttendeeBitmap createBitmap out of memory");
        }
    }

    /**
     * Acts only while an engine is still held. With no bitmap, it clears the stored monitor; with
     * a recycled bitmap, it drops the reference; otherwise it recycles the bitmap and clears both.
     */
    private void tryReleaseAttendeeBitmap() {
        postLogToServer("tryReleaseSSAttendeeBitmap");
        if (monitorBitmapData != null && dsEngine != null) {
            if (monitorBitmapData.bmp == null)
                monitorBitmapData.mon = null;
            else if (monitorBitmapData.bmp.isRecycled())
                monitorBitmapData.bmp = null;
            else {
                monitorBitmapData.bmp.recycle();
                monitorBitmapData.bmp = null;
                monitorBitmapData.mon = null;
                System.gc();
            }
        }
    }

    /**
     * Compares only width and height, so a rect at 0,0 and one at 1920,0 with the same 1920x1080
     * size match. A null side counts as different.
     */
    private boolean isSameMonitorSize(MxScreenShareProvider.Monitor mon1, MxScreenShareProvider.Monitor mon2) {
        if (mon1 == null || mon2 == null) {
            return false;
        }

        return (mon1.rcMonitor.width() == mon2.rcMonitor.width() && mon1.rcMonitor.height() == mon2.rcMonitor.height());
    }

    /**
     * Without an interactor, it reports error 260 through onError. A non-presenter asks the
     * interactor to set itself as presenter, passing the flag through, and the interactor answers
     * the callback. An existing presenter completes synchronously with true, before this method
     * returns.
     */
    private void ensurePresenter(boolean requestPresenterRoleIfNobodyHas, final Interactor.Callback<Boolean> callback) {
        postLogToServer("forceToBePresenter");

        if (liveSessionInteractor == null) {
            if (callback != null) {
                callback.onError(SessionErrorImp.getError(260).getErrorCode(), SessionErrorImp.getError(260).getErrorMessage());
            }
            return;
        }

        if (!liveSessionInteractor.isPresenter()) {
            liveSessionInteractor.setPresenterToSelf(requestPresenterRoleIfNobodyHas, callback);
        } else {
            callback.onCompleted(true); // already presenter
        }
    }

    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected");
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout");
    }
}
