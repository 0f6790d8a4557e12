/*
 * Launch screen that decides where the user goes after the app registers with NSMeapSdk. onCreate
 * shows a background image whose URL is stored in the "imusername" preferences. It then posts a
 * task that marks interrupted downloads as stopped, unless the download service is running, and
 * sends the registration message to mHandler. On success the handler starts DialogService and
 * opens tenant binding, MainAppActivity or LoginActivity, then finishes. Failed registrations are
 * retried through the same message, and after the third failure an error dialog is shown.
 */
package com.alritro.nest;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BasicActivity {

    /**
     * Number of failed registration attempts so far; the count decides between retrying and
     * showing the error dialog.
     */
    private int registerCount = 0;
    private Context context;

    /**
     * Message code used both for the first registration and for every retry.
     */
    private final int MSG_REGISTRATION = 10;
    private SharedPreferences sp;
    private DisplayImageOptions options_bg;
    private ImageView bg;

    /**
     * The handler is built with the thread that creates the activity, so registration and its
     * retries run on that thread's looper. handleMessage returns false even after handling the
     * registration message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTRATION:

                    // NSMeap注册
                    NSMeapSdk.launcher(WelcomeActivity.this.context,
                            4, new NSMeapSdk.OnRegMeapListener() {

                                // Each retry passes a new listener, so each attempt gets its own
                                // progress dialog, created in onRegPre and dismissed in
                                // onRegFinish.
                                private ProgressDialog regDialog;

                                @Override
                                public void onRegPre() {
                                    if (regDialog == null) {
                                        regDialog = new ProgressDialog(WelcomeActivity.this.context);
                                        regDialog.setCanceledOnTouchOutside(false);
                                        regDialog.setMessage("正在注册程序请稍后……");
                                        regDialog.show();
                                    }
                                }

                                @Override
                                public void onRegMeapSuccess(boolean isRegSuccess, String error) {
                                    //推送token
                                    Log.i("xxx", "onRegMeapSuccess1: ctime=" + System.currentTimeMillis());
                                    // The push token is sent before the result is checked, so it
                                    // is sent whether or not registration succeeded.
                                    NSMeapSdk.hasPushTokenAndSend();

                                    if (isRegSuccess) {
                                        String account = NSIMService.getInstance(
                                                WelcomeActivity.this.context).getAccountUser();
                                        String accountPwd = NSIMService.getInstance(
                                                WelcomeActivity.this.context)
                                                .getAccountPassword();
                                        Intent intentService = new Intent(
                                                WelcomeActivity.this,
                                                DialogService.class);
                                        // isPad is true when getTabletSize returns more than 6;
                                        // for example, 7 gives true and 6 gives false.
                                        intentService.putExtra("isPad",
                                                DeviceUtil
                                                        .getTabletSize(WelcomeActivity.this) > 6);

                                        startService(intentService);
                                        NSMeapLogger
                                                .e("welcomeActivity. startService.............");
                                        Intent intent = new Intent();
                                        // 判断是否绑定二级域名：未绑定跳转到二级绑定界面
                                        if (!SPBindTenant.BindTenantSP
                                                .getInstance(WelcomeActivity.this.context)
                                                .getBindTenant()) {
                                            BindTenant(WelcomeActivity.this);
                                        }else {
                                            // All three values must be non-empty to skip login.
                                            // For example, a stored account and nid with an empty
                                            // password, as left by RmadApplication's
                                            // forget-password callback, lead to LoginActivity.
                                            if (!TextUtils.isEmpty(account)
                                                    && !TextUtils.isEmpty(accountPwd)
                                                    && !TextUtils.isEmpty(NSIMService.getInstance(
                                                    WelcomeActivity.this).getNid())) {

                                                Log.i("xxx", "onRegMeapSuccess2-2: ctime=" + System.currentTimeMillis());
                                                intent.setClass(WelcomeActivity.this,
                                                        MainAppActivity.class);
                                                intent.putExtra(
                                                        "user",
                                                        NSIMService
                                                                .getInstance(
                                                                        WelcomeActivity.this)
                                                                .getNid());

                                                // Tells the main screen it was reached without going
                                                // through the login screen.
                                                intent.putExtra("through_login", false);//不是通过登录界面进入主页的

                                                // The "fromWel" extra is set on both the main-screen
                                                // and login intents, marking WelcomeActivity as the
                                                // origin.
                                                intent.putExtra("fromWel", "welcomeActivity");
                                                AppManager.getAppManager().startActivity(
                                                        WelcomeActivity.this, intent, "");

                                            } else {
                                                Log.i("xxx", "onRegMeapSuccess2-1: ctime=" + System.currentTimeMillis());
                                                intent.setClass(WelcomeActivity.this,
                                                        LoginActivity.class);
                                                intent.putExtra(
                                                        "fromWel",
                                                        "welcomeActivity");
                                                AppManager.getAppManager().startActivity(
                                                        WelcomeActivity.this, intent, "");
                                            }
                                        }
                                        // Every successful registration finishes this screen,
                                        // whichever of the three branches started the next one.
                                        WelcomeActivity.this.finish();
                                    } else {
                                        // 注册失败
                                        WelcomeActivity.this.registerCount++;
                                        // The count rises before this check. Failures one and two
                                        // give 1 and 2 and resend the message; the third failure
                                        // gives 3, which is more than 2, so the dialog is built
                                        // and no further retry happens.
                                        if (WelcomeActivity.this.registerCount > 2) {
                                            Dialog dialog = new AlertDialog.Builder(WelcomeActivity.this.context)
                                                    .setTitle("注册失败")
                                                    .setMessage(error)
                                                    .setNegativeButton(
                                                            "取消",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog, int whichButton) {
                                                                    dialog.dismiss();
                                                                    WelcomeActivity.this.finish();
                                                                }
                                                            }).create();
                                            // The dialog is shown only while the app is in the
                                            // foreground; otherwise the screen stays open with no
                                            // dialog and no retry.
                                            if (dialog != null && !dialog.isShowing() && AppUtil.isAppRunningForeground(WelcomeActivity.this.context))
                                                dialog.show();
                                        } else {
                                            // The retry goes through the handler rather than a
                                            // direct call, so the launcher runs again on a later
                                            // pass of the message loop.
                                            Message msg1 = mHandler
                                                    .obtainMessage(MSG_REGISTRATION);
                                            mHandler.sendMessage(msg1);
                                        }
                                    }
                                }

                                @Override
                                public void onRegFinish() {
                                    // Dismissed only if onRegPre created the dialog and it is
                                    // still showing.
                                    if (regDialog != null && regDialog.isShowing()) {
                                        regDialog.dismiss();
                                    }
                                }
                            });

                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("xxx", "onCreate1: ctime=" + System.currentTimeMillis());
        setContentView(R.layout.activity_welcome);
        NSMeapLogger.e("welcomeActivity. onCreate.............");
        this.context = this;
        // This preferences file holds the welcome_bg key, a background image URL saved earlier.
        sp = context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        // 初始化图片加载库
        options_bg = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.start_page) // 空uri
                .showImageOnFail(R.drawable.start_page) // 下载失败
                .showImageOnLoading(R.drawable.start_page)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        bg = (ImageView) findViewById(R.id.welcome_bg);
        // If the value is empty, the layout's own welcome_bg drawable stays and the image loader
        // is not called.
        String bgpath = sp.getString("welcome_bg", "");
        if (!TextUtils.isEmpty(bgpath)) {
            // start_page is shown while loading, on failure and for an empty URI, so the screen
            // never goes blank while the image loads.
            ImageLoader.getInstance().displayImage(sp.getString("welcome_bg", ""), bg, options_bg);
        }

        // 修改下载状态
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadState();
                Message msg = mHandler
                        .obtainMessage(MSG_REGISTRATION);
                mHandler.sendMessage(msg);
            }
        }, 0);
        Log.i("xxx", "onCreate2: ctime=" + System.currentTimeMillis());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 将正在下载的应用更改为已停止
     */
    private void updateDownloadState() {

        NSMeapLogger.d("进入update downloadinfo");
        // Stored states are rewritten only when the download service is not running, because a
        // running service may still own those downloads.
        if (!isServiceRunning()) {
            NSMeapLogger.d("下载服务没有启动");
            NSMeapDownloadHelper mInstance = NSMeapDownloadHelper.getInstance(context,
                    FilePathUtil.getDefaultDataBasePath(context));
            try {
                // Every row in the LOADING or STARTED state is set to STOPPED. Any exception from
                // the update is printed and ignored, so registration still proceeds.
                String UPDATE_SQL_NEW = "update DownloadInfo set m_state = ? "
                        + "where m_state = ? or m_state = ? ";
                Object[] bindArgs = new Object[]{DataTransferThread.State.STOPPED.value(),
                        DataTransferThread.State.LOADING.value(),
                        DataTransferThread.State.STARTED.value()};
                mInstance.getWritableDatabase().execSQL(UPDATE_SQL_NEW, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the service is running, the helper instance is only obtained, and the stored
            // states are left unchanged.
            NSMeapDownloadHelper.getInstance(context,
                    FilePathUtil.getDefaultDataBasePath(context));
        }
    }

    /**
     * 判断service服务是否运行
     */
    private boolean isServiceRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE is passed as the limit so the whole list of running services is
        // returned, not just its first entries.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            // The match is an exact comparison with the fully qualified class name; if no entry
            // matches, the method returns false.
            if ("com.alritro.nest.market.service.NSMeapDownLoadService".equals(serviceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
