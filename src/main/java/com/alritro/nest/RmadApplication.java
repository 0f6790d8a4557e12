/*
 * Sets up process-wide services when the application starts. attachBaseContext first initializes
 * the AppSdk sandbox and installs MultiDex, and only then does onCreate run. onCreate configures
 * the shared image loader, the app-password manager and the chat utilities, then starts a
 * background task that adds a file logger and registers activity lifecycle callbacks. Those
 * callbacks count resumed activities and record when the count reaches zero; an activity resumed
 * more than a minute after that opens a digital or gesture password screen, chosen by the stored
 * password type. The class also holds a user list and two counters, exposed through getters and
 * setters.
 */
package com.alritro.nest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.appsdk.AppSdkCallback;
import com.garrorel.sandbox.appsdk.AppSdkError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.alritro.apppassword.ForgetPasswordCallback;
import com.alritro.apppassword.PasswordManager;
import com.alritro.apppassword.PasswordSetCallback;
import com.alritro.apppassword.PropertyDbManager;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.log.NSMeapPrintToFileLogger;
import com.alritro.model.User;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.utils.AuthImageDownloader;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RmadApplication extends NSMeapApplication {

    /**
     * Shared user list, starting empty; setUsers replaces the reference rather than copying the
     * list.
     */
    private List<User> users = new ArrayList<User>();

    private int maxCount = 0;

    private int netCount = 0;

    /**
     * Time at which the resumed-activity count last dropped to zero; null means there is no
     * pending background period to check.
     */
    private Date mStopDate;
    /**
     * Goes up on each resume and down on each stop; only its reaching zero is used, to set
     * mStopDate.
     */
    private int mResumeActivityCount;

    private boolean isNeedResume = false;

    @Override
    public void onCreate() {
        // LOGV is switched on only when the APK is not debuggable, as reported by isApkInDebug;
        // the flag is set before super.onCreate() runs.
        if (!isApkInDebug(getApplicationContext())) {
            NSMeapLogger.LOGV = true;
        }
        super.onCreate();

        // 初始化图片加载库
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Images are loaded last-in-first-out, so the most recently requested image is fetched
        // first. Only one size per URI is kept in memory. Disk cache files are named by the MD5 of
        // the URI, and AuthImageDownloader performs the fetches.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new AuthImageDownloader(getApplicationContext())) // UnIL下载实现
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Must run before any displayImage call, such as the background image in WelcomeActivity.
        ImageLoader.getInstance().init(config);

        // App password: its store, the screen-off listener and what happens when the password is
        // forgotten (back to login, password cleared) or set (the setup screen's next step).
        PropertyDbManager.init(this);
        // On a forgotten password, both the app password and the stored IM password are cleared.
        // LoginActivity then starts in a cleared task, and the calling activity finishes.
        PasswordManager.getInstance().init(this, new ForgetPasswordCallback() {
            @Override
            public void onForgetPassword(Activity activity) {
                PasswordManager.getInstance().clearAppPassword();
                // With the stored password empty, WelcomeActivity's check for account, password
                // and nid fails, so the next launch goes to LoginActivity.
                NSIMService.getInstance(activity).setAccountPassword("");
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }, new PasswordSetCallback() {
            @Override
            public void onPasswordSet(Activity activity, Runnable nextAction) {
                // Setting a password adds no step of its own; the setup screen's next action runs
                // straight away.
                nextAction.run();
            }
        }, R.style.AppTheme, R.style.MessageDialogStyle, R.color.app_color_primary);

        // The chat SDK is set up once the application exists; the IM sign-in (RmadService) links it later.
        ImUtils.getInstance().init(this);

        NSMeapLogger.i("xxx", "onCreate: systime3==" + DateUtil.dateFormat("" + System.currentTimeMillis(), RmadApplication.this));

        // The file logger and the lifecycle callbacks are registered from this task's background
        // thread, so registration completes only after onCreate has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NSMeapLogger.i("xxx", "onCreate: systime4==" + DateUtil.dateFormat("" + System.currentTimeMillis(), RmadApplication.this.getApplicationContext()));

                NSMeapLogger.i("xxx", "onCreate: systime5==" + DateUtil.dateFormat("" + System.currentTimeMillis(), RmadApplication.this.getApplicationContext()));

                NSMeapLogger.addLogger(new NSMeapPrintToFileLogger());

                // registerActivityLifecycleCallbacks
                RmadApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                    public void onActivityStopped(Activity activity) {
                        mResumeActivityCount--;
                        // Zero means no activity is left in the resumed count, which marks the
                        // moment the app went to the background.
                        if (mResumeActivityCount == 0) {
                            mStopDate = new Date();
                        }
                    }

                    public void onActivityStarted(Activity activity) {
                        // Each activity start is forwarded to PasswordManager, alongside the
                        // time-based check in onActivityResumed.
                        PasswordManager.getInstance().onActivityStarted(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    public void onActivityResumed(Activity activity) {
                        NSMeapLogger.i("xxx", "onCreate: systime6==" + System.currentTimeMillis() + "nanoTime:" + System.nanoTime());
                        mResumeActivityCount++;
                        if (mStopDate != null) {
                            Date currentDate = new Date();
                            // The threshold is 60,000 ms. For example, a stop at 10:00:00 and a
                            // resume at 10:01:30 give 90,000 ms and start the lock screen, while a
                            // resume at 10:00:40 gives 40,000 ms and does nothing.
                            if (currentDate.getTime() - mStopDate.getTime() > 1000 * 60 * 1) {//超过1分钟，不可忽略阈值
                                //启动手势密码界面或数字密码界面
                                Intent intent;

                                // When the resumed activity is itself one of the password screens,
                                // nothing is started, so a second lock screen does not open on top
                                // of it.
                                if (activity instanceof GesturePasswordSetActivity
                                        || activity instanceof DigitalPasswordSetActivity) {
                                } else {
                                    // Type 1 chooses the digital screen and type 2 the gesture
                                    // screen. Any other value returns at once, before mStopDate is
                                    // cleared.
                                    if (SharePreferenceUtil.getInstance(activity).getLocalePasswordType() == 1) {
                                        intent = new Intent(activity,
                                                DigitalPasswordSetActivity.class);
                                    } else if (SharePreferenceUtil.getInstance(activity).getLocalePasswordType() == 2) {
                                        intent = new Intent(activity,
                                                GesturePasswordSetActivity.class);
                                    } else {
                                        //无type情况;
                                        return;
                                    }
                                    //启动手势密码界面或数字密码界面
                                    AppManager.getAppManager().startActivity(activity, intent, "");
                                }
                            }
                        }
                        // Clearing the time means a later resume without a fresh stop to zero
                        // cannot trigger the lock again.
                        mStopDate = null;
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityDestroyed(Activity activity) {

                    }

                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }
                });
                return null;
            }
        }.execute();
        NSMeapLogger.i("xxx", "onCreate: systime3-1==" + System.currentTimeMillis());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The sandbox is initialized with the raw base context before super.attachBaseContext.
        // MultiDex.install comes after it because it needs the attached application context.
        initSandApp(base);
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //----------------------------------------------------

    public static SelectSuccess selectSuccess;

    /**
     * Callback type that receives a user list; the instance is kept in the static selectSuccess
     * field.
     */
    public interface SelectSuccess {
        public void doNext(List<User> t);
    }

    //----------------------------------------------------


    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getNetCount() {
        return netCount;
    }

    public void setNetCount(int netCount) {
        this.netCount = netCount;
    }

    public boolean isNeedResume() {
        return isNeedResume;
    }

    public void setIsNeedResume(boolean isNeedResume) {
        this.isNeedResume = isNeedResume;
    }

    private void initSandApp(Context context) {
        String customKey = "YOUR_CUSTOM_KEY";
        String encryptKey = "YOUR_ENCRYPT_KEY";
        String message = "";
        // Success is signalled by a zero return. On any other value the last SDK error message is
        // shown as a long toast; an exception while fetching or showing it is only printed, so
        // startup continues.
        int ret = AppSdk.getInstance().init(context, customKey, encryptKey, new AppSdkCallback() {
            @Override
            public int callback(int code, String message, Object object) {
                NSMeapLogger.e("ddd", "SandBox init success");
                return 0;
            }
        });
        if (ret != 0) {
            try {
                message = AppSdkError.getLastErrorMsg();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NSMeapLogger.e("ddd", "sandbox 初始化结果 ret=" + ret);

    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the application info; any exception while reading it yields
     * false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
