/*
 * Provides an Android login form widget. A constructor gets its layout from the Layout attribute,
 * a passed view, or the layout resource named nsmeap_simpale_login, reads flags from XML
 * attributes, and then initWedget finds the form controls by resource name. A click on the online
 * or offline login button collects configured field values, extra parameters, username and
 * password into mMap. It optionally validates them against an XML rule file and passes them to
 * NSMeapLoginBusiness together with a Handler. That Handler reads the reply, stores remembered
 * credentials in shared preferences on success, and reports to OnLoginCallBackListener with the
 * body turned into JSON. setUserInfo reads the remembered values back into the fields at setup.
 */
package com.alritro.meap.widget.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.secert.DES;
import com.alritro.meap.validator.NSMeapValidationMessageWrapper;
import com.alritro.meap.validator.NSMeapValidatorUtils;
import com.alritro.meap.widget.AuthCodeView;
import com.alritro.meap.widget.login.bussiness.NSMeapLoginBusiness;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 登录view
 */
public final class NSMeapLoginView extends LinearLayout {

    /**
     * Extra login parameters are merged into mMap on each click when mSetInputParameter is
     * non-null. addInputParameter is then called twice per click, once for the null check and once
     * to iterate, so it should return the same entries both times.
     */
    public interface SetInputParameter {
        /**
         * 添加自定义登录参数
         */
        Map<String, IEndpoint> addInputParameter();
    }

    /**
     * 登陆回调接口
     */
    public interface OnLoginCallBackListener {
        /**
         * 登陆成功
         *
         * @param responseBean 登陆返回的bean,可能为null
         */
        void onLoginSuccessListener(boolean online, String responseBean);

        /**
         * 登陆失败
         *
         * @param errorBean 登陆返回失败的bean,可能为null
         */
        void onLoginFailtrueListener(boolean online, String errorBean);
    }

    /**
     * 弹出消息接口
     */
    public interface PopMessage {

        /**
         * 显示消息
         */
        void show(String message);

    }

    /**
     * Set in initWedget and used for resource lookups, preferences, toasts, the progress dialog
     * and the device id.
     */
    private Context mContext;

    /**
     * 记住密码
     */
    private boolean mBoRember = false;

    /**
     * Found by the id name nsmeap_username_et and null if the layout lacks it; the submitted name
     * is then an empty string.
     */
    private EditText userNameET;

    /**
     * Found by the id name nsmeap_pwd_et and null if absent, in which case the submitted password
     * is empty.
     */
    private EditText pwdET;

    /**
     * 登陆按钮
     */
    private View mLoginBt;

    /**
     * Optional button whose click runs the same flow as mLoginBt with isOnline false.
     */
    private View mOffLoginBt;

    /**
     * Remember-password control, typed as View because it may be a RadioButton, a CheckBox or
     * another view; setUserInfo and addListening handle each case.
     */
    private View mRePwdCB;

    /**
     * 验证码输入框
     */
    private EditText mIdentifyCodeET;

    /**
     * Parameters sent with every login. The map is never cleared, so entries from setParameter and
     * earlier clicks persist, and a later put with the same key replaces the earlier value.
     */
    private final Map<String, IEndpoint> mMap = new HashMap<String, IEndpoint>();

    private NSMeapLoginBusiness mLoginBusiness;

    /**
     * When null, showMessage falls back to a toast.
     */
    private PopMessage mPopMessage;

    private OnLoginCallBackListener mLoginCallBackListener;

    private SetInputParameter mSetInputParameter;

    /**
     * Names from the comma-separated parameter attribute, paired by index with paramenterIDs.
     */
    private String[] paramenters;

    /**
     * Resource id names of the EditText fields that supply each value in paramenters.
     */
    private String[] paramenterIDs;

    /**
     * Starts as true, but both attribute constructors overwrite it with the ShowPop attribute,
     * which defaults to false; only the view-taking constructor keeps true.
     */
    private boolean isShowPop = true;

    /**
     * Read only in initWedget to choose mUrl, so calling setHttps after construction does not
     * change the URL already chosen.
     */
    private boolean isHttps = false;
    private boolean isSign = false;
    private boolean isGZip = false;

    /**
     * Base URL from NSMeapSdk. It stays null if the lookup throws, and an online click then fails
     * before any request is made.
     */
    private String mUrl;

    /**
     * Path of the validation rules from the xml attribute; null or empty skips validation.
     */
    private String validXmpPath;

    public boolean isHttps() {
        return isHttps;
    }

    public void setHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean isSign) {
        this.isSign = isSign;
    }

    public boolean isGZip() {
        return isGZip;
    }

    public void setGZip(boolean isGZip) {
        this.isGZip = isGZip;
    }

    /**
     * 自定view
     */
    public NSMeapLoginView(Context context, AttributeSet attrs) {
        // A positive resource id in the Layout attribute wins. Otherwise the layout named
        // nsmeap_simpale_login is looked up; if it does not exist, construction stops early with
        // no child view, no controls and no listeners.
        super(context, attrs);

        View view = null;
        // Attributes are read with a null namespace, so they match attributes written without a
        // namespace prefix in the layout XML.
        int resouceId = attrs.getAttributeResourceValue(null, "Layout", 0);
        if (resouceId > 0) {
            view = LayoutInflater.from(context).inflate(resouceId, null);
        } else {
            int preferences = context.getResources().getIdentifier("nsmeap_simpale_login", "layout",
                            context.getPackageName());
            if (preferences == 0) {
                NSMeapLogger.e("View", "view  is null");
                return;
            }
            view = LayoutInflater.from(context).inflate(preferences, null);
        }

        // Each boolean attribute defaults to false when absent.
        validXmpPath = attrs.getAttributeValue(null, "xml");
        isShowPop = attrs.getAttributeBooleanValue(null, "ShowPop", false);
        isGZip = attrs.getAttributeBooleanValue(null, "GZip", false);
        isHttps = attrs.getAttributeBooleanValue(null, "Https", false);
        isSign = attrs.getAttributeBooleanValue(null, "Sign", false);

        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(view, params);

        // Both attributes are comma-separated lists matched by position. For example,
        // parameter="org,dept" with parameterId="org_et,dept_et" sends org from the EditText with
        // id name org_et. split does not trim, so a space after a comma becomes part of the name.
        String paramenter = attrs.getAttributeValue(null, "parameter");
        String paramenterId = attrs.getAttributeValue(null, "parameterId");

        if (paramenter != null) {
            paramenters = paramenter.split(",");
        }
        if (paramenterId != null) {
            paramenterIDs = paramenterId.split(",");
        }

        // initWedget runs after the flags are read because it uses isHttps to choose the URL.
        initWedget(context, view);
    }

    public NSMeapLoginView(Context context, AttributeSet attrs, int defStyle) {
        // Performs the same steps as the two-argument constructor, passing defStyle on to the
        // superclass.
        super(context, attrs, defStyle);

        View view = null;
        int resouceId = attrs.getAttributeResourceValue(null, "Layout", 0);

        if (resouceId > 0) {
            view = LayoutInflater.from(context).inflate(resouceId, null);
        } else {
            int preferences = context.getResources().getIdentifier("nsmeap_simpale_login", "layout",
                            context.getPackageName());
            if (preferences == 0) {
                NSMeapLogger.e("View", "view  is null");
                return;
            }
            view = LayoutInflater.from(context).inflate(preferences, null);
        }

        validXmpPath = attrs.getAttributeValue(null, "xml");
        isShowPop = attrs.getAttributeBooleanValue(null, "ShowPop", false);
        isGZip = attrs.getAttributeBooleanValue(null, "GZip", false);
        isHttps = attrs.getAttributeBooleanValue(null, "Https", false);
        isSign = attrs.getAttributeBooleanValue(null, "Sign", false);

        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(view, params);

        String paramenter = attrs.getAttributeValue(null, "parameter");
        String paramenterId = attrs.getAttributeValue(null, "parameterId");

        if (paramenter != null) {
            paramenters = paramenter.split(",");
        }
        if (paramenterId != null) {
            paramenterIDs = paramenterId.split(",");
        }
        initWedget(context, view);
    }

    /**
     * 使用指定布局的登录view,布局为null时使用默认布局
     */
    public NSMeapLoginView(Context context, View view) {
        // No XML attributes are read here, so isShowPop stays true, isHttps is false, and there
        // are no parameter lists or validation file.
        super(context);

        // A null view selects the default layout, with the same early return as the other
        // constructors when it cannot be found.
        if (null == view) {
            int preferences = context.getResources().getIdentifier("nsmeap_simpale_login", "layout",
                            context.getPackageName());
            if (preferences == 0) {
                NSMeapLogger.e("View", "view  is null");
                return;
            }
            view = LayoutInflater.from(context).inflate(preferences, null);
        }
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(view, params);
        initWedget(context, view);
    }

    /**
     * 初始化控件元素
     */
    private void initWedget(Context context, View view) {
        // Each control is located by getIdentifier with a name in the app package. That call
        // returns 0 for an unknown name, which is why every lookup checks the id before
        // findViewById.
        mContext = context;

        // A failed lookup only prints the stack trace and leaves mUrl null; offline login still
        // works afterwards.
        if (isHttps) {
            try {
                mUrl = NSMeapSdk.getHttpsUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mUrl = NSMeapSdk.getHttpUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mLoginBusiness = new NSMeapLoginBusiness(context);

        int userNameID = context.getResources().getIdentifier("nsmeap_username_et", "id",
                        context.getPackageName());
        if (userNameID > 0) {
            userNameET = (EditText) view.findViewById(userNameID);
        }

        int pwdID = context.getResources().getIdentifier("nsmeap_pwd_et", "id",
                        context.getPackageName());
        if (pwdID > 0) {
            pwdET = (EditText) view.findViewById(pwdID);
        }

        int repwdID = context.getResources().getIdentifier("nsmeap_remember_cb", "id",
                        context.getPackageName());
        if (repwdID > 0) {
            mRePwdCB = view.findViewById(repwdID);
        }

        // If the captcha view is present, it is asked at setup to load a numeric image code.
        int authCodeId = context.getResources().getIdentifier("nsmeap_authcode_authcodeview", "id",
                        context.getPackageName());
        if (authCodeId > 0) {
            if (view.findViewById(authCodeId) != null) {
                AuthCodeView mAuthCodeView = (AuthCodeView) view.findViewById(authCodeId);
                mAuthCodeView.loadImageCode(AuthCodeView.CodeType.NSMEAP_CAPTCHA_NUM);
            }
        }

        int codeID = context.getResources().getIdentifier("nsmeap_authcode_et", "id",
                        context.getPackageName());
        if (codeID > 0) {
            mIdentifyCodeET = (EditText) view.findViewById(codeID);
        }

        // Listeners and remembered credentials are set up only when a login button id name exists;
        // otherwise the form shows but never submits.
        int loginButtonId = context.getResources().getIdentifier("nsmeap_login_bt", "id",
                        context.getPackageName());
        if (loginButtonId != 0) {
            int offloginButtonId = context.getResources().getIdentifier("nsmeap_off_login_bt", "id",
                            context.getPackageName());
            if (loginButtonId > 0) {
                mOffLoginBt = view.findViewById(offloginButtonId);
            }
            mLoginBt = view.findViewById(loginButtonId);
            // addListening calls setOnClickListener on mLoginBt directly, so the layout needs a
            // view with that id.
            addListening(view);
            setUserInfo();
        }
    }

    /**
     * Restores remembered credentials only when the preference ns_user_re equals "1", which is
     * written only after a successful login with remember on. The stored password is
     * Base64-decoded and passed to DES.decrypt with the device id as key. If any step throws, the
     * password field is set to an empty string.
     */
    private void setUserInfo() {
        String strSelect = SharedUtil.getString(mContext, "ns_login_file", "ns_user_re");
        if ("1".equals(strSelect)) {
            userNameET.setText(SharedUtil.getString(mContext, "ns_login_file",
                            "remember_name"));
            String key = AppUtil.getDeviceId(mContext);
            String reponsiy = "";
            try {
                reponsiy = new String(DES.decrypt(Base64.decode(SharedUtil.getString(mContext,
                                "ns_login_file", "remember_pwd").getBytes(),
                                Base64.DEFAULT), key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            pwdET.setText(reponsiy);

            // The remember flag is raised only when the control exists, so it matches the checked
            // state restored here.
            if (mRePwdCB != null) {
                mBoRember = true;
                if (mRePwdCB instanceof RadioButton) {
                    RadioButton rb = (RadioButton) mRePwdCB;
                    rb.setChecked(true);
                } else if (mRePwdCB instanceof CheckBox) {
                    CheckBox rb = (CheckBox) mRePwdCB;
                    rb.setChecked(true);
                }
            }
        }
    }

    /**
     * 添加监听事件
     */
    private void addListening(View view) {
        // The same listener class serves both buttons; the boolean tells each instance whether its
        // login is online.
        mLoginBt.setOnClickListener(new loginONCLickListner(view, true));

        if (mOffLoginBt != null) {
            mOffLoginBt.setOnClickListener(new loginONCLickListner(view, false));
        }
        if (mRePwdCB != null) {
            // Checkable controls report their own checked state; any other view flips the flag on
            // each click.
            mRePwdCB.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v instanceof RadioButton) {
                        mBoRember = ((RadioButton) v).isChecked();
                    } else if (v instanceof CheckBox) {
                        mBoRember = ((CheckBox) v).isChecked();
                    } else {
                        mBoRember = !mBoRember;
                    }
                }
            });
        }
    }

    /**
     * 设置回调监听接口
     *
     * @param onloginCallBackListner
     */
    public void setOnLoginCallBackListener(OnLoginCallBackListener onloginCallBackListner) {
        mLoginCallBackListener = onloginCallBackListner;
    }

    /**
     * 显示消息
     *
     * @param str
     */
    private void showMessage(String str) {
        // Messages are dropped entirely when isShowPop is false, including validation errors.
        if (isShowPop) {
            if (mPopMessage == null) {
                NSMeapToast.showToast(mContext, str);
            } else {
                mPopMessage.show(str);
            }
        }
    }

    /**
     * 设置登录参数
     */
    public void setParameter(String name, IEndpoint value) {
        // Entries added here stay in mMap for every later login. During a click, parameter fields
        // and SetInputParameter entries are put after them, so those win on a shared key.
        mMap.put(name, value);
    }

    /**
     * 是否显示弹出消息
     *
     * @param isShow
     */
    public void setShowPop(boolean isShow) {
        isShowPop = isShow;
    }

    /**
     * 登陆监听
     */
    @SuppressLint("HandlerLeak")
    private class loginONCLickListner implements OnClickListener {

        View mView;

        boolean isOnline = false;

        public loginONCLickListner(View view, boolean o) {
            mView = view;
            isOnline = o;
        }

        @Override
        public void onClick(View v) {
            // 校验数据
            // 校验器工具数据封装
            final Map<String, Object> validMap = new HashMap<String, Object>();
            // Each configured field is read from the inflated layout. validMap receives the raw
            // text and mMap the trimmed text wrapped by StringEndpoint.get, and an id name that
            // does not resolve is skipped. Any exception, such as paramenterIDs being shorter than
            // paramenters, ends the loop, and the click goes on with what was collected.
            if (paramenters != null && paramenterIDs != null) {
                try {

                    for (int i = 0; i < paramenters.length; i++) {

                        int id = mContext.getResources().getIdentifier(paramenterIDs[i], "id",
                            mContext.getPackageName());
                        if (id > 0) {
                            EditText et = (EditText) mView.findViewById(id);
                            validMap.put(paramenters[i], et.getText().toString());
                            mMap.put(paramenters[i],
                                StringEndpoint.get(et.getText().toString().trim()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Merged after the field values, so these entries replace field values with the same
            // key.
            if (mSetInputParameter != null && mSetInputParameter.addInputParameter() != null) {
                Iterator<Map.Entry<String, IEndpoint>> iterator = mSetInputParameter.addInputParameter()
                    .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IEndpoint> entry = iterator.next();
                    mMap.put(entry.getKey(), entry.getValue());
                }
            }

            // These remain empty when the fields are absent, and empty values are still sent
            // unless validation rejects them.
            String userName = "";
            String passWord = "";
            if (userNameET != null) {
                userName = userNameET.getText().toString().trim();
            }

            if (pwdET != null) {
                passWord = pwdET.getText().toString().trim();
            }

            // Only an online login needs a URL; offline login goes on even when mUrl is null.
            if (isOnline && mUrl == null) {
                showMessage("登录失败");
                callBackMethod(isOnline, false, null);
                return;
            }

            // Shown before validation, so every early exit below must cancel it.
            final ProgressDialog dialog = ProgressDialog.show(mContext, "登录", "正在登录...");

            // With remember off, the stored password and flag are cleared before the request,
            // whatever the outcome; the stored name is kept.
            if (!mBoRember) {
                SharedUtil.putString(mContext, "ns_login_file", "remember_pwd", "");
                SharedUtil.putString(mContext, "ns_login_file", "ns_user_re", "");
            }
            // Final copies, because the anonymous Handler below can only capture final locals.
            final String rememberName = userName;
            final String rememberPwd = passWord;

            // Created during the click on the main thread, so handleMessage also runs there and
            // can touch views and show dialogs.
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Cancels the dialog first on every reply, whichever branch follows.
                    dialog.cancel();
                    if (null == msg) {
                        NSMeapLogger.e("msg is null");
                        return;
                    }
                    // A head code of 0 means success. For example, code 1 with a body goes to the
                    // failure branch, which shows the error bean's message value and passes that
                    // bean on.
                    if (msg.obj != null && (msg.obj instanceof NSMeapHttpResponse)) {
                        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                        if (httpResponse.getHead() != null
                                        && httpResponse.getHead().getCode().getValue().intValue() == 0) {
                            // 登陆成功
                            if (mBoRember) {
                                // Name, encrypted password and ns_user_re "1" are written only
                                // after success, so a failed attempt keeps earlier remembered
                                // data. Encryption runs first, so if it throws, none of the three
                                // values is written.
                                String key = AppUtil.getDeviceId(mContext);
                                String reponsiy = "";
                                try {
                                    reponsiy = new String(Base64.encode(DES.encrypt(rememberPwd.getBytes(), key),
                                                    Base64.DEFAULT));
                                    SharedUtil.putString(mContext, "ns_login_file", "remember_name",
                                                    rememberName);
                                    SharedUtil.putString(mContext, "ns_login_file", "remember_pwd",
                                                    reponsiy);
                                    SharedUtil.putString(mContext, "ns_login_file", "ns_user_re", "1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            showMessage("登录成功");
                            // On success the listener gets the response bean as JSON, or null when
                            // there is no body.
                            if (httpResponse.getBody() != null) {
                                callBackMethod(isOnline, true, httpResponse.getBody()
                                                .getResponseBean());
                            } else {
                                callBackMethod(isOnline, true, null);
                            }
                        } else if (httpResponse.getHead() != null) {
                            // 登录失败＋body
                            if (httpResponse.getBody() != null) {
                                // The error bean must have a message endpoint here, because its
                                // toString result is shown directly.
                                showMessage(httpResponse.getBody().getErrorBean()
                                                .getEndpointValue("message").toString());
                                callBackMethod(isOnline, false, httpResponse.getBody()
                                                .getErrorBean());
                            } else {
                                callBackMethod(isOnline, false, null);
                            }
                        } else {// 无head
                            // A missing head, an Exception object or any other reply all report
                            // failure with no JSON.
                            callBackMethod(isOnline, false, null);
                        }
                    } else if (msg.obj != null && (msg.obj instanceof Exception)) {
                        // 捕捉网络环境异常
                        callBackMethod(isOnline, false, null);
                    } else {
                        callBackMethod(isOnline, false, null);
                    }
                }
            };
            /*
             * 校验用户名和密码
             */
            validMap.put("name", userName);
            validMap.put("password", passWord);
            // Validation sees the keys name and password plus the configured parameter names. On
            // failure, validate has already shown its messages, the dialog closes and no callback
            // fires.
            if (validXmpPath != null && !"".equals(validXmpPath)) {
                if (!validate(validXmpPath, validMap)) {
                    dialog.cancel();
                    return;
                }
            }
            /**
             * 校验验证码输入不为空
             */
            if (mIdentifyCodeET != null && isOnline == true) {
                // An online login with a captcha field needs a non-empty code. An empty code shows
                // a message, sends nothing and fires no callback.
                if ("".equals(mIdentifyCodeET.getText().toString().trim())) {
                    showMessage("验证码不能为空");
                } else {
                    try {
                        // The trimmed captcha text goes as a separate argument, not through mMap.
                        mLoginBusiness.netLoginING(mUrl, userName, passWord, mIdentifyCodeET
                                        .getText().toString().trim(), mMap, isOnline, mHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBackMethod(isOnline, false, null);
                    }
                }
                // In this branch the dialog closes as soon as the request call returns; the
                // Handler cancels it again when the reply arrives.
                dialog.cancel();
            } else {
                try {
                    // Offline clicks and forms without a captcha field take this path. An
                    // exception thrown during the call is logged, closes the dialog and reports an
                    // immediate failure.
                    mLoginBusiness.netLoginING(mUrl, userName, passWord, mMap, isOnline, mHandler);
                } catch (Exception e) {
                    NSMeapLogger.d(e.getMessage());
                    dialog.cancel();
                    callBackMethod(isOnline, false, null);
                }
            }
        }

    }

    /**
     * 回调方法
     */
    private void callBackMethod(boolean isOnLine, boolean isLogin, DataBean dataBean) {

        // Nothing happens without a listener. The DataBean is turned into JSON, so the listener
        // receives null whenever no bean was passed.
        if (mLoginCallBackListener != null) {
            String json = null;
            if (dataBean != null) {
                json = dataBean.toJson();
            }
            if (isLogin) {
                mLoginCallBackListener.onLoginSuccessListener(isOnLine, json);
            } else {
                mLoginCallBackListener.onLoginFailtrueListener(isOnLine, json);
            }
        }
    }

    /**
     * 校验方法
     */
    private boolean validate(String pathValidation, Object map) {
        // Returns true only when NSMeapValidatorUtils reports the map valid. Invalid messages or a
        // validation exception are shown through showMessage and give false.
        boolean result = false;
        NSMeapLogger.d("validate---------" + pathValidation);
        try {
            NSMeapValidationMessageWrapper vmw = NSMeapValidatorUtils.validate(pathValidation, map,
                            mContext);
            if (vmw.isValid()) {
                result = true;
            } else {
                showMessage(vmw.getInvalidMessages().toString());
            }
        } catch (NSMeapValidationException e) {
            e.printStackTrace();
            showMessage("校验器异常：" + e.getMessage());
        }
        return result;

    }

    public boolean isShowPop() {
        return isShowPop;
    }

}
