/*
 * Runs the push client as a sticky started service whose work all happens on one background
 * HandlerThread, so start intents and engine callbacks are handled one at a time in arrival order.
 * onCreate posts engine start-up and receiver registration as the first task on that thread, and
 * isEngInitDone turns true only once that task ends. Start intents become HPNS_EXTERNAL_MSG
 * messages that onHandleIntent dispatches by action (check master, register, unregister,
 * reconnect, change IP). Engine results arrive through the static sendRequestAckMsg and
 * sendMsgInfoMsg as HPNS_INTERNAL_MSG messages, which are turned into broadcasts to the package
 * stored for each appId. The adapter, handler and context are static so those static entry points
 * and other classes can reach the running instance.
 */
package com.obvivex.npns;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.jni.NpnsEngineAdapter;
import com.obvivex.npns.receiver.NpnsMediaStateReceiver;
import com.obvivex.npns.receiver.NpnsNetworkStateReceiver;
import com.obvivex.npns.receiver.NpnsPostRspReceiver;
import com.obvivex.npns.receiver.NpnsUserPresentReceiver;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;
import com.obvivex.npns.struct.SHpnsRegInfo;
import com.obvivex.npns.util.DebugUtil;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsCrashHandler;
import com.obvivex.npns.util.NpnsHttpPostThread;
import com.obvivex.npns.util.NpnsLog;
import com.obvivex.npns.util.NpnsRecordRegInfo;
import com.obvivex.npns.util.NpnsTimer;
import com.obvivex.npns.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Service extends android.app.Service {

    /**
     * Result codes returned by hasRunningService.
     */
    public static final int SERVICE_INFO_ERROR = -1;
    public static final int SERVICE_INFO_NO_RUNNING = 0;
    public static final int SERVICE_INFO_CURRENT_RUNNING = 1;
    public static final int SERVICE_INFO_OTHER_RUNNING = 2;

    /**
     * Values of msg.what: EXTERNAL wraps an Intent from onStart in msg.obj, INTERNAL carries an
     * engine result whose kind is in msg.arg1.
     */
    public static final int HPNS_INTERNAL_MSG = 1;
    public static final int HPNS_EXTERNAL_MSG = 2;

    /**
     * The first four are matched against the intent action in onHandleIntent; ACTION_CHANGE_IP is
     * matched against the KEY_ACTION extra instead.
     */
    public static final String ACTION_CHECK = "com.nq.npns.android.intent.CHECK";
    public static final String ACTION_REGISTER = "com.nq.npns.android.intent.REGISTER";
    public static final String ACTION_UNREGISTER = "com.nq.npns.android.intent.UNREGISTER";
    public static final String ACTION_RECONNECT = "com.nq.npns.android.intent.RECONNECT";
    public static final String ACTION_CHANGE_IP = "com.nq.npns.android.intent.CHANGEIP";

    public static final String KEY_ACTION = "key_action";
    /**
     * Compared with each running service's class name in hasRunningService, so it must stay equal
     * to this class's fully qualified name.
     */
    public static final String ServiceName = "com.obvivex.npns.Service";

    /**
     * Values of msg.arg1 inside an HPNS_INTERNAL_MSG, chosen by the two static senders below.
     */
    public static final int HPNS_NEW_MESSAGE = 0x04;
    public static final int HPNS_REQUEST_TOKEN_ACK = 0x02;
    public static final String TAG = "NpnsService";
    public static String hpnsDnsName = "";
    public static String hpnsNewIpStr = "";
    public static int hpnsStartUdpPort = 0;
    public static int hpnsUdpPortNum = 0;
    public static int hpnsNewTcpPort = 0;
    public static boolean hpnsIsTcpOnlyChange = false;
    /**
     * Null until the init task on the worker thread creates it, and reset to null in onDestroy;
     * callers here check for null before use.
     */
    public static NpnsEngineAdapter mEngineAdapter = null;
    /**
     * Set true at the end of the init task and false in onDestroy; onHandleIntent and changeIp
     * read it to defer or drop an IP change.
     */
    public static boolean isEngInitDone = false;
    /**
     * Application context set in onCreate; static helpers that log with it before then pass null.
     */
    private static Context mContext = null;
    private int HpnsSvnNum = 0;
    private String mName;
    private boolean mIsDestroy;
    /**
     * Looper of the worker thread; quitting it in onDestroy stops every later handler task.
     */
    private volatile Looper mServiceLooper;
    /**
     * Static so the static senders can queue messages; replaced on every onCreate and never
     * cleared.
     */
    private static ServiceHandler mServiceHandler;
    /**
     * Delay in milliseconds (15 s) before retrying an IP change that came in before engine init
     * finished.
     */
    private static final long WAIT_JNI_INIT = 15000L;
    private NpnsNetworkStateReceiver mNetworkStateReceiver;
    private NpnsUserPresentReceiver mUserPresentReceiver;
    private NpnsMediaStateReceiver mMediaStateReceiver;
    private NpnsPostRspReceiver mPostRspReceiver;
    /**
     * AppIds whose engine results and messages are recorded but not broadcast, and for which
     * sendAuthReqToEngine never replies from the cached regId.
     */
    public static final int NEW_RICHPUSH_APP_ID = 1074136085;
    public static final int OLD_RICHPUSH_APP_ID = 1073938516;
    public static final String URL_APP_INFO = "http://push.vendor.example/hpns/advertisement/postsdkinfo.php";

    /**
     * The name is used only to label the worker thread.
     */
    public Service(String name) {
        mName = getName(name);
    }

    public Service() {
        this("DynamicThreadId");
    }

    private static int mCounter = 0;

    /**
     * Builds "HPNService-<name>-<n>" with a counter that grows on each construction; the first
     * default instance gives "HPNService-DynamicThreadId-1".
     */
    private static String getName(String name) {
        String str = "HPNService-" + name + "-" + ++mCounter;
        NpnsLog.trace(TAG, "Intent service name: " + str);
        return str;
    }

    public static Context getServiceContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        NpnsLog.trace(TAG, mContext, "service onCreate");

        // The thread is started before its looper is read, since getLooper waits for a started
        // thread to prepare its looper.
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // Posting the init as the handler's first task means start intents, which onStart queues
        // later, run only after the engine and receivers exist, because the handler processes
        // messages in order.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                NpnsRecordRegInfo.regInfoLogInit();

                // Installs the crash handler unless the manifest turns it off; done before engine
                // start-up.
                getException(mContext);

                // Re-enables this component in case checkMasterService disabled it earlier.
                Service.enableService(mContext);

                //HPNS
                mEngineAdapter = new NpnsEngineAdapter(mContext);
                mEngineAdapter.nmSystemInit();

                regNetworkStateReceiver();
                regUserPresentReceiver();
                regMediaStaticReceiver();
                regPostRspReceiver();

                // Cleared here so a handler left in the destroyed state by an earlier
                // checkMasterService accepts messages again.
                mIsDestroy = false;
                isEngInitDone = true;
                NpnsLog.trace(TAG, "PN svn number is: " + HpnsSvnNum + ",NpnsPushManager ver: "
                        + NpnsCommon.getCurrentVersion(Service.this) + ",isEngInitDone:" + isEngInitDone);
            }
        });
    }

    /**
     * Records the first registration time, arms the statistics timer and, if more than 86400 s
     * have passed since the stored post time, posts the statistics 10 s later on the worker
     * thread; for example stored 1000 and now 90000 give 89000 > 86400, so a post is queued.
     */
    private static void HpnsStatistics(Context mContext, ServiceHandler mServiceHandler) {
        NpnsLog.trace(TAG, "HpnsStatistics | service start and statistics info");
        NpnsStatisticsInfo.npnsStoreFirstRegPnTime(mContext);
        NpnsStatisticsInfo.npnsSetPostStatisticsTimer();

        // Seconds, to match the stored post time and the 24 * 60 * 60 threshold.
        long statisticCurTime = System.currentTimeMillis() / 1000;
        long postStatisticStoreTime = NpnsPreferences.restorePostInfoTime(mContext);
        NpnsLog.warn(TAG, "hgt get timer cur: " + statisticCurTime + " and get storetimer:" + postStatisticStoreTime);

        if (statisticCurTime - postStatisticStoreTime > 24 * 60 * 60) {
            NpnsLog.warn(TAG, "hgt post statistics data ");
            mServiceHandler.postDelayed(new Runnable() {
                public void run() {
                    NpnsStatisticsInfo.npnsPostStatisticInfo();
                }
            }, 10000);
        }

    }

    /**
     * Callable from any thread: packs regInfo under the "mailId" key with arg1
     * HPNS_REQUEST_TOKEN_ACK so doRegistrationFromEngine handles it on the worker thread. Drops
     * the result, with a log, when regInfo is null or no service has been created yet.
     */
    public static void sendRequestAckMsg(SHpnsRegInfo regInfo) {
        if (null == regInfo) {
            NpnsLog.error(TAG, mContext, "sendRequestAckMsg | regInfo is null!");
            return;
        }

        if (null == mServiceHandler) {
            NpnsLog.error(TAG, mContext, "mServiceHandler is null!");
            return;
        }

        try {
            Message msg = mServiceHandler.obtainMessage();
            msg.what = Service.HPNS_INTERNAL_MSG;
            msg.arg1 = Service.HPNS_REQUEST_TOKEN_ACK;
            Bundle bundle = new Bundle();
            bundle.putSerializable("mailId", regInfo);
            msg.setData(bundle);
            mServiceHandler.sendMessage(msg);
        } catch (Exception e) {
            NpnsLog.nmsGetStactTrace(e);
        }
    }

    /**
     * Same hand-off as sendRequestAckMsg, but with arg1 HPNS_NEW_MESSAGE so the info reaches
     * doMessageFromEngine.
     */
    public static void sendMsgInfoMsg(SHpnsRegInfo regInfo) {
        if (null == regInfo) {
            NpnsLog.error(TAG, mContext, "sendMsgInfoMsg | regInfo is null!");
            return;
        }

        if (null == mServiceHandler) {
            NpnsLog.error(TAG, mContext, "sendMsgInfoMsg is null!");
            return;
        }

        try {
            Message msg = mServiceHandler.obtainMessage();
            msg.what = Service.HPNS_INTERNAL_MSG;
            msg.arg1 = Service.HPNS_NEW_MESSAGE;
            Bundle bundle = new Bundle();
            bundle.putSerializable("mailId", regInfo);
            msg.setData(bundle);
            mServiceHandler.sendMessage(msg);
        } catch (Exception e) {
            NpnsLog.nmsGetStactTrace(e);
        }
    }

    /**
     * Relies on onCreate having set mServiceHandler, which Android guarantees by calling onCreate
     * before any start; startId travels in arg1 but is not read when handled.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.what = HPNS_EXTERNAL_MSG;
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY lets the system restart the service with a null intent, which
        // onHandleIntent logs and ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting first discards queued messages; mIsDestroy then stops any message already being
        // handled from doing more work.
        mServiceLooper.quit();
        NpnsLog.trace(TAG, mContext, "onDestroy");
        mIsDestroy = true;

        if (null != mEngineAdapter) {
            mEngineAdapter.nmsSystemDestroy();
        }
        mEngineAdapter = null;
        isEngInitDone = false;

        unRegNetworkStateReceiver();
        unRegUserPresentReceiver();
        unRegMediaStateReceiver();
        unRegPostRspReceiver();

        // The NpnsTimer receiver is registered outside this class; the try block keeps a failing
        // unregisterReceiver from breaking the rest of shutdown.
        try {
            if (null != NpnsTimer.mReceiver) {
                unregisterReceiver(NpnsTimer.mReceiver);
                NpnsTimer.mReceiver = null;
            }
        } catch (Exception e) {
            NpnsLog.nmsPrintStackTrace(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread, so every handler below runs one at a time and needs no locking
     * among themselves.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                NpnsLog.error(TAG, "ServiceHandler | handleMessage: msg is null!");
                return;
            }

            // Set by onDestroy and by checkMasterService when handing over, so messages still
            // queued after that point do nothing.
            if (mIsDestroy) {
                NpnsLog.trace(TAG, mContext, "ServiceHandler | the Service is destroyed, ignore this req(" + msg.what + ")");
                return;
            }

            NpnsLog.trace(TAG, "ServiceHandler | handleMessage: " + msg.what);
            switch (msg.what) {
                case HPNS_EXTERNAL_MSG:
                    Intent intent = (Intent) msg.obj;
                    onHandleIntent(intent);
                    break;
                case HPNS_INTERNAL_MSG:
                    onHandleInternalMsg(msg);
                default:
                    break;
            }
        }
    }

    /**
     * Routes an engine result by msg.arg1; the "mailId" key read here must match the key the
     * static senders use.
     */
    private void onHandleInternalMsg(Message msg) {
        if (null == msg) {
            NpnsLog.error(TAG, mContext, "onHandleInternalMsg | msg is null!");
            return;
        }

        NpnsLog.trace(TAG, "onHandleInternalMsg | msgType:" + msg.arg1);
        switch (msg.arg1) {
            case HPNS_REQUEST_TOKEN_ACK:
                Bundle bundle = msg.getData();
                SHpnsRegInfo regInfo = (SHpnsRegInfo) bundle.getSerializable("mailId");
                doRegistrationFromEngine(regInfo);
                break;
            case HPNS_NEW_MESSAGE:
                Bundle bundle_new = msg.getData();
                SHpnsRegInfo regNew = (SHpnsRegInfo) bundle_new.getSerializable("mailId");
                doMessageFromEngine(regNew);
                break;
            default:
                NpnsLog.error(TAG, "onHandleInternalMsg | msg is UNKNOWN!");
                break;
        }
    }

    /**
     * Actions are tested in a fixed order and each branch returns; extras of the first four are
     * passed on without a null check here, leaving it to each handler.
     */
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            NpnsLog.error(TAG, mContext, "onHandleIntent | Intent is null!");
            return;
        }

        String action = intent.getAction();
        NpnsLog.trace(TAG, mContext, "onHandleIntent | Service receive action="
                + action + " from package: " + intent.getStringExtra("packageName"));

        if (ACTION_CHECK.equals(action)) {
            checkMasterService(intent.getExtras());
            return;
        }

        if (ACTION_REGISTER.equals(action)) {
            String checkMaster = (String) intent.getExtras().get("checkmaster");
            Log.i(TAG, "");
            doRegister(intent.getExtras());
            return;
        }

        if (ACTION_UNREGISTER.equals(action)) {
            doUnregistration(intent.getExtras());
            return;
        }

        if (ACTION_RECONNECT.equals(action)) {
            postDelayedReconnect(intent.getExtras());
            return;
        }

        // The IP change is recognised by the KEY_ACTION extra, not by getAction, so it is checked
        // only after the action tests fail.
        String actionEx = intent.getStringExtra(KEY_ACTION);
        if (ACTION_CHANGE_IP.equals(actionEx)) {
            // If init has not finished, one retry runs after WAIT_JNI_INIT; changeIp checks the
            // flag again and drops the request if the engine is still not ready.
            if (isEngInitDone) {
                changeIp(intent);
            } else {
                mServiceHandler.postDelayed(new Runnable() {
                    public void run() {
                        changeIp(intent);
                    }
                }, WAIT_JNI_INIT);
            }

            return;
        }

        NpnsLog.error(TAG, mContext, "onHandleIntent | Action is UNKNOWN, stopSelf");
        // Any start intent that matches nothing stops the whole service, not only the current
        // request.
        stopSelf();
    }

    /**
     * Answers a request from another package carrying its version. If that version is higher, this
     * instance disables its own component, stores the caller as master and stops; otherwise it
     * names itself as master. The MASTERCHANGED broadcast goes out in both cases, e.g. caller
     * version 7 against current 5 hands over, while 5 against 5 keeps the current one.
     */
    private void checkMasterService(Bundle bundle) {
        if (null == bundle) {
            NpnsLog.error(TAG, mContext, "checkMasterService | bundle is null!");
            return;
        }

        String targetPackageName = bundle.getString("packageName");
        if (TextUtils.isEmpty(targetPackageName)) {
            NpnsLog.error(TAG, mContext, "checkMasterService | targetPackageName is null!");
            return;
        }

        String currentPackageName = mContext.getPackageName();
        if (TextUtils.isEmpty(currentPackageName)) {
            NpnsLog.error(TAG, mContext, "checkMasterService | currentPackageName is null!");
            return;
        }

        // A request from this same package gets no reply broadcast at all.
        if (targetPackageName.equals(currentPackageName)) {
            NpnsLog.error(TAG, mContext, "checkMasterService | ignore req from currentPackage");
            return;
        }

        Intent masterChangedIntent = new Intent("com.nq.npns.android.intent.MASTERCHANGED");

        if (isNewVersion(bundle)) {
            NpnsLog.trace(TAG, mContext, "checkMasterService | targetPackage(" + targetPackageName
                    + ") has a new version(" + bundle.getInt("version") + "), so disable current service("
                    + currentPackageName + "), and stop self.");
            disableService(mContext);
            NpnsPreferences.storeMasterPackageName(mContext, targetPackageName);

            masterChangedIntent.putExtra("master", targetPackageName);
            masterChangedIntent.putExtra("version", bundle.getInt("version"));

            // Set before stopSelf so messages already queued on the handler are dropped rather
            // than handled by a service that has handed over.
            mIsDestroy = true;
            stopSelf();
        } else {
            masterChangedIntent.putExtra("master", currentPackageName);
            masterChangedIntent.putExtra("version", NpnsCommon.getCurrentVersion(this));
        }

        mContext.sendBroadcast(masterChangedIntent);
        if (DebugUtil.isDebugModel()) {
            ToastUtil.toast("收到checkMasterService，所在进程:" + currentPackageName
                    + ",调用者进程:" + targetPackageName
                    + ",是否结束当前service:" + mIsDestroy
                    + ",当前版本:" + NpnsCommon.getCurrentVersion(this));
        }
        NpnsLog.trace(TAG, mContext, "checkMasterService | sendBroadcast, action=com.nq.npns.android.intent.MASTERCHANGED");
    }

    /**
     * If the engine has no regId for the appId, asks it to authenticate; the answer comes back
     * later through sendRequestAckMsg. If a regId exists, replies at once with it and code 0,
     * except for the rich push ids or a bundle with "fromDaemon" true, where nothing is sent.
     */
    private void sendAuthReqToEngine(int appId, String accountId, Bundle bundle) {
        if (appId <= 0) {
            NpnsLog.error(TAG, "sendAuthReqToEngine | appId <= 0!");
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            NpnsLog.error(TAG, "sendAuthReqToEngine | accountId is empty!");
            return;
        }

        if (null == mEngineAdapter) {
            NpnsLog.error(TAG, "sendAuthReqToEngine | mEngineAdapter is null!");
            return;
        }

        String regId = mEngineAdapter.nmsQueryRegIdViaAppId(appId);
        if (TextUtils.isEmpty(regId)) {
            mEngineAdapter.nmsSendAuthReqToEngine(appId, accountId);
        } else {
            if (appId != OLD_RICHPUSH_APP_ID && appId != NEW_RICHPUSH_APP_ID &&
                    (null == bundle || !bundle.getBoolean("fromDaemon"))) {
                NpnsLog.trace(TAG, "sendAuthReqToEngine | query regId is not empty, so does not req engine.");
                regResult2App(appId, regId, 0, "com.nq.npns.android.intent.REGISTRATION");
            }
        }
    }

    /**
     * Resolves the caller package from "packageName" or, failing that, from the target package of
     * the "app" PendingIntent; appId must be positive and accountId non-empty.
     */
    private void doRegister(Bundle bundle) {
        if (null == bundle) {
            NpnsLog.error(TAG, mContext, "doRegister | bundle is null!");
            return;
        }

        String targetPackageName = (String) bundle.get("packageName");
        if (TextUtils.isEmpty(targetPackageName)) {
            PendingIntent app = (PendingIntent) bundle.get("app");
            if (null == app) {
                NpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
                return;
            }
            targetPackageName = app.getTargetPackage();
            if (TextUtils.isEmpty(targetPackageName)) {
                NpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
                return;
            }
        }

        int appId = (Integer) bundle.get("appId");
        if (appId <= 0) {
            NpnsLog.error(TAG, mContext, "doRegister | appId(" + appId + "), is error!");
            return;
        }

        String accountId = (String) bundle.get("accountId");
        if (TextUtils.isEmpty(accountId)) {
            NpnsLog.error(TAG, mContext, "doRegister | accountId is empty!");
            return;
        }
        if (DebugUtil.isDebugModel()) {
            ToastUtil.toast("doRegister,所在进程:" + getPackageName()
                    + ",调用者进程:" + targetPackageName
                    + ",当前版本:" + NpnsCommon.getCurrentVersion(this));
        }

        //HPNS
        NpnsPreferences.storeAppPackageName(mContext, appId, targetPackageName);
        // The appId-to-package mapping is stored first because regResult2App and
        // doMessageFromEngine look the package up by appId, including for an immediate reply from
        // the cached regId.
        sendAuthReqToEngine(appId, accountId, bundle);
    }

    /**
     * Validates the same fields as doRegister but stores no package; if the engine holds no regId
     * it replies UNREGISTER at once with code 0 and the empty regId, otherwise the engine's later
     * ack triggers the reply.
     */
    private void doUnregistration(Bundle bundle) {
        if (null == bundle) {
            NpnsLog.error(TAG, mContext, "failed to process unreg beacause bundle is null!");
            return;
        }

        String targetPackageName = (String) bundle.get("packageName");
        if (TextUtils.isEmpty(targetPackageName)) {
            PendingIntent app = (PendingIntent) bundle.get("app");
            if (null == app) {
                NpnsLog.error(TAG, mContext, "failed to process unreg beacause targetPackageName is empty!");
                return;
            }

            if (TextUtils.isEmpty(app.getTargetPackage())) {
                NpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
                return;
            }
        }

        int appId = (Integer) bundle.get("appId");
        if (appId <= 0) {
            NpnsLog.error(TAG, mContext, "failed to process unreg beacause appId(" + appId + "), is error!");
            return;
        }

        String accountId = (String) bundle.get("accountId");
        if (TextUtils.isEmpty(accountId)) {
            NpnsLog.error(TAG, mContext, "doRegister | accountId is empty!");
            return;
        }

        if (null == mEngineAdapter) {
            NpnsLog.error(TAG, "failed to process unreg beacause mEngineAdapter is null!");
            return;
        }

        // If unregistered, then just return the unregistered Id.
        String regId = mEngineAdapter.nmsQueryRegIdViaAppId(appId);
        if (TextUtils.isEmpty(regId)) {
            regResult2App(appId, regId, 0, "com.nq.npns.android.intent.UNREGISTER");
            NpnsLog.error(TAG, mContext, "doUnregistration,already unregiester....");
        } else {
            mEngineAdapter.nmsSendUnReqToEngine(appId, accountId);
        }
    }

    /**
     * Broadcasts RECONNECT; when multiple registrations per process are allowed, the broadcast is
     * limited to this app's own package.
     */
    private void notifiyReConnect() {
        Intent intent = new Intent("com.nq.npns.android.intent.RECONNECT");
        if (NpnsPushEx.isAllowProcessMultiReg(getApplicationContext())) {
            intent.setPackage(mContext.getPackageName());
        }

        mContext.sendBroadcast(intent);
        NpnsLog.trace(TAG, mContext, "notifiyReConnect | sendBroadcast, action=com.nq.npns.android.intent.RECONNECT");
    }

    /**
     * Only requests naming this package are honoured; delayTime is in seconds and a missing value
     * reads as 0. For example 30 becomes 30000 ms before notifiyReConnect runs on the worker
     * thread, and a negative value is rejected.
     */
    private void postDelayedReconnect(Bundle bundle) {
        if (null == bundle) {
            NpnsLog.error(TAG, "postDelayedReconnect | bundle is null!");
            return;
        }

        String targetPackageName = bundle.getString("packageName");
        if (TextUtils.isEmpty(targetPackageName)) {
            NpnsLog.error(TAG, mContext, "postDelayedReconnect | targetPackageName is null!");
            return;
        }

        String currentPackageName = mContext.getPackageName();
        if (TextUtils.isEmpty(currentPackageName)) {
            NpnsLog.error(TAG, mContext, "postDelayedReconnect | currentPackageName is null!");
            return;
        }

        if (!targetPackageName.equals(currentPackageName)) {
            NpnsLog.trace(
                    TAG,
                    mContext,
                    "postDelayedReconnect | targetPackage does not match currentPackage, so ignore req from current package");
            return;
        }

        long delayTime = bundle.getInt("delayTime");
        if (delayTime < 0) {
            NpnsLog.error(TAG, mContext, "postDelayedReconnect | delayTime < 0");
            return;
        }

        mServiceHandler.postDelayed(new Runnable() {
            public void run() {
                notifiyReConnect();
            }
        }, delayTime * 1000);

        NpnsLog.trace(TAG, mContext, "postDelayedReconnect | after " + delayTime + "s notifiyReConnect");
    }

    /**
     * Needs a finished engine and an "app" PendingIntent whose target package is this app. It
     * pushes the new DNS, IP and ports to the engine, then either broadcasts a reconnect or
     * re-registers through NpnsPushManager, depending on the multi-registration setting.
     */
    private void changeIp(Intent intent) {
        if (null == intent) {
            NpnsLog.trace(TAG, "changeIp intent is null...");
            return;
        }

        if (false == isEngInitDone) {
            NpnsLog.trace(TAG, "changeIp isEngInitDone is false...");
            return;
        }

        // Only this app's own NpnsPushEx.setServiceIp may move the push server: its "app" PendingIntent names the
        // package that created it, which another app can't forge.
        PendingIntent app = intent.getParcelableExtra("app");
        if (null == app || !getPackageName().equals(app.getTargetPackage())) {
            NpnsLog.error(TAG, "changeIp | not requested by this app, ignore...");
            return;
        }

        String dns = intent.getStringExtra("NPNS_DNS_ID");
        String ip = intent.getStringExtra("NPNS_SERVERIP_ID");
        // Missing port extras arrive as -1 and are handed to the engine unchanged.
        int port = intent.getIntExtra("NPNS_SERVER_PORT", -1);
        int port_num = intent.getIntExtra("NPNS_SERVER_PORT_NUM", -1);
        int tcpport = intent.getIntExtra("NPNS_TCP_PORT", -1);
        boolean isTcpOnly = intent.getBooleanExtra("NPNS_ONLY_TCP", false);
        int istcponly = (isTcpOnly) ? 1 : 0;
        boolean isTcpOnlyChange = false;
        int oldTcpOnly = NpnsCommon.getNetConnectType(this);
        // Compares the stored connection type with the requested 1 or 0; e.g. stored 0 with
        // NPNS_ONLY_TCP true gives 1 != 0, so the new mode is saved and the engine is told the
        // mode changed.
        if (Integer.valueOf(oldTcpOnly).intValue() != istcponly) {
            isTcpOnlyChange = true;
            NpnsPushEx.setTcpOnly(this, isTcpOnly);
        }

        NpnsLog.trace(TAG, "setServiceIp, dns=" + dns + ",newIp=" + ip + "port=" + port
                + "num=" + port_num + "tcpport=" + tcpport + ",isTcpOnly:" + isTcpOnly);

        // The adapter is null again once onDestroy has run, so a delayed retry can reach here
        // after shutdown.
        if (null == mEngineAdapter) {
            NpnsLog.trace(TAG, "changeIp,Service is not used,ignore...");
        } else {
            NpnsLog.trace(TAG, "Service is running .......changeIp...");
            mEngineAdapter.nmsRestPushSeverInfo(dns, ip, port, port_num, tcpport, isTcpOnlyChange);

            if (NpnsPushEx.isAllowProcessMultiReg(getApplicationContext())) {
                notifiyReConnect();
            } else {
                NpnsPushManager.onRegister(getApplicationContext());
            }
        }
    }

    /**
     * Looks up the package stored for appId and broadcasts the action with "registration_id" and
     * "code"; only receivers holding "<package>.permission.MESSAGE" get it, e.g. package a.b needs
     * a.b.permission.MESSAGE. A receiver class stored for the appId makes the broadcast explicit
     * to that component.
     */
    private void regResult2App(int appId, String regId, int code, String action) {
        if (appId <= 0) {
            NpnsLog.error(TAG, "regResult2App | appId <= 0!");
            return;
        }

        if (TextUtils.isEmpty(action)) {
            NpnsLog.error(TAG, "regResult2App | action is empty!");
            return;
        }

        // Empty unless doRegister stored a package for this appId, in which case no broadcast is
        // sent.
        String packageName = NpnsPreferences.restoreAppPackageName(mContext, appId);
        if (TextUtils.isEmpty(packageName)) {
            NpnsLog.error(TAG, "regResult2App | packageName is empty!");
            return;
        }

        String permission = packageName + ".permission.MESSAGE";
        Intent sendIntent = new Intent().setAction(action).putExtra("registration_id", regId)
                .putExtra("code", code);
        String receiverCls = NpnsPushEx.getAppIdReceiver(getApplicationContext(), appId);
        if (!TextUtils.isEmpty(receiverCls)) {
            ComponentName name = new ComponentName(packageName, receiverCls);
            sendIntent.setComponent(name);
        }
        mContext.sendBroadcast(sendIntent, permission);

        // Code 0 is logged as success and any other value as failure.
        if (0 == code) {
            NpnsLog.trace(TAG, "Register npns successfully, regId:" + regId);
        } else {
            NpnsLog.trace(TAG, "Register npns failed, resultCode:" + code);
        }
        NpnsLog.trace(TAG, "regResult2App | sendBroadcast, regId:" + regId + ", action:" + sendIntent.getAction()
                + ", permission:" + permission);
    }

    /**
     * For every appId, including the rich push ids, refreshes the channel id and version from the
     * engine and records the result to file. It then maps msgId 1, 3 and 4 to the REGISTRATION,
     * UNREGISTER and REGIDCHANGED broadcasts; other ids are only logged.
     */
    private void doRegistrationFromEngine(SHpnsRegInfo regInfo) {
        if (null == regInfo) {
            NpnsLog.error(TAG, "doRegistrationFromEngine | regInfo is null!");
            return;
        }

        String regId = regInfo.getRegId();
        int msgId = regInfo.getMsgId();
        int code = regInfo.getCode();
        int appId = regInfo.getAppId();
        String packageName = NpnsPreferences.restoreAppPackageName(mContext, appId);

        NpnsLog.trace(TAG, "doRegistrationFromEngine | appId=" + appId + ", code=" + code + ", packageName=" + packageName);

        if (null != mEngineAdapter) {
            mEngineAdapter.nmsGetchannelId();
            mEngineAdapter.nmsGetVersion();
        }
        // packageName may still be null here, since no check runs before the record is written.
        NpnsRecordRegInfo.saveRegInfoToFile(packageName, appId, regId, code);

        // The rich push ids stop after the record, so their apps get no broadcast.
        if (appId == OLD_RICHPUSH_APP_ID || appId == NEW_RICHPUSH_APP_ID) {
            return;
        }

        int HPNS_REG_ACK = 1;
        int HPNS_UNREG_ACK = 3;
        int HPNS_REGID_CHANGED = 4;
        if (msgId == HPNS_REG_ACK) {
            regResult2App(appId, regId, code, "com.nq.npns.android.intent.REGISTRATION");
        } else if (msgId == HPNS_UNREG_ACK) {
            regResult2App(appId, regId, code, "com.nq.npns.android.intent.UNREGISTER");
        } else if (msgId == HPNS_REGID_CHANGED) {
            regResult2App(appId, regId, code, "com.nq.npns.android.intent.REGIDCHANGED");
        } else {
            NpnsLog.error(TAG, "doRegistrationFromEngine | msgId(" + msgId + ") is UNKNOWN!");
        }
    }

    /**
     * Forwards the engine payload as the "message" extra of a RECEIVE broadcast to the package
     * stored for the appId, gated by the same per-package permission as regResult2App.
     */
    private void doMessageFromEngine(SHpnsRegInfo regInfo) {
        if (null == regInfo) {
            NpnsLog.error(TAG, "doMessageFromEngine | regInfo is null!");
            return;
        }

        int appId = regInfo.getAppId();
        String payLoad = regInfo.getPayLoad();
        if (appId == OLD_RICHPUSH_APP_ID || appId == NEW_RICHPUSH_APP_ID) {
            return;
        }

        String packageName = NpnsPreferences.restoreAppPackageName(mContext, appId);
        if (TextUtils.isEmpty(packageName)) {
            NpnsLog.error(TAG, "doMessageFromEngine | packageName is empty!");
            return;
        }

        String permission = packageName + ".permission.MESSAGE";
        NpnsLog.trace(TAG, "doMessageFromEngine | appId=" + appId + ", packageName=" + packageName);

        Intent sendIntent = new Intent().setAction("com.nq.npns.android.intent.RECEIVE").putExtra(
                "message", payLoad);

        if (DebugUtil.isDebugModel()) {
            ToastUtil.toast("收到消息的进程:" + getPackageName()
                    + ",收到的消息:" + payLoad
                    + ",即将发送给:" + packageName
                    + ",当前版本:" + NpnsCommon.getCurrentVersion(Service.this));
        }

        // If a receiver class is registered for this appId, the broadcast targets that component
        // directly instead of any matching receiver.
        String receiverCls = NpnsPushEx.getAppIdReceiver(getApplicationContext(), appId);
        if (!TextUtils.isEmpty(receiverCls)) {
            ComponentName name = new ComponentName(packageName, receiverCls);
            sendIntent.setComponent(name);
        }
        mContext.sendBroadcast(sendIntent, permission);
        NpnsLog.trace(TAG, "new message:" + payLoad + ", broadcast with permission:" + permission);
    }

    /**
     * True only if the bundle's "version" is strictly greater than this build's; a missing value
     * reads 0 and a negative one counts as not newer, so equal versions never hand over.
     */
    private boolean isNewVersion(Bundle bundle) {
        if (null == bundle) {
            NpnsLog.error(TAG, mContext, "isNewVersion | bundle is null!");
            return false;
        }

        int targetVersion = bundle.getInt("version");
        if (targetVersion < 0) {
            NpnsLog.error(TAG, mContext, "isNewVersion | targetVersion(" + targetVersion + ") is error!");
            return false;
        }
        NpnsLog.trace(TAG, mContext, "isNewVersion | targetVersion=" + targetVersion
                + ", current version=" + NpnsCommon.getCurrentVersion(this));

        if (targetVersion > NpnsCommon.getCurrentVersion(this)) {
            return true;
        }

        return false;
    }

    /**
     * Each register helper ignores a second call while its field is set, and each unregister
     * helper nulls the field, so a pair can run again in a later lifecycle.
     */
    private void regNetworkStateReceiver() {
        if (null != mNetworkStateReceiver) {
            NpnsLog.error(TAG, "regNetworkStateReceiver | network receiver is running, so ignore this req.");
            return;
        }

        mNetworkStateReceiver = new NpnsNetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        // Registered on the service context, so onDestroy must unregister it before the service
        // goes away.
        registerReceiver(mNetworkStateReceiver, intentFilter);
    }

    private void unRegNetworkStateReceiver() {
        if (null == mNetworkStateReceiver) {
            NpnsLog.error(TAG, "unRegNetworkStateReceiver | network receiver is null, so ignore this req.");
            return;
        }

        unregisterReceiver(mNetworkStateReceiver);
        mNetworkStateReceiver = null;
    }

    private void regUserPresentReceiver() {
        if (null != mUserPresentReceiver) {
            NpnsLog.error(TAG, "regUserPresentReceiver | userPresentReceiver is running, so ignore this req.");
            return;
        }

        mUserPresentReceiver = new NpnsUserPresentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mUserPresentReceiver, intentFilter);
    }

    private void unRegUserPresentReceiver() {
        if (null == mUserPresentReceiver) {
            NpnsLog.error(TAG, "unRegUserPresentReceiver | receiver is null, so ignore this req.");
            return;
        }

        unregisterReceiver(mUserPresentReceiver);
        mUserPresentReceiver = null;
    }

    private void regMediaStaticReceiver() {
        if (null != mMediaStateReceiver) {
            NpnsLog.error(TAG, "mediaStaticReceiver is running, so ignore this req.");
            return;
        }

        mMediaStateReceiver = new NpnsMediaStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount intents carry a file: data URI, and a filter without this scheme would not
        // match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mMediaStateReceiver, intentFilter);
    }

    private void unRegMediaStateReceiver() {
        if (null == mMediaStateReceiver) {
            NpnsLog.error(TAG, "mMediaStateReceiver  receiver is null, so ignore this req.");
            return;
        }

        unregisterReceiver(mMediaStateReceiver);
        mMediaStateReceiver = null;
    }

    private void regPostRspReceiver() {
        if (null != mPostRspReceiver) {
            NpnsLog.error(TAG, "mPostRspReceiver is running, so ignore this req.");
            return;
        }

        mPostRspReceiver = new NpnsPostRspReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // A custom action, so this receiver only sees broadcasts that name it.
        intentFilter.addAction("com.npns.android.intent.POSTRESPONSE");
        registerReceiver(mPostRspReceiver, intentFilter);
    }

    private void unRegPostRspReceiver() {
        if (null == mPostRspReceiver) {
            NpnsLog.error(TAG, "mPostRspReceiver  receiver is null, so ignore this req.");
            return;
        }

        unregisterReceiver(mPostRspReceiver);
        mPostRspReceiver = null;
    }

    /**
     * Scans up to 500 running services and the first one whose class is ServiceName decides the
     * result; it counts as current only when its process name equals this package name, so the
     * same class in any other process reports OTHER_RUNNING. Returns NO_RUNNING when none match or
     * the scan throws.
     */
    public static int hasRunningService(Context context) {
        if (null == context) {
            NpnsLog.error(TAG, "hasRunningService | context is null!");
            return SERVICE_INFO_ERROR;
        }
        String currentPackagename = context.getPackageName();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rs = mActivityManager.getRunningServices(500);
        try {
            String sname = "";
            String pname = "";
            for (int j = 0; j < rs.size(); j++) {
                ActivityManager.RunningServiceInfo rsi = rs.get(j);
                sname = rsi.service.getClassName();
                pname = rsi.process;

                if (sname.equals(ServiceName)) {
                    if (pname.equals(currentPackagename) == true) {
                        //currentPackage do this;
                        NpnsLog.trace(TAG, context, "hasRunningService | currentPackage " + pname + " has component " + sname);
                        return SERVICE_INFO_CURRENT_RUNNING;
                    } else {
                        //AnotherPackage do this;
                        NpnsLog.trace(TAG, context, "hasRunningService | anotherPackage " + pname
                                + " has component " + sname + ", current version:" + NpnsCommon.getCurrentVersion(context));
                        return SERVICE_INFO_OTHER_RUNNING;
                    }
                }
            }
        } catch (Exception ex) {
            NpnsLog.nmsPrintStackTrace(ex);
        }

        return SERVICE_INFO_NO_RUNNING;
    }

    /**
     * disable npns service component
     *
     * @param context
     */
    public static void disableService(Context context) {
        // DONT_KILL_APP keeps the process alive while the component is disabled; enableService
        // reverses the change.
        if (null == context) {
            NpnsLog.error(TAG, "disableService | context is null!");
            return;
        }

        ComponentName receiver = new ComponentName(context, Service.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * enable npns service component
     *
     * @param context
     */
    public static void enableService(Context context) {
        // Called from the init task so a component disabled by an earlier hand-over becomes
        // startable again.
        if (null == context) {
            NpnsLog.error(TAG, "enableService | context is null!");
            return;
        }

        ComponentName receiver = new ComponentName(context, Service.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Starts a background HTTP post of device and app fields for the appId, but only when no index
     * is stored for it yet.
     */
    private void reqPostAppInfo(int appId, String packageName) {
        if (appId <= 0) {
            NpnsLog.error(TAG, "reqPostAppInfo | appId <= 0!");
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            NpnsLog.error(TAG, "reqPostAppInfo | packageName is empty!");
            return;
        }

        String index = NpnsPreferences.restoreAppInfoIndex(mContext, appId);
        if (TextUtils.isEmpty(index)) {
            NpnsHttpPostThread hpnsccountPostThread = new NpnsHttpPostThread(mContext, appId,
                    URL_APP_INFO, prepareAccountUrlData(appId, packageName));
            hpnsccountPostThread.start();
        } else {
            NpnsLog.trace(TAG, mContext, "It has been successfully uploaded.");
        }
    }

    /**
     * Builds nine form fields; the list size of 2 is only an initial capacity, and null is
     * returned when appId or packageName fails its check.
     */
    private List<NameValuePair> prepareAccountUrlData(int appId, String packageName) {
        if (appId <= 0) {
            NpnsLog.error(TAG, "prepareAccountUrlData | appId <= 0!");
            return null;
        }

        if (TextUtils.isEmpty(packageName)) {
            NpnsLog.error(TAG, "prepareAccountUrlData | packageName is empty!");
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("OS", "android " + NpnsCommon.getMobileOSVersion()));
        params.add(new BasicNameValuePair("model", NpnsCommon.getMobileModel()));
        params.add(new BasicNameValuePair("imei", NpnsCommon.getIMEI(mContext)));
        params.add(new BasicNameValuePair("imsi", NpnsCommon.getIMSI(mContext)));

        params.add(new BasicNameValuePair("imsi1", ""));
        params.add(new BasicNameValuePair("imsi2", ""));
        params.add(new BasicNameValuePair("imsi3", ""));

        params.add(new BasicNameValuePair("appId", "" + appId));
        params.add(new BasicNameValuePair("pkgname", packageName));
        return params;
    }

    /**
     * Reads the boolean "OpenException" manifest meta-data, which defaults to true; missing
     * meta-data or a failed lookup also leaves it true, so the crash handler is installed unless
     * the manifest sets it false.
     */
    private void getException(Context context) {
        boolean isGetException = true;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all
            if (appInfo.metaData != null) {
                isGetException = appInfo.metaData.getBoolean("OpenException", true);
            }
            NpnsLog.trace(TAG, "hpns Set Getting Exception:" + isGetException );
        } catch (PackageManager.NameNotFoundException e) {
            NpnsLog.error(TAG, "hpns Get OpenExcetion form manifest fail");
            e.printStackTrace();
        }

        if (isGetException) {
            NpnsLog.trace(TAG, "hpns Exception entry");
            setExceptionHandler();
        }
    }

    /**
     * Registers the singleton crash handler with this service instance.
     */
    private void setExceptionHandler() {
        NpnsCrashHandler crashHandler = NpnsCrashHandler.getInstance();
        crashHandler.register(this);
    }
}
