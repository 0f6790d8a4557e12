/*
 * Holds the process-wide application state and connects the UI layer to the SDK returned by
 * SdkFactory.getBinderSdk(), through a singleton created on first use. The host first supplies the
 * Application, and initialize() then sets up fonts, the data folder, crash logging, foreground
 * tracking and a proxy listener. After that, initInternalSDK registers this object as the SDK's
 * user, org, storage and connection listener, builds the SDK config from the server provider and
 * the current proxy, starts the SDK and uploads any pending crash files. SDK callbacks come back
 * into the listener methods, which clear or restore per-user state, count proxy failures, ask for
 * proxy credentials and post events on the bus. Most static resource helpers throw until an
 * Application has been set.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.UCCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.contacts.MobileContactsDataMgr;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.hardware.MXAudioManager;
import com.belrazo.binder.ui.home.DefaultMainTabsFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.ProxyChangeListener;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The delegate to manage all of the application objects. Singleton!
 *
 */
public class ApplicationDelegate implements MxBinderSdk.OnConnectionStateListener, MxBinderSdk.OnStorageUsageListener
        , MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener, ProxyChangeListener.Delegate {
    /**
     * Sent as a local broadcast by onUserStateChanged whenever the user state becomes NONE or
     * ONLINE, right after forceUpgrading has been recomputed, so receivers can read
     * isForceUpgrading().
     */
    public static final String ACTION_CHECK_UPDATE = "com.belrazo.action.ACTION_CHECK_UPDATE";
    /**
     * Name of the private preferences file that holds only the last user id; writeUserIdToLocal
     * clears the whole file when no id is given.
     */
    public static final String PREF_LAST_USER = "last_user";
    /**
     * Name of the private preferences file used as a plain key/value store by
     * writeOrgBrandingToLocal and readOrgBrandingFromLocal.
     */
    public static final String PREF_ORG_BRANDING = "org_branding";

    /**
     * Key of the user id inside the PREF_LAST_USER file.
     */
    public static final String PREF_KEY_USER_ID = "userId";

    private final static String TAG = ApplicationDelegate.class.getSimpleName();
    /**
     * Created lazily by getInstance(); the static helpers below read the Application through this
     * field.
     */
    private static ApplicationDelegate instance;

    /**
     * Absolute path set by createAppDataFolder; getAppDataFolder throws while it is still null,
     * and initInternalSDK passes it to the SDK as its cache path.
     */
    private String appDataFolder;
    /**
     * Captured in initialize(); getPicturesFolder falls back to it when the SDK reports no temp
     * folder.
     */
    private File cacheDir;

    /**
     * Guards initialize() against running twice; setBizServerFactory clears it so a new factory
     * gets a full setup again.
     */
    private boolean initialized;

    /**
     * Source of the server provider that supplies domain, WSS and resource URLs, user agent and
     * version code; defaults to DefaultBizServerFactory when none is set.
     */
    private BizServerFactory bizServerFactory;
    private PartnerServiceFactory partnerServiceFactory;
    private LocationServiceFactory locationServiceFactory;
    private MainTabsFactory mainTabsFactory;
    private AppVersionFactory versionFactory;
    private IcalFactory icalFactory;

    private Application application;
    private UserBinder openedBinder;
    private List<Uri> openInUris;

    /**
     * Recomputed on every NONE or ONLINE user state: true only when the detail code of that
     * callback was 10.
     */
    private boolean forceUpgrading;

    /**
     * Static mirror of the SDK's current user id, null after a NONE state; it is persisted through
     * writeUserIdToLocal and can be restored at start-up by readUserIdFromLocal.
     */
    private static String lastUserId;

    /**
     * Set only after initInternalSDK has registered listeners and started the SDK; reconnectSdk
     * does nothing while it is false.
     */
    private boolean internalSdkInitialized = false;
    /**
     * Keeps a second proxy password dialog from opening while one is already shown; the dialog's
     * confirm and cancel callbacks clear it.
     */
    private boolean authorizationDialogShowing = false;

    private ProxyNotificationObserver proxyStateObserver;
    /**
     * Together with retryCount, limits the proxy warning to one per run of proxy failures;
     * onConnectionStateChanged and proxySettingsChanged reset both.
     */
    private boolean proxyRetryEnabled = true;
    private int retryCount = 0;

    /**
     * Static and reached only through synchronized static accessors; onUserOrgStateChanged needs
     * it to show an invitation right away.
     */
    private static Activity topActivity = null;

    /**
     * Set when an org invitation arrives while no activity is on top.
     */
    private static boolean userGroupStatesChanged = false;
    /**
     * With invitedOrgName, holds an org invitation that arrived while no activity was on top, so
     * it can be shown later.
     */
    private static String invitedOrgId;
    private static String invitedOrgName;

    private static boolean fromSignUp = false;

    /**
     * Handed to the SDK once, inside initInternalSDK, so setIcalParserImpl must be called before
     * that to take effect.
     */
    private IcalParser icalParser;
    /**
     * Created in initialize() with this object as its delegate, so changes to the device proxy
     * settings arrive at proxySettingsChanged.
     */
    private ProxyChangeListener proxyChangeListener;
    /**
     * One-shot hook armed by reconnectSdk and run, then cleared, on the next CONNECTED state.
     */
    private ConnectionCallback reconnectCallback = null;

    /**
     * Null until readUserIdFromLocal or a non-NONE user state fills it, and null again after a
     * NONE state.
     */
    public static String getLastUserId() {
        return lastUserId;
    }

    /**
     * Double-checked creation: the class lock is taken only while no instance exists, and the
     * second null check inside keeps two threads that both saw null from building two delegates.
     */
    public static ApplicationDelegate getInstance() {
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null)
                    instance = new ApplicationDelegate();
            }
        }

        return instance;
    }

    /**
     * Only stores the Application; nothing is initialized until initialize() is called.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Delegates to initialize(Application) with the stored Application, so setApplication must
     * come first or this throws IllegalStateException.
     */
    public void initialize() {
        if (this.application == null)
            throw new IllegalStateException("You must call setApplication() first!");

        initialize(this.application);
    }


    /**
     * Initialize the application: set up fonts, default directories and the proxy listener.
     * The internal SDK is initialized separately in initInternalSDK().
     */
    public void initialize(Application application) {
        // A second call only logs and returns, so the setup below runs once per factory;
        // setBizServerFactory clears the flag to allow a rerun.
        if (initialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");

        // Stored before anything else because the static helpers used further down, such as
        // getContext(), throw while the Application is missing.
        this.application = application;

        // Setup font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The default factory is set up here as well, so initInternalSDK has a provider even when
        // the host never set its own.
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultBizServerFactory();
        }

        // The data folder has to exist before the native crash logger below, because
        // getAppDataFolder() throws IllegalStateException while the path is still null.
        if (appDataFolder == null)
            createAppDataFolder(application);

        this.cacheDir = this.application.getCacheDir();

        OrgBranding.getInstance().initialize();

        // A failure to create the live meet manager is only printed, so the rest of the setup
        // still runs.
        try {
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MXAudioManager.getInstance().init();

        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());

        // Foreground transitions go straight to the SDK: entering the foreground is reported for
        // statistics, and going to the background writes the SDK cache to disk.
        Foreground.init(application).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                SdkFactory.getBinderSdk().statisticUserEnterForground();
            }

            @Override
            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                SdkFactory.getBinderSdk().saveCacheToDisk();
            }
        });

        // The proxy helper is pointed at the board domain and reset here, before the proxy
        // listener starts and before initInternalSDK and reconnectSdk read getProxy().
        MXProxyInfoUtil.getInstance().initWithTargetUrl(SDKConstant.BOARD_DOMAIN_URL);
        MXProxyInfoUtil.getInstance().resetProxyInfo();

        //Add proxy listener
        this.proxyChangeListener = ProxyChangeListener.create(this.application, this);
        this.proxyChangeListener.start();

        // Set only after every step above has returned; an uncaught exception earlier leaves it
        // false, so a later call runs the setup again.
        initialized = true;

        Log.i(TAG, "initialize() end");
    }

    /**
     * Expects initialize() to have run first, so that appDataFolder and the proxy helper used
     * below are ready.
     */
    public void initInternalSDK() {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}",
                bizServerFactory, internalSdkInitialized, appDataFolder);

        // Nothing happens when no factory is set or the SDK was already started;
        // setBizServerFactory clears internalSdkInitialized so a new factory starts it again.
        if (bizServerFactory != null && !internalSdkInitialized) {
            // The listeners are registered before init(config), so they are in place once the SDK
            // starts reporting user, org, storage and connection changes.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            SdkFactory.getBinderSdk().setIcalParserImpl(icalParser);

            final BinderSdkConfig config = new BinderSdkConfig();
            // The app name sent to the SDK is the slash-separated user agent built from provider,
            // version, device model and OS release.
            config.appName = buildUserAgent();
            config.cachePath = appDataFolder;

            final BizServerProvider provider = bizServerFactory.getProvider();
            config.domainUrl = provider.getDomainUrl();
            config.domainWss = provider.getWssUrl();
            config.isCrossDCEnable = provider.isCrossDCEnabled();
            config.domainResourceURL_CN = provider.getResourceServerCN();
            config.domainResourceURL_US = provider.getResourceServerUS();
            config.domainEmail = provider.getDomainEmail();
            config.isLongConnectionPushNotificationOff = true;
            config.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;

            // A proxy config is attached only when a proxy with a non-empty host is known;
            // otherwise hasProxy keeps its default and the SDK starts without one.
            if (null != MXProxyInfoUtil.getInstance().getProxy() && !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                MXNetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();

                config.hasProxy = true;
                config.proxyConfig = new BinderSdkProxyConfig();
                config.proxyConfig.authentication = proxy.authorization;
                config.proxyConfig.httpEnabled = proxy.httpEnabled;
                config.proxyConfig.httpsEnabled = proxy.httpsEnabled;
                config.proxyConfig.socket5Enabled = proxy.socket5Enabled;
                config.proxyConfig.name = proxy.name;
                config.proxyConfig.pass = proxy.pass;
                config.proxyConfig.proxy = proxy.proxy;
                config.proxyConfig.port = proxy.port;
            }

            SdkFactory.getBinderSdk().init(config);
            SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.DEBUG);

            // Runs after init because it relies on the SDK for the temp folder and for uploading
            // the reports.
            uploadCrashLogs();

            OrgBranding.getInstance().initializeWithISDK();
            // Set only on this path, so a call that was skipped by the guard above leaves the flag
            // unchanged.
            internalSdkInitialized = true;
        }

        Log.i(TAG, "initInternalSDK: end");
    }

    /**
     * Receives every user state from the SDK and keeps the static user id, its persisted copy,
     * per-user managers and push registration in step with it.
     */
    @Override
    public void onUserStateChanged(final MxBinderSdk.UserState userState, int detailCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        // A null state is ignored completely: no cleanup, nothing persisted and no update
        // broadcast.
        if (userState == null)
            return;

        // NONE tears down everything tied to the user: saved proxy preferences, a logout event on
        // the bus, branding, calls, mobile contacts, ghost meets and the partner push registration
        // when a factory and provider exist.
        if (userState == MxBinderSdk.UserState.NONE) {
            lastUserId = null;
            MXProxyInfoUtil.getInstance().clearPreference();
            logout();
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();
            UCCallManager.getInstance().cleanup();
            MobileContactsDataMgr.getInstance().clear();
            MxSessionManager.getInstance().clearGhostMeets();
            PartnerServiceFactory factory = getPartnerServiceFactory();
            if (null != factory) {
                PushNotificationProvider pushNotificationProvider = factory.getPushNotificationProvider();
                if (null != pushNotificationProvider)
                    pushNotificationProvider.unregistered();
            }
        } else {
            // Every other state refreshes the user id from the SDK and initializes call handling;
            // ONLINE also fetches user capabilities, checks ghost meets and registers partner
            // push.
            Log.e("onUserStateChanged", "User State changes:" + userState);
            if (userState == MxBinderSdk.UserState.ONLINE) {
                UserCapInteractorImpl.getInstance().fetchUserCap(null);
            }
            lastUserId = SdkFactory.getBinderSdk().getUserId();
            UCCallManager.getInstance().initialize();
            if (userState == MxBinderSdk.UserState.ONLINE) {
                MxSessionManager.getInstance().checkGhostMeets();
                PartnerServiceFactory factory = getPartnerServiceFactory();
                if (null != factory) {
                    PushNotificationProvider pushNotificationProvider = factory.getPushNotificationProvider();
                    if (null != pushNotificationProvider)
                        pushNotificationProvider.registered();
                }
            }
        }

        // Persisted after both branches; after NONE the id is null, so the whole PREF_LAST_USER
        // file is cleared.
        writeUserIdToLocal(application, lastUserId);

        // Only NONE and ONLINE recompute the flag and send ACTION_CHECK_UPDATE; for example ONLINE
        // with detail code 0 sets forceUpgrading to false, while code 10 sets it to true.
        if (userState == MxBinderSdk.UserState.NONE
            || userState == MxBinderSdk.UserState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", detailCode);
            forceUpgrading = detailCode == 10;
                Intent i = new Intent(ACTION_CHECK_UPDATE);
                LocalBroadcastManager.getInstance(application).sendBroadcast(i);
                Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    /**
     * Only posts ACTION_LOGOUT on the event bus; the SDK session is not touched here.
     */
    public void logout() {
        ActionEvent evt = new ActionEvent(ActionEvent.ACTION_LOGOUT);
        BusProvider.getInstance().post(evt);
    }

    /**
     * Uses commit(), so the write finishes before this returns; a null or empty id clears every
     * entry of the file instead of storing an empty value.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!StringUtils.isEmpty(userId)) {
            editor.putString(PREF_KEY_USER_ID, userId);
            editor.commit();
        } else {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Restores the static lastUserId from the preferences file, leaving it null when nothing was
     * saved.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (pref != null) {
            lastUserId = pref.getString(PREF_KEY_USER_ID, null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }

    /**
     * Invitations without both an org id and an org name are dropped with a log entry.
     */
    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        if (StringUtils.isEmpty(orgId) || StringUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        // With an activity on top the invitation is offered at once; otherwise the flag and both
        // values are stored for later and overwrite any invitation stored before.
        Activity activity = getTopActivity();
        if (activity != null) {
            BinderUtil.showBizGroupInvitationIfNeeded(activity, orgId, orgName);
        } else {
            setOnUserGroupStatesChanged(true);
            setInvitedOrgId(orgId);
            setInvitedOrgName(orgName);
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED are handled; any other state leaves the callback and the
     * retry counters alone.
     */
    @Override
    public void onConnectionStateChanged(final MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason connectionErrorReason, MxBinderSdk.ConnectionErrorType connectionErrorType) {
        // The pending reconnect hook runs once and is cleared, then the proxy retry counters start
        // over.
        if (connectionState == MxBinderSdk.ConnectionState.CONNECTED) {
            if (null != reconnectCallback) {
                reconnectCallback.onConnected();
                reconnectCallback = null;
            }
            proxyRetryEnabled = true;
            retryCount = 0;
        } else if (connectionState == MxBinderSdk.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + connectionErrorType + ":" + connectionErrorReason);
            if (connectionErrorType == MxBinderSdk.ConnectionErrorType.ERROR_TYPE_PROXY) {
                // A proxy password failure opens the credentials dialog at once and does not touch
                // the retry counters.
                if (connectionErrorReason == MxBinderSdk.ConnectionErrorReason.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    // Each other proxy failure adds one to the counter; when a failure arrives
                    // with the counter at 5 (the sixth in a row) the warning is shown, the counter
                    // goes to 0 and then 1, and proxyRetryEnabled turns off, so no further warning
                    // appears until a connection, a non-proxy error or a proxy settings change
                    // resets it.
                    if (proxyRetryEnabled && retryCount == 5) {
                        showProxyWarning();
                        retryCount = 0;
                        proxyRetryEnabled = false;
                    }

                    retryCount++;
                }
            } else {
                // Any disconnect that is not proxy related starts the proxy failure count over and
                // allows the warning again.
                retryCount = 0;
                proxyRetryEnabled = true;
            }
        }
    }

    /**
     * The warning appears only while the app is in the foreground; a call from the background
     * shows nothing, and the counters have already been reset by then.
     */
    private void showProxyWarning() {
        if (application != null && Foreground.get(application).isForeground()) {
            MXProxyAuthorizationDialog.showAlert(getContext(), getString(R.string.proxy_connection_warning),
                    R.string.OK, new MXProxyAuthorizationDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

    /**
     * Before the SDK is started this does nothing, and no callback is armed.
     */
    private void reconnectSdk() {
        if (internalSdkInitialized) {
            // With a known proxy host the current proxy settings and credentials are copied into a
            // new config; otherwise the SDK is asked to reconnect with a null config.
            if (null != MXProxyInfoUtil.getInstance().getProxy() && !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                MXNetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();
                BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
                proxyConfig.proxy = proxy.proxy;
                proxyConfig.port = proxy.port;
                proxyConfig.name = proxy.name;
                proxyConfig.pass = proxy.pass;
                proxyConfig.httpEnabled = proxy.httpEnabled;
                proxyConfig.httpsEnabled = proxy.httpsEnabled;
                proxyConfig.socket5Enabled = proxy.socket5Enabled;
                proxyConfig.authentication = proxy.authorization;
                SdkFactory.getBinderSdk().reconnectWithProxy(proxyConfig);
            } else {
                SdkFactory.getBinderSdk().reconnectWithProxy(null);
            }

            // Armed after the reconnect request, so the next CONNECTED state posts
            // ACTION_PROXY_CHANGE through notifyProxyReconnect.
            reconnectCallback = new ConnectionCallback() {
                @Override
                public void onConnected() {
                    notifyProxyReconnect();
                }
            };
        }
    }

    /**
     * Asks for proxy credentials and hands them to applyProxyCredentials; it returns early when a
     * dialog is already open or no proxy host is known.
     */
    public void showAuthorizationDialog() {
        if (authorizationDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        if (null == MXProxyInfoUtil.getInstance().getProxy() || StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the view is handed to the dialog helper, which places
        // it.
        final View view = inflater.inflate(R.layout.fragment_userpass, null);
        final EditText edtPassword = (EditText) view.findViewById(R.id.edt_password);
        final EditText userName = (EditText) view.findViewById(R.id.edt_user_name);
        TextView comments = (TextView) view.findViewById(R.id.tv_comment);
        // The comment line shows which proxy the credentials are for, as host:port.
        comments.setText(MXProxyInfoUtil.getInstance().getProxy().proxy + ":" + MXProxyInfoUtil.getInstance().getProxy().port);
        // The password field masks its text.
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MXProxyAuthorizationDialog.showCustomizedDialog(getContext(), getString(R.string.proxy_authorization), view,
                R.string.Done, new MXProxyAuthorizationDialog.OnCustomizedDialogListener() {
                    @Override
                    public void onConfirmed() {
                        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPassword);
                        String pass = edtPassword.getText().toString();
                        String user = userName.getText().toString();
                        // The entered user name and password are stored in the proxy helper, and
                        // the SDK reconnects with them.
                        applyProxyCredentials(user, pass);
                        authorizationDialogShowing = false;
                    }

                    @Override
                    public void onCancelled() {
                        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPassword);
                        authorizationDialogShowing = false;
                    }
                });

        // Set right after the dialog is requested; both the confirm and the cancel callback clear
        // it again.
        authorizationDialogShowing = true;
    }

    /**
     * Called by the proxy change listener; the SDK reconnects only when a proxy appears where
     * there was none, disappears, or changes its host or port.
     */
    @Override
    public void proxySettingsChanged() {
        // If user set a new proxy settings, we should use it to bring network connection.
        MXNetworkProxy preProxySetting = MXProxyInfoUtil.getInstance().getProxy();
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        MXNetworkProxy currentProxySetting = MXProxyInfoUtil.getInstance().getProxy();
        if (null == preProxySetting) {
            if (null != currentProxySetting) {
                reconnectSdk();
                proxyRetryEnabled = true;
                retryCount = 0;
            }
        } else {
            // Host and port are joined before comparing, so host "proxy-a" with port 8080 becomes
            // "proxy-a8080"; a change of only the user name or password does not cause a
            // reconnect. Going from no proxy to no proxy does nothing either.
            if (null == currentProxySetting || !StringUtils.equals(preProxySetting.proxy + preProxySetting.port, currentProxySetting.proxy + currentProxySetting.port)) {
                reconnectSdk();
                proxyRetryEnabled = true;
                retryCount = 0;
            }
        }
    }

    /**
     * Posts ACTION_PROXY_CHANGE on the bus; called only from the hook that reconnectSdk arms.
     */
    private void notifyProxyReconnect() {
        ActionEvent evt = new ActionEvent(ActionEvent.ACTION_PROXY_CHANGE);
        BusProvider.getInstance().post(evt);
    }

    /**
     * Does nothing when no proxy host is known; otherwise the credentials are stored before the
     * reconnect so reconnectSdk copies them into the new config.
     */
    private void applyProxyCredentials(String userName, String userPass) {
        if (null == MXProxyInfoUtil.getInstance().getProxy() || StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            return;
        }

        MXProxyInfoUtil.getInstance().setUserNamePass(userName, userPass);
        reconnectSdk();
    }

    /**
     * Only stores the observer; nothing in this class calls it.
     */
    public void setProxyStateObserver(ProxyNotificationObserver observer) {
        this.proxyStateObserver = observer;
    }

    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle info) {
    }

    /**
     * Nothing happens unless a host callback is registered; detail code 160 reports the file name
     * together with the client file size limit, 170 reports that storage is full, and each also
     * posts a matching bus event, while other codes are ignored.
     */
    @Override
    public void onResourceUploadExceedSizeLimitation(int detailCode, String name) {
       if (MXUICustomizer.getUserActionExceededCallback() != null) {
            if (detailCode == 160) {
                MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(name, UserCapUtil.getClientFileSizeMax());

                ActionEvent evt = new ActionEvent(ActionEvent.ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX);
                BusProvider.getInstance().post(evt);

            } else if (detailCode == 170) {
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();

                ActionEvent evt = new ActionEvent(ActionEvent.ACTION_EXCEED_USER_CLOUD_MAX);
                BusProvider.getInstance().post(evt);
            }
        }
    }

    /**
     * Creates the default factory on first use, so this getter never returns null.
     */
    public BizServerFactory getBizServerFactory() {
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultBizServerFactory();
        }
        return bizServerFactory;
    }

    /**
     * Clearing both flags makes the next initialize() and initInternalSDK calls run their full
     * setup again with the new factory.
     */
    public void setBizServerFactory(BizServerFactory f) {
        bizServerFactory = f;
        initialized = false;
        internalSdkInitialized = false;
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory f) {
        partnerServiceFactory = f;
    }

    public LocationServiceFactory getLocationServiceFactory() {
        return locationServiceFactory;
    }

    public void setLocationServiceFactory(LocationServiceFactory f) {
        locationServiceFactory = f;
    }

    public IcalFactory getIcalFactory() {
        return this.icalFactory;
    }

    public void setIcalFactory(IcalFactory f) {
        this.icalFactory = f;
    }

    /**
     * Must be called before initInternalSDK, which hands this parser to the SDK once.
     */
    public void setIcalParserImpl(IcalParser icalParserImpl) {
        this.icalParser = icalParserImpl;
    }

    /**
     * Falls back to DefaultMainTabsFactory the first time it is read without one having been set.
     */
    public MainTabsFactory getMainTabsFactory() {
        if (null == mainTabsFactory) {
            mainTabsFactory = new DefaultMainTabsFactory();
        }
        return mainTabsFactory;
    }

    public void setMainTabsFactory(MainTabsFactory f) {
        mainTabsFactory = f;
    }

    /**
     * Falls back to DefaultVersionFactory the first time; uploadCrashLogs reads the version name
     * through it.
     */
    public AppVersionFactory getVersionFactory() {
        if (null == versionFactory) {
            versionFactory = new DefaultVersionFactory();
        }

        return versionFactory;
    }

    public void setVersionFactory(AppVersionFactory f) {
        versionFactory = f;
    }

    /**
     * Reads from the singleton instead of this object, which is the same object once getInstance()
     * has run.
     */
    public Application getApplication() {
        return instance.application;
    }

    /**
     * Get SSO login URL.
     */
    public URL getSSOLoginUrl() {
        // Reads the factory field directly, so a factory must already be set; a malformed domain
        // is logged and null is returned.
        URL url = null;
        try {
            url = new URL(this.bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (final MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return url;
    }

    /*
     * For user to reset password.
     */
    public URL getResetPasswordUrl() {
        // Built the same way as the SSO URL from the provider's domain, and null when the result
        // is malformed.
        URL url = null;
        try {
            url = new URL(this.bizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (final MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return url;
    }

    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            // The URL text goes through the branded getString, so an org branding replacement is
            // applied before parsing.
            url = new URL(getString(R.string.terms_of_service_url));
        } catch (final MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return url;
    }

    public URL getPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.privacy_policy_url));
        } catch (final MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return url;
    }

    /**
     * Returns null, rather than creating the default factory, when none has been set.
     */
    public String getDomainUrl() {
        String url = null;
        if (this.bizServerFactory != null) {
            url = this.bizServerFactory.getProvider().getDomainUrl();
        }
        return url;
    }

    /**
     * Resolves the label from the manifest through the package manager.
     */
    public static String getApplicationName() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getApplicationInfo().loadLabel(
                instance.application.getPackageManager()).toString();
    }

    public static String getLanguage() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getPackageName() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getPackageName();
    }

    /**
     * Returns the raw resource text without the org branding replacement that getString applies.
     */
    public static String getOrigString(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getString(resourceId);
    }

    /**
     * The resource text is passed through OrgBranding, so callers get the branded wording.
     */
    public static String getString(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        String str = instance.application.getString(resourceId);
        str = OrgBranding.getInstance().getBrandingString(str);
        return str;
    }

    public static String getString(int resourceId, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        String str = instance.application.getString(resourceId, formatArgs);
        str = OrgBranding.getInstance().getBrandingString(str);
        return str;
    }

    /**
     * Unlike getString, plural strings are returned without branding replacement.
     */
    public static String getQuantityString(int resourceId, int quantity, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getQuantityString(resourceId, quantity, formatArgs);
    }

    public static Drawable getDrawable(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Drawable drawable = instance.application.getResources().getDrawable(resourceId);
        return drawable;
    }

    public static int getColor(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        int result = instance.application.getResources().getColor(resourceId);
        return result;
    }

    /**
     * Returns the dimension converted to whole pixels as getDimensionPixelSize rounds it.
     */
    public static int getDimen(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        int result = instance.application.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public static int getInteger(int resourceId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getInteger(resourceId);
    }


    public static SharedPreferences getPrefs(String name, int mode) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        SharedPreferences pref = instance.application.getSharedPreferences(name, mode);
        return pref;
    }

    public static LayoutInflater getLayoutInflater() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        LayoutInflater inflater = (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }

    /**
     * Builds agent/version/versionCode/model/release, for example
     * "<agent>/4.1.24/<code>/<model>/<release>"; without a factory the first and third parts are
     * empty.
     */
    private String buildUserAgent() {
        StringBuffer info = new StringBuffer();
        if (bizServerFactory != null) {
            info.append(bizServerFactory.getProvider().getUserAgent());
        }
        info.append("/");
        String versioName = "4.1.24";
        // The version string is raised to 4.0.15 only for the literal SDK agent, and only when the
        // comparison says 4.1.24 is not at least 4.0.15.
        if (bizServerFactory != null && "Belrazo SDK".equals(bizServerFactory.getProvider().getUserAgent())) {
            if (!isVersionAtLeast("4.0.15", versioName)) {
                versioName = "4.0.15";
            }
        }
        info.append(versioName);
        info.append("/");
        if (bizServerFactory != null) {
            info.append(bizServerFactory.getProvider().getVersionCode());
        }
        info.append("/");
        info.append(Build.MODEL);
        info.append("/");
        info.append(Build.VERSION.RELEASE);
        return info.toString();
    }

    /**
     * Walks the dot-separated parts in order: it returns true at the first part where the current
     * value is greater, true when the minimum runs out of parts first, false when the current runs
     * out first, and false when every part is equal. For "4.0.15" against "4.1.24", index 1 has 1
     * > 0, so the result is true; an empty minimum gives true.
     */
    private static boolean isVersionAtLeast(String miniVersion, String currentVersion) {
        boolean atLeast = true;
        if (!StringUtils.isEmpty(miniVersion)) {
            String[] currentVersionArray = StringUtils.split(currentVersion, ".");
            String[] miniVersionArray = StringUtils.split(miniVersion, ".");
            int maxLength = currentVersionArray.length > miniVersionArray.length ? currentVersionArray.length : miniVersionArray.length;
            for (int i = 0; i < maxLength; i++) {
                if (i >= miniVersionArray.length) {
                    return true;
                }
                if (i >= currentVersionArray.length) {
                    return false;
                }
                if (Integer.parseInt(currentVersionArray[i]) > Integer.parseInt(miniVersionArray[i])) {
                    return true;
                }
            }
            atLeast = false;
        }

        return atLeast;
    }

    /**
     * Uses a binder.data folder under external app storage when that is available and under
     * internal files otherwise; the result of mkdirs is not checked, so the path is stored either
     * way.
     */
    public void createAppDataFolder(Context _context) {
        File root;
        if (_context.getExternalFilesDir(null) == null)
            root = new File(_context.getFilesDir(), "binder.data");
        else
            root = new File(_context.getExternalFilesDir(null), "binder.data");

        if (!root.exists()) {
            root.mkdirs();
        }

        appDataFolder = root.getAbsolutePath();
    }

    /**
     * Returns the Application itself, so the context lives as long as the process.
     */
    public static Context getContext() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application;
    }

    public static boolean isInitialized() {
        return (instance != null && instance.initialized);
    }

    /**
     * Throws until createAppDataFolder has run, which initialize() does when no path is set.
     */
    public String getAppDataFolder() {
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }

        return appDataFolder;
    }

    /**
     * Uses the SDK temp folder, or the cache folder captured in initialize() when the SDK reports
     * none; it returns null when that base folder is missing and creates the pictures subfolder
     * otherwise.
     */
    public static String getPicturesFolder() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        String user_tmp_folder = getTempFolder();
        File app_folder;
        if (StringUtils.isEmpty(user_tmp_folder)) {
            app_folder = instance.cacheDir;
        } else {
            app_folder = new File(user_tmp_folder);
        }

        if (app_folder == null) {
            return null;
        }

        if (!app_folder.exists()) {
            return null;
        }

        File pics_folder = new File(app_folder, "pictures");
        if (!pics_folder.exists()) {
            pics_folder.mkdirs();
        }

        return pics_folder.getAbsolutePath();
    }

    /**
     * Asks the SDK directly and does not check the instance, unlike the other static helpers.
     */
    public static String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder binder) {
        this.openedBinder = binder;
    }

    /**
     * Binds to and starts the remote notification service with an intent carrying the optional
     * handler class name and push domains.
     */
    public static void startRemoteService(Context ctx, String className, String domain,
                                          String httpsDomain, String wssDomain) {
        if (ctx == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");

        final ServiceConnection serviceConn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected(), component name: {}", name);
                // Once bound, a fresh Binder is passed to the service through its AIDL interface;
                // a RemoteException is only printed.
                IRemoteNotificationService remoteServiceInterface = IRemoteNotificationService.Stub.asInterface(service);
                if (remoteServiceInterface != null) {
                    try {
                        remoteServiceInterface.setBinder(new Binder());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected(), component name: {}", name);
            }
        };

        Intent intent = new Intent(ctx, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (!StringUtils.isEmpty(className)) {
            intent.putExtra("belrazo.push.intentservice", className);
        }

        // A base domain wins: the HTTPS and WSS domains are sent only when no base domain is
        // given, and then even when they are null.
        if (!StringUtils.isEmpty(domain)) {
            intent.putExtra("belrazo.push.base_domain", domain);
        } else {
            intent.putExtra("belrazo.push.https_domain", httpsDomain);
            intent.putExtra("belrazo.push.wss_domain", wssDomain);
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed, and starting it too keeps
        // it running as a started service.
        ctx.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        ctx.startService(intent);
    }

    /**
     * Starts the service with only a handler class name and no domain extras.
     */
    public static void startRemoteService(Context ctx, String className) {
        ApplicationDelegate.startRemoteService(ctx, className, null,
                null, null);
    }

    /**
     * One-shot hook that reconnectSdk arms and onConnectionStateChanged runs on the next CONNECTED
     * state.
     */
    private interface ConnectionCallback {
        void onConnected();
    }

    /**
     * Runs only when the Wi-Fi network is connected; otherwise pending crash files stay in place
     * for a later start.
     */
    private void uploadCrashLogs() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Scans the top level of the data folder on a background thread, and handles
                    // only files whose names contain ".dmp" or "lastcrash.exception".
                    File root = new File(getAppDataFolder());
                    File[] subFiles = root.listFiles();
                    if (subFiles != null) {
                        File logZipFile = new File(root, "lastlogs.zip");
                        for (File reportFile : subFiles) {
                            String name = reportFile.getName();
                            boolean isNativeCrash = name.indexOf(".dmp") != -1;
                            boolean isJavaCrash = name.indexOf("lastcrash.exception") != -1;
                            if (isNativeCrash || isJavaCrash) {
                                StringBuffer fileName = new StringBuffer();
                                fileName.append("android.xeshare.");
                                // The version from the version factory names the upload, with
                                // 4.1.24 used when that name is empty.
                                String versionName = getVersionFactory().getVersionProvider().getVersionName();
                                if (StringUtils.isEmpty(versionName)) {
                                    versionName = "4.1.24";
                                }
                                fileName.append(versionName);
                                if (isNativeCrash) {
                                    fileName.append("-native");
                                    // For native crashes the release and model are Base64-encoded
                                    // URL-safe, without line breaks or padding, so the text can
                                    // sit inside a file name.
                                    String deviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                    Log.i(TAG, "originalDeviceInfo={}", deviceInfo);
                                    try {
                                        String encodedDeviceInfo = new String(Base64.encode(deviceInfo.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "utf-8");
                                        Log.i(TAG, "encodedDeviceInfo={}", encodedDeviceInfo);
                                        if (encodedDeviceInfo != null) {
                                            fileName.append(".").append(encodedDeviceInfo);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For a Java crash the name becomes
                                // android.xeshare.<version>.crash.<timestamp>, and a native one
                                // adds -native.<encoded device> after the version.
                                fileName.append(".crash.");
                                fileName.append(currentTimestamp());

                                // Any leftover file with the same target name in the temp folder
                                // is deleted so the move below does not fail on it.
                                File tmpStackTraces = new File(ApplicationDelegate.getTempFolder(), String.format("%s.exception", fileName));
                                if (tmpStackTraces.exists()) {
                                    tmpStackTraces.delete();
                                }
                                File tmpLogs = new File(ApplicationDelegate.getTempFolder(), String.format("%s.zip", fileName));
                                if (tmpLogs.exists()) {
                                    tmpLogs.delete();
                                }
                                Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", tmpStackTraces.getAbsolutePath());
                                Log.v(TAG, "uploadCrashLogs(), log file: {}", tmpLogs.getAbsolutePath());
                                try {
                                    // The crash file is moved out of the data folder before it is
                                    // uploaded, so it is not found and sent again on the next run.
                                    FileUtils.moveFile(reportFile, tmpStackTraces);
                                    SdkFactory.getBinderSdk().uploadCrashReport(tmpStackTraces.getAbsolutePath());
                                    // The log archive is moved away along with the first crash
                                    // file handled, so any later crash file in the same pass is
                                    // uploaded without logs.
                                    if (logZipFile.exists()) {
                                        Log.v(TAG, "upload all logs");
                                        FileUtils.moveFile(logZipFile, tmpLogs);
                                        SdkFactory.getBinderSdk().uploadCrashReport(tmpLogs.getAbsolutePath());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return null;
                }
            };
            // Runs on the parallel executor, so this upload does not wait for other serial
            // AsyncTasks.
            AsyncTaskCompat.executeParallel(task);
        }
    }

    /**
     * Second resolution in MM-dd-yyyy.HH.mm.ss form, used as the suffix of the uploaded crash file
     * names.
     */
    private static String currentTimestamp() {
        return DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Synchronized on the class together with setTopActivity, so a read after a write on another
     * thread sees the new activity.
     */
    public synchronized static Activity getTopActivity() {
        return topActivity;
    }

    public synchronized static void setTopActivity(Activity top) {
        topActivity = top;
    }

    /**
     * Tells whether an org invitation is stored; onUserOrgStateChanged sets it together with the
     * invited org id and name.
     */
    public static boolean isOnUserGroupStatesChanged() {
        return userGroupStatesChanged;
    }

    public static void setOnUserGroupStatesChanged(boolean flag) {
        userGroupStatesChanged = flag;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static void setInvitedOrgId(String id) {
        invitedOrgId = id;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void setInvitedOrgName(String orgName) {
        invitedOrgName = orgName;
    }

    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    /**
     * Throws like the other static helpers until the Application is set.
     */
    public static ContentResolver getContentResolver() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getContentResolver();
    }

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> openInUris) {
        this.openInUris = openInUris;
    }

    /**
     * Checks only that the singleton exists, not the Application, before asking the SDK.
     */
    public static boolean isLoggedIn() {
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return SdkFactory.getBinderSdk().isLoggedIn();
    }

    /**
     * Uses apply(), so the write finishes in the background, unlike the user id, which uses
     * commit().
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
        } else {
            Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);
            SharedPreferences pref = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Returns null when the Application is missing or the key has never been written.
     */
    public String readOrgBrandingFromLocal(String key) {
        String value = null;
        if (application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
        } else {
            Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
            SharedPreferences pref = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
            if (pref != null) {
                value = pref.getString(key, null);
                Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
            }
        }
        return value;
    }

    /**
     * Callback type stored by setProxyStateObserver.
     */
    public interface ProxyNotificationObserver {
        /**
         * Notify user proxy server required a password, so show an authentication.
         */
        void onProxyAuthorization();
    }
}
