/*
 * Runs the sign-in screen and brings it to either a logged-in main screen or a result for the
 * caller. onCreate picks one of two layouts: a short authorize screen when LoginInterceptorIntent
 * says the caller is a third party and the stored session has not timed out, or the full login
 * form otherwise. login() locks the form and passes mhandler to UcManager.login. Every outcome
 * then comes back as a message to mhandler, keyed by msg.what. Success (100100) stores the session
 * fields and posts 300 through next(), which records the ticket and either returns it to the
 * caller or opens MainAppActivity before finishing. Portal logo, background and transition URLs
 * are fetched on start and kept in the "imusername" preferences.
 */
package com.alritro.nest.login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dynamic.permissions.NSMeapDynamicPermissionManager;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.portals.app.LoginInterceptorIntent;
import com.alritro.model.Company;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.DialogService;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.mine.WebCommonActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.LocationUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 登录
 */
public class LoginActivity extends BasicActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Private preferences file "imusername". It is opened in onCreate and read by
     * onClick_getBackPassword and getConfigableUrlFromInternet, so those calls depend on onCreate
     * having run the full-form branch.
     */
    private SharedPreferences mSharePreferences;
    /**
     * The three keys below name the portal image URLs that getConfigableUrlFromInternet saves into
     * mSharePreferences.
     */
    public static final String LOGOURL = "logourl";
    public static final String BGURL = "bgurl";
    public static final String WELCOMEBG = "welcome_bg";

    private TextView error;
    private EditText mUser;
    private Button button_login_user_name_clear;
    private EditText mPassword;
    private Button button_login_password_clear;
    private CheckBox checkbox_login_password_eye;
    private Button bt_login;
    private Button bt_register;
    private Button btn_getPassword;
    private ProgressBar progressBar;

    /**
     * Minimum password length that enables the login button in the password watcher; with 1, any
     * non-empty password enables it.
     */
    private int LENGTH_PASSWORD = 1;

    private ProgressDialog checkUpdateDialog;

    private String pwd;

    /**
     * Wraps the intent that started this activity; it is rebuilt in the 300 branch before it is
     * used to choose the post-login screen.
     */
    private LoginInterceptorIntent interceptorIntent;

    private DisplayImageOptions options;

    private Context mContext;
    /**
     * Guards against a second login while one is in progress. login() sets it, and the first line
     * of every mhandler message clears it.
     */
    private boolean done;
    /**
     * Built during field initialization, so it binds to the looper of the thread that constructs
     * the activity (the main thread), and every branch below runs there. It may touch views
     * directly.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Unlocks the form and hides the spinner for every message code before the switch.
            // This undoes what login() locked, whatever the outcome.
            done = false;
            bt_login.setEnabled(true);
            bt_login.setClickable(true);
            btn_getPassword.setEnabled(true);
            mUser.setEnabled(true);
            mPassword.setEnabled(true);
            button_login_user_name_clear.setEnabled(true);
            button_login_user_name_clear.setClickable(true);
            button_login_password_clear.setEnabled(true);
            button_login_password_clear.setClickable(true);
            checkbox_login_password_eye.setEnabled(true);
            checkbox_login_password_eye.setClickable(true);
            dismissProgressBar(progressBar);
            switch (msg.what) {
            // Posted only by next() after a 100100 success, so ssoticket, timeout, userName and
            // userNid are already filled from the server's userInfo map.
            case 300:
                NSIMService.getInstance(mContext).ssologinTicket(ssoticket,
                        timeout, userName);
                // A caller that starts this screen with intent type "plugin" gets the ticket back
                // as an extra on its own intent with RESULT_OK, and no local session or main
                // screen is set up.
                if ("plugin".equals(getIntent().getType())) {
                    getIntent().putExtra("ticket", ssoticket);
                    setResult(RESULT_OK, getIntent());
                } else {
                    NSIMService.getInstance(mContext).saveNid(userNid);
                    NSIMService.getInstance(mContext).loginSuccessfull(userNid,
                            pwd);
                    interceptorIntent = new LoginInterceptorIntent(getIntent());
                    // For a third-party caller the stored user's avatar is loaded into a new
                    // ImageView that is never attached to the layout. Any failure, such as no
                    // stored user, is printed and ignored.
                    if (interceptorIntent.isThridOrigin(LoginActivity.this)) {
                        try {
                            User user = UcLibrayDBUtils.getInstance(LoginActivity.this)
                                    .getUser(NSIMService.getInstance(LoginActivity.this).getNid());
                            ImageLoader.getInstance().displayImage(
                                    UcManager.getDownloadUrl(LoginActivity.this, user.getMinHeadURL()),
                                    new ImageView(LoginActivity.this), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // MainAppActivity is opened only when getLoginIntent returns false.
                    // FLAG_ACTIVITY_CLEAR_TOP and the "from" extras tell the main screen how it
                    // was reached.
                    if (!interceptorIntent.getLoginIntent(LoginActivity.this)) {
                        Intent mainIntent = new Intent(LoginActivity.this,
                                MainAppActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("user",
                                NSIMService.getInstance(mContext).getNid());
                        mainIntent.putExtra("forget_password",
                                getIntent().getStringExtra("from"));
                        mainIntent.putExtra("from", "loginActivity");
                        AppManager.getAppManager().startActivity(
                                LoginActivity.this, mainIntent, "");
                    }
                }
                // When the screen was opened from the password page, the locally kept password
                // type is reset to 0 and the local password is emptied. RESULT_OK is then reported
                // to that page.
                if ("password_page".equals(getIntent().getStringExtra("from"))) {
                    SharePreferenceUtil.getInstance(LoginActivity.this)
                            .saveLocalPasswordType(0);
                    SharePreferenceUtil.getInstance(LoginActivity.this)
                            .saveLocalPassword("");
                    setResult(RESULT_OK);
                }
                // Every success path ends here, so the login screen never stays on the stack after
                // a 300 message.
                AppManager.getAppManager().finishActivity(LoginActivity.class);
                break;

            // 1007 and 1008 are status codes from the login call. 1007 only shows a toast; 1008
            // requires a password change before the user can continue.
            case 1007:
                NSMeapToast.showToast(
                        mContext,
                        getString(R.string.user_center_error_code_1007));
                break;
            case 1008:
                NSMeapToast.showToast(LoginActivity.this,
                        R.string.login_first_change_password);
                // The typed password and user id go to ModifyPasswordActivity under request code
                // 100. onActivityResult uses that code to log in again with the new password.
                Intent changePasswordIntent = new Intent(LoginActivity.this,
                        ModifyPasswordActivity.class);
                changePasswordIntent.putExtra("old_password", mPassword
                        .getText().toString());
                changePasswordIntent.putExtra("userId", mUser.getText()
                        .toString());
                AppManager.getAppManager().startActivityForResult(
                        LoginActivity.this, changePasswordIntent, 100, "");
                break;
            // Used by login() and getCaptcha when there is no network. The message is shown only
            // if the app is in the foreground.
            case 1000:
                if (AppUtil.isAppRunningForeground(LoginActivity.this)) {
                    showAlertDialog((String) msg.obj);
                }
                break;
            // Success code. msg.obj must be a map holding a "userInfo" sub-map, a "Company" list
            // and a Boolean "isBind". The casts below fail with ClassCastException if the types
            // differ.
            case 100100:
                StatisticsLog.getInstance(mContext).i(
                        OperateCategoryConstant.LOGIN,
                        "com.alritro.meap.api.sso.service.ISsoAPIService&&&login",
                        "success");
                Map<String, Object> loginInfo = (Map<String, Object>) msg.obj;
                Map<String, Object> userinfomap = (Map<String, Object>) loginInfo
                        .get("userInfo");
                // If "userInfo" is missing, the session fields keep their earlier values, which
                // are the Java defaults (null, 0) on a first attempt.
                if (null != userinfomap) {
                    userNid = (String) userinfomap.get("userId");
                    ssoticket = (String) userinfomap.get("SSOTicket");
                    timeout = (Long) userinfomap.get("timeout");
                    userName = (String) userinfomap.get("userName");
                }
                LocationUtil.getIntance(mContext);
                companyList = (List<Company>) loginInfo.get("Company");

                // The "isBind" value is unboxed directly, so the response is expected to always
                // carry it.
                SharePreferenceUtil
                        .getInstance(LoginActivity.this)
                        .saveBindPhone(
                                ((Boolean) loginInfo.get("isBind")).booleanValue());

                NSMeapMessageManager.getIntance(LoginActivity.this).setUserId(
                        userNid);
                NSIMService.getInstance(mContext).saveCompanyInfo(companyList);
                // The permission manager receives userId, which is the id the user typed, while
                // the message manager above receives the server-side userNid.
                NSMeapDynamicPermissionManager.getIntance(mContext).login(
                        userId);

                // Handing off to message 300 rather than calling the code inline lets this message
                // finish first. The 300 handler then runs its own unlock-and-dismiss step.
                next();
                break;
            // Failure code. It logs a failed login event, then shows msg.obj as inline error text.
            // An Exception contributes its message, a String is used as is, and an empty result
            // falls back to the server_exception string.
            case 201201:
                StatisticsLog.getInstance(mContext).i(
                        OperateCategoryConstant.LOGIN,
                        "com.alritro.meap.api.sso.service.ISsoAPIService&&&login",
                        "fail");
                bt_login.setEnabled(true);
                bt_login.setClickable(true);
                button_login_user_name_clear.setEnabled(true);
                button_login_user_name_clear.setClickable(true);
                button_login_password_clear.setEnabled(true);
                button_login_password_clear.setClickable(true);
                checkbox_login_password_eye.setEnabled(true);
                checkbox_login_password_eye.setClickable(true);
                if (AppUtil.isAppRunningForeground(LoginActivity.this)) {

                    if (msg.obj instanceof Exception) {
                        String error = ((Exception) msg.obj).getMessage();
                        if (TextUtils.isEmpty(error)) {
                            error = getString(R.string.server_exception);
                        }
                        showAlertDialog(error);
                    } else {
                        String error = (String) msg.obj;
                        if (TextUtils.isEmpty(error)) {
                            error = getString(R.string.server_exception);
                        }
                        showAlertDialog(error);
                    }
                }
                break;

            default:
                break;
            }
            return false;
        }
    });
    /**
     * The fields below are filled by the 100100 branch or by login() and are read later by the 300
     * branch.
     */
    private String userNid;
    private String userId;
    private String ssoticket;
    private long timeout;
    private String userName;
    private String userMobile;
    private List<Company> companyList;
    private ImageView logoView;

    /**
     * Chooses the layout and wiring. A third-party caller with a live session only has to confirm.
     * Everyone else gets the form, which may be pre-filled and, for third-party callers, submitted
     * automatically.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("xxx", "Login:onCreate: ctime=" + System.currentTimeMillis());
        interceptorIntent = new LoginInterceptorIntent(getIntent());
        NSIMService nsService = NSIMService.getInstance(LoginActivity.this);
        if (interceptorIntent.isThridOrigin(LoginActivity.this)
                && !nsService.isTimeOut()) {

            // Authorize branch: mContext, options and the form views stay unset, so none of the
            // form code in this class may run in this mode.
            setContentView(R.layout.activity_app_auth);
            // getCallingPackage is only non-null when the caller used startActivityForResult. Any
            // failure to load that package's icon is printed and skipped.
            String packetName = getCallingPackage();
            {
                try {
                    ((ImageView)findViewById(com.cjj.R.id.image)).setImageDrawable(
                            com.alritro.meap.core.common.utils.AppUtil.getAppIcon(this, packetName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The authorize button starts disabled and is enabled by the delayed message below. A
            // tap then runs getLoginIntent, and its result is ignored.
            final Button button = (Button) findViewById(R.id.button_app_auth);
            button.setEnabled(false);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    interceptorIntent
                            .getLoginIntent(LoginActivity.this);
                }
            });
            // enable the authorize button after five seconds
            Handler handler =new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what == 1){
                        button.setEnabled(true);
                    }
                    return true;
                }
            });
            // Sends what=1 after 5000 ms. The callback checks what == 1 before enabling the button
            // and returns true to mark the message handled.
            handler.sendEmptyMessageDelayed(1, 5000);

            try {
                // Loads the stored user's avatar into an unattached ImageView, with the same
                // failure handling as in the 300 branch.
                User user = UcLibrayDBUtils.getInstance(this).getUser(NSIMService.getInstance(this).getNid());
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(this,user.getMinHeadURL()),new ImageView(this),options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("xxx",
                    "handleMessage: time6="
                            + SystemClock.currentThreadTimeMillis());
            setContentView(R.layout.activity_login);
            // Memory and disk caching with EXIF orientation, reused for the avatar loads after
            // login.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .build();
            // mContext is set before initView, which ends by calling getConfigableUrlFromInternet,
            // and that method uses mContext.
            mContext = this;
            // Mode 0 is Context.MODE_PRIVATE.
            mSharePreferences = this.getSharedPreferences("imusername", 0);
            UcManager.getInstance(mContext).setRequestUrl(
                    NSIMService.getInstance(mContext).URL);
            // initView must run before the listeners below, since they dereference the view fields
            // it assigns.
            initView();

            mUser.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    // Any change to the user name clears the password. This fires the password
                    // watcher, which disables login until a password is typed again.
                    mPassword.setText("");
                    if (s.length() > 0) {
                        if (button_login_user_name_clear.getVisibility() == View.GONE) {
                            button_login_user_name_clear
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        button_login_user_name_clear.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    // Enables the login button when the password has at least LENGTH_PASSWORD
                    // characters. For example, "" gives length 0, which is below 1, so the button
                    // is disabled; "a" gives 1, so it is enabled.
                    if (s.length() >= LENGTH_PASSWORD) {
                        bt_login.setClickable(true);
                        bt_login.setEnabled(true);
                    } else {
                        bt_login.setClickable(false);
                        bt_login.setEnabled(false);
                    }

                    // The clear button and the show/hide checkbox appear only while the password
                    // is non-empty.
                    if (s.length() > 0) {
                        if (button_login_password_clear.getVisibility() == View.GONE) {
                            button_login_password_clear
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        button_login_password_clear.setVisibility(View.GONE);
                    }
                    if (s.length() > 0) {
                        if (checkbox_login_password_eye.getVisibility() == View.GONE) {

                            checkbox_login_password_eye
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        checkbox_login_password_eye.setVisibility(View.GONE);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            mPassword
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            boolean handled = false;
                            // Either the Go or the Done key on the soft keyboard hides the
                            // keyboard and submits, just like tapping the login button. Other
                            // actions return false so the default handling applies.
                            if (actionId == EditorInfo.IME_ACTION_GO
                                    || actionId == EditorInfo.IME_ACTION_DONE) {
                                InputMethodManager imm = (InputMethodManager) v
                                        .getContext().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(),
                                        0);
                                login(v);
                                handled = true;
                            }
                            return handled;
                        }

                    });

            // Saved credentials are filled in unless the screen came from the password page, where
            // the stored password is reset on success.
            if (!"password_page".equals(getIntent().getStringExtra("from"))) {

                String username = NSIMService.getInstance(mContext)
                        .getAccountUser();
                if (TextUtils.isEmpty(username)) {
                    bt_login.setEnabled(false);
                } else {
                // The user name must be set before the password, because setting mUser clears
                // mPassword through its watcher. In the reverse order the password would be wiped.
                mUser.setText(username);
                String password = NSIMService.getInstance(mContext)
                        .getAccountPassword();
                if (TextUtils.isEmpty(password)) {
                    bt_login.setEnabled(false);
                } else {
                mPassword.setText(password);
                bt_login.setEnabled(true);
                // A third-party caller with saved credentials gets an automatic login: after 5000
                // ms the handler clicks the login button on the UI thread.
                if(interceptorIntent.isThridOrigin(LoginActivity.this)){
                    // log in automatically after five seconds
                    Handler h = new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 1) {
                                LoginActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        bt_login.performClick();
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    h.sendEmptyMessageDelayed(1, 5000);
                }
                }
                }
            }

            // DialogService is started unless the intent carries fromWel equal to
            // "welcomeActivity". The null checks cover a missing extra. isPad is true when
            // DeviceUtil.getTabletSize exceeds 6.0.
            if (getIntent() == null || getIntent().getStringExtra("fromWel") == null
                    || !getIntent().getStringExtra("fromWel").equals("welcomeActivity")) {
                Intent intentService = new Intent(this, DialogService.class);
                intentService.putExtra("isPad", DeviceUtil.getTabletSize(this) > 6.0);
                startService(intentService);
            }
        }
        Log.i("xxx", "handleMessage: time7="
                + SystemClock.currentThreadTimeMillis());
    }

    /**
     * Binds the form views, hides the clear buttons and the eye checkbox until text exists, and
     * wires the logo and register taps. It then starts the portal-image request, which needs
     * mContext and mSharePreferences already set.
     */
    private void initView() {
        error = (TextView) findViewById(R.id.text_error);
        mUser = (EditText) findViewById(R.id.login_user_id_edit);
        button_login_user_name_clear = (Button) findViewById(R.id.button_login_user_name_clear);
        // Both clear buttons use this activity as their listener, so their taps go to onClick
        // below.
        button_login_user_name_clear.setOnClickListener(this);
        button_login_user_name_clear.setVisibility(View.GONE);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);
        button_login_password_clear = (Button) findViewById(R.id.button_login_password_clear);
        button_login_password_clear.setOnClickListener(this);
        button_login_password_clear.setVisibility(View.GONE);
        checkbox_login_password_eye = (CheckBox) findViewById(R.id.checkbox_login_password_eye);
        checkbox_login_password_eye.setOnCheckedChangeListener(this);
        checkbox_login_password_eye.setVisibility(View.GONE);
        bt_login = (Button) findViewById(R.id.login_login_btn);
        bt_register = (Button) findViewById(R.id.login_btn_register);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        logoView = (ImageView) findViewById(R.id.app_logo);
        // Tapping the logo opens BindTenantActivity, where the tenant id later sent by login() and
        // getConfigableUrlFromInternet is chosen.
        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intents = new Intent(LoginActivity.this, BindTenantActivity.class);
                AppManager.getAppManager().startActivity(LoginActivity.this, intents, "");
            }
        });

        bt_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent mregiIntent = new Intent(LoginActivity.this, WebCommonActivity.class);
                // The registration page URL comes from the manifest meta-data entry
                // HTTP_SSO_REGISTER.
                mregiIntent.putExtra("url", (String) com.alritro.meap.core.common.utils.AppUtil.getAppMetaData(LoginActivity.this, "HTTP_SSO_REGISTER"));
                startActivity(mregiIntent);
            }
        });
        bgView = ((ImageView) findViewById(R.id.layout_bg));
        btn_getPassword = (Button)findViewById(R.id.login_getbackpwd_btn);
        // 服务器上面获取图片的信息
        getConfigableUrlFromInternet();
    }

    // 获取登录背景的控件
    private ImageView bgView;

    /**
     * Public with a single View parameter, the signature Android layouts use for onClick handlers.
     * Each value is read from the imusername preferences with "" as the default, so missing
     * entries arrive as empty strings.
     */
    public void onClick_getBackPassword(View v) {
        String findCompanyId = mSharePreferences
                .getString("companyName", "");
        String findUserId = mSharePreferences
                .getString("userId", "");
        String findUserMobile = mSharePreferences
                .getString("usermobile", "");
        String password = mSharePreferences
                .getString("password", "");
        Intent intent = new Intent(mContext, GetBackPasswordActivity.class);
        intent.putExtra("companyName", findCompanyId);
        intent.putExtra("userId", findUserId);
        intent.putExtra("usermobile", findUserMobile);
        intent.putExtra("pwd", password);
        AppManager.getAppManager().startActivity(LoginActivity.this, intent, getString(R.string.button_login));
    }

    public void onClick_getNetConfig(View v) {
        Intent intent = new Intent(mContext, NetConfigActivity.class);
        AppManager.getAppManager().startActivity(LoginActivity.this, intent, getString(R.string.button_login));

    }

    /**
     * Saves the typed id, then either starts one server login or posts code 1000 when offline. The
     * outcome always returns as an mhandler message.
     */
    public void login(View v) {
        error.setVisibility(View.INVISIBLE);
        userId = mUser.getText().toString();
        pwd = mPassword.getText().toString();
        String tenantId = SPBindTenant.BindTenantSP.getInstance(mContext)
                .getBindTenantId();
        // The id is saved with the service's IP, PORT and bound tenant before the network check,
        // so it is stored even when no login is attempted.
        NSIMService.getInstance(mContext).saveAccountUser(
                NSIMService.getInstance(mContext).IP,
                NSIMService.getInstance(mContext).PORT, userId,
                tenantId);

        if (Tools.isConnect(getApplication())) {
            // If a user nid is already held, the cached session is cleared without the flag and
            // every other activity is finished, so the new login starts from a clean state.
            if (!TextUtils.isEmpty(UcManager.getInstance(this).getUserNid())) {
                NSIMService.getInstance(LoginActivity.this).clearCache(false);
                AppManager.getAppManager().finishOtherActivity(
                        LoginActivity.this);
            }
            // A second submit while done is true only shows the "logging in" toast. done stays
            // true until mhandler receives a message.
            if(done ){
                NSMeapToast.showToast(mContext, R.string.logging_in);
                return;
            }
            done = true;
            // Locks every input, including the buttons the text watchers would otherwise
            // re-enable, until mhandler's common unlock runs.
            button_login_user_name_clear.setEnabled(false);
            button_login_user_name_clear.setClickable(false);
            button_login_password_clear.setEnabled(false);
            button_login_password_clear.setClickable(false);
            checkbox_login_password_eye.setEnabled(false);
            checkbox_login_password_eye.setClickable(false);
            bt_login.setEnabled(false);
            bt_login.setClickable(false);
            btn_getPassword.setEnabled(false);
            mUser.setEnabled(false);
            mPassword.setEnabled(false);
            showProgressBar(progressBar);
            // Passes the device id, credentials, tenant, server IP and mhandler. The reply codes
            // handled in mhandler arrive on that handler.
            UcManager.getInstance(mContext).login(
                    AppUtil.getDeviceId(mContext), userId, pwd, tenantId,
                    NSIMService.getInstance(mContext).IP, mhandler);
        } else {
            // Offline path: code 1000 with the no-network text. mhandler also clears done and
            // unlocks the form, even though nothing was locked.
            Message message = mhandler.obtainMessage();
            message.what = 1000;
            message.obj = getString(R.string.no_useable_network);
            mhandler.sendMessage(message);
        }
    }

    /**
     * Despite the name, no dialog is used: the text goes into the inline error TextView, and
     * visibility 0 is View.VISIBLE.
     */
    private void showAlertDialog(String error) {
        this.error.setText(error);
        this.error.setVisibility(0);
    }

    private void showProgressBar(ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner only if it is currently shown, and leaves it INVISIBLE rather than GONE so
     * the layout keeps its space.
     */
    private void dismissProgressBar(ProgressBar progressBar) {
        if (progressBar.isShown())
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getCaptcha(final String companyId, final String userId,
                            final String phonenumber, final Handler handler) {
        NSMeapLogger.d("------------------->获取验证码");
        if (Tools.isConnect(getApplication())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    if (AppUtil.isAppRunningForeground(mContext)) {

                        checkUpdateDialog = new ProgressDialog(LoginActivity.this.mContext);
                        checkUpdateDialog
                                .setMessage(getString(R.string.get_captcha));
                        if (AppUtil.isAppRunningForeground(mContext)) {
                            checkUpdateDialog.show();
                        }
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    UcManager
                            .getInstance(LoginActivity.this.mContext)
                            .requestCaptcha(companyId, userId, phonenumber,
                                    handler);
                    return null;
                }
            }.execute();
        } else {
            Message message = mhandler.obtainMessage();
            message.what = 1000;
            message.obj = getString(R.string.no_useable_network);
            mhandler.sendMessage(message);
        }
    }

    /**
     * Posts code 300 to mhandler so the post-login steps run as a separate message after the
     * current 100100 handling returns.
     */
    private void next() {
        Message nextMsg = new Message();
        nextMsg.what = 300;
        mhandler.sendMessage(nextMsg);
    }

    /**
     * Asks the portal service's getPortal method for branding image URLs for the bound tenant.
     * labelName is the drawable size from Tools.getDrawableSizeByPx as a string. The URLs are
     * saved for later screens rather than applied here.
     */
    private void getConfigableUrlFromInternet() {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();

        httpRequest.setUrl(UcManager.getInstance(mContext).getRequestUrl());
        // setForce(true) is set on every call. The request is issued on each onCreate of the
        // full-form branch through initView.
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint
                .get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(
                mContext).getBindTenantId()));
        body.putParameter("labelName", StringEndpoint.get(Tools.getDrawableSizeByPx(this)+""));

        NSMeapHttpClient client = new NSMeapHttpClient(LoginActivity.this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
                    httpRequest, this) {

                @Override
                public void onSuccess(int responseKind, Header[] headers,
                                      Object object) {
                    super.onSuccess(responseKind, headers, object);

                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    // Only a head code of 0 with a non-null body and response bean counts as
                    // success. Any other response leaves the stored URLs unchanged.
                    if (code == 0
                            && response.getBody() != null
                            && (response.getBody().getResponseBean()) != null) {
                        DataBean dataBean = response.getBody().getResponseBean()
                                .getDataBean("Portal");
                        if (dataBean != null) {
                            // The "logo", "bg" and "transition" endpoint values go under LOGOURL,
                            // BGURL and WELCOMEBG. Each is written and applied separately, so a
                            // null value is stored as a null string for that key.
                            String logoURL = (String) dataBean
                                    .getEndpointValue("logo");
                            mSharePreferences.edit()
                                    .putString(LoginActivity.LOGOURL, logoURL)
                                    .apply();
                            String bgURL = (String) dataBean
                                    .getEndpointValue("bg");
                            mSharePreferences.edit().putString(BGURL, bgURL)
                                    .apply();
                            /**
                             * transition 表示过渡页面的图片地址
                             */
                            String welcome_bg = (String) dataBean
                                    .getEndpointValue("transition");
                            mSharePreferences.edit()
                                    .putString(WELCOMEBG, welcome_bg).apply();
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }

            });
        } catch (Exception e) {

            // Exceptions from building or posting the request are printed and do not stop the
            // screen from opening.
            e.printStackTrace();
        }
    }

    private void initConfigableView() {
    }

    /**
     * A first Back press (repeat count 0) clears the cached session without the flag and exits the
     * whole app through AppManager. The event is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            NSIMService.getInstance(LoginActivity.this).clearCache(false);
            AppManager.getAppManager().AppExit(LoginActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request 100 comes from the 1008 branch. After a successful password change, the new password
     * is read from NSIMService and the login button is clicked to sign in again automatically.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && RESULT_OK == resultCode) {
            mPassword
                    .setText(NSIMService.getInstance(mContext).getPwd());
            bt_login.performClick();
        }
    }

    private void checkIsForceUpdate() {
        Handler mHandler = new Handler();
        PortalUpdateRequest update = new PortalUpdateRequest(LoginActivity.this);
        try {
            if (DeviceUtil.getTabletSize(LoginActivity.this) > 6) {

                update.checkUpdate(mHandler, true, "3");
            } else {
                update.checkUpdate(mHandler, true, "2");
            }
        } catch (Exception e) {
            NSMeapToast.showToast(LoginActivity.this, e.getMessage());

            e.printStackTrace();
        }
    }

    private void goModifyPasswordActivity(String rule_warn) {
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        intent.putExtra("securityStrategy", rule_warn);
        intent.putExtra("old_password", mPassword.getText().toString());
        intent.putExtra("userId", mUser.getText().toString());
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("pwd", pwd);
        }
        AppManager.getAppManager().startActivityForResult(this, intent, 100,
                "");
    }

    /**
     * Handles only the two clear buttons registered in initView. Emptying a field also triggers
     * that field's watcher, which hides its related controls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login_user_name_clear:
                mUser.setText("");
                button_login_user_name_clear.setVisibility(View.GONE);
                break;
            case R.id.button_login_password_clear:
                mPassword.setText("");
                button_login_password_clear.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The eye checkbox toggles masking: checked masks the password, unchecked shows it and sets a
     * visible-password input type. Either way the cursor is moved to the end, because changing the
     * transformation resets the selection.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_login_password_eye: {
                if (isChecked) {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    mPassword.setSelection(mPassword.getText().length());
                } else {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword.getText().length());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
