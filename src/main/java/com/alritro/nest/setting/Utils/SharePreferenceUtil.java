/*
 * Per-user settings store over the private "imusername" preference file, reached through a lazily
 * built singleton. Each key is prefixed with the id from setUserId, so several accounts share one
 * file without clashing. setUserId must be called before reading or writing, since a null id
 * concatenates as the text "null". Simple getters and setters cover notification switches, quiet
 * hours, phone binding, local password, text size, language, download and backup flags. shakeOrNot
 * and soundOrNot combine the switches with the quiet-hours check, and isDownloadUnWifi mixes the
 * live network type with the saved mobile-download flag.
 */
package com.alritro.nest.setting.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alritro.meap.core.util.NSMeapLogger;

import java.util.Calendar;

public class SharePreferenceUtil {
    private static SharePreferenceUtil mUtil;
    private static SharedPreferences mShare;
    private Context mContext;
    private String mUserId;

    private SharePreferenceUtil(Context mContext) {
        this.mContext = mContext;
    }

    public static SharePreferenceUtil getInstance(Context mContext) {
        // The instance is built once, and the context from that first call is kept for
        // isDownloadUnWifi's connectivity lookup, so later contexts are ignored.
        if (mUtil == null || mShare == null) {
            mUtil = new SharePreferenceUtil(mContext);
            mShare = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        }
        return mUtil;
    }

    public void setUserId(String userID) {
        this.mUserId = userID;
    }

    public void clear() {
        // Wipes the whole file, including the settings stored under every other user id, not just
        // the current one.
        mShare.edit().clear().apply();
    }

    /**
     * 保存提示消息开关状态
     * 
     * @param isnews
     *            提示消息开关状态
     */
    public void saveNewsNotify(boolean isnews) {
        // Keys are built as user id plus a suffix, so id u1 gives "u1news_notify"; notifications
        // default to on.
        mShare.edit().putBoolean(mUserId + "news_notify", isnews).apply();
    }

    /**
     * 获取提示消息开关状态
     * 
     * @return 提示消息开关状态
     */
    public boolean isNewsNotify() {
        return mShare.getBoolean(mUserId + "news_notify", true);
    }

    /**
     * 保存免打扰时间开关状态
     * 
     * @param isUnDistrub
     *            免打扰状态
     */
    public void saveUnDisturbMode(boolean isUnDistrub) {
        mShare.edit().putBoolean(mUserId + "news_notify_undisturb_mode", isUnDistrub).apply();
    }

    /**
     * 获取免打扰时间开关状态
     * 
     * @return 免打扰开关状态
     */
    public boolean isUnDisturbMode() {
        return mShare.getBoolean(mUserId + "news_notify_undisturb_mode", false);
    }

    /**
     * 保存声音开关状态
     * 
     * @param isSound
     *            声音开关状态
     */
    public void saveSound(boolean isSound) {
        mShare.edit().putBoolean(mUserId + "news_notify_sound", isSound).apply();
    }

    /**
     * 获取声音开关状态
     * 
     * @return 声音开关状态
     */
    public boolean isSound() {
        return mShare.getBoolean(mUserId + "news_notify_sound", true);
    }

    /**
     * 保存震动开关状态
     * 
     * @param isShake
     *            振动开关状态
     */
    public void saveShake(boolean isShake) {
        mShare.edit().putBoolean(mUserId + "news_notify_shake", isShake).apply();
    }

    /**
     * 获取震动开关状态
     * 
     * @return 震动开关状态
     */
    public boolean isShake() {
        return mShare.getBoolean(mUserId + "news_notify_shake", true);
    }

    /**
     * 保存开始时间
     * 
     * @param beginTime
     *            免打扰开始时间点
     */
    public void saveBeginTime(String beginTime) {
        mShare.edit().putString(mUserId + "news_notify_begin_time", beginTime).apply();
    }

    /**
     * 保存结束时间
     * 
     * @param endTime
     *            免打扰结束时间点
     */
    public void saveEndTime(String endTime) {
        mShare.edit().putString(mUserId + "news_notify_end_time", endTime).apply();
    }

    /**
     * 获取开始时间
     * 
     * @return 免打扰开始时间点
     */
    public String getBeginTime() {
        return mShare.getString(mUserId + "news_notify_begin_time", "0 : 0");
    }

    /**
     * 获取结束时间
     * 
     * @return 免打扰开结束时间点
     */
    public String getEndTime() {
        return mShare.getString(mUserId + "news_notify_end_time", "0 : 0");
    }

    /**
     * 是否需要震动
     * 
     * @return 是否震动
     */
    public boolean shakeOrNot() {
        // Shake needs notifications on, shake on and the current time outside quiet hours;
        // soundOrNot below follows the same rule with the sound switch.
        boolean shakeOrNot = isNewsNotify() && isShake() && calculateDisturbMode();
        return shakeOrNot;
    }

    /**
     * 是否需要声音
     * 
     * @return 是否声音
     */
    public boolean soundOrNot() {
        boolean soundOrNot = isNewsNotify() && isSound() && calculateDisturbMode();
        return soundOrNot;
    }

    /**
     * 根据免打扰开关和时间选择计算出当前是否允许提醒
     * 
     * @return 不在免打扰时段内返回true
     */
    private boolean calculateDisturbMode() {
        // With quiet mode off, notifications are always allowed.
        if (isUnDisturbMode()) {
            String beginString = getBeginTime();
            String endString = getEndTime();
            String[] beginArr = beginString.split(" : ");
            String[] endArr = endString.split(" : ");
            // Times are stored as "H : M" with spaces around the colon and become fractional
            // hours, so "8 : 30" gives 8.5. A time without " : " leaves one part, and indexing [1]
            // throws.
            float begintime = Float.parseFloat(beginArr[0]) + Float.parseFloat(beginArr[1]) / 60;
            float endtime = Float.parseFloat(endArr[0]) + Float.parseFloat(endArr[1]) / 60;
            Calendar calendar = Calendar.getInstance();
            float curTime = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f;
            // 开始时间 < 结束时间
            if (begintime < endtime) {
                // Bounds are inclusive, so an 8:00 to 17:00 window is quiet at exactly 8.0 and at
                // 17.0.
                if ((begintime <= curTime) && (curTime <= endtime)) {
                    return false;
                }
            } else if (begintime == endtime) {
                // Equal begin and end, including both defaults "0 : 0", counts as quiet all day.
                return false;
            } else {
                // 开始时间 > 结束时间
                endtime += 24f;
                // The window wraps past midnight. For 22:30 to 7:00, end becomes 31. At 23.25 the
                // first test holds, and at 6.0 the time shifts to 30, which is within 31, so both
                // are quiet. At 12.0 the time shifts to 36 and notifications pass.
                if (begintime <= curTime ? curTime <= endtime : (curTime + 24f) <= endtime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 保存是否绑定当前手机
     * 
     * @param isbind
     *            是否绑定当前手机号
     */
    public void saveBindPhone(boolean isbind) {
        mShare.edit().putBoolean(mUserId + "bind_current_phone", isbind).apply();
    }

    /**
     * 获取当前手机的绑定情况
     * 
     * @return 是否绑定当前手机
     */
    public boolean isBindCurrenPhone() {
        return mShare.getBoolean(mUserId + "bind_current_phone", false);
    }

    /**
     * 保存本地免密类型
     * 
     * @param tag
     *            类型tag
     */
    public void saveLocalPasswordType(int tag) {
        // The type is an int tag, read back as 0 when none was saved.
        mShare.edit().putInt(mUserId + "locale_password_type", tag).apply();
    }

    /**
     * 获取之前保存的本地密码类型
     * 
     * @return 本地密码类型tag
     */
    public int getLocalePasswordType() {
        return mShare.getInt(mUserId + "locale_password_type", 0);
    }

    /**
     * 保存本地免密
     * 
     * @param msg
     *            本地免密
     */
    public void saveLocalPassword(String msg) {
        mShare.edit().putString(mUserId + "locale_password", msg).apply();
    }

    /**
     * 获取本地免密
     * 
     * @return 本地免密
     */
    public String getLocalePassword() {
        return mShare.getString(mUserId + "locale_password", "");
    }

    /**
     * 保存字体大小
     * 
     * @param mode
     *            模式
     */
    public void saveTextSizeMode(int mode) {
        mShare.edit().putInt(mUserId + TextSizeUtil.TEXT_SIZE_MODE_KEY, mode).apply();

    }

    /**
     * 获取字体模式
     * 
     * @return 字体模式
     */
    public int getTextSizeMode() {
        // Falls back to medium text when nothing was saved.
        return mShare.getInt(mUserId + TextSizeUtil.TEXT_SIZE_MODE_KEY, TextSizeUtil.MODE_M);

    }

    /**
     * 保存语言
     *
     * @param language
     */
    public void saveLanguageMode(String language) {
        mShare.edit().putString(mUserId + LanguageUtil.LANGUAGE_MODE_KEY, language).apply();
    }

    /**
     * 获取语言
     */
    public String getLanguageMode() {
        // The zh_rCN mode is returned when nothing was saved.
        return mShare.getString(mUserId + LanguageUtil.LANGUAGE_MODE_KEY, LanguageUtil.LANGUAGE_ZH_RCN);
    }

    /**
     * 保存非wifi环境下是否自动下载
     *
     * @param isDownload
     */
    public void setAutoDownloadUnWifi(boolean isDownload) {
        mShare.edit().putBoolean(mUserId + "auto_download_unwifi", isDownload).apply();
    }

    /**
     * 获取非wifi环境下是否自动下载
     */
    public boolean isDownloadUnWifiOpen() {
        // Mobile-data downloading counts as allowed until the user turns it off.
        return mShare.getBoolean(mUserId + "auto_download_unwifi", true);
    }

    /**
     * Answers whether a download may start now: true on Wi-Fi, and the saved mobile-data flag on
     * other networks. It returns false when there is no active network or when the lookup throws.
     */
    public boolean isDownloadUnWifi() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    // The type name is compared case-insensitively, so "WIFI" matches.
                    if ("wifi".equalsIgnoreCase(info.getTypeName())) {
                        return true;
                    } else {
                        return isDownloadUnWifiOpen();
                    }

                } else {
                    NSMeapLogger.e("no net , return false !  no effect");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setIsDownloadToast() {
        // This method only ever sets the flag to true; setDisplayMobileDataDialog can reset it.
        mShare.edit().putBoolean(mUserId + "isToast", true).apply();
    }

    public boolean getIsDownloadToast() {
        return mShare.getBoolean(mUserId + "isToast", false);
    }

    /**
     * 是否需要显示 3G下载提示
     *
     * true 需要显示 false不需要显示
     */
    public boolean g3downloadToast() {
        // True only when the reminder was not yet flagged and a download may not start now, for
        // example on mobile data with auto-download off.
        return !getIsDownloadToast() && !isDownloadUnWifi();
    }

    /**
     * 设置是否中断备份 true-中断；false-不中断，继续备份
     */
    public void setBackupInterupt(boolean isInterupt) {
        mShare.edit().putBoolean(mUserId + "setBackupInterupt", isInterupt).apply();
    }

    public boolean isBackupInterupt() {
        return mShare.getBoolean(mUserId + "setBackupInterupt", false);
    }


    /**
     * 保存 设备内容比例
     * @param progres
     */
    public void setDeviceContentRate(int progres){
        mShare.edit().putInt(mUserId+"setDeviceContentRate",progres).apply();
    }
    public int getDeviceContentRate(){
        return mShare.getInt(mUserId+"setDeviceContentRate",100);
    }

    /**
     * 保存门户功能介绍
     */
    public void setPortalDesc(String desc) {
        mShare.edit().putString(mUserId + "portal_desc", desc).apply();
    }

    public String getPortalDesc() {
        return mShare.getString(mUserId + "portal_desc", "");
    }

    /** 使用移动数据下载时是否还要提醒: 与 getIsDownloadToast 是同一设置 */
    public void setDisplayMobileDataDialog(boolean display) {
        // Stores the inverse under the same "isToast" key: display true writes false, so
        // getIsDownloadToast reads false and g3downloadToast may show the reminder again.
        mShare.edit().putBoolean(mUserId + "isToast", !display).apply();
    }

    /** 通用设置页的偏好文件名: 每个用户一份 (当前用户的 nid) */
    public static String buildPreferenceName(Context context) {
        // Static and independent of setUserId: the name is the package name plus the user nid from
        // UcManager, so each user gets a separate file.
        return context.getPackageName() + "_settings_" + com.alritro.UcManager.getInstance(context).getUserNid();
    }
}
