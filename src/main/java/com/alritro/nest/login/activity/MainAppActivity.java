/*
 * The main tabbed screen shown after sign-in: a RadioGroup of five buttons swaps between fragments
 * held in one container, creating each on first use and hiding the previous one rather than
 * destroying it. onCreate resolves the current user from the intent or from NSIMService, builds
 * the tabs, binds the download and upload services, registers six broadcast receivers and asks for
 * the latest messages, and onDestroy undoes the bindings and registrations. Network replies and
 * service callbacks come back through the shared mHandler, whose message codes drive message
 * storage, the unread badge, logout results and update hints. Portal settings fetched from the
 * server are written into SharedPreferences and into the menu-item table.
 */
package com.alritro.nest.login.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.sas.utils.LogUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.portals.app.LoginInterceptorIntent;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.HorContactFragment;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.fragment.MsgFragment;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.BackupActivity;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.AutoUpdate;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.utils.UUIDUtils;
import com.alritro.nest.view.CircleRadioButton;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.MenuItemView;
import com.alritro.nest.view.NSMeapProgressDialog;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MainAppActivity extends BasicActivity {
    /**
     * Id of the tab button to re-check after recreation; -1 means nothing was saved, so initView
     * leaves the application tab selected. It is read from the saved-state bundle in onCreate
     * before initView runs, and written back under the key "checkID" by onSaveInstanceState.
     */
    private int checkID = -1;
    public String typeName = "";
    public RadioGroup mGroup;
    public RadioButton mDefaultButton;
    public RadioButton mContactButton;
    public CircleRadioButton mMarketButton;
    public CircleRadioButton mMessageButton;
    /**
     * Null until DownLoadServiceConnection receives the binder from NSMeapDownLoadService. It is
     * not reset on disconnect, so afterwards it still refers to the old binder.
     */
    public NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Bound by bindDownService and unbound in onDestroy, so the same instance must be used for
     * both calls.
     */
    public DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
    private String topic = "";
    /** 模块 */
    private String module = "";

    /**
     * fm and ft are reassigned on every commitFragment call and hold no state between tab
     * switches.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * The fragment most recently passed as the target of commitFragment. It becomes the fragment
     * that is hidden on the next switch, and mHandler checks it to decide whether update hints may
     * be shown.
     */
    private Fragment mCurrentFragment;
    /**
     * The five tab fragments. Each is created the first time its tab is selected, or adopted by
     * onAttachFragment when the fragment manager re-attaches an existing instance, so a restored
     * fragment is reused instead of a second one being added.
     */
    private Fragment mAppFragment, mContactFragment, mMarketFragment,
            mNoticeFragment, mMineFragment;
    public static final String IM_LOGIN_SUCCESS = "com.alritro.nest.login.activity.MainAppActivity.IM_LOGIN_SUCCESS";

    /**
     * The three receivers below, and the three further down, are registered in onCreate and
     * unregistered in onDestroy.
     */
    private HeadChangeReceiver headChangeReceiver = new HeadChangeReceiver();
    private UpdateConfigReceiver updateConfigReceiver = new UpdateConfigReceiver();
    private ClearDataSuccessReceiver clearDataSuccessReceiver = new ClearDataSuccessReceiver();
    /**
     * Image loader settings built in onCreate: options uses the head placeholder with a corner
     * radius of 20, and options_bg uses the menu icon with a radius of 0.
     */
    private DisplayImageOptions options, options_bg;
    /**
     * Preference keys under which getConfigDrawable stores the portal's left-menu and title image
     * values.
     */
    private static final String MENU_ITEM_LOGO = "menu_item_logo";
    public static final String TITLE_BG = "title_bg";
    public static final String HEAD_CHANGE_ACTION = "head_change_action";
    /**
     * User id taken from the "user" extra, or the NSIMService nid when that extra is empty. It is
     * the key for the user and department lookups in initView and HeadChangeReceiver.
     */
    private String mCurrentUser;
    private User mUser;
    private UserDeparment mUserDepartment;
    /**
     * Set to this activity in onCreate. It is null during field initialisation, so the handler and
     * receivers can use it only once onCreate has run.
     */
    private Context context;
    private String companyId;
    /**
     * The "imusername" preferences opened in onCreate. They must be opened before initView,
     * because initView starts the getConfigDrawable request whose reply writes into them.
     */
    private SharedPreferences sp;
    private LinearLayout mMenuItemContainer;
    private ResetPasswordReceiver resetPasswordReceiver = new ResetPasswordReceiver();
    private LoginOtherDeviceReceiver loginOtherDeviceReceiver = new LoginOtherDeviceReceiver();
    private Intent serviceIntent;
    private HandleDotReceiver handleDotReceiver = new HandleDotReceiver();
    public static final String HANDLE_DOT = "com.alritro.nest.login.activity.MainAppActivity.MSG_DOT_HANDLE";
    /**
     * While this is true, setRed skips its database check. onPause always clears it, so the next
     * onResume recomputes the badge.
     */
    private boolean hasNotice = false;
    public static final String REST_PASSWORD = "com.alritro.nest.login.activity.MainAppActivity.REST_PASSWORD";
    public static final String LOGINONOTHERDEVICE = "com.alritro.nest.login.activity.MainAppActivity.LOGINONOTHERDEVICE";
    public static boolean isRecover = false;

    /**
     * Bound with BIND_AUTO_CREATE at the end of onCreate and unbound in onDestroy. The binder it
     * receives is stored in the static mUploadBinder.
     */
    private ServiceConnection upLoadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Logs the previous binder value before it is replaced, so the first connection logs
            // null.
            NSMeapLogger.e("mUploadBinder----" + mUploadBinder);
            mUploadBinder = (NSMeapUploadService.UploadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls onServiceDisconnected only when the hosting process is lost, not on
            // unbindService. The null check covers a loss that happens before any binder has
            // arrived.
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部上传");
            if (null != mUploadBinder) {
                mUploadBinder.stopAllUpload();
            }
        }
    };

    /**
     * Static, so it is shared by all instances of this activity and stays set after the activity
     * that bound it is destroyed.
     */
    public static NSMeapUploadService.UploadBinder mUploadBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflating activity_main must come before initView, which looks up main_group and the tab
        // buttons by id.
        super.onCreate(savedInstanceState);
        // currentThreadTimeMillis measures CPU time spent by this thread, not wall-clock time, so
        // the logged number is not a timestamp.
        Log.i("xxx", "handleMessage: time5=" + SystemClock.currentThreadTimeMillis());
        setContentView(R.layout.activity_main);
        NSMeapLogger.d("life:::::onCreate");
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("imusername", 0);
        context = this;
        mCurrentUser = getIntent().getStringExtra("user");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, and both fall
        // back to the NSIMService nid.
        if (TextUtils.isEmpty(mCurrentUser)) {
            mCurrentUser = NSIMService.getInstance(context).getNid();
        }

        // Both option sets decode into RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888, and subsample by an integer factor. They show the same placeholder while
        // loading, on failure and for an empty URI.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage).showImageOnLoading(R.drawable.nopeopleheadimage)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();

        options_bg = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.menu_left_icon)
                .showImageOnFail(R.drawable.menu_left_icon).showImageOnLoading(R.drawable.menu_left_icon).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
        // A launch from a notification with no known user sends the user to LoginActivity and
        // calls AppManager's no-argument finishActivity. Execution then continues through the rest
        // of onCreate.
        if ("notice".equals(getIntent().getStringExtra("from"))) {
            if (mCurrentUser == null || "".equals(mCurrentUser)) {
                Intent intent = new Intent(MainAppActivity.this, LoginActivity.class);
                AppManager.getAppManager().startActivity(MainAppActivity.this, intent, "");
                AppManager.getAppManager().finishActivity();
            }
        }

        companyId = NSIMService.getInstance(context).getCompanyId();
        // The saved tab id is read here, before initView, because initView is the place that
        // checks it.
        if (savedInstanceState != null) {
            checkID = savedInstanceState.getInt("checkID", -1);
        }
        initView();
        bindDownService();
        // "through_login" defaults to true, so the local-password screens open only when a caller
        // passes false explicitly. Password type 1 opens the digital screen, 2 opens the gesture
        // screen, and any other value opens nothing.
        if (!getIntent().getBooleanExtra("through_login", true)) {
            if (SharePreferenceUtil.getInstance(context).getLocalePasswordType() == 1) {
                Intent intent = new Intent(MainAppActivity.this, DigitalPasswordSetActivity.class);
                AppManager.getAppManager().startActivity(MainAppActivity.this, intent, "");
            } else if (SharePreferenceUtil.getInstance(context).getLocalePasswordType() == 2) {
                Intent intent = new Intent(MainAppActivity.this, GesturePasswordSetActivity.class);
                AppManager.getAppManager().startActivity(MainAppActivity.this, intent, "");
            }
        }
        // A login token is requested only when IM is enabled for this user and ImUtils reports no
        // existing link.
        if (NSIMService.getInstance(context).hasIm() && !ImUtils.getInstance().isBeTalkLinked()) {
            RmadService.getBetalkLoginToken(context);
        }
        // Each receiver matches one action string. The update-config and clear-data actions are
        // literal strings here, while the other four use this class's public constants so that
        // senders can reference them.
        IntentFilter headChangefilter = new IntentFilter(HEAD_CHANGE_ACTION);
        registerReceiver(headChangeReceiver, headChangefilter);
        registerReceiver(updateConfigReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_update_config"));
        registerReceiver(clearDataSuccessReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_clear_data"));
        registerReceiver(handleDotReceiver, new IntentFilter(HANDLE_DOT));
        registerReceiver(resetPasswordReceiver, new IntentFilter(REST_PASSWORD));
        registerReceiver(loginOtherDeviceReceiver, new IntentFilter(LOGINONOTHERDEVICE));
        // The reply is delivered to mHandler, which is initialised as a field and therefore
        // already exists at this point.
        MessageRequest.takeLastestMessage(context, mHandler);
        Intent service = new Intent(context, NSMeapUploadService.class);
        bindService(service, upLoadServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Resolves the login state through LoginInterceptorIntent. If logged in, mUser is loaded from
     * the database only when it is still null; otherwise the login activity is started and this
     * activity is finished through AppManager.
     */
    private void checkLoginState(Context context) {
        LoginInterceptorIntent intent = new LoginInterceptorIntent(getIntent());
        intent.checkLoginState(this, new LoginInterceptorIntent.ResultCallback() {
            @Override
            public void onResult(boolean islogin, User user, String ticket) {
                if (islogin) {
                    if (mUser == null) {
                        try {
                            mUser = UcLibrayDBUtils.getInstance(context).getUser(NSIMService.getInstance(MainAppActivity.this).getNid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    UcManager.getInstance(MainAppActivity.this).startLoginActivity();
                    AppManager.getAppManager().finishActivity(MainAppActivity.this);
                }
            }
        });
    }

    /**
     * Routes a new intent by its extras. "from"=notice only logs an empty PortMessage and sets
     * isTo; "to" selects contact, notice, message or market; "forget_password"=password_page opens
     * the password dialog. Checking a tab button fires the RadioGroup listener, which performs the
     * actual fragment switch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        NSMeapLogger.e("life::::+"+intent.getStringExtra("to"));
        if ("notice".equals(intent.getStringExtra("from"))) {
            // isTo marks a launch from a notification and is cleared again in onStop.
            isTo = true;
            receiveMessage(new PortMessage());
        }
        if ("contact".equals(intent.getStringExtra("to"))) {
            if (mContactButton != null) {
                mContactButton.setChecked(true);
            }

            // Returning here when no nid is given also skips the message, market and password
            // branches below as well as super.onNewIntent.
            if (TextUtils.isEmpty(intent.getStringExtra("nid"))) {
                return;
            }

            Intent i = new Intent(this, IMUserInfoActivity.class);
            i.putExtra("nid", intent.getStringExtra("nid"));
            i.putExtra("user", NSIMService.getInstance(this).getNid());
            AppManager.getAppManager().startActivity(this, i, intent.getStringExtra("title"));
        }
        try {
            // Both "notice" and "message" select the same main_meeting tab.
            if ("notice".equals(intent.getStringExtra("to"))) {
                if (mMessageButton != null) {
                    mMessageButton.setChecked(true);
                }
            }
            if ("message".equals(intent.getStringExtra("to"))) {
                if (mMessageButton != null) {
                    mMessageButton.setChecked(true);
                }

                // With no messageId the method returns here, so the market and password checks and
                // super.onNewIntent do not run for this intent.
                if (TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
                    return;
                }

                // The lookup runs off the UI thread, and onPostExecute opens MessageDetailActivity
                // only when an item was produced; otherwise it shows a toast.
                new AsyncTask<Void, Void, MessageItem>() {

                    @Override
                    protected MessageItem doInBackground(Void... params) {
                        MessageItem companyMessage = null;
                        if (!TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
                        }
                        return companyMessage;
                    }

                    @Override
                    protected void onPostExecute(MessageItem companyMessage) {
                        super.onPostExecute(companyMessage);

                        if (null == companyMessage) {
                            NSMeapToast.showToast(MainAppActivity.this, "未找到企业咨询");
                        } else {
                            Intent i = new Intent(MainAppActivity.this, MessageDetailActivity.class);
                            i.putExtra("message", companyMessage);
                            AppManager.getAppManager().startActivity(MainAppActivity.this, i, intent.getStringExtra("title"));
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("market".equals(intent.getStringExtra("to"))) {
            if (mMarketButton != null) {
                mMarketButton.setChecked(true);
            }
            // With an appkey, the market tab is selected and the app's detail screen is opened.
            // The cast of context holds because onCreate set it to this activity.
            String appKey = intent.getStringExtra("appkey");
            if (!TextUtils.isEmpty(appKey)) {
                MarketFragment.goAppDeailActivityFromQR(((Activity) context), appKey, intent.getStringExtra("title"));
            }
        }

        if ("password_page".equals(intent.getStringExtra("forget_password"))) {
            showToLocalPasswordDialog();
        }

        // The default Activity.onNewIntent does not call setIntent, so getIntent() elsewhere still
        // returns the intent that first launched the activity.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here makes the next onResume re-run setRed.
        hasNotice = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NSMeapLogger.d("life:::::onResume");
        // The returned manager is not kept; only the getIntance call with this activity is made.
        NSMeapMessageManager.getIntance(this);
        setRed();
    }

    /**
     * Scans the stored message items on a background thread and returns true at the first item
     * whose unread count is above 0. For example, counts 0, 0 and 3 give true at the third item,
     * while a null or all-zero list gives false. onPostExecute runs on the UI thread, where
     * setUnread may touch views.
     */
    private void setRed() {
        if (!hasNotice) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    List<MessageItem> itemMsg = MessageItemDao.getInstance(MainAppActivity.this).getMessageItemList();
                    if (null != itemMsg) {
                        for (MessageItem item : itemMsg) {
                            if (item.getUnreadNum() > 0) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    setUnread(aBoolean);
                }
            }.execute();
        }
    }

    /**
     * Releases everything onCreate acquired. All steps share one try block, so an exception from
     * any of them skips the steps after it; it is printed and otherwise ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
            unregisterReceiver(headChangeReceiver);
            unregisterReceiver(updateConfigReceiver);
            unregisterReceiver(clearDataSuccessReceiver);
            unregisterReceiver(handleDotReceiver);
            unregisterReceiver(resetPasswordReceiver);
            unregisterReceiver(loginOtherDeviceReceiver);
            unbindService(upLoadServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Resets the notification-launch flag whenever the activity leaves the screen.
        isTo = false;
        super.onStop();
    }

    /**
     * Called when the fragment manager attaches a fragment, including re-attachment of fragments
     * restored after recreation. A fragment of a tab class whose field is still null is adopted
     * into that field and hidden at once, so restored tabs do not overlap; the selected tab is
     * shown later by commitFragment. Fragments of other classes, or arriving when the field is
     * already set, are left alone.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        NSMeapLogger.d("life:::::onAttachFragment");
        if (null == mMarketFragment && fragment instanceof MarketFragment) {
            mMarketFragment = fragment;
            getSupportFragmentManager().beginTransaction().hide(mMarketFragment).commit();
        } else if (null == mAppFragment && fragment instanceof HomeScrollFragment) {
            mAppFragment = fragment;
            getSupportFragmentManager().beginTransaction().hide(mAppFragment).commit();
        } else if (null == mContactFragment && fragment instanceof HorContactFragment) {
            mContactFragment = fragment;
            getSupportFragmentManager().beginTransaction().hide(mContactFragment).commit();
        } else if (null == mNoticeFragment && fragment instanceof MsgFragment) {
            mNoticeFragment = fragment;
            getSupportFragmentManager().beginTransaction().hide(mNoticeFragment).commit();
        } else if (null == mMineFragment && fragment instanceof MineFragment) {
            mMineFragment = fragment;
            getSupportFragmentManager().beginTransaction().hide(mMineFragment).commit();
        }
    }

    /**
     * Logs the message and always reports it as handled by returning true.
     */
    @Override
    public boolean receiveMessage(PortMessage message) {
        LogUtil.i("receiveMessage :: " + message.toString());
        return true;
    }

    public void openMenu() {
    }

    /**
     * Wires the tab RadioGroup, selects the default tab, restores a saved tab and loads the
     * current user. The listener must be set before setChecked(true), because checking the button
     * is what fires onCheckedChanged and adds the first fragment; at that moment mCurrentFragment
     * is null, so commitFragment takes its first-add branch.
     */
    private void initView() {
        mGroup = (RadioGroup) findViewById(R.id.main_group);
        findViewById(R.id.main_colleague).setVisibility(View.GONE);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                NSMeapLogger.e("按扭状态变化");
                switch (checkedId) {
                    case R.id.main_application:
                        if (mAppFragment == null) {
                            mAppFragment = new HomeScrollFragment();
                        }
                        commitFragment(mCurrentFragment, mAppFragment, null);
                        break;
                    case R.id.main_meeting:
                        if (mNoticeFragment == null) {
                            mNoticeFragment = new MsgFragment();
                        }
                        // Opening the message tab cancels the notification with id 1.
                        clearNotification();
                        commitFragment(mCurrentFragment, mNoticeFragment, null);
                        break;
                    case R.id.main_contact:
                        if (mContactFragment == null) {
                            mContactFragment = new HorContactFragment();
                        }
                        commitFragment(mCurrentFragment, mContactFragment, null);
                        break;
                    case R.id.main_market:
                        if (mMarketFragment == null) {
                            mMarketFragment = new MarketFragment();
                        }
                        commitFragment(mCurrentFragment, mMarketFragment, null);
                        // Entering the market tab hides the badge on the market button.
                        mMarketButton.show(false);
                        break;
                    case R.id.main_mine:
                        if (mMineFragment == null) {
                            mMineFragment = new MineFragment();
                        }
                        commitFragment(mCurrentFragment, mMineFragment, null);
                        break;
                    default:
                        break;
                }
            }
        });
        mDefaultButton = (RadioButton) findViewById(R.id.main_application);
        mDefaultButton.setChecked(true);
        mContactButton = (RadioButton) findViewById(R.id.main_contact);
        mMessageButton = (CircleRadioButton) findViewById(R.id.main_meeting);
        mMarketButton = (CircleRadioButton) findViewById(R.id.main_market);

        // A saved id triggers a second onCheckedChanged, which hides the home fragment and shows
        // the saved tab.
        if (checkID != -1) {
            mGroup.check(checkID);
        }

        // Loads the user and the first of their departments. If no user is found, the login screen
        // is started and the method returns before getConfigDrawable, so the portal request is
        // sent only when a user is known. The activity itself is not finished here.
        if (null == mUser) {
            if (null != mCurrentUser && !"".equals(mCurrentUser)) {
                // 找到当前用户
                try {
                    mUser = UcLibrayDBUtils.getInstance(context).getUser(mCurrentUser);
                    List<UserDeparment> userDeparments = UserDepartmentDao.getDepartmentListByUserId(this, mCurrentUser);
                    if (null != userDeparments && userDeparments.size() > 0) {
                        mUserDepartment = userDeparments.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mUser == null) {
                UcManager.getInstance(this).startLoginActivity();
                return;
            }
        }

        getConfigDrawable();
    }

    /**
     * Cancels the notification posted with id 1. NOTIFICATION_SERVICE always yields the
     * NotificationManager cast here.
     */
    private void clearNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
    }

    /**
     * Posts a getPortal request to the portal service with the bound tenant id and a labelName
     * taken from Tools.getDrawableSizeByPx. On result code 0 with a "Portal" bean, five values are
     * copied into sp: leftbg to menu_item_logo, title to title_bg, logo to logourl, bg to bgurl
     * and transition to welcome_bg. Failures are left to the base handler.
     */
    private void getConfigDrawable() {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this).getRequestUrl());
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId()));
        // Concatenating with "" turns the returned size into its decimal text, e.g. 48 becomes
        // "48".
        body.putParameter("labelName", StringEndpoint.get("" + Tools.getDrawableSizeByPx(this)));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code == 0) {
                        if (null != response.getBody() && null != response.getBody().getResponseBean()) {
                            DataBean dataBean = response.getBody().getResponseBean().getDataBean("Portal");
                            if (null != dataBean) {
                                String menu_item_log = (String) dataBean.getEndpointValue("leftbg");
                                // Each value is written with its own apply, which persists
                                // asynchronously. A null value passed to putString removes that
                                // key instead of storing anything.
                                sp.edit().putString(MENU_ITEM_LOGO, menu_item_log).apply();
                                String titleBg = (String) dataBean.getEndpointValue("title");
                                sp.edit().putString(TITLE_BG, titleBg).apply();
                                String logoUrl = (String) dataBean.getEndpointValue("logo");
                                sp.edit().putString("logourl", logoUrl).apply();
                                String bgUrl = (String) dataBean.getEndpointValue("bg");
                                sp.edit().putString("bgurl", bgUrl).apply();
                                String welcomeBg = (String) dataBean.getEndpointValue("transition");
                                sp.edit().putString("welcome_bg", welcomeBg).apply();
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

    /**
     * Posts a getPortalClient request for the bound tenant and turns each PortalClient bean into a
     * MenuItem with a fresh id and belong "menu". clientAction goes into reserve1 and entrancePos
     * into reserve2, which addMenuItems later reads on click. The stored rows are replaced only
     * when the server returns at least one bean, so an empty list leaves the old rows in place.
     */
    private void getConfigableInfoFromInternet(final Context context) {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setForce(true);
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortalClient"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId()));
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
                        if (null != response.getBody() && null != response.getBody().getResponseBean()) {
                            DataBean dataBean = response.getBody().getResponseBean().getDataBean("Portal");
                            if (null != dataBean) {
                                List<DataBean> beans = dataBean.getListDataBean("PortalClient");
                                if (null != beans && beans.size() > 0) {
                                    List<MenuItem> items = new ArrayList<MenuItem>();
                                    for (int i = 0; i < beans.size(); i++) {
                                        MenuItem menuItem = new MenuItem();
                                        menuItem.setId(UUIDUtils.getIqId());
                                        menuItem.setKey((String) beans.get(i).getEndpointValue("appKey"));
                                        menuItem.setBelong("menu");
                                        menuItem.setIconurl((String) beans.get(i).getEndpointValue("client"));
                                        menuItem.setName((String) beans.get(i).getEndpointValue("entranceName"));
                                        menuItem.setReserve1((String) beans.get(i).getEndpointValue("clientAction"));
                                        menuItem.setReserve2((String) beans.get(i).getEndpointValue("entrancePos"));
                                        items.add(menuItem);
                                    }

                                    // All rows with belong "menu" are deleted before the new list
                                    // is saved, so after success the table holds only the latest
                                    // set. An exception from either call is printed and ignored.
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

    /**
     * Reads the stored "menu" items on a background thread, yielding null if the query throws, and
     * hands the result to addMenuItems on the UI thread.
     */
    private void addConfigableApp(final Context context) {
        new AsyncTask<Void, Void, List<MenuItem>>() {

            @Override
            protected List<MenuItem> doInBackground(Void... params) {
                List<MenuItem> items = null;
                try {
                    items = UcLibrayDBUtils.getInstance(context).getDbUtils().findAll(Selector.from(MenuItem.class).where("belong", "=", "menu"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<MenuItem> menuItems) {
                super.onPostExecute(menuItems);
                addMenuItems(menuItems);
            }
        }.execute();
    }

    /**
     * Rebuilds the menu container: everything after the first two children is removed and one
     * MenuItemView is appended per item. For example, with 5 children, removeViews(2, 3) leaves 2.
     * A null or empty list leaves just those two.
     */
    private void addMenuItems(List<MenuItem> menuItems) {
        int count = mMenuItemContainer.getChildCount();
        // 保留前两个
        mMenuItemContainer.removeViews(2, count - 2);
        if (null != menuItems && menuItems.size() > 0) {
            for (final MenuItem item : menuItems) {
                MenuItemView mi = new MenuItemView(this, item.getIconurl(), item.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reserve1 "1" opens the app by its key. Any other value treats reserve2
                        // as a scan URL and starts whatever ScanExpenUtils resolves from it.
                        if ("1".equals(item.getReserve1())) {
                            QROpenAppUtil.openApp(MainAppActivity.this, item.getKey(), "");
                        } else {
                            ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(item.getReserve2());
                            ScanExpenUtils.startActivityByScanResponse(MainAppActivity.this, response,
                                    MainAppActivity.this.getString(R.string.button_back));
                        }
                    }
                });
                mMenuItemContainer.addView(mi);
            }
        }
    }

    /**
     * 检测联系人DB版本
     * 
     * @param context
     */
    private void checkContactVersion(final Context context) {
        // The device id, company id and mHandler are passed along, so the check's result comes
        // back to this activity as a message.
        UcManager.getInstance(context).checkDbVersion(AppUtil.getDeviceId(this), NSIMService.getInstance(context).getCompanyId(), mHandler);
    }

    /**
     * 同步联系人信息
     * 
     * @param context
     */
    private void syncDataFile(final Context context, int type) {
        // Reached from mHandler's 1000 case with the sync type. It passes a new Handler that has
        // no callback, so results sent to that handler are not processed by this activity.
        UcManager.getInstance(context).syncDataFile(type, NSIMService.getInstance(context).getCompanyId(),
                NSIMService.getInstance(this).getSSoTicket(), AppUtil.getDeviceId(context), new Handler());
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. Any incoming
     * message first dismisses a showing progress dialog, which is how the logout spinner closes.
     * Returning false lets Handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                nsMeapProgressDialog.dismiss();
            }
            switch (msg.what) {
                // msg.obj must be an Integer here; it becomes the sync type passed to
                // syncDataFile.
                case 1000:
                    syncDataFile(context, (Integer) msg.obj);
                    break;
                // A latest-messages reply, which handleSuccess stores before it refreshes the
                // badge.
                case 1:
                    handleSuccess(msg);
                    break;
                // msg.obj is read as a map. A missing "token" key saves null.
                case 5001:
                    Map<String, String> bodyMap = (Map<String, String>) msg.obj;
                    String token = bodyMap.get("token");
                    NSIMService.getInstance(MainAppActivity.this).saveBelrazoToken(token);
                    break;
                // msg.obj is an HTTP response whose bean is parsed into a list of apps to update.
                // Update hints are shown on the home fragment only when the list is non-empty and
                // the market tab is not current.
                case 100: {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (null != dataBean) {
                        List<AppBean> mUpdateList = new ArrayList<AppBean>();
                        mUpdateList.addAll(new AppUpdateListJson().appVersionListJson(dataBean));
                        if (mUpdateList.size() > 0 && !(mCurrentFragment instanceof MarketFragment)) {
                            ((HomeScrollFragment) mAppFragment).showUpdates(mUpdateList);
                        }
                    } else {
                        NSMeapLogger.i("dataBean is null.");
                    }
                    break;
                }
                // Shows a fixed toast and clears the force-update flag.
                case 100000:
                    NSMeapToast.showToast(MainAppActivity.this, "RMAD is newest.");
                    NSIMService.getInstance(MainAppActivity.this).setForceUpdateApp(false);
                    break;
                // Posted by logout's onFailure.
                case 401:
                    NSMeapToast.showToast(MainAppActivity.this, R.string.logout_error);
                    break;
                // Posted by logout when the server answers with code 0. The stored login is
                // removed in every case, but the activity finishes only when IM is enabled.
                case 400:
                    NSIMService.getInstance(context).removeLogin();
                    if (NSIMService.getInstance(MainAppActivity.this).hasIm()) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 提交fragment
     * 
     * @param fragmentFrom
     *            从fragment
     * @param fragmentTo
     *            到fragment
     * @param bundle
     *            传递的参数
     */
    private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle bundle) {
        // Records the target as current before doing any fragment work. A null source marks the
        // first tab shown: the target is removed (which has no effect if it is not attached) and
        // then added in a new transaction tagged with its class name. commitAllowingStateLoss
        // avoids the IllegalStateException thrown after onSaveInstanceState, at the cost of that
        // change being lost on restore.
        mCurrentFragment = fragmentTo;
        if (bundle != null) {
            fragmentTo.setArguments(bundle);
        }
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (fragmentFrom == null) {
            ft.remove(fragmentTo).commitAllowingStateLoss();
            ft = fm.beginTransaction();
            ft.add(R.id.main_fragment_container, fragmentTo, fragmentTo.getClass().getName());
            ft.commitAllowingStateLoss();
            return;
        }
        if (!fragmentTo.isAdded()) { // 先判断是否被add过
            // The remove and the add use separate transactions, so the remove is committed first
            // and the add then hides the source while attaching the target under its class-name
            // tag.
            ft.remove(fragmentTo).commitAllowingStateLoss();
            ft = fm.beginTransaction();
            ft.hide(fragmentFrom).add(R.id.main_fragment_container, fragmentTo, fragmentTo.getClass().getName());
            ft.commitAllowingStateLoss();
        } else {
            ft.hide(fragmentFrom).show(fragmentTo).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            // executePendingTransactions applies the hide and show at once instead of on a later
            // main-thread pass.
            fm.executePendingTransactions();
        }
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which matches the "none saved"
     * value that checkID expects.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mGroup != null) {
            outState.putInt("checkID", mGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The persistable variant stores the same key in the ordinary bundle, so either save path
        // restores identically.
        super.onSaveInstanceState(outState, outPersistentState);
        if (mGroup != null) {
            outState.putInt("checkID", mGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, when onCreate has already used the bundle's value in
        // initView, so this assignment affects only later readers of checkID.
        checkID = savedInstanceState.getInt("checkID", -1);
    }

    /**
     * On the update-config broadcast, re-fetches both the client menu list and the portal images,
     * passing the receiver's context to the menu fetch.
     */
    private class UpdateConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConfigableInfoFromInternet(context);
            getConfigDrawable();
        }
    }

    /**
     * Builds a new prompt dialog for each clear-data broadcast. Confirming dismisses it, starts
     * the login activity and finishes this one.
     */
    private class ClearDataSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(R.string.mima));
            dialog.setConfirmText("确定", new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                    UcManager.getInstance(MainAppActivity.this).startLoginActivity();
                    finish();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Reloads mUser from the database for mCurrentUser when the head-change broadcast arrives.
     * Errors are printed and the old value is kept.
     */
    class HeadChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mUser = UcLibrayDBUtils.getInstance(context).getUser(mCurrentUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the download binder for this activity. On an unexpected disconnect it stops every
     * download through the last binder received.
     */
    private class DownLoadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            if (null != downloadBinder) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * Calls NSMeapRMADEAppManager.getManager with this activity before binding the download
     * service with BIND_AUTO_CREATE. The connection stores the binder in downloadBinder.
     */
    private void bindDownService() {
        NSMeapRMADEAppManager.getManager(this);
        serviceIntent = new Intent(MainAppActivity.this, NSMeapDownLoadService.class);
        bindService(serviceIntent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    /**
     * Confirm with clear=true runs the server logout, while clear=false only finishes this
     * activity. Cancel just closes the dialog.
     */
    private void showLogoutDialog(final boolean clear) {
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.exit), getString(R.string.exit_confirm));
        dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                if (clear) {
                    logout(context);
                } else {
                    finish();
                }

            }
        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirm opens BackupActivity; cancel clears the backup-interrupt flag in
     * SharePreferenceUtil.
     */
    private void showToBackupDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.backup), getString(R.string.to_backup));
        dialog.setConfirmText(getString(R.string.to_backup_activity), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                Intent intent = new Intent(MainAppActivity.this, BackupActivity.class);
                startActivity(intent);
            }
        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                SharePreferenceUtil.getInstance(MainAppActivity.this).setBackupInterupt(false);
            }
        });
        dialog.show();
    }

    /**
     * Created the first time logout runs and reused afterwards. mHandler dismisses it on any
     * message it receives.
     */
    private NSMeapProgressDialog nsMeapProgressDialog;

    /**
     * Shows the progress dialog and posts an SSO logout request carrying the device id and the
     * stored ticket. A reply with code 0 posts message 400 to mHandler, and a transport failure
     * posts 401; both are handled there on the main thread.
     */
    private void logout(final Context context) {
        if (null == nsMeapProgressDialog) {
            nsMeapProgressDialog = NSMeapProgressDialog.createDialog(context, null, 0, false);
        }

        nsMeapProgressDialog.show();
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
        head.setMethod(StringEndpoint.get("logout"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(this)));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code == 0) {
                        mHandler.sendEmptyMessage(400);
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    mHandler.sendEmptyMessage(401);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the badge on the main_meeting tab button.
     */
    private void setUnread(boolean tag) {
        ((CircleRadioButton) findViewById(R.id.main_meeting)).show(tag);
    }

    public boolean isProgressBarShow;
    /**
     * Set by onNewIntent for notification launches and cleared in onStop.
     */
    private boolean isTo;

    /**
     * Confirm opens LocalePasswordActivity through AppManager; cancel only closes the dialog.
     */
    private void showToLocalPasswordDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.locale_password), getString(R.string.to_password_activity_ornot));
        dialog.setConfirmText(getString(R.string.to_password_activity_reset), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                Intent intent = new Intent(MainAppActivity.this, LocalePasswordActivity.class);
                AppManager.getAppManager().startActivity(MainAppActivity.this, intent, "");
            }
        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the latest messages from a reply. It requires the reply to be an NSMeapHttpResponse;
     * any other object or null is only logged. A reply without a response bean logs its error bean
     * instead. The return inside try when the message database path is empty also skips the setRed
     * call and the broadcast at the end. Exceptions are printed, and the method then still
     * refreshes the badge and broadcasts.
     */
    private void handleSuccess(Message msg) {
        try {
            if (null != msg.obj) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (null != dataBean) {
                        List<MessageItem> messageItemList = MessageJson.takeLastestMessage(context, dataBean);
                        if (TextUtils.isEmpty(UcManager.getInstance(context).getMessageDatabasePath())) {
                            return;
                        }
                        NSMeapLogger.i("messageItemList.size() :: " + messageItemList.size());
                        if (messageItemList.size() > 0) {
                            for (MessageItem item : messageItemList) {
                                MessageItemDao.getInstance(context).saveOrUpdate(item);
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

        setRed();

        // The broadcast's action is MsgFragment's fully qualified class name.
        Intent i = new Intent(MsgFragment.class.getName());
        sendBroadcast(i);
    }

    /**
     * Starts an update check only when at least one installed app is recorded; AutoUpdate reports
     * back through mHandler.
     */
    public void checkAppsUpdate() {
        List<AppBean> mInstalledList = MyAppUtil.getMyAppFromDB(this);
        if (null != mInstalledList && mInstalledList.size() > 0) {
            AutoUpdate.update(this, mHandler, mInstalledList);
        }
    }

    /**
     * Wall-clock time, in milliseconds, of the most recent ACTION_DOWN seen by dispatchTouchEvent.
     */
    private long mDownTime = 0;
    private HomeTouchListener mTouchListener;

    /**
     * A single listener slot: each registration replaces the previous listener.
     */
    public interface HomeTouchListener {
        public boolean homeTouch(MotionEvent ev);
    }

    public void registerHomeTouchLister(HomeTouchListener homeTouch) {
        this.mTouchListener = homeTouch;
    }

    /**
     * Treats a press held longer than 2000 ms from DOWN to UP as a long press on the whole
     * activity. Example: down at 10000 and up at 12500 gives 2500, so the listener is told,
     * whereas exactly 2000 is not. The listener's return value is ignored, and every path still
     * calls super.dispatchTouchEvent, so views always receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        long defaultTimeDifVa = 2000L;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = DateUtil.getCurrentDate().getTime();
                break;

            case MotionEvent.ACTION_UP:
                long mTimeDifValue = DateUtil.getCurrentDate().getTime() - mDownTime;
                if (mTimeDifValue > defaultTimeDifVa) {
                    if (mTouchListener != null) {
                        mTouchListener.homeTouch(ev);
                        return super.dispatchTouchEvent(ev);
                    }
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * A broadcast carrying the HANDLE_DOT extra sets the badge directly from its boolean,
     * defaulting to false. Without the extra, the latest messages are fetched again and the reply
     * is handled by mHandler.
     */
    private class HandleDotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息处理
            if (intent.hasExtra(HANDLE_DOT)) {
                setUnread(intent.getBooleanExtra(HANDLE_DOT, false));
            } else {
                MessageRequest.takeLastestMessage(context, mHandler);
            }
        }
    }

    /**
     * 密码重置时触发
     */
    private class ResetPasswordReceiver extends BroadcastReceiver {
        /**
         * Shows an exit-only dialog. Confirming opens LoginActivity and finishes this activity
         * through AppManager, and there is no cancel button.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConfirmDialog dialog = new ConfirmDialog(MainAppActivity.this, getString(R.string.exit), getString(R.string.exit_must));
            dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                    Intent intent = new Intent(MainAppActivity.this, LoginActivity.class);
                    AppManager.getAppManager().startActivity(MainAppActivity.this, intent, "");
                    AppManager.getAppManager().finishActivity(MainAppActivity.this);
                }
            });
            dialog.show();
        }
    }

    /**
     * 新设备登陆时触发
     */
    private class LoginOtherDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "time" extra defaults to 0, which is formatted from its decimal text "0".
            // The device extra is concatenated as is, so a missing one appears as "null".
            String time = DateUtil.dateFormat(intent.getLongExtra("time", 0) + "", MainAppActivity.this);
            String text = getString(R.string.your_account) + time + getString(R.string.at) + intent.getStringExtra("device")
                    + getString(R.string.other_device_login);
            ConfirmDialog dialog = new ConfirmDialog(MainAppActivity.this, "", text);
            dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                }
            });
            // The dialog is shown only while the activity is not finishing.
            if (!MainAppActivity.this.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }

        }
    }
}
