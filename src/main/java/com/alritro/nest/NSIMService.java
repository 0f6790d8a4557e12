/*
 * Process-wide holder of login and account state. The state is kept in the "imusername"
 * SharedPreferences file plus in-memory fields: server IP, port and URL parsed from the
 * MEAP_SERVER_HOST meta-data, and a cached nid. getInstance builds the singleton lazily;
 * clearCache and loginExit drop it, so the next call re-reads the host meta-data. Login saves nid
 * and password, SSO login saves the ticket with its timeout and start time, and logout closes
 * databases and caches before blanking those keys.
 */
package com.alritro.nest;

import com.alritro.nest.home.bean.PopupMessageHistory;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dynamic.permissions.NSMeapDynamicPermissionManager;
import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.Company;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.statistics.dao.StatisticsBaseDao;
import com.alritro.nest.utils.AsyncBitmapLoader;
import com.alritro.nest.utils.DataUtil;

import java.io.IOException;
import java.util.List;

public class NSIMService {

	/**
	 * Name of the preferences file, which getCompanyAlias also opens directly.
	 */
	public static final String FILENAME = "imusername";
	private Context mContext;

	/**
	 * Cache of the "nid" preference, filled on first use by getNid and the token methods, and set
	 * by saveNid.
	 */
	public String nid;

	private SharedPreferences mSharePreferences;

	public String IP = "";
	public String PORT = "";
	private static NSIMService mInstance;
	public String URL = "";

	private NSIMService(Context context) {
		this.mContext = context;
		mSharePreferences = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		String appHostFoa = (String) AppUtil.getAppMetaData(context,
				"MEAP_SERVER_HOST");
		String[] ipsplit = appHostFoa.split("://");
		String ip = ipsplit[1];
		String[] split = ip.split("/");

		String app_ip = "";
		String app_port = "";
		String[] ipport = split[0].split(":");

		if (ipport.length == 2) {
			app_ip = ipport[0];
			app_port = ipport[1];
		} else {
			app_ip = split[0];
			app_port = "80";
		}

		IP = app_ip;
		PORT = app_port;

		// URL keeps the whole meta-data string, unlike IP and PORT.
		URL = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		NSMeapLogger.i("URL :: " + URL);
	}

	/**
	 * Lazily creates the single instance. The context from that first call is kept until
	 * clearCache or loginExit drops the instance.
	 */
	public static NSIMService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NSIMService(context);
		}
		return mInstance;
	}

	public String getAccountUser() {
		return mSharePreferences.getString("userId", "");
	}

	/**
	 * Overwrites only userId, unlike the four-argument overload, which also saves ip, port and
	 * company.
	 */
	public void saveAccountUser(String userAccount) {
		mSharePreferences.edit().putString("userId", userAccount).apply();
	}

	public String getAccountPassword() {
		return mSharePreferences.getString("password", "");
	}

	public boolean isFirst() {
		return mSharePreferences.getBoolean("isFirst", true);
	}

	public void setIsFirst() {
		mSharePreferences.edit().putBoolean("isFirst", false).apply();
	}

	public boolean hasIm() {
		return mSharePreferences.getBoolean("hasim", true);
	}

	public void setHasIm(boolean isHasIm) {
		mSharePreferences.edit().putBoolean("hasim", isHasIm).apply();
	}

	/**
	 * A failed permission-manager logout is printed and ignored, so local state is still cleared.
	 * clearCache(true) runs before loginExit.
	 */
	public void removeLogin() {
		try {
			NSMeapDynamicPermissionManager.getIntance(mContext).logout();
		} catch (NSMeapDyPermissionException e) {
			e.printStackTrace();
		}
		clearCache(true);
		loginExit();
	}

	/**
	 * Closes the database helpers and the download, upload and app managers, clears the image
	 * caches and UcManager's user nid, then drops the singleton. The password is blanked only when
	 * haslogin is true.
	 */
	public void clearCache(boolean haslogin) {

		UcLibrayDBUtils.getInstance(mContext).close();
		StarUserDao.getInstance(mContext).close();
		MessageItemDao.getInstance(mContext).close();
		MessageContentDao.getInstance(mContext).close();
		StatisticsBaseDao.close();
		SingleDB.close();
		NSMeapRMADEAppManager.getManager(mContext).close();

		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		AsyncBitmapLoader.getInstance(mContext).clean();

		NSMeapDownloadHelper.getInstance(mContext,
				UcManager.getInstance(mContext).getTargetFilePath()).close();

		UcManager.getInstance(mContext).setUserNid(null);

		NSMeapUploadHelper.getInstance(mContext).close();

		NSMeapMessageManager.set();

		// After this, getInstance builds a new instance, while callers holding this one keep using
		// it.
		mInstance = null;
		if (haslogin) {
			mSharePreferences.edit().putString("password", "").apply();
		}
	}

	public void saveAccountUser(String ip, String port, String userId,
			String companyId) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putString("ip", ip);
		editor.putString("port", port);
		editor.putString("userId", userId);
		// The company ID is stored under the "companyName" key, which getCompanyId and
		// getCompanyAlias both read.
		editor.putString("companyName", companyId);
		editor.apply();
	}

	public String getCompanyId() {
		return mSharePreferences.getString("companyName", "");
	}

	/**
	 * If serializing fails, the exception is printed and the stored companyList stays as it was.
	 */
	public void saveCompanyInfo(List<Company> entityList) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		String setListString;
		try {
			setListString = DataUtil.List2String(entityList);
			editor.putString("companyList", setListString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.apply();
	}

	/**
	 * Returns null when decoding throws; the exception is printed.
	 */
	public List<Company> getCompanyInfo() {
		List<Company> sceneList = null;
		String liststr = mSharePreferences.getString("companyList", "");
		try {
			sceneList = DataUtil.String2SceneList(liststr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sceneList;
	}


	/**
	 * Reads the same file and key as getCompanyId, but through the context passed in rather than
	 * the stored preferences.
	 */
	public String getCompanyAlias(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILENAME, Context.MODE_PRIVATE);

		return sharedPreferences.getString("companyName", "");
	}

	/**
	 * Clears the in-memory server fields and nid, drops the singleton, and blanks nid, password,
	 * ticket and the ticket start time. username and timeout stay stored.
	 */
	public void loginExit() {

		IP = null;
		PORT = null;
		URL = null;
		nid = null;
		mInstance = null;
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putString("nid", "");
		editor.putString("password", "");
		editor.putString("ssoticket", "");
		editor.putLong("time", 0);
		editor.apply();
	}

	public void loginSuccessfull(String nid, String password) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putString("password", password);
		editor.putString("nid", nid);
		editor.apply();
	}

	/**
	 * Records the save time in milliseconds so getTimeOut and isTimeOut can compare elapsed time
	 * against timeOut.
	 */
	public void ssologinTicket(String ticket, long timeOut, String userName) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putString("ssoticket", ticket);
		editor.putString("username", userName);
		editor.putLong("timeout", timeOut);
		editor.putLong("time", System.currentTimeMillis());
		editor.apply();
	}

	public String getUserName() {
		return mSharePreferences.getString("username", "");
	}

	public String getSSoTicket() {
		return mSharePreferences.getString("ssoticket", "");
	}

	/**
	 * Remaining ticket time is the timeout minus the time elapsed since saving. A 3600000 ms
	 * timeout saved 600000 ms ago leaves 3000000, and the result turns negative once the ticket
	 * has expired.
	 */
	public long getTimeOut() {
		long timeOut = mSharePreferences.getLong("timeout", 0);
		long time = mSharePreferences.getLong("time", 0);
		return timeOut - (System.currentTimeMillis() - time);
	}

	/**
	 * True once elapsed time exceeds the timeout. After loginExit the start time is 0, so elapsed
	 * equals the current epoch milliseconds and passes any smaller timeout.
	 */
	public boolean isTimeOut() {
		long timeOut = mSharePreferences.getLong("timeout", 0);
		long time = mSharePreferences.getLong("time", 0);
		long temp = System.currentTimeMillis();
		long t = temp - time;

		if (t > timeOut) {
			return true;
		}
		return false;
	}

	public void setForceUpdateApp(boolean isForceUpdateApp) {
		SharedPreferences.Editor edit = mSharePreferences.edit();
		edit.putBoolean("force_update_app", isForceUpdateApp);
		edit.apply();
	}

	public boolean isForceUpdateApp() {
		return mSharePreferences.getBoolean("force_update_app", false);
	}

	public void alterPwd(String pwd) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putString("password", pwd);
		editor.apply();
	}

	public String getPwd() {
		return mSharePreferences.getString("password", "");
	}

	public void setPwdModified(boolean isModified) {
		SharedPreferences.Editor editor = mSharePreferences.edit();
		editor.putBoolean("isPwdModified", isModified);
		editor.apply();
	}

	public boolean isPwdModified() {
		return mSharePreferences.getBoolean("isPwdModified", false);
	}

	/**
	 * Falls back to the stored value whenever the cached nid is null or empty.
	 */
	public String getNid() {
		if (TextUtils.isEmpty(nid)) {
			nid = mSharePreferences.getString("nid", "");
		}
		return nid;
	}


	public void saveNid(String nid) {
		this.nid = nid;
		mSharePreferences.edit().putString("nid", nid).apply();
	}

	/**
	 * Tokens are kept per user under nid followed by "BelrazoToken", so each nid has its own
	 * entry.
	 */
	public String getBelrazoToken() {
		if (TextUtils.isEmpty(nid)) {
			nid = mSharePreferences.getString("nid", "");
		}
		String belrazoToken = mSharePreferences.getString(nid + "BelrazoToken",
				"");
		return belrazoToken;
	}

	public void saveBelrazoToken(String belrazoToken) {
		if (TextUtils.isEmpty(nid)) {
			nid = mSharePreferences.getString("nid", "");
		}
		mSharePreferences.edit().putString(nid + "BelrazoToken", belrazoToken)
				.apply();
	}

	/**
	 * Removes every key in the file but leaves the in-memory nid, IP, PORT and URL as they are.
	 */
	public void clear() {
		mSharePreferences.edit().clear().apply();
	}

	public void setAccountPassword(String password) {
		mSharePreferences.edit().putString("password", password).apply();
	}

	/** 上次运行是否崩溃 */
	public boolean hasCrash() {
		return mSharePreferences.getBoolean("crash", false);
	}

	public void saveCrash(boolean crash) {
		mSharePreferences.edit().putBoolean("crash", crash).apply();
	}

	/** 弹窗消息的显示记录 */
	public PopupMessageHistory getPopupMessage() {
		// Passes null to formJson when no history has been saved.
		return PopupMessageHistory.formJson(mSharePreferences.getString("popup_message_history", null));
	}

	public void savePopupMessage(PopupMessageHistory history) {
		// history must not be null, since toJson is called on it.
		mSharePreferences.edit().putString("popup_message_history", history.toJson()).apply();
	}
}
