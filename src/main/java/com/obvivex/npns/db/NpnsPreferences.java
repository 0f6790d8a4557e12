/*
 * Keeps push registration data in one private SharedPreferences file. Per-app values (package
 * name, info index, receiver class) are keyed by a prefix plus the app id, while single values
 * cover the master package name, a TCP-only flag, first registration time, post time, private mode
 * and a multi-registration flag. Every method is static synchronized, opens the file lazily into a
 * static field on first use, and writes with commit, so each store blocks until the write
 * finishes. Exceptions go to NpnsLog.nmsAssertException and are swallowed, and reads then return
 * their default.
 */
package com.obvivex.npns.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivex.npns.config.NpnsConst;
import com.obvivex.npns.util.NpnsLog;

public class NpnsPreferences {
    private static final String TAG = NpnsPreferences.class.getSimpleName();

    // 默认文件名
    private static final String HPNS_PREFS_NAME = "hpnsPreferences";

    /**
     * Per-app keys are this prefix followed by the decimal app id; for example appId 12 gives
     * PackageName_12, and the Info_ and ReceiverCls_ prefixes work the same way, so values for
     * different apps never collide.
     */
    private static final String KEY_APPID_PACKAGENAME_PREFIX = "PackageName_";
    private static final String KEY_APPID_INFO_PREFIX = "Info_";
    private static final String KEY_APPID_RECEICER_CLS_PREFIX = "ReceiverCls_";
    private static final String KEY_MASTER_NAME = "master";
    private static final String KEY_TCP_ONLY = "tcp_only";
    private static final String KEY_FIRST_REG_PN_TIME = "first_reg_pn_time";
    private static final String KEY_POST_INFO_TIME = "post_info_time";
    private static final String KEY_RICHPUSH_INDEX = "rich_push_index";
    private static final String KEY_RICHPUSH_REGID = "rich_push_reg_id";
    private static final String KEY_PRIVATE_MODE = "privareMode";

    private static final String KEY_PROCESS_MULTI_REG = "processMultiReg";

    /**
     * Opened once and reused; access happens only inside the class-level synchronized methods, so
     * the null check and the assignment cannot race between threads.
     */
    private static SharedPreferences mSharedPreferences = null;

    /**
     * Overwrites any earlier value for the same appId; under SharedPreferences rules a null
     * packageName removes the key instead.
     */
    public static synchronized void storeAppPackageName(Context context, int appId, String packageName) {
        try {
            // The lazy open is repeated in every method because any of them may be the first call
            // in the process.
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeAppPackageName | appId=" + appId + ", packageName=" + packageName);
            // commit writes synchronously; its boolean result is ignored, so a failed write goes
            // unreported to the caller.
            mSharedPreferences.edit().putString(KEY_APPID_PACKAGENAME_PREFIX + appId, packageName).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Returns null both when nothing was stored for this appId and when reading fails, so callers
     * must check for null.
     */
    public static synchronized String restoreAppPackageName(Context context, int appId) {
        String packageName = null;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreAppPackageName | appId=" + appId);
            packageName = mSharedPreferences.getString(KEY_APPID_PACKAGENAME_PREFIX + appId, null);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return packageName;
    }

    /**
     * The index is kept as an opaque String under Info_ plus the app id; this class neither parses
     * nor checks it.
     */
    public static synchronized void storeAppInfoIndex(Context context, int appId, String index) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeAppInfoIndex | appId=" + appId + ", index=" + index);
            mSharedPreferences.edit().putString(KEY_APPID_INFO_PREFIX + appId, index).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Null when unset or on failure, the same as restoreAppPackageName.
     */
    public static synchronized String restoreAppInfoIndex(Context context, int appId) {
        String infoIndex = null;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreAppInfoIndex | appId=" + appId);
            infoIndex = mSharedPreferences.getString(KEY_APPID_INFO_PREFIX + appId, null);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return infoIndex;
    }

    /**
     * DaemonService's register task reads this value back and does nothing while it is absent.
     */
    public static synchronized void storeMasterPackageName(Context context, String packageName) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeMasterPackageName | name=" + packageName);
            mSharedPreferences.edit().putString(KEY_MASTER_NAME, packageName).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    public static synchronized String restoreMasterPackageName(Context context) {
        String packageName = null;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreMasterPackageName");
            packageName = mSharedPreferences.getString(KEY_MASTER_NAME, null);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return packageName;
    }

    /**
     * The boolean is stored as the text NpnsConst.TRUE or NpnsConst.FALSE rather than with
     * putBoolean, so it must be read back with restoreTcpOnly as a String.
     */
    public static synchronized void storeTcpOnly(Context context, boolean tcpOnly) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeMasterPackageName | tcpOnly=" + tcpOnly);
            mSharedPreferences.edit().putString(KEY_TCP_ONLY, tcpOnly ? NpnsConst.TRUE : NpnsConst.FALSE).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Returns NpnsConst.TRUE, NpnsConst.FALSE, or the default "" when nothing was stored or the
     * read failed; a caller comparing with TRUE therefore treats unset as false.
     */
    public static synchronized String restoreTcpOnly(Context context) {
        String tcpOnly = "";
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreMasterPackageName");
            tcpOnly = mSharedPreferences.getString(KEY_TCP_ONLY, "");
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return tcpOnly;
    }

    /**
     * The time is kept as a String in whatever format the caller passes; no conversion or
     * validation happens here.
     */
    public static synchronized void storeFirstRegPNTime(Context context, String firstRegPNTime) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeFirstRegPNTime | time=" + firstRegPNTime);
            mSharedPreferences.edit().putString(KEY_FIRST_REG_PN_TIME, firstRegPNTime).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Returns null when no first registration time was stored or the read failed.
     */
    public static synchronized String restoreFirstRegPNTime(Context context) {
        String firstRegPNTime = null;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreFirstRegPNTime");
            firstRegPNTime = mSharedPreferences.getString(KEY_FIRST_REG_PN_TIME, null);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return firstRegPNTime;
    }

    /**
     * Stored with putLong, so it must be read back with getLong; reading this key as a String
     * would throw a ClassCastException, which the catch would swallow.
     */
    public static synchronized void storePostInfoTime(Context context, long postInfoTime) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storePostInfoTime | time=" + postInfoTime);
            mSharedPreferences.edit().putLong(KEY_POST_INFO_TIME, postInfoTime).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Returns 0 both when unset and on failure, which a caller cannot tell apart from a stored 0.
     */
    public static synchronized long restorePostInfoTime(Context context) {
        long postInfoTime = 0;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restorePostInfoTime");
            postInfoTime = mSharedPreferences.getLong(KEY_POST_INFO_TIME, 0);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return postInfoTime;
    }

    /**
     * The receiver class name is stored as plain text under ReceiverCls_ plus the app id, for
     * example ReceiverCls_12 for appId 12.
     */
    public static synchronized void storeAppIdReceiverCls(Context context, int appId, String receiverCls) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeAppIdReceiverCls | appId=" + appId + ", receiverCls=" + receiverCls);
            mSharedPreferences.edit().putString(KEY_APPID_RECEICER_CLS_PREFIX + appId, receiverCls).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Null when no receiver class is recorded for this appId or when the read fails.
     */
    public static synchronized String restoreAppIdReceiverCls(Context context, int appId) {
        String receiverCls = null;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            NpnsLog.trace(TAG, context, "restoreAppIdReceiverCls | appId=" + appId);
            receiverCls = mSharedPreferences.getString(KEY_APPID_RECEICER_CLS_PREFIX + appId, null);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return receiverCls;
    }

    /**
     * Stored with putBoolean, unlike the TCP flag, so restorePrivateMode reads it with getBoolean.
     */
    public static synchronized void storePrivateMode(Context context, boolean isPrivate) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeModePrivate | privateMode=" + isPrivate);
            mSharedPreferences.edit().putBoolean(KEY_PRIVATE_MODE, isPrivate).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * Defaults to false when never stored or on failure; unlike most readers here, it writes no
     * trace log.
     */
    public static synchronized boolean restorePrivateMode(Context context) {
        boolean isPrivate = false;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            isPrivate = mSharedPreferences.getBoolean(KEY_PRIVATE_MODE, false);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return isPrivate;
    }

    /**
     * A single flag for the whole file, not keyed by app id.
     */
    public static synchronized void storeProcessMultiReg(Context context, boolean isProcessMultiReg) {
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }

            NpnsLog.trace(TAG, context, "storeProcessMultiReg | multiReg=" + isProcessMultiReg);
            mSharedPreferences.edit().putBoolean(KEY_PROCESS_MULTI_REG, isProcessMultiReg).commit();
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
    }

    /**
     * False unless true was stored, and also false on any read failure.
     */
    public static synchronized boolean restoreProcessMultiReg(Context context) {
        boolean isProcessMultiReg = false;
        try {
            if (null == mSharedPreferences) {
                mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
            }
            isProcessMultiReg = mSharedPreferences.getBoolean(KEY_PROCESS_MULTI_REG, false);
        } catch (Exception e) {
            NpnsLog.nmsAssertException(e);
        }
        return isProcessMultiReg;
    }
}
