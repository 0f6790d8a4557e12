/*
 * Runs a background service that every ten minutes posts a request to start the push service and,
 * ten seconds later, sends a register intent carrying the app id, the account id and a
 * PendingIntent back to com.obvivex.npns.Service. All three tasks run on one Handler bound to the
 * looper of the thread that creates the service. The check task reposts itself, so the cycle
 * continues until onDestroy clears the Handler. Registration is skipped when the app id is not
 * positive, the account id is empty or no master package name has been stored.
 */
package com.obvivex.npns.daemon;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvivex.npns.NpnsPushManager;
import com.obvivex.npns.config.NpnsConst;
import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.util.NpnsCommon;
import com.obvivex.npns.util.NpnsLog;

public class DaemonService extends Service {

    private final static String TAG = DaemonService.class.getSimpleName();

    private Handler mHandler = new Handler();

    // 定时check的间隔时间 (10分钟)
    private static final long TIME_WAIT_NEXT_CHECK = 600000L;

    // 10s后看是否要注册推送
    private static final long TIME_WAIT_REG = 10000L;

    public static final String KEY_FROM_DAEMON = "fromDaemon";

    // 等待下次定时器的任务（定时再次唤醒主进程）
    private Runnable mCheckTask = new Runnable() {

        @Override
        public void run() {

            // The start request runs at once; the register request below follows 10 s later on the
            // same Handler.
            mHandler.post(mStartServiceTask);

            mHandler.postDelayed(mRegTask, TIME_WAIT_REG);

            // Reposting itself makes the check periodic; onCreate makes the first post, so the
            // first run comes ten minutes after creation.
            mHandler.postDelayed(mCheckTask, TIME_WAIT_NEXT_CHECK);
        }
    };

    // 唤起服务的任务
    private Runnable mStartServiceTask = new Runnable() {

        @Override
        public void run() {
            NpnsPushManager.startService(DaemonService.this.getApplicationContext());
        }
    };

    // 唤起注册任务
    private Runnable mRegTask = new Runnable() {

        @Override
        public void run() {
            Context context = getApplicationContext();

            int appId = NpnsCommon.getAppId(context);

            if (appId <= 0) {
                NpnsLog.error(TAG, "onRegister | appId <= 0!");
                return;
            }

            String accountId = NpnsCommon.getAccountId(context);

            if (TextUtils.isEmpty(accountId)) {
                NpnsLog.error(TAG, "onRegister | accountId is empty!");
                return;
            }

            // The master package name is only checked for presence; the intent itself carries this
            // app's own package name.
            String packageName = NpnsPreferences.restoreMasterPackageName(context);

            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            try {
                Intent intent = new Intent("com.nq.npns.android.intent.REGISTER");
                // This PendingIntent lets whoever receives the register intent start this app's
                // com.obvivex.npns.Service.
                PendingIntent pi = PendingIntent.getService(context, 0,
                        new Intent(context, com.obvivex.npns.Service.class), 0);
                intent.putExtra(NpnsConst.APP, pi);
                intent.putExtra(DaemonService.KEY_FROM_DAEMON, true);
                intent.putExtra(NpnsConst.PACKAGE_NAME, context.getPackageName());
                intent.putExtra(NpnsConst.APP_ID, appId);
                intent.putExtra(NpnsConst.ACCOUNT_ID, accountId);

                // Called before startService so that whatever it adds to the intent is already in
                // place when the intent is sent.
                NpnsCommon.addPackageForStartService(context, intent);

                context.startService(intent);
            } catch (Exception e) {
                // A failure here is only printed; the next ten-minute cycle tries again.
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 定时检查主进程是否活着
        mHandler.postDelayed(mCheckTask, TIME_WAIT_NEXT_CHECK);
    }

    /**
     * Uses the application context, so the request does not depend on the instance that is being
     * destroyed.
     */
    public void startDaemonPushService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), DaemonService.class);
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void onDestroy() {
        // 如果Service被终止
        // 当资源允许情况下，重启service
        mHandler.removeCallbacksAndMessages(null);
        // Callbacks are cleared first so that no task runs on the dead instance; the restart
        // creates a new instance whose onCreate begins the cycle again.
        startDaemonPushService(this);
        super.onDestroy();
    }

    // 启动这个单独进程的服务
    public static void startDaemonService(Context context) {
        // 启动daemon service(守护进程)
        if (!NpnsCommon.isMdm(context)) {
            try {
                Intent intent = new Intent(context, DaemonService.class);
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            } catch (Exception e) {
                NpnsLog.error(TAG, "startDaemonService exception:" + e);
            }
        }
    }
}
