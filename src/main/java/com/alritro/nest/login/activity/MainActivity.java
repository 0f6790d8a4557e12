package com.alritro.nest.login.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.apppassword.PasswordSetupActivity;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.meap.portals.app.LoginInterceptorIntent;
import com.alritro.model.User;
import com.alritro.nest.SensitiveFilter;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadService;
import com.alritro.nest.bind.net.TenantSP;
import com.alritro.nest.colleaguecircle.ColleagueCircleFragment;
import com.alritro.nest.contacts.HorContactFragment;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.PersonalDocumentListFragment;
import com.alritro.nest.home.activity.HomeFragment;
import com.alritro.nest.home.activity.InnerLightAppDownloadFragment;
import com.alritro.nest.home.activity.MessagePopupFragment;
import com.alritro.nest.home.fragment.MineFragment;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.utils.AutoUpdate;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.fragment.MessageFragment;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.restnetwork.model.PopupMessage;
import com.alritro.nest.restnetwork.model.PopupMessageGetResponse;
import com.alritro.nest.restnetwork.netcaller.AppMessageCaller;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.SettingsFeedbackActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.UUIDUtils;
import com.alritro.nest.view.BadgeRadioButton;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Main tabbed screen. Each bottom radio button maps to one BaseFragment field; fragments are
 * created lazily, stay added, and are switched by hide/show, so a tab keeps its state while
 * another tab is shown. The activity also listens for several in-app broadcasts for as long as it
 * lives.
 */
public class MainActivity extends BasicActivity implements PersonalDocumentListFragment.ShowMessageCallback {

	public final static String APP_CONFIG_FILE_NAME = "AppConfig";
	public final static String TITLE_BG = "title_bg";
	private static final String MENU_ITEM_LOGO = "menu_item_logo";
	private static final String KEY_SAVED_STATE_CHECKED_ID = "CheckedId";

    @BindView(R.id.main_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.main_meeting)
    BadgeRadioButton mMessageButton;
    @BindView(R.id.main_application)
    RadioButton mServiceWindowButton;
    @BindView(R.id.main_fragment_container)
    FrameLayout mainFragmentContainer;

	private FragmentTransaction ft;
	private FragmentManager fm;
	private BaseFragment mCurrentFragment;
	private Context context;
	private User mUser;

	private boolean mHasNewVersion;
	private DisplayImageOptions options;

	private BaseFragment mHomeFragment;
	private BaseFragment mColleagueFragment;
	private BaseFragment mNoticeFragment;
	private BaseFragment mMianFragment;
	private BaseFragment mContactFragment;

	private String mCurrentUser;
	private AlertDialog mPassswordClearedDialog;
	private CharSequence mPasswordClearedMessage;

	public static final String PARAM_PASSWORD_CLEARED_MESSAGE = "PARAM_PASSWORD_CLEARED_MESSAGE";

	public static final String HANDLE_DOT = "com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE";
	public static final String REST_PASSWORD = "com.alritro.nest.login.activity.MainActivity.REST_PASSWORD";
	public static final String LOGINONOTHERDEVICE = "com.alritro.nest.login.activity.MainActivity.LOGINONOTHERDEVICE";

	private int mCheckedId = -1;
	public String typeName = "";

	SystemBarTintManager mTintManager;
	public static final int STATUS_BAR_COLOR_ID_HOME = R.color.color_F04469;
	public static final int STATUS_BAR_COLOR_ID_OTHER = R.color.app_color_primary_dark;
	public static boolean isRecover = false;

	private ColleagueCircleFragment.OnActivityResultListener colleagueCircleListener;
	private MainActivity.UpdateConfigReceiver updateConfigReceiver = new MainActivity.UpdateConfigReceiver();
	private ClearDataSuccessReceiver clearDataSuccessReceiver = new MainActivity.ClearDataSuccessReceiver();
	private ResetPasswordReceiver resetPasswordReceiver = new ResetPasswordReceiver();
	private LoginOtherDeviceReceiver loginOtherDeviceReceiver = new LoginOtherDeviceReceiver();
	private ImLoginSuccessReceiver loginSuccessReceiver = new ImLoginSuccessReceiver();
	private HandleDotReceiver handleDotReceiver = new MainActivity.HandleDotReceiver();
	/**
	 * Dispatches on msg.what. Returning false lets the Handler's own handleMessage run as well.
	 * For what 5, a non-response obj is ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handleSuccess(msg);
				break;
			case 5:
				if (msg.obj instanceof NSMeapHttpResponse) {
					handleTakeMessageSuccess((NSMeapHttpResponse) msg.obj, msg.getData());
				}
				break;
			case 100: {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					List<AppBean> mUpdateList = new ArrayList<AppBean>();
					AppUpdateListJson appUpdateListJson = new AppUpdateListJson();
					mUpdateList.addAll(appUpdateListJson.appVersionListJson(dataBean));
				} else {
					NSMeapLogger.i("dataBean is null.");
				}
				break;
			}
			case 1000:
				// msg.obj must be an Integer here; it is unboxed as the sync code.
				syncDataFile(context, (Integer) msg.obj);
				break;
			case 100000:
				NSMeapToast.showToast(MainActivity.this, "RMAD is newest.");
				NSIMService.getInstance(MainActivity.this).setForceUpdateApp(false);
				break;
			default:
				break;
			}
			return false;
		}
	});
	private boolean mAppCanUpdateDialogIsShowing = false;
	private PortalUpdateRequest mUpdateRequest;
	private boolean isAppForeground = false;

	private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {
		@Override
		public void onCreate(List<MessageItem> items) {
			updateMessageBadge();
		}

		@Override
		public void onUpdate(List<MessageItem> items) {
			updateMessageBadge();
		}

		@Override
		public void onDelete(List<MessageItem> items) {
			updateMessageBadge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start, so a recreated activity does not turn the mobile data dialog flag
		// back on.
		if (savedInstanceState == null) {
			SharePreferenceUtil.getInstance(this).setDisplayMobileDataDialog(true);
		}
		// Headless fragment with no container, so it can be added before setContentView.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(new InnerLightAppDownloadFragment(), "").commit();
		}

		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		findViewById(R.id.main_market).setVisibility(View.GONE);
		NSMeapLogger.d("life:::::onCreate");
		context = this;
		mUpdateRequest = new PortalUpdateRequest(this, true);
		// The tenant's sensitive words, for the chat screen's text filter (ChatDetailsActivity).
		SensitiveFilter.getInstance().getFilters(this);
		mPasswordClearedMessage = getIntent().getStringExtra(PARAM_PASSWORD_CLEARED_MESSAGE);
		if (!TextUtils.isEmpty(mPasswordClearedMessage)) {
			showPasswordClearedDialog(mPasswordClearedMessage);
		}
		mCurrentUser = NSIMService.getInstance(this).getNid();
		if (TextUtils.isEmpty(mCurrentUser)) {
			mCurrentUser = NSIMService.getInstance(context).getNid();
		}

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_avatar)
				.showImageOnFail(R.drawable.ic_default_avatar).showImageOnLoading(R.drawable.ic_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).displayer(new RoundBitmapDisplayer(0))
				.build();

		// Opened from a notification with no logged-in user: go to login and close this screen.
		if ("notice".equals(this.getIntent().getStringExtra("from"))) {
			if (mCurrentUser == null || "".equals(mCurrentUser)) {
				Intent intent = new Intent(this, LoginActivity.class);
				AppManager.getAppManager().startActivity(this, intent, "");
				AppManager.getAppManager().finishActivity();
				return;
			}
		}
		// Must follow ButterKnife.bind, because it checks bound buttons, and the mCurrentUser
		// lookup, because it loads the user by that id.
		initView(savedInstanceState);

		// Set Message Badge
		updateMessageBadge();
		// Runs after initView, so it overrides the default or restored tab.
		if ("notice".equals(this.getIntent().getStringExtra("to"))) {
			NSMeapLogger.d("Jump to Message fragment");
			if (mMessageButton != null) {
				mMessageButton.setChecked(true);
			}
		}

		NSMeapRMADEAppManager.getManager(this);

		// If IM is already linked, the session listener is registered now. Otherwise a token is
		// requested, and handleImLoginSuccess runs when the IM_LOGIN_SUCCESS broadcast arrives.
		if (NSIMService.getInstance(this).hasIm()) {
			if (ImUtils.getInstance().isBeTalkLinked()) {
				handleImLoginSuccess();
			} else {
				RmadService.getBetalkLoginToken(this);
			}
		} else {
			NSMeapLogger.i("IM is disabled");
		}

		// Every receiver registered here is unregistered in onDestroy; a new one needs a matching
		// call there.
		registerAppReceiver(updateConfigReceiver,
				new IntentFilter("com_alritro_nest_message_MessageCommand_update_config"));
		registerAppReceiver(clearDataSuccessReceiver,
				new IntentFilter("com_alritro_nest_message_MessageCommand_clear_data"));
		registerAppReceiver(handleDotReceiver, new IntentFilter(HANDLE_DOT));
		registerAppReceiver(loginSuccessReceiver, new IntentFilter("com.alritro.nest.RmadService.IM_LOGIN_SUCCESS"));
		registerAppReceiver(resetPasswordReceiver, new IntentFilter(REST_PASSWORD));
		registerAppReceiver(loginOtherDeviceReceiver, new IntentFilter(LOGINONOTHERDEVICE));

		MessageRequest.takeLastestMessage(context, mHandler);

		checkVersionUpdate();

	}

	/**
	 * From Android 13 receivers take an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from
	 * other apps out.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * On success, mUser is loaded from the local DB only if still null; a DB error leaves it null.
	 * On failure, the login screen is started and this activity finished.
	 */
	private void checkLoginState(Context context) {
		LoginInterceptorIntent loginInterceptorIntent = new LoginInterceptorIntent(getIntent());
		loginInterceptorIntent.checkLoginState(this, new LoginInterceptorIntent.ResultCallback() {
			@Override
			public void onResult(boolean result, User user, String ticket) {
				if (result) {
					if (mUser == null) {
						try {
							mUser = UcLibrayDBUtils.getInstance(context)
									.getUser(NSIMService.getInstance(MainActivity.this).getNid());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					UcManager.getInstance(MainActivity.this).startLoginActivity();
					AppManager.getAppManager().finishActivity(MainActivity.this);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Extras are read from the new intent parameter, because getIntent() still returns the
		// intent that first started the activity.
		NSMeapLogger.e("life::::+" + intent.getStringExtra("to"));
		if ("notice".equals(intent.getStringExtra("from"))) {
			receiveMessage(new PortMessage());
		}
		try {
			if ("notice".equals(intent.getStringExtra("to"))) {
				if (mMessageButton != null) {
					mMessageButton.setChecked(true);
				}
			}
			if ("message".equals(intent.getStringExtra("to"))) {
				if (mMessageButton != null) {
					mMessageButton.setChecked(true);
				}
				// Jump to Message fragment,when click the Notification
				if (TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
					return;
				}
				new AsyncTask<Void, Void, MessageItem>() {
					@Override
					protected MessageItem doInBackground(Void... params) {
						if (!TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(MessageItem companyMessage) {
						super.onPostExecute(companyMessage);

						if (companyMessage == null) {
							NSMeapToast.showToast(MainActivity.this, "未找到企业咨询");
						} else {
							Intent i = new Intent(MainActivity.this, MessageDetailActivity.class);
							i.putExtra("message", companyMessage);
							AppManager.getAppManager().startActivity(MainActivity.this, i,
									intent.getStringExtra("title"));
						}
					}

				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try above; "market" opens app details only for a non-empty appkey.
		if ("market".equals(intent.getStringExtra("to"))) {
			String appKey = intent.getStringExtra("appkey");
			if (!TextUtils.isEmpty(appKey)) {
				AppBeanOperate.openAppDetailFromQR(this, appKey, intent.getStringExtra("title"));
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Display message popup when application bring from background to
		// foreground
		if (!isAppForeground) {
			checkPopupMessage();
		}
		NSMeapLogger.d("life:::::onResume");
		NSMeapMessageManager.getIntance(this);
		updateMessageBadge();
		if (NSIMService.getInstance(this).hasCrash()) {
			showCrashDialog();
		}

	}

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether this app's task was still on top at the moment this activity stopped.
        isAppForeground = isForeground();
    }

	/**
	 * Check version update.
	 */
	private void checkVersionUpdate() {

		if (NSMeapNetWorkUtil.isNetworkConnected(context)) {
			// Screens larger than 6 send "3", all others "2".
			if (DeviceUtil.getTabletSize(this) > 6) {
				mUpdateRequest.checkVersion(null, "3");
			} else {
				mUpdateRequest.checkVersion(null, "2");
			}
		}
	}

	@Override
	protected void onNewAppVersionDetected(String updateInfo, final String url, String version, boolean force) {
		// Versions up to 2.0.0.74 are not prompted
		try {
			// If the comparison throws, the check is skipped and the prompt still shows.
			if (MyAppUtil.compareVersion(version, "2.0.0.74") <= 0) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only one update dialog at a time; the flag is cleared on dismiss.
		if (mAppCanUpdateDialogIsShowing) {
			return;
		}
		final String dialogMsg;
		if (force) {
			if (!TextUtils.isEmpty(updateInfo)) {
				dialogMsg = getString(R.string.version_force_update_msg_with_intro, Html.fromHtml(updateInfo).toString());
			} else {
				dialogMsg = getString(R.string.version_force_update_msg);
			}
		} else {
			if (TextUtils.isEmpty(updateInfo)) {
				dialogMsg = getString(R.string.version_need_update);
			} else {
				dialogMsg = getString(R.string.version_need_update_with_intro, version, Html.fromHtml(updateInfo).toString());
			}
		}
		final AlertDialog.Builder builder = createAlertDialog(this, dialogMsg);
		builder.setPositiveButton(R.string.button_app_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(url);

			}
		});
		// A forced update gets no cancel button, only download, and the back key does not close it.
		builder.setCancelable(!force);
		if (!force) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAppCanUpdateDialogIsShowing = false;
			}
		});
		builder.show();
		mAppCanUpdateDialogIsShowing = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != colleagueCircleListener) {
			colleagueCircleListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setOnActivityResultListener(ColleagueCircleFragment.OnActivityResultListener listener) {
		this.colleagueCircleListener = listener;
	}

	/**
	 * Runs DB queries, so it is only called from AsyncTask background threads. Muted IM sessions
	 * never add to the count; they only matter when nothing else is unread. For example, 2 system,
	 * 3 unmuted and 4 muted gives 5. With 0 system, 3 unmuted and 4 muted it gives 3. With 0
	 * system, 0 unmuted and 4 muted it gives -1, meaning a dot with no number. With all three at 0
	 * it gives 0.
	 */
	private int getBadgeNumber() {
		int sysMsgCount = (int) MessageContentDao.getInstance(this).getUnreadCount();
		List<MessageItem> itemIm = ImUtils.getInstance().getSessionList();
		int imMsgCount = 0;
		int imMuteMsgCount = 0;
		if (itemIm != null) {
			for (MessageItem item : itemIm) {
				if (item.isMute()) {
					imMuteMsgCount += item.getUnreadNum();
				} else {
					imMsgCount += item.getUnreadNum();
				}
			}
		}
		if (sysMsgCount > 0) {
			imMsgCount += sysMsgCount;
		} else if (imMsgCount <= 0) {
			if (imMuteMsgCount > 0) {
				imMsgCount = -1;
			} else {
				imMsgCount = 0;
			}
		}
		return imMsgCount;
	}

	/**
	 * Counts off the main thread and sets the badge on the UI thread.
	 */
	private void updateMessageBadge() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return getBadgeNumber();
			}

			@Override
			protected void onPostExecute(Integer totalUnreadNum) {
				super.onPostExecute(totalUnreadNum);
				updateMessageBadge(totalUnreadNum);
			}
		}.execute();
	}

	/**
	 * Any non-zero value, including the -1 from getBadgeNumber, shows the badge; only exactly 0
	 * hides it.
	 */
	private void updateMessageBadge(int num) {
		if (num != 0) {
			mMessageButton.showBadge();
		} else {
			mMessageButton.hidBadge();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(updateConfigReceiver);
			unregisterReceiver(clearDataSuccessReceiver);
			unregisterReceiver(handleDotReceiver);
			unregisterReceiver(loginSuccessReceiver);
			unregisterReceiver(resetPasswordReceiver);
			unregisterReceiver(loginOtherDeviceReceiver);
			ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		NSMeapLogger.d("life:::::onAttachFragment");
		if (mContactFragment == null && fragment instanceof HorContactFragment) {
			mContactFragment = (HorContactFragment) fragment;
			getSupportFragmentManager().beginTransaction().hide(mContactFragment).commit();
		} else if (mNoticeFragment == null && fragment instanceof MessageFragment) {
			mNoticeFragment = (MessageFragment) fragment;
			getSupportFragmentManager().beginTransaction().hide(mNoticeFragment).commit();
		} else if (mMianFragment == null && fragment instanceof MineFragment) {
			mMianFragment = (MineFragment) fragment;
			getSupportFragmentManager().beginTransaction().hide(mMianFragment).commit();
		} else if (mHomeFragment == null && fragment instanceof HomeFragment) {
			mHomeFragment = (HomeFragment) fragment;
			getSupportFragmentManager().beginTransaction().hide(mHomeFragment).commit();
		} else if (mColleagueFragment == null && fragment instanceof ColleagueCircleFragment) {
			mColleagueFragment = (ColleagueCircleFragment) fragment;
		}
	}

	@Override
	public boolean receiveMessage(PortMessage message) {
		return true;
	}

	/**
	 * Lollipop and later use the window API. Older versions use one SystemBarTintManager, created
	 * on first use.
	 */
	public void setStatusBarColor(int colorId) {
		int color = getResources().getColor(colorId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(color);
		} else {
			if (mTintManager == null) {
				mTintManager = new SystemBarTintManager(this);
				mTintManager.setStatusBarTintEnabled(true);
			}
			mTintManager.setStatusBarTintColor(color);
		}
	}

	private void initView(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCheckedId = savedInstanceState.getInt(KEY_SAVED_STATE_CHECKED_ID, -1);
		}
		if (mCheckedId == -1) {
			// Select application fragment by default
			mServiceWindowButton.setChecked(true);
		} else {
			mRadioGroup.check(mCheckedId);
		}
		getConfigurableInfoFromInternet(context);
		if (mUser == null) {
			if (mCurrentUser != null && !"".equals(mCurrentUser)) {
				try {
					mUser = UcLibrayDBUtils.getInstance(context).getUser(mCurrentUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mUser == null) {
				UcManager.getInstance(this).startLoginActivity();
			}
		}
	}

    @OnCheckedChanged(R.id.main_pengyouquan)
    public void showColleague(boolean checked) {
        // Only the newly checked button acts; the unchecked event from the previous tab is
        // ignored.
        if (checked) {
            if (mColleagueFragment == null) {
                mColleagueFragment = new ColleagueCircleFragment();
            }
            commitFragment(mCurrentFragment, mColleagueFragment, null);
        }
    }

    @OnCheckedChanged(R.id.main_application)
    void showHome(boolean checked) {
        if (checked) {
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
            }
            commitFragment(mCurrentFragment, mHomeFragment, null);
        }
    }

    @OnCheckedChanged(R.id.main_documents)
    void showContact(boolean checked) {
        if (checked) {
            if (mContactFragment == null) {
                mContactFragment = HorContactFragment.newInstance();
            }
            commitFragment(mCurrentFragment, mContactFragment, null);
        }
    }

    @OnCheckedChanged(R.id.main_meeting)
    void showMessage(boolean checked) {
        if (checked) {
            if (mNoticeFragment == null) {
                mNoticeFragment = new MessageFragment();
            }
            // Opening the message tab also cancels pending message notifications.
            clearNotification();
            commitFragment(mCurrentFragment, mNoticeFragment, null);
        }
    }

    @OnCheckedChanged(R.id.main_setting)
    void showMain(boolean isChecked) {
        if (isChecked) {
            if (mMianFragment == null) {
                mMianFragment = new MineFragment();
            }
            commitFragment(mCurrentFragment, mMianFragment, null);
        }
    }

	private void clearNotification() {
		MessageNotificationController.getInstance().cancelNotification(this);
	}

	public void setVisibilityOfBottomNavigation(boolean visible) {
	}

	public void setVisibilityOfBottomDimView(boolean visible) {

	}

	private class UpdateConfigReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getConfigurableInfoFromInternet(context);
		}
	}

	/**
	 * Fetches the portal client entries for the bound tenant. Only on code 0 with a non-empty
	 * "PortalClient" list are all stored MenuItem rows with belong "menu" replaced by the new
	 * list. A missing or empty list leaves the stored menu as it was.
	 */
	private void getConfigurableInfoFromInternet(final Context context) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setForce(true);
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
		head.setMethod(StringEndpoint.get("getPortalClient"));
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("tenantId", StringEndpoint.get(TenantSP.getInstance(this).getBindTenantId()));
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (response.getBody() != null && response.getBody().getResponseBean() != null) {
							DataBean dataBean = response.getBody().getResponseBean()
									.getDataBean("Portal");
							if (dataBean != null) {
								List<DataBean> beans = dataBean.getListDataBean("PortalClient");
								if (beans != null && beans.size() > 0) {
									List<MenuItem> items = new ArrayList<MenuItem>();
									for (int i = 0; i < beans.size(); i++) {
										MenuItem menuItem = new MenuItem();
										// A fresh id on every refresh, so menu item ids do not
										// survive a reload.
										menuItem.setId(UUIDUtils.getIqId());
										menuItem.setKey((String) beans.get(i).getEndpointValue("appKey"));
										menuItem.setBelong("menu");
										menuItem.setIconurl(
												(String) beans.get(i).getEndpointValue("client"));
										menuItem.setName(
												(String) beans.get(i).getEndpointValue("entranceName"));
										menuItem.setReserve1(
												(String) beans.get(i).getEndpointValue("clientAction"));
										menuItem.setReserve2((String) beans.get(i)
												.getEndpointValue("entrancePos"));
										items.add(menuItem);
									}
									try {
										UcLibrayDBUtils.getInstance(context).getDbUtils().delete(MenuItem.class,
												WhereBuilder.b("belong", "=", "menu"));
										UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(items);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkContactVersion(Context context) {
		UcManager.getInstance(context)
				.checkDbVersion(AppUtil.getDeviceId(this), NSIMService.getInstance(context).getCompanyId(), mHandler);
	}


	/**
	 * Synchronizes the data file.
	 * 
	 * @param code
	 */
	private void syncDataFile(Context context, int code) {
		UcManager.getInstance(context).syncDataFile(code, NSIMService.getInstance(context).getCompanyId(),
				NSIMService.getInstance(this).getSSoTicket(), AppUtil.getDeviceId(context), new Handler());
	}

	/**
	 * mCurrentFragment is switched before the transactions. commitAllowingStateLoss lets a tab
	 * change after onSaveInstanceState go through without throwing; the saved checked id and
	 * onAttachFragment rebuild the tab state if that change is lost.
	 */
	private void commitFragment(BaseFragment fragmentFrom, BaseFragment fragmentTo, Bundle bundle) {
		mCurrentFragment = fragmentTo;
		if (bundle != null) {
			fragmentTo.setArguments(bundle);
		}
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		// First tab shown, with nothing to hide: any stale instance is removed in one transaction,
		// then the fragment is added in a second.
		if (fragmentFrom == null) {
			ft.remove(fragmentTo).commitAllowingStateLoss();
			ft = fm.beginTransaction();
			ft.add(R.id.main_fragment_container, fragmentTo, fragmentTo.getClass().getName());
			ft.commitAllowingStateLoss();
		} else {
			// Already added: a plain hide/show. executePendingTransactions applies it at once
			// instead of on the next loop pass.
			if (fragmentTo.isAdded()) {
				ft.hide(fragmentFrom).show(fragmentTo).commitAllowingStateLoss();
				fm.executePendingTransactions();
			} else {
				// Not yet added: the same remove-then-add as above, with the previous tab hidden
				// in the add transaction. Adds stay off the back stack, so back does not undo a tab.
				ft.remove(fragmentTo).commitAllowingStateLoss();
				ft = fm.beginTransaction();
				ft.hide(fragmentFrom).add(R.id.main_fragment_container, fragmentTo, fragmentTo.getClass().getName());
				ft.commitAllowingStateLoss();
			}
			fragment = fragmentTo;
			// These refresh hooks run on every switch to an existing tab, but not on the first-tab
			// path above.
			if (fragmentTo instanceof MineFragment) {
				((MineFragment) fragmentTo).refreshUserInfo();
			} else if(fragmentTo instanceof ColleagueCircleFragment) {
                ((ColleagueCircleFragment) fragmentTo).showLightContent();
            }
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity is going to be destroyed, so the radio group state needs to be saved.
		if (mRadioGroup != null) {
			// The checked button id is read back in initView after recreation.
			outState.putInt(KEY_SAVED_STATE_CHECKED_ID, mRadioGroup.getCheckedRadioButtonId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showFailDialog(String message) {
		// Hints show only while the document tab is current; otherwise the message is dropped.
		if (mCurrentFragment instanceof DocumentFragment) {
			dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(this, message));
		}
	}

	@Override
	public void showSuccessDialog(String message) {
		if (mCurrentFragment instanceof DocumentFragment) {
			dismissDialogAfterOneSecond(SimpleHintDialog.showSuccessDialog(this, message));
		}
	}

	public void onEmailLoginSuccess() {
	}

	/**
	 * After this, every IM session create, update or delete refreshes the badge.
	 */
	private void handleImLoginSuccess() {
		updateMessageBadge();
		ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);
	}

	private class ImLoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleImLoginSuccess();
		}
	}

	/**
	 * Persists each latest MessageItem and, for those with unread content, requests their contents
	 * with mHandler as the reply target. Nothing is stored while the message database path is
	 * empty. A response without a response bean is logged from its error bean.
	 */
	private void handleSuccess(final Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<MessageItem> messageItemList = MessageJson.takeLastestMessage(context, dataBean);
						if (!TextUtils.isEmpty(UcManager.getInstance(this).getMessageDatabasePath())) {
							NSMeapLogger.i("messageItemList.size() :: " + messageItemList.size());
							if (messageItemList.size() > 0) {
                        		/* When a new message, update system messages */
								for (MessageItem item : messageItemList) {
									MessageItemDao.getInstance(context).saveOrUpdate(item);
									if (item.hasUnread()) {
										MessageRequest.takeMessage(context, mHandler, item.getTopic(), item.getModule());
									}
								}
							}
						}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LoginOtherDeviceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	private class ResetPasswordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Offers only an exit action, which leads back to the login screen and closes this
			// one.
			final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, getString(R.string.exit), getString(R.string.exit_must));
			dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {
				@Override
				public void doOperate() {
					dialog.dismiss();
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					AppManager.getAppManager().startActivity(MainActivity.this, intent, "");
					AppManager.getAppManager().finishActivity(MainActivity.this);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Contents are stored, then the owning MessageItem's unread count is recounted from stored
	 * contents, so re-delivered contents do not inflate it. The topic and module are taken from
	 * the first bean only, so one response is expected to belong to a single topic. The
	 * "MessageFragment" broadcast afterwards lets the message list reload.
	 */
	public void handleTakeMessageSuccess(NSMeapHttpResponse response, final Bundle data) {
		new AsyncTask<NSMeapHttpResponse, Void, Integer>() {
			@Override
			protected Integer doInBackground(NSMeapHttpResponse... params) {
				NSMeapHttpResponse httpResponse = params[0];
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				List<MessageContentBean> messageContentBeanList = null;
				if (dataBean != null) {
					messageContentBeanList = MessageJson.takeMessage(context, dataBean);
					for (MessageContentBean contentBean : messageContentBeanList) {
						MessageContentDao.getInstance(context).saveOrUpdate(contentBean);
					}
				}
				if (messageContentBeanList == null || messageContentBeanList.isEmpty()) {
				} else {
					String topic = messageContentBeanList.get(0).getTopic();
					String module = messageContentBeanList.get(0).getModule();
					MessageItem item = MessageItemDao.getInstance(context)
							.getMessageItemById(module, topic);
					item.setUnreadNum((int) MessageContentDao.getInstance(context)
							.getUnreadCount(topic, module));
					MessageItemDao.getInstance(context).saveOrUpdate(item);
				}
				return getBadgeNumber();
			}

			@Override
			protected void onPostExecute(Integer totalUnreadNum) {
				super.onPostExecute(totalUnreadNum);
				updateMessageBadge(totalUnreadNum);
				Intent i = new Intent("MessageFragment");
				sendBroadcast(i);
			}

		}.execute(response);
	}

	private class ClearDataSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this.getActivity(),
					MainActivity.this.getResources().getString(R.string.prompt),
					MainActivity.this.getResources().getString(R.string.mima));
			dialog.setConfirmText("确定", new ConfirmDialog.ClickListenerInterface() {
				@Override
				public void doOperate() {
					dialog.dismiss();
					UcManager.getInstance(MainActivity.this).startLoginActivity();
					MainActivity.this.finish();
				}
			});
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}
	}

	private void checkAppsUpdate() {
		List<AppBean> mInstalledList = MyAppUtil.getMyAppFromDB(this);
		if (mInstalledList != null && mInstalledList.size() > 0) {
			AutoUpdate.update(this, mHandler, mInstalledList);
		}
	}

	private class HandleDotReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMessageBadge();
			// A dot event refreshes the badge and also fetches the latest messages again.
			MessageRequest.takeLastestMessage(context, mHandler);
		}
	}

	private void showPasswordClearedDialog(CharSequence message) {
		// One dialog is built once, cannot be cancelled, and is reused; later calls only replace
		// its message.
		if (mPassswordClearedDialog == null) {
			mPassswordClearedDialog = createAlertDialog(this, message).setCancelable(false)
					.setPositiveButton(R.string.forget_password_login_dialog_positive_button_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PasswordSetupActivity.startActivityAfterPasswordResetLogin(MainActivity.this);
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
		} else {
			mPassswordClearedDialog.setMessage(message);
		}
		mPassswordClearedDialog.show();
	}

	public void switchToMessageUi() {
		mRadioGroup.check(R.id.main_meeting);
	}

	private void showCrashDialog() {
		AlertDialog crashDialog = createAlertDialog(this, R.string.app_crash_dialog_message_text)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this, SettingsFeedbackActivity.class);
				intent.putExtra("has_crash", true);
				AppManager.getAppManager().startActivity(MainActivity.this, intent, "");
				// The crash flag is cleared whichever button is pressed, so the dialog shows once
				// per recorded crash.
				NSIMService.getInstance(MainActivity.this).saveCrash(false);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NSIMService.getInstance(MainActivity.this).saveCrash(false);
			}
		})
		.create();
		crashDialog.show();
	}

	private void checkPopupMessage() {
		// An unfinished popup request is cancelled first, so only the newest reply shows a popup.
		if (mNetCall != null && !mNetCall.isCanceled()) {
			mNetCall.cancel();
		}
		mNetCall = AppMessageCaller.getPopupMessage(NSIMService.getInstance(this).getSSoTicket(),
				new NetCallback<PopupMessageGetResponse>(PopupMessageGetResponse.class) {
					@Override
					public void onSuccess(PopupMessageGetResponse result) {
						// A null or empty list shows nothing; the list is copied into an ArrayList
						// for the popup fragment.
						if (result == null || result.getMessageList() == null || result.getMessageList().size() == 0) {
							return;
						}
						List<PopupMessage> list = result.getMessageList();
						if (list != null) {
							MessagePopupFragment.show(MainActivity.this, getSupportFragmentManager(),
									new ArrayList<PopupMessage>(list));
						}
					}

					@Override
					public void onFail(int code, String message) {
						NSMeapLogger.e("code=" + code + " - " + message);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The current tab gets the back key first; it is passed on only when the fragment does not
		// consume it.
		if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Compares the top activity of the most recent task with this package. Since Android 5.0,
	 * getRunningTasks only reports the caller's own tasks.
	 */
	public boolean isForeground() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
