/*
 * Builds the general settings screen from a preference XML stored in a file whose name
 * SharePreferenceUtil builds, and keeps dependent entries in step as those stored values change.
 * onCreate inflates the preferences, looks up the entries, hides the do-not-disturb and "more"
 * groups when their switches are off, and binds the download service. Between onResume and onPause
 * a change listener shows, hides, checks and enables those entries. Clicks on the password,
 * language, backup, about and server-check entries open activities or replace this fragment in the
 * settings container. An update URL from the update preference starts a download through the bound
 * binder, and a listener posts progress, success and failure to the main thread to drive two
 * dialogs.
 */
package com.alritro.nest.setting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alritro.UcManager;
import com.alritro.apppassword.PasswordManager;
import com.alritro.apppassword.PasswordSetupActivity;
import com.alritro.apppassword.UnlockActivity;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.Utils.VersionUpdateDownloadListener;
import com.alritro.nest.setting.view.CheckUpdatePreference;
import com.alritro.nest.setting.view.CleanCachePreference;
import com.alritro.nest.setting.view.TextViewPreference;
import com.alritro.nest.view.AppUpdateProgressDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;
import java.util.Stack;

/**
 * 通用设置界面
 *
 */
public class SettingsGeneralFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, CleanCachePreference.OnCleanCacheListener,
		CheckUpdatePreference.OnVersionUpdateDownloadListener {

	private static final String TAG = SettingsGeneralFragment.class
			.getSimpleName();

	/**
	 * The flag travels in the arguments bundle, which Android keeps across fragment re-creation;
	 * initPreference reads it back under the same "has_new_version" key, with false as the
	 * fallback.
	 */
	public static SettingsGeneralFragment newInstance(boolean hasNewVersion) {
		SettingsGeneralFragment fragment = new SettingsGeneralFragment();
		// 版本更新标记
		Bundle bundle = new Bundle(1);
		bundle.putBoolean("has_new_version", hasNewVersion);
		fragment.setArguments(bundle);
		return fragment;
	}

	// 无打扰模式
	private Preference mGroupNotDisturb;

	// 更多
	private Preference mGroupMore;

	// 其它
	private PreferenceCategory mCategoryOthers;

	// 消息通知
	private Preference mMsgNotify;

	// 全天无打扰
	private CheckBoxPreference mNotDisturbAllDay;

	// 仅夜间无打扰
	private CheckBoxPreference mNotDisturbOnlyNight;

	// 语音提醒
	private Preference mVoiceReminder;

	// 震动提醒
	private Preference mVibrationReminder;

	// 本地密码
	private TextViewPreference mLocalPwd;

	// 清理缓存
	private CleanCachePreference mCleanCache;

	// 版本更新检查
	private CheckUpdatePreference mCheckUpdate;

	private PreferenceScreen mPreferenceScreen;

	private SharedPreferences mSharedPreference;

	/**
	 * Matched in onActivityResult to recognise that the unlock screen started for an existing
	 * password has returned.
	 */
	private static final int REQ_CODE_VERIFY_PASSWORD = 100;

	// 版本更新下载服务
	private NSMeapDownLoadService.DownloadBinder mBinder;

	// Service连接对象
	private DownloadServiceConnection mDownloadConnection = new DownloadServiceConnection();

	// 版本更新下载监听器
	private VersionUpdateDownloadListener mVersionDownloadListener;

	// 版本更新下载进度对话框
	private AppUpdateProgressDialog mAppUpdateProgressDialog;

	// 版本更新下载失败提示框
	private Dialog mAppUpdateFailureDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before addPreferencesFromResource, so that the inflated
		// preferences read and write that file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(
				SharePreferenceUtil
						.buildPreferenceName(getActivity()));
		addPreferencesFromResource(R.xml.app_settings_unified);

		// initPreference looks entries up by key, so it needs the hierarchy that the line above
		// inflated.
		initPreference();

		// With readAgain false, XML defaults are written into the named file only once; later
		// calls leave the stored values as they are.
		PreferenceManager.setDefaultValues(getActivity(),
				SharePreferenceUtil.buildPreferenceName(getActivity()),
				Context.MODE_PRIVATE, R.xml.app_settings_unified, false);

		// 绑定Service
		bindDownLoadService();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Both dialogs are shown over this screen, so they are dismissed here and do not stay on
		// screen after the fragment's view is gone.
		if (mAppUpdateProgressDialog != null
				&& mAppUpdateProgressDialog.isShowing()) {
			mAppUpdateProgressDialog.dismiss();
		}

		if (mAppUpdateFailureDialog != null && mAppUpdateFailureDialog.isShowing()) {
			mAppUpdateFailureDialog.dismiss();
		}
	}

	/**
	 * 初始化偏好设置
	 */
	private void initPreference() {
		mPreferenceScreen = getPreferenceScreen();

		// This is the file named in onCreate, so the values read below are the same ones the
		// preferences on screen edit.
		mSharedPreference = mPreferenceScreen.getSharedPreferences();

		mGroupNotDisturb = findPreference("pref_category_not_disturb");

		mGroupMore = findPreference("pref_category_more");

		mCategoryOthers = (PreferenceCategory) findPreference("general_setting_category_others");

		mMsgNotify = findPreference("general_setting_new_msg_notify");

		mNotDisturbAllDay = (CheckBoxPreference) findPreference("pref_not_disturb_all_day");

		mNotDisturbOnlyNight = (CheckBoxPreference) findPreference("pref_not_disturb_only_night");

		mVoiceReminder = findPreference("general_setting_voice_reminder");

		mVibrationReminder = findPreference("general_setting_vibration_reminder");

		mLocalPwd = (TextViewPreference) findPreference("general_setting_local_pwd");

		mCleanCache = (CleanCachePreference) findPreference("general_setting_clean_cache");

		mCheckUpdate = (CheckUpdatePreference) findPreference("general_setting_check_update");

		// With the master do-not-disturb switch on and all-day checked, the voice and vibration
		// reminders start disabled. With the switch off, the whole group is taken off the screen;
		// the field keeps the reference so onSharedPreferenceChanged can add it back.
		if (mSharedPreference.getBoolean(
				"general_setting_msg_not_disturb", false)) {
			if (mSharedPreference.getBoolean(
					"pref_not_disturb_all_day",
					false)) {
				mVoiceReminder.setEnabled(false);
				mVibrationReminder.setEnabled(false);
			}
		} else {
			mPreferenceScreen.removePreference(mGroupNotDisturb);
		}

		// The "more" entry is removed from its category, not from the screen, and
		// onSharedPreferenceChanged puts it back into the same category.
		if (!mSharedPreference.getBoolean(
				"general_setting_more", false)) {
			mCategoryOthers.removePreference(mGroupMore);
		}

		mCleanCache.setCleanCacheListener(this);

		mCheckUpdate.setOnUpdateDownloadListener(this);

		// Relies on the arguments bundle that newInstance sets.
		mCheckUpdate.setHasNewVersion(getArguments().getBoolean(
				"has_new_version", false));
		// 设置缓存大小
		setCacheSize();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title bar belongs to the host activity, so it is found there. Clearing the right
		// text and its listener removes any action an earlier screen put on it.
		TitleView titleView = (TitleView) getActivity().findViewById(com.alritro.rmad.R.id.title);
		titleView.setTitleText(R.string.title_settings);
		titleView.setRightText("");
		titleView.setRightTextClickListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered only while resumed; onPause unregisters it, so changes made while this screen
		// is paused do not reach the listener.
		mSharedPreference.registerOnSharedPreferenceChangeListener(this);

		// Rechecked on every resume because the user can block or allow notifications in system
		// settings while away. When they are blocked, the entry is disabled and its summary points
		// there.
		if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
			mMsgNotify.setSummary("");
			mMsgNotify.setEnabled(true);
		} else {
			mMsgNotify.setSummary(R.string.open_in_setting);
			mMsgNotify.setEnabled(false);
		}
		// Refreshed on resume because the unlock and password setup activities can change the
		// password type while this screen is hidden.
		setAppPasswordText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mBinder is set only after the service connects, and the listener only after a download
		// has started. Removing the listener stops the service from calling back into this
		// fragment once it is destroyed.
		if (mBinder != null && mVersionDownloadListener != null) {
			mBinder.removeNSMeapOnStateChangeListener(mVersionDownloadListener);
		}
		// 默认通过Binder启动Service不能自动回收，需要手动解绑
		getActivity().unbindService(mDownloadConnection);
	}

	/**
	 * 设置缓存大小
	 */
	private void setCacheSize() {
		// Three roots are pushed: the organization path, the target path and the default download
		// path. getFilesSize totals them, and convertStorage turns the byte count into the text
		// shown in brackets after the clean-cache title.
		Stack<File> fileStack = new Stack<>();

		String contactFilePath = UcManager.getInstance(getActivity())
				.getOrganizationFilePath();
		fileStack.push(new File(contactFilePath));
		String filePath = UcManager.getInstance(getActivity()).getTargetFilePath();
		fileStack.push(new File(filePath));
		String downPath = FilePathUtil.getDefaultDownLoadPath(getActivity());
		fileStack.push(new File(downPath));

		mCleanCache.setTitle(getResources().getString(
				R.string.clean_cache)
				+ String.format("（%s）",
						DocumentUtils.convertStorage(getFilesSize(fileStack))));
	}

	/**
	 * Walks the trees depth first, using the stack as the work list instead of recursion. A
	 * directory is replaced by its children and a file adds its length. A path that does not exist
	 * is not a directory and has length 0, so it adds nothing. Example: a root holding 100- and
	 * 50-byte files and a subfolder with a 25-byte file gives 175. The stack is empty when the
	 * method returns.
	 */
	private long getFilesSize(Stack<File> stack) {
		File tmpFile;
		long cacheSize = 0L;
		while (!stack.isEmpty()) {
			tmpFile = stack.pop();
			if (tmpFile.isDirectory()) {
				File[] children = tmpFile.listFiles();
				// 目录无法读取时返回null
				if (children != null) {
					for (File file : children) {
						stack.push(file);
					}
				}
			} else {
				cacheSize += tmpFile.length();
			}
		}
		return cacheSize;
	}

	/**
	 * Maps the current password type to its description. NONE uses 0 as a marker, which becomes
	 * empty text on the last line.
	 */
	private void setAppPasswordText() {
		final int textRes;
		PasswordManager.AppPasswordType appPasswordType = PasswordManager.getInstance()
				.getAppPasswordType();
		switch (appPasswordType) {
		case NONE:
			textRes = 0;
			break;
		case PIN:
			textRes = R.string.password_description_pin;
			break;
		case PATTERN:
			textRes = R.string.password_description_pattern;
			break;
		// Any type without a case here throws, and that would happen in onResume, so a new
		// AppPasswordType constant needs its own case.
		default:
			throw new IllegalArgumentException("bad password type = "
					+ appPasswordType);
		}

		mLocalPwd.setText(textRes != 0 ? getResources().getString(textRes) : "");
	}

	/**
	 * 绑定下载service
	 */
	private void bindDownLoadService() {
		// BIND_AUTO_CREATE creates the service if it is not running. Binding is asynchronous, so
		// mBinder stays null until onServiceConnected runs.
		Intent intent = new Intent(getActivity(), NSMeapDownLoadService.class);
		getActivity().bindService(intent, mDownloadConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * service连接类
	 */
	class DownloadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NSMeapLogger.i(TAG, "Service connected!");
			// The cast requires the service's onBind to return its DownloadBinder.
			mBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the connection is lost, for example when the service's
			// process dies, not on unbindService. The last binder received is then told to stop
			// all downloads.
			NSMeapLogger.i(TAG, "Service disconnected!");
			if (mBinder != null) {
				mBinder.stopAllDownLoad();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		mSharedPreference.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("general_setting_msg_not_disturb")) {
			boolean checked = sharedPreferences.getBoolean(key, false);
			if (checked) {
				mPreferenceScreen.addPreference(mGroupNotDisturb);
			} else {
				mPreferenceScreen.removePreference(mGroupNotDisturb);
			}

			// Reminders change here only while all-day is checked: master on disables them and
			// master off enables them again.
			if (mNotDisturbAllDay.isChecked()) {
				mVoiceReminder.setEnabled(!checked);
				mVibrationReminder.setEnabled(!checked);
			}
		} else if (key.equals("general_setting_more")) {
			if (sharedPreferences.getBoolean(key, false)) {
				mCategoryOthers.addPreference(mGroupMore);
			} else {
				mCategoryOthers.removePreference(mGroupMore);
			}
		} else if (key.equals("pref_not_disturb_all_day")) {
			boolean checked = sharedPreferences.getBoolean(key, false);
			// All-day and only-night are kept opposite. setChecked stores the new value, which
			// calls this listener again for the other key. That call sets this box to the value it
			// already has, so nothing changes and the chain stops. Example: checking all-day
			// unchecks only-night, whose call keeps all-day checked.
			mNotDisturbOnlyNight.setChecked(!checked);
			mVoiceReminder.setEnabled(!checked);
			mVibrationReminder.setEnabled(!checked);
		} else if (key.equals("pref_not_disturb_only_night")) {
			// Unchecking only-night checks all-day, which then runs the branch above and disables
			// both reminders.
			mNotDisturbAllDay.setChecked(!sharedPreferences.getBoolean(key, false));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful verification goes on to password setup; a cancelled unlock does
		// nothing.
		if (requestCode == REQ_CODE_VERIFY_PASSWORD
				&& resultCode == Activity.RESULT_OK) {
			startPasswordSetupActivity();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The superclass result is kept for keys this switch does not handle.
		boolean handled = super.onPreferenceTreeClick(preferenceScreen,
				preference);

		switch (preference.getKey()) {
		// 本地应用密码
		case "general_setting_local_pwd":
			// 已设置密码时先验证原密码，再进入设置界面
			if (PasswordManager.getInstance().hasAppPassword()) {
				// The result comes back to onActivityResult, which opens setup only when
				// verification succeeded.
				startActivityForResult(
						UnlockActivity.getStartIntent(getActivity(), true),
						REQ_CODE_VERIFY_PASSWORD);
			} else {
				startPasswordSetupActivity();
			}
			handled = true;
			break;

		// 多语言设置
		case "pref_multi_language":
			startFragment(SettingsLanguageFragment.newInstance(),
					SettingsLanguageFragment.TAG_LANGUAGE_FRAGMENT);
			handled = true;
			break;
		case "pref_backup_recover":
			Intent preferenceIntent = new Intent(getActivity(),
					BackupRecoverActivity.class);
			AppManager.getAppManager().startActivity(getActivity(),
					preferenceIntent, "");
			handled = true;

			break;
		// 功能介绍
		case "pref_function_desc":
			Fragment fragment = SettingsAboutFragment.newInstance();
			startFragment(fragment, "TAG_ABOUT_FRAGMENT");
			handled = true;
			break;

		case "pref_check_server":
			Fragment checkServer = ServerCheckFragment.newInstance();
			startFragment(checkServer, "TAG_SERVER_CHECK");
			handled = true;
		default:
			break;
		}

		return handled;
	}

	private void startPasswordSetupActivity() {
		PasswordSetupActivity.startActivity(getActivity());
	}

	/**
	 * 替换fragment
	 *
	 * @param fragment
	 *            fragment实例
	 * @param tag
	 *            tag
	 */
	private void startFragment(Fragment fragment, String tag) {
		// Replaces the content of settings_container. Because the transaction is on the back
		// stack, Back returns to this screen; the tag lets the new fragment be found by
		// findFragmentByTag.
		getFragmentManager()
				.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.settings_container, fragment, tag)
				.addToBackStack(null).commit();
	}

	@Override
	public void onCacheCleanSuccess() {
		// Recomputes the size after the clean-cache preference reports success, so the title shows
		// the new total.
		setCacheSize();
	}

	@Override
	public void onVersionUpdateDownload(String url) {
		// Does nothing until the service has connected. The listener is created once and reused,
		// and it is registered for this URL before the download starts so no state change is
		// missed. The file goes to the public Downloads directory.
		if (mBinder != null) {
			if (mVersionDownloadListener == null) {
				mVersionDownloadListener = new AppUpdateDownloadListener(getActivity());
			}
			mBinder.addNSMeapOnStateChangeListener(url,
					mVersionDownloadListener);
			mBinder.startDownLoadByUrl(
					url,
					Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS)
							.getAbsolutePath(), true, null);
			// Each download creates a new progress dialog and replaces the reference that the
			// listener callbacks use.
			mAppUpdateProgressDialog = new AppUpdateProgressDialog(
					getActivity());
			mAppUpdateProgressDialog.show();
		}
	}

	/**
	 * 应用程序版本更新下载监听器
	 *
	 */
	private class AppUpdateDownloadListener extends VersionUpdateDownloadListener {

		AppUpdateDownloadListener(Context context) {
			super(context);
		}

		@Override
		public void onStop(String url) {
			// Each callback posts its dialog work to the main looper, because dialogs must be used
			// on the UI thread.
			super.onStop(url);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The failure dialog appears only if the progress dialog was still showing, so
					// a stop after the view is gone shows nothing. The inner check stops a second
					// failure dialog from stacking on one already shown.
					if (mAppUpdateProgressDialog != null
							&& mAppUpdateProgressDialog.isShowing()) {
						mAppUpdateProgressDialog.dismiss();

						if (mAppUpdateFailureDialog == null || !mAppUpdateFailureDialog.isShowing()) {
							mAppUpdateFailureDialog = createAlertDialog(getActivity(), "下载更新失败")
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					}
				}
			});
		}

		@Override
		public void onSuccess(String url, String filePath,
				String fileToken) {
			super.onSuccess(url, filePath, fileToken);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Success only closes the progress dialog; anything done with the file happens
					// in the superclass.
					if (mAppUpdateProgressDialog != null) {
						mAppUpdateProgressDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onFailure(String url, String error) {
			super.onFailure(url, error);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Handled the same way as onStop: close the progress dialog and show at most
					// one failure dialog.
					if (mAppUpdateProgressDialog != null
							&& mAppUpdateProgressDialog.isShowing()) {
						mAppUpdateProgressDialog.dismiss();

						if (mAppUpdateFailureDialog == null || !mAppUpdateFailureDialog.isShowing()) {
							mAppUpdateFailureDialog = createAlertDialog(getActivity(), "下载更新失败")
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					}
				}
			});
		}

		@Override
		public void onLoading(String url, final int total,
				final int progress, int rate) {
			super.onLoading(url, total, progress, rate);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mAppUpdateProgressDialog != null) {
						// Progress is a float ratio scaled to a percentage. Example: 512 of 2048
						// gives 0.25, so 25 is shown. With a total of 0, the ratio is NaN (rounded
						// to 0) or infinite (rounded to Integer.MAX_VALUE).
						float result = Float.valueOf(String
								.valueOf(progress))
								/ Float.valueOf(String.valueOf(total));

						mAppUpdateProgressDialog.setProgress(Math
								.round(result * 100));
					}
				}
			});
		}

		/**
		 * Not cancelable, so only its OK button closes the dialog.
		 */
		private AlertDialog.Builder createAlertDialog(Context context, CharSequence message) {
			return new AlertDialog.Builder(context, R.style.MessageDialogStyle)
					.setCancelable(false)
					.setMessage(message);
		}
	}

}
