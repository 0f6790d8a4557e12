/*
 * Singleton that holds the app-lock state: the chosen password type and the password, a
 * consecutive failure counter, and a flag saying an unlock may be needed. The type, password and
 * counter go through PropertyDbManager. The flag lives in memory, starts true, and is set again
 * whenever the default display or the screen turns off. onActivityStarted reads both the flag and
 * the counter to send the user to UnlockActivity, and a successful unlock or a new password clears
 * them. init must run first so that the screen listener, callbacks and theme values exist.
 */
package com.alritro.apppassword;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;
import android.view.Display;

public final class PasswordManager {
    /**
     * Any activity whose intent carries this extra, with any value, skips the unlock check.
     */
    public static final String IGNORE_PASSWORD_UNLOCK = "IGNORE_PASSWORD_UNLOCK";

    // 用于强制忽略解锁
    static final String PARAM_IGNORE_MAX_FAILURE_DIALOG = "PARAM_IGNORE_MAX_FAILURE_DIALOG";

    /**
     * 密码连续错误次数上限。
     * 错误次数达到上限后，在错误次数被清除之前尝试解锁都会直接进入超过密码错误次数界面。
     */
    private static final int MAX_PASSWORD_FAILURE_COUNT = 5;

    /**
     * Static and starting true, so the first activity start in a process requires unlock when a
     * password exists.
     */
    private static boolean mPossibleUnlockRequired = true;
    /**
     * Set by setAppPassword; while it is null, each read goes to the database.
     */
    private static AppPasswordType mAppPasswordType = null;
    @StyleRes
    private static int mActivityTheme;
    @StyleRes
    private static int mAlertDialogTheme;
    @ColorRes
    private static int mColorPrimary;
    private PasswordSetCallback mPasswordSetCallback;
    private ForgetPasswordCallback mForgetPasswordCallback;

    private static PasswordManager instance;

    private PasswordManager() {
    }

    public synchronized static PasswordManager getInstance() {
        if (instance == null) {
            instance = new PasswordManager();
        }

        return instance;
    }

    /**
     * Registers a new screen-off listener on each call, so calling it more than once adds more
     * listeners.
     */
    public synchronized void init(Context context,
                                  ForgetPasswordCallback forgetPasswordCallback,
                                  PasswordSetCallback passwordSetCallback,
                                  @StyleRes int activityTheme,
                                  @StyleRes int alertDialogTheme,
                                  @ColorRes int colorPrimary) {
        registerScreenStatusListener(context);
        getAppPasswordType();

        mForgetPasswordCallback = forgetPasswordCallback;
        mPasswordSetCallback = passwordSetCallback;
        mActivityTheme = activityTheme;
        mAlertDialogTheme = alertDialogTheme;
        mColorPrimary = colorPrimary;
    }

    /**
     * Called for each started activity. Opening the setup screen through
     * startActivityAfterPasswordResetLogin bypasses the check even when the failure count is at
     * the limit.
     */
    public void onActivityStarted(Activity activity) {
        if (activity.getIntent().hasExtra(IGNORE_PASSWORD_UNLOCK) ||
            (activity instanceof PasswordSetupActivity && activity.getIntent() != null &&
             activity.getIntent().getBooleanExtra(PARAM_IGNORE_MAX_FAILURE_DIALOG, false))) {
            return;
        }

        // 触发解锁两种情况
        // 1. 屏幕关闭后且已设置密码
        // 2. 密码错误次数达到上限
        if (shouldUnlock() || isPasswordMaxFailure()) {
            // Skipping UnlockActivity itself keeps it from starting another copy of itself.
            if (!(activity instanceof UnlockActivity)) {
                activity.startActivity(UnlockActivity.getStartIntent(activity, false));
            }
        }
    }

    /**
     * 是否需要解锁屏幕
     */
    public synchronized boolean shouldUnlock() {
        return mPossibleUnlockRequired && hasAppPassword();
    }

    private synchronized void clearPossibleUnlockRequired() {
        mPossibleUnlockRequired = false;
    }

    /**
     * 密码验证成功后调用，清除解锁标记和错误次数
     */
    synchronized void afterUnlocked() {
        clearPossibleUnlockRequired();
        clearPasswordFailureCount();
    }

    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置App启动密码
     * @param passwordType 密码设置类型
     * @param password 传入密码明文
     */
    synchronized void setAppPassword(AppPasswordType passwordType, String password) {
        // 已设置密码时，新设置的密码直接覆盖已有密码
        mAppPasswordType = passwordType;
        // A null or any other password given with NONE is stored as an empty string, which is how
        // clearAppPassword removes it.
        if (passwordType == AppPasswordType.NONE) {
            // 取消密码时，同时删除设置的密码
            password = "";
        }

        // The type is stored as its ordinal and read back through AppPasswordType.valueOf(int).
        PropertyDbManager.setIntProperty("app_password_type", passwordType.ordinal());
        PropertyDbManager.setStringProperty("app_password", password);

        // Setting a password counts as an unlock, so the user is not asked again right away.
        clearPossibleUnlockRequired();
        clearPasswordFailureCount();
    }

    // 删除App启动密码
    public synchronized void clearAppPassword() {
        setAppPassword(AppPasswordType.NONE, null);
    }

    // 获取App启动密码信息
    public synchronized boolean hasAppPassword() {
        return getAppPasswordType() != AppPasswordType.NONE;
    }

    public synchronized AppPasswordType getAppPasswordType() {
        AppPasswordType value;
        // The in-memory value wins; otherwise the stored ordinal is read, with NONE when nothing
        // is stored.
        if (mAppPasswordType != null) {
            value = mAppPasswordType;
        } else {
            int type = PropertyDbManager.getIntProperty(
                "app_password_type", AppPasswordType.NONE.ordinal());
            value = AppPasswordType.valueOf(type);
        }


        return value;
    }

    /**
     * 验证密码是否正确，相同返回正确
     */
    synchronized VerifyResult verifyAppPassword(String someString) {
        boolean isCorrect;
        String dbString = PropertyDbManager.getStringProperty("app_password");
        // A null input matches only when no password string is stored.
        if (someString == null) {
            isCorrect = (dbString == null);
        } else {
            isCorrect = someString.equals(dbString);
        }
        VerifyResult result;
        if (isCorrect) {
            result = VerifyResult.SUCCESS;
        } else {
            // Only failures raise the counter; a correct password leaves it as it is until
            // afterUnlocked runs. For example, after four failures the fifth raises it to 5, which
            // meets the limit and gives FAIL_OVER_MAX, and every later wrong attempt does too.
            int count = PropertyDbManager.increaseIntProperty("app_password_failure_count", 1);
            if (count >= MAX_PASSWORD_FAILURE_COUNT) {
                result = VerifyResult.FAIL_OVER_MAX;
            } else {
                result = VerifyResult.FAIL;
            }
        }
        return result;
    }

    private synchronized void clearPasswordFailureCount() {
        PropertyDbManager.setIntProperty("app_password_failure_count", 0);
    }

    synchronized boolean isPasswordMaxFailure() {
        // Stays true until afterUnlocked or setAppPassword resets the counter to zero.
        int count = PropertyDbManager.getIntProperty("app_password_failure_count", 0);
        return count >= MAX_PASSWORD_FAILURE_COUNT;
    }

    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 监听屏幕关闭，屏幕关闭后需要重新解锁
     */
    private void registerScreenStatusListener(Context context) {
        // Lollipop and later watch the display state; older versions listen for the screen-off
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final DisplayManager displayManager =
                (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onDisplayChanged(int displayId) {
                        // Only the default display turning fully off re-arms the unlock; other
                        // state changes leave the flag as it is.
                        if (displayId == Display.DEFAULT_DISPLAY &&
                            displayManager.getDisplay(
                                displayId).getState() == Display.STATE_OFF) {
                            mPossibleUnlockRequired = true;
                        }
                    }

                    @Override
                    public void onDisplayAdded(int displayId) {
                        // no-op
                    }

                    @Override
                    public void onDisplayRemoved(int displayId) {
                        // no-op
                    }
                }, null);
        } else {
            context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                            mPossibleUnlockRequired = true;
                        }
                    }
                }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    /**
     * Does nothing if init was given no callback.
     */
    void onForgetPassword(Activity activity) {
        if (mForgetPasswordCallback != null) {
            mForgetPasswordCallback.onForgetPassword(activity);
        }
    }

    /**
     * If no callback is registered, callback is never run.
     */
    void onPasswordSet(Activity activity, final Runnable callback) {
        if (mPasswordSetCallback != null) {
            mPasswordSetCallback.onPasswordSet(activity, callback);
        }
    }

    /**
     * These static getters return zero until init has run.
     */
    @StyleRes
    static int getActivityTheme() {
        return mActivityTheme;
    }

    @StyleRes
    static int getAlertDialogTheme() {
        return mAlertDialogTheme;
    }

    @ColorRes
    static int getColorPrimary() {
        return mColorPrimary;
    }

    public enum VerifyResult {
        SUCCESS,
        FAIL,
        FAIL_OVER_MAX
    }

    /**
     * Stored by ordinal, so reordering or inserting constants changes what stored values mean.
     */
    public enum AppPasswordType {
        NONE,
        PIN,
        PATTERN;

        /**
         * Maps a stored ordinal back to its constant; a value outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        static AppPasswordType valueOf(int value) {
            return AppPasswordType.values()[value];
        }
    }
}
