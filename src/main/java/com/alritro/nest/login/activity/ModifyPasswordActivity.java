/*
 * Runs the screen where a user sets a new password, either changing it with an old password or
 * resetting it with a verification code. Intent extras choose the mode and supply the user, code
 * and an optional old password. Three password fields, each with clear and eye buttons, feed
 * isEnable, which enables submit only when checkPassword accepts every required field under the
 * password level stored in UcManager. On submit, modifyPwd checks the input again, shows a
 * progress dialog and sends one of two requests. Both requests report back as messages to
 * connectHandler, which dismisses the dialog, shows the result and closes the screen on success.
 */
package com.alritro.nest.login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.model.UserSecurityStrategyBean;
import com.alritro.nest.login.net.json.UserSecurityStrategyJson;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.MD5;

import org.apache.http.Header;

/**
 * Alter Password UI
 */
public class ModifyPasswordActivity extends BasicActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the new password text captured by the latest modifyPwd call; it is overwritten on each
     * submit.
     */
    private String newPwd;
    private Context context;
    private TitleView mTitleView;
    /**
     * One dialog shared by the password request and the strategy load. Whichever of modifyPwd or
     * showDialogLoading creates it first fixes its message, because both set the message only at
     * creation.
     */
    private ProgressDialog nsMeapProgressDialog;
    private EditText et_old_pwd, et_new_pwd, et_verify_pwd;
    private String mCompanyId;
    /**
     * From the "isModify" extra, defaulting to false. Together with oldPassword it decides whether
     * the old password field is shown and required, and which request modifyPwd sends.
     */
    private boolean isModify; // Is Modification Password
    private Button oldClear, newClear, verifyClear, submit;
    private CheckBox oldCheck, newCheck, verifyCheck;
    private TextView text_password_verify;
    /**
     * Filled from the "userId" extra and sent as the user name in both kinds of request.
     */
    private String userName;
    // Verification Code
    private String code;
    /**
     * When non-empty, the old password field is hidden and this value is sent in its place; it
     * also makes a successful change report RESULT_OK to the caller.
     */
    private String oldPassword;
    private LinearLayout mOldPasswordLayout;
    private View mViewDivider;

    /**
     * Starts as an empty string so it is never null; the intent extra replaces it only when that
     * extra is non-empty.
     */
    private String securityStrategy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        this.context = this;
        this.mCompanyId = NSIMService.getInstance(this).getCompanyId();
        this.userName = getIntent().getStringExtra("userId");
        this.code = getIntent().getStringExtra("code");
        this.isModify = getIntent().getBooleanExtra("isModify", false);
        // Read the old password from the previous page
        this.oldPassword = getIntent().getStringExtra("old_password");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("securityStrategy"))) {
            this.securityStrategy = getIntent().getStringExtra("securityStrategy");
        }

        // initView must run before showLevel, because showLevel writes the rule text into
        // text_password_verify, which initView looks up.
        initView();
        showLevel();

        // Leaving a bottom margin equal to the keyboard height keeps the form's lower part
        // scrollable into view above the keyboard.
        if (Build.VERSION.SDK_INT >= 19) {
            // Keep the scroll view above the soft keyboard
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
            final View decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = decorView.getRootView().getHeight();
                    // The keyboard height is the root view height minus the bottom of the visible
                    // frame; for example, a root of 1920 with a visible bottom of 1100 gives a
                    // margin of 820, and the margin drops back once the keyboard closes and the
                    // visible bottom grows.
                    int keyboard = screenHeight - rect.bottom;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                    if (params.bottomMargin != keyboard) { // only when it changes, else each layout asks for the next
                        params.setMargins(0, 0, 0, keyboard);
                        scrollView.requestLayout();
                    }
                }
            });
        }

    }

    /**
     * Initialized View
     */
    private void initView() {
        // Instantiate the Toptitle
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        // Set the back button
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        // The back icon closes this screen through AppManager and then plays the edit slide-out
        // animation.
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(ModifyPasswordActivity.this);
                overridePendingTransition(R.anim.activity_edit_in, R.anim.activity_edit_out);
            }
        });
        mTitleView.setTitle(R.string.modify_pwd);
        submit = (Button) findViewById(R.id.next);

        TextView text_password_old = (TextView) findViewById(R.id.text_password_old);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        oldClear = (Button) findViewById(R.id.button_password_old_clear);
        // Each clear button sends its clicks to onClick below, which empties the matching field.
        oldClear.setOnClickListener(this);
        oldCheck = (CheckBox) findViewById(R.id.checkbox_password_old_eye);
        oldCheck.setOnCheckedChangeListener(this);

        // All three text watchers call isEnable on every edit, because whether submit is enabled
        // depends on all three fields, not only on the one being edited.
        et_old_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }

                // The clear and eye buttons appear only while the field has text, so there is
                // nothing to clear or reveal in an empty field.
                oldClear.setVisibility(TextUtils.isEmpty(et_old_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                oldCheck.setVisibility(TextUtils.isEmpty(et_old_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        mOldPasswordLayout = (LinearLayout) findViewById(R.id.layout_old_password);
        mViewDivider = findViewById(R.id.old_password_divider);

        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        newClear = (Button) findViewById(R.id.button_password_new_clear);
        newClear.setOnClickListener(this);
        newCheck = (CheckBox) findViewById(R.id.checkbox_password_new_eye);
        newCheck.setOnCheckedChangeListener(this);
        // Show the validity icon when the new password loses focus, and the clear and eye buttons while focused
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus removes the right-side icon. Losing focus shows the valid or error
                // icon from checkPassword; an empty field always gets the error icon, since every
                // level needs at least one character.
                if (hasFocus) {
                    et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (checkPassword(et_new_pwd.getText().toString())) {
                        et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.input_right, 0);
                    } else {
                        et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.input_error, 0);
                    }
                }
                // Unlike the text watcher, which shows the buttons for any non-empty text, focus
                // change also hides them whenever the field loses focus.
                newClear.setVisibility(hasFocus
                        && !TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.VISIBLE : View.GONE);
                newCheck.setVisibility(hasFocus
                        && !TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.VISIBLE : View.GONE);
            }
        });

        et_new_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }

                newClear.setVisibility(TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                newCheck.setVisibility(TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // This view shows the rule text for the current level, which showLevel writes here; the
        // field lookups around it belong to the confirmation field.
        text_password_verify = (TextView) findViewById(R.id.modify_password_rule);
        verifyClear = (Button) findViewById(R.id.button_password_verify_clear);
        verifyClear.setOnClickListener(this);
        verifyCheck = (CheckBox) findViewById(R.id.checkbox_password_verify_eye);
        verifyCheck.setOnCheckedChangeListener(this);
        et_verify_pwd = (EditText) findViewById(R.id.et_verify_pwd);
        // Show the validity icon when the confirmation loses focus, and the clear and eye buttons while focused
        et_verify_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the confirmation's own validity against the level is shown here; whether it
                // equals the new password is checked only in modifyPwd.
                if (hasFocus) {
                    et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (checkPassword(et_verify_pwd.getText().toString())) {
                        et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.input_right, 0);
                    } else {
                        et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.input_error, 0);
                    }
                }
                verifyClear.setVisibility(hasFocus
                        && !TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.VISIBLE : View.GONE);
                verifyCheck.setVisibility(hasFocus
                        && !TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.VISIBLE : View.GONE);
            }
        });

        et_verify_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }

                verifyClear.setVisibility(TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                verifyCheck.setVisibility(TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // Hide the old password fields unless the user must enter the current password
        if (!isModify || !TextUtils.isEmpty(oldPassword)) {
            // The old password section stays visible only when isModify is true and no old
            // password came in. A reset by code (isModify false) or a passed-in old password both
            // hide it.
            text_password_old.setVisibility(View.GONE);
            mOldPasswordLayout.setVisibility(View.GONE);
            mViewDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the content of the label is valid
     *
     * @return {@link Boolean}
     */
    private boolean isEnable() {
        // True when the new password and its confirmation both pass checkPassword, and the old
        // password is either not needed or itself passes checkPassword. The old password is
        // therefore held to the current level; under "high", a 6-character old password keeps
        // submit disabled.
        return checkPassword(et_verify_pwd.getText().toString()) &&
                checkPassword(et_new_pwd.getText().toString()) &&
                (!isModify || !TextUtils.isEmpty(oldPassword) || (checkPassword(et_old_pwd.getText().toString())));
    }

    @Override
    public void onClick(View v) {
        // Setting empty text fires the field's text watcher, which disables submit and hides that
        // field's clear and eye buttons.
        switch (v.getId()) {
            case R.id.button_password_old_clear:
                et_old_pwd.setText("");
                break;
            case R.id.button_password_new_clear:
                et_new_pwd.setText("");
                break;
            case R.id.button_password_verify_clear:
                et_verify_pwd.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in order, then the level rules, and only then sends a request. Each failing
     * check shows a toast and sends nothing.
     */
    private void modifyPwd() {
        newPwd = et_new_pwd.getText().toString();
        String verifyPwd = et_verify_pwd.getText().toString();

        // This check shows its toast but does not stop the method, so the else-if chain below is
        // still evaluated on the same input.
        if (isModify && TextUtils.isEmpty(oldPassword) && ((et_old_pwd.getText().toString() == null) || ("".equals(et_old_pwd.getText().toString())))) {
            NSMeapToast.showToast(this, R.string.toast_input_current_pwd);
        }

        // Determine if the new password is empty
        if (TextUtils.isEmpty(newPwd)) {
            NSMeapToast.showToast(context, R.string.toast_input_new_pwd);
        }
        // Determine if the confirmation password is empty
        else if (TextUtils.isEmpty(verifyPwd)) {
            NSMeapToast.showToast(context, R.string.toast_input_new_pwd_again);
        }

        // The modified password cannot be equal to the original password
        else if (!TextUtils.isEmpty(et_old_pwd.getText().toString()) && et_old_pwd.getText().toString().equals(newPwd)) {
            NSMeapToast.showToast(context, R.string.new_old_pwd_same);
        } else if (!newPwd.equals(verifyPwd)) {
            NSMeapToast.showToast(context, R.string.two_pwd_not_same);
        } else {
            // These length and strategy rules match checkPassword. For example, under "middle" a
            // 7-character password shows middle_rule_warn and returns before any request is made.
            String passwordLevel = UcManager.getInstance(context).getPasswordLevel();
            // Only the new password is checked against the strategy
            if ("high".equals(passwordLevel)) {
                // High Strategy: Strong Password
                if (newPwd.length() < 8 || newPwd.length() > 20) {
                    NSMeapToast.showToast(context, R.string.high_rule_warn);
                    return;
                } else {
                    // Determine if the password is high
                    if (!Tools.checkHighPasswordStrategy(newPwd)) {
                        NSMeapToast.showToast(getApplication(), R.string.high_rule_warn);
                        return;
                    }
                }
            } else if ("middle".equals(passwordLevel)) {
                // Medium Strategy: General Password
                if (newPwd.length() < 8 || newPwd.length() > 20) {
                    NSMeapToast.showToast(context, R.string.middle_rule_warn);
                    return;
                } else {
                    // Determine if the password is middle
                    if (!Tools.checkMiddlePasswordStrategy(newPwd)) {
                        NSMeapToast.showToast(context, R.string.middle_rule_warn);
                        return;
                    }
                }
            } else {
                // Low Strategy: Weak Password
                if (newPwd.length() < 1 || newPwd.length() > 20) {
                    NSMeapToast.showToast(context, R.string.lower_rule_warn);
                    return;
                }
            }

            // Hiding Keypads
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (nsMeapProgressDialog == null) {
                nsMeapProgressDialog = new ProgressDialog(this);
                nsMeapProgressDialog.setMessage(getString(R.string.modifing_password));
            }
            nsMeapProgressDialog.show();

            // There are three paths. With isModify and no passed-in old password, the typed old
            // password goes to UcManager.settingPwd. With a passed-in old password, that value
            // goes to settingPwd. Otherwise it is a code-based reset through changePassword.
            if (isModify && TextUtils.isEmpty(oldPassword)) {
                UcManager.getInstance(context).settingPwd(mCompanyId, userName,
                        et_old_pwd.getText().toString(), et_new_pwd.getText().toString(),
                        et_verify_pwd.getText().toString(), connectHandler);
            } else if (!TextUtils.isEmpty(oldPassword)) {
                // Use the old password passed in from the previous page
                UcManager.getInstance(context).settingPwd(mCompanyId, userName,
                        oldPassword, et_new_pwd.getText().toString(),
                        et_verify_pwd.getText().toString(), connectHandler);
            } else {
                // newPwd is passed as both the password and its confirmation, which is sound only
                // because the equality check above has already passed.
                changePassword(mCompanyId, userName, newPwd, newPwd, code);
            }
        }
    }

    /**
     * Collects results from both UcManager and the HTTP callbacks so their UI work runs on this
     * handler. The dialog is dismissed first, whatever the message. Codes: 100 means the change
     * succeeded, 1 means the strategy loaded, 2 means it failed, and any other code is shown as a
     * toast using msg.obj as text.
     */
    private final Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                nsMeapProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 100:
                    // Modify password Success
                    if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.dismiss();
                    }
                    NSMeapToast.showToast(getApplicationContext(), R.string.modify_pwd_success);
                    // Update the stored password
                    NSIMService.getInstance(ModifyPasswordActivity.this).alterPwd(et_new_pwd.getText().toString());

                    // Report success to the caller when an old password was passed in
                    if (!TextUtils.isEmpty(oldPassword)) {
                        // RESULT_OK is set only in the old-password-passed-in case; otherwise the
                        // caller gets the activity's default result.
                        setResult(RESULT_OK);
                    }

                    AppManager.getAppManager().finishActivity();
                    break;
                // Security strategy fetched successfully
                case 1:
                    dismissDialogLoading();
                    // Resolve the user's password strategy
                    handleUserSecurityStrategy(msg);
                    break;
                // Failed to get the security strategy
                case 2:
                    dismissDialogLoading();
                    break;
                default:
                    NSMeapToast.showToast(getApplication(), (String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage also receive the message after
            // this callback.
            return false;
        }
    });

    /**
     * Creates the dialog with the strategy-loading message if it does not exist yet, and shows it
     * only when it is not already showing, so repeated calls do not stack dialogs.
     */
    private void showDialogLoading() {
        if (nsMeapProgressDialog == null) {
            nsMeapProgressDialog = new ProgressDialog(context);
            nsMeapProgressDialog.setMessage(getString(R.string.dialog_user_security_strategy));
        }
        if (!nsMeapProgressDialog.isShowing()) {
            nsMeapProgressDialog.show();
        }
    }

    /**
     * Hide Dialog
     */
    private void dismissDialogLoading() {
        if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
            nsMeapProgressDialog.dismiss();
        }
    }

    /**
     * Execute the request to retrieve the password
     *
     * @param companyId            {@link String} Enterprise number
     * @param userName             {@link String} User name
     * @param newPassword          {@link String} New Password
     * @param newPasswordConfim    {@link String} New Password Confirmation
     * @param code                 {@link String} Verification Code
     */
    public void changePassword(String companyId, String userName, String newPassword, String newPasswordConfim, String code) {
        // Sends a code-based reset as a "findPassword" call on UcManager's interface to
        // UcManager's request URL, and reports the outcome through connectHandler.
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.setUrl(UcManager.getInstance(this).getRequestUrl());

        NSMeapHttpRequest.RequestHead head = request.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("findPassword"));

        NSMeapHttpRequest.RequestBody body = request.getBody();
        // The company id is put into the body as it is, while the other values are wrapped in
        // StringEndpoint.
        body.putParameter("agencyCode", companyId);
        body.putParameter("userName", userName);
        // Both passwords are MD5-hashed on the device before sending, so the server receives
        // hashes rather than the typed text.
        body.putParameter("newPassword", StringEndpoint.get(MD5.MD5Hashing(newPassword)));
        body.putParameter("confirmPassword", StringEndpoint.get(MD5.MD5Hashing(newPasswordConfim)));
        body.putParameter("captcha", StringEndpoint.get(code));

        NSMeapHttpClient client = new NSMeapHttpClient(this);

        try {
            client.post(request, new HttpResponseHandler(request, this) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    // The base handler runs first, and then code 100 takes the success path:
                    // toast, store the new password, finish.
                    super.onSuccess(responseKind, headers, object);
                    // Modification password Success
                    connectHandler.sendEmptyMessage(100);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    Message msg = new Message();
                    // Code 300 falls into the default branch of connectHandler, which shows the
                    // error message carried in msg.obj as a toast.
                    msg.what = 300;
                    msg.obj = error.getMessage();
                    connectHandler.sendMessage(msg);
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            // A synchronous exception from post also posts 300, but as an empty message, so
            // msg.obj carries no text.
            connectHandler.sendEmptyMessage(300);
        }
    }

    /**
     * Resolve the user's password strategy
     *
     * @param msg msg
     */
    private void handleUserSecurityStrategy(Message msg) {
        // Expects msg.obj to be an NSMeapHttpResponse. A null or other object is only logged, and
        // the stored level stays unchanged.
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                // Get a successful JSON
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                // Judging whether a successful JSON is empty or not
                if (dataBean != null) {
                    // The parsed strategy is stored as the password level. Because checkPassword,
                    // modifyPwd and showLevel all read the level on each call, later checks follow
                    // the new value at once.
                    UserSecurityStrategyBean bean = UserSecurityStrategyJson.getUserSecurityStrategy(context, dataBean);

                    // Strategic information for users
                    String passwordStrategy = bean.getPasswordStrategy();
                    // Save the password level
                    UcManager.getInstance(context).setPasswordLevel(passwordStrategy);
                    // Display Password Prompt Rules
                    showLevel();
                } else {
                    // Get a failed JSON
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    // When the response has no data bean, only the error bean is logged; the user
                    // is shown nothing.
                    NSMeapLogger.i("errorBean :: " + errorBean);
                }
            } else {
                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj.toString());
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }

    }

    /**
     * Text Tip: Display password rule
     */
    private void showLevel() {
        // Uses the same three-way split as checkPassword and modifyPwd: "high", "middle", and
        // everything else as low. A new level must be added in all three places.
        String passwordStrategy = UcManager.getInstance(context).getPasswordLevel();
        if (passwordStrategy.equals("high")) {
            text_password_verify.setText(R.string.high_rule_warn);
        } else if (passwordStrategy.equals("middle")) {
            text_password_verify.setText(R.string.middle_rule_warn);
        } else {
            text_password_verify.setText(R.string.lower_rule_warn);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked eye box masks the text and an unchecked one reveals it. The cursor is moved to
        // the end afterwards, so typing continues after the existing text once the display
        // changes.
        switch (buttonView.getId()) {
            case R.id.checkbox_password_old_eye:
                if (isChecked) {
                    //Hide Password
                    et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_old_pwd.setSelection(et_old_pwd.getText().length());
                } else {
                    //Display password
                    et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Only the reveal branch also changes the input type. The masked branch
                    // changes just the transformation method.
                    et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_old_pwd.setSelection(et_old_pwd.getText().length());
                }
                break;
            case R.id.checkbox_password_new_eye:
                if (isChecked) {
                    //Hide Password
                    et_new_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_new_pwd.setSelection(et_new_pwd.getText().length());
                } else {
                    //Display password
                    et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_new_pwd.setSelection(et_new_pwd.getText().length());
                }
                break;
            case R.id.checkbox_password_verify_eye:
                if (isChecked) {
                    //Hide Password
                    et_verify_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_verify_pwd.setSelection(et_verify_pwd.getText().length());
                } else {
                    //Display password
                    et_verify_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_verify_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_verify_pwd.setSelection(et_verify_pwd.getText().length());
                }
                break;
        }
    }

    /**
     * Verify that the password is valid
     *
     * @param password {@link String} Password to be verified
     * @return {@link Boolean}
     */
    private boolean checkPassword(String password) {
        // Rules by level: "high" and "middle" need 8 to 20 characters plus the matching Tools
        // strategy check, and any other level needs 1 to 20 characters. For example, under low,
        // the empty string and a 21-character string both return false.
        boolean flag = false;
        // The level is read again on each call, so the same text can pass or fail depending on the
        // level stored at that moment.
        String passwordLevel = UcManager.getInstance(context).getPasswordLevel();
        // Verify Password Length
        if ("high".equals(passwordLevel)) {
            // 8-20 characters, matching the high strategy
            if (password.length() >= 8 && password.length() <= 20 && Tools.checkHighPasswordStrategy(password)) {
                flag = true;
            }
        } else if ("middle".equals(passwordLevel)) {
            // 8-20 characters, matching the middle strategy
            if (password.length() >= 8 && password.length() <= 20 && Tools.checkMiddlePasswordStrategy(password)) {
                flag = true;
            }
        } else {
            // 1-20 characters
            if (password.length() >= 1 && password.length() <= 20) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Takes the clicked View but ignores it, and runs the full check-and-send sequence in
     * modifyPwd.
     */
    public void submit(View v) {
        modifyPwd();
    }

}
