/*
 * Password recovery screen that takes a username and mobile number, requests a verification code,
 * and moves on to ModifyPasswordActivity once the typed code matches. Company id, user id, old
 * password and mobile number arrive as intent extras, and the company id falls back to
 * NSIMService. The get-code button calls UcManager.findPassword with mHandler and starts a
 * one-second countdown thread; mHandler later stores the code, shows errors or ends the countdown.
 * The Next button compares the typed code with that stored code, so Next can only succeed after a
 * code arrives. The fields num, code and thread are shared by the listeners, the handler and the
 * countdown thread.
 */
package com.alritro.nest.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * .找回密码
 */
public class GetBackPasswordActivity extends BasicActivity{

	private TitleView mTitleView;
	private EditText et_name;
	private EditText et_auto_code;
	private EditText et_phone;
	private Button mGetCode;
	private Button mNext;
	/**
	 * Seconds left on the resend countdown; the UI thread writes it, the timer thread decrements
	 * it, and the loop ends once it falls below 0.
	 */
	private int num;
	private String mCurrentUser;
	/**
	 * Set by message 224 and null before that, so the Next comparison fails until a code arrives.
	 */
	private  String code;
	/**
	 * The old password from the starting intent, forwarded to the next screen only when it is
	 * non-empty.
	 */
	private String pwd;
	private Context context;
	private String mCompanyId;
	private String mPhone;
	private TextView mErrorPhone;
	/**
	 * The current countdown thread; it is volatile so that a running timer sees when a newer one
	 * has replaced it.
	 */
	private volatile Thread thread;
	private ProgressDialog nsMeapProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getback_password);
		context = this;
		mCompanyId = getIntent().getStringExtra("companyName");
		// A missing or empty companyName extra falls back to the company id held by NSIMService.
		if(mCompanyId == null || "".equals(mCompanyId)) {
			mCompanyId = NSIMService.getInstance(context).getCompanyId();
		}
		mCurrentUser = getIntent().getStringExtra("userId");
		pwd = getIntent().getStringExtra("pwd");
		mPhone = getIntent().getStringExtra("usermobile");
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(GetBackPasswordActivity.this);
				overridePendingTransition(R.anim.activity_edit_in,R.anim.activity_edit_out);
			}
		});
		mTitleView.setTitle(R.string.title_set_new_password);

		et_name = (EditText) findViewById(R.id.et_username);
		et_name.setText(mCurrentUser);
		// The cursor index is the trimmed length, so it lands at the true end only when the name
		// has no surrounding spaces; a null user gives 0.
		et_name.setSelection(et_name.getText().toString().trim().length());
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(mPhone);

		mErrorPhone = (TextView) findViewById(R.id.getbackpwd_phone_error);
		//手机号码输入框的焦点切换监听
		et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Gaining focus clears the right-hand marker, and losing focus shows a valid or
				// invalid marker based on Tools.checkMobileNumberValid.
				if (b) {
					et_phone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}else {
					if(Tools.checkMobileNumberValid(et_phone.getText().toString())) {
						et_phone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.input_right,0);
					}else {
						et_phone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.input_error,0);
					}
				}
			}
		});
		et_auto_code = (EditText) findViewById(R.id.et_auto_code);
		et_auto_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only from 4 characters up, so 3 typed characters keep it
				// disabled.
				if(s.length() > 3) {
					mNext.setEnabled(true);
				}else {
					mNext.setEnabled(false);
				}
			}
		});

		// The watcher above reads mNext only when the code text changes, which this setup does not
		// do before this assignment.
		mNext = (Button) findViewById(R.id.next);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (username, phone, non-empty code, then a matching code), and
				// each failure stops with its own message.
				if (et_name.getText()==null||"".equals(et_name.getText().toString())){
					NSMeapToast.showToast(GetBackPasswordActivity.this,R.string.getbakpwd_username);
				}else {
					if (et_phone.getText() == null || "".equals(et_phone.getText().toString())) {
						NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.getbakpwd_phone);
					} else {
						if ("".equals(et_auto_code.getText().toString().trim())) {
							AlertDialog dialog = new AlertDialog.Builder(GetBackPasswordActivity.this)
									.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
									.setTitle(R.string.prompt)
									.setMessage(R.string.autocode_cannot_be_null)
									.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							// The trimmed input is compared locally with the code from message
							// 224, while the extra below carries the untrimmed text.
							if (et_auto_code.getText().toString().trim().equals(code)) {//验证码是否正确
								NSMeapLogger.e("----------->验证码是正确的");
								//跳到修改密码页面
								Intent intent = new Intent(GetBackPasswordActivity.this, ModifyPasswordActivity.class);
								intent.putExtra("companyId", mCompanyId);
								intent.putExtra("userId", et_name.getText().toString());
								intent.putExtra("code", et_auto_code.getText().toString());
								if (!TextUtils.isEmpty(pwd)) { //保存老密码
									intent.putExtra("pwd", pwd);
								}
								// Opens the next screen through AppManager with the current title,
								// then calls finishActivity() with no argument.
								AppManager.getAppManager().startActivity(GetBackPasswordActivity.this, intent, mTitleView.getTitle());
								AppManager.getAppManager().finishActivity();
							} else {
								NSMeapLogger.e("----------->验证码是错误的");
								showAlertDialog(getString(R.string.autocode_input_error));
							}
						}
					}
				}

			}
		});

		mGetCode = (Button) findViewById(R.id.get_auto_code);
		mGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_name.getText()==null||"".equals(et_name.getText().toString())){
					NSMeapToast.showToast(GetBackPasswordActivity.this,R.string.getbakpwd_username);
				}else {
					//获得验证码
					if (et_phone.getText() == null || "".equals(et_phone.getText().toString())) {
						NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.getbakpwd_phone);
					} else {
						// Unlike Next, this path also checks the number's format before asking for
						// a code.
						if (!Tools.checkMobileNumberValid(et_phone.getText().toString())) {
						    NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.phone_error);
					    }else {
						// The timer shows 59 down to 0 and then resets the button, so one
						// countdown lasts about 60 seconds.
						num = 59;
						mGetCode.setEnabled(false);
						mGetCode.setBackgroundResource(R.drawable.get_code_bg_click);

						// The code is requested before the timer starts; results come back as
						// messages to mHandler.
						getCode();

						// On the UI thread this holds whenever thread is null or belongs to
						// another thread, so each accepted click starts a fresh timer, and any
						// older timer exits at its next check.
						if (thread == null || thread != Thread.currentThread()) {//提供重新获取验证码的计时器
							thread = new Thread(new Runnable() {
								public void run() {
									// Each pass shows num, sleeps one second, and then checks
									// whether it is still the registered timer before changing the
									// button or num.
									while (num > -1) {
										runOnUiThread(new Runnable() {
											public void run() {
												mGetCode.setText("重发验证码(" + num + ")");
											}
										});
										// An interrupt from onStop only cuts the current sleep
										// short; the exception is printed and the loop goes on.
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// Returning here stops a replaced timer from resetting the
										// button or decrementing the num it now shares with the
										// new timer.
										if (thread != Thread.currentThread()) {//已有新的计时器接管
											return;
										}
										// At 0 the text, enabled state and background go back to
										// normal, and the decrement that follows drops num to -1,
										// which ends the loop.
										if (num == 0) {
											runOnUiThread(new Runnable() {
											public void run() {
												mGetCode.setText(getString(R.string.getbakpwd_get_code));
												mGetCode.setEnabled(true);
												mGetCode.setBackgroundResource(R.drawable.get_code_bg_normal);
											}
										});
										}
										num--;
									}
								}
							});
							thread.setName("code");
							thread.setDaemon(true); //设置为后台线程
							thread.start();
						} else {
							if (thread.isAlive() && !thread.isInterrupted()) {//如果线程还活着则等待完成
								try {
									thread.join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			}
		});
	}

    //调用生成验证码接口
    private void getCode() {
		//生成密码验证码
		UcManager.getInstance(this).findPassword(mCompanyId, et_name.getText().toString(), et_phone.getText().toString(), mHandler);
    }

	//处理后台传回来的验证码及结果
	private Handler mHandler = new Handler(new Handler.Callback() {

		// Dispatches on msg.what, and codes not listed here are ignored.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 224: {
					// Casts msg.obj to String; Next compares the typed code against this stored
					// value.
					code = (String) msg.obj;
					break;
				}
				case 100: { //验证验证码的结果
					if (nsMeapProgressDialog!=null&&nsMeapProgressDialog.isShowing()){
						nsMeapProgressDialog.dismiss();
					}
					// msg.obj must be a non-null Boolean, because unboxing in the if throws on
					// null.
					Boolean isCorrect = (Boolean) msg.obj;
					if (isCorrect){ //验证码是正确的
						NSMeapLogger.e("----------->验证码是正确的");
						//跳到修改密码页面
						Intent intent = new Intent(GetBackPasswordActivity.this, ModifyPasswordActivity.class);
						intent.putExtra("companyId",mCompanyId);
						intent.putExtra("userId",et_name.getText().toString());
						intent.putExtra("code",et_auto_code.getText().toString());
						if(!TextUtils.isEmpty(pwd)) { //保存老密码
							intent.putExtra("pwd",pwd);
						}
						AppManager.getAppManager().startActivity(GetBackPasswordActivity.this, intent, mTitleView.getTitle());
						AppManager.getAppManager().finishActivity();
					}else{ //验证码是错误的
						NSMeapLogger.e("----------->验证码是错误的");
						showAlertDialog(getString(R.string.autocode_input_error));
					}
					break;
				}
				case 1000: { //异常处理
					if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
						nsMeapProgressDialog.dismiss();
					}
					// Errors are shown only while the app is in the foreground; otherwise the
					// message is dropped.
					if (AppUtil.isAppRunningForeground(GetBackPasswordActivity.this)) {
						// msg.obj may be an Exception, whose message is used, or a String, and
						// empty text falls back to server_exception.
						if (msg.obj instanceof Exception) {
							String err = ((Exception) msg.obj).getMessage();
							if (TextUtils.isEmpty(err)) {
								err = getString(R.string.server_exception);
							}
							showAlertDialog(err);
						} else {
							String err = (String) msg.obj;
							if (TextUtils.isEmpty(err)) {
								err = getString(R.string.server_exception);
							}
							showAlertDialog(err);
						}
					}
					break;
				}
				case 201: { //错误信息提示
					mGetCode.setEnabled(true);
					mGetCode.setBackgroundResource(R.drawable.get_code_bg_normal);
					// With num at 0, the running timer resets the button after its current sleep
					// and stops, and the button is already re-enabled here so the user can ask
					// again.
					num = 0;
					NSMeapToast.showToast(GetBackPasswordActivity.this, (String) msg.obj);
					break;
				}
			}
			// Returning false lets the Handler also run its own handleMessage, which by default
			// does nothing.
			return false;
		}
	});

	/**
	 *弹出对话框提示
	 */
	private void showAlertDialog(String tips) {
		// Each call builds a new ConfirmDialog whose only button dismisses it.
		final ConfirmDialog dialog = new ConfirmDialog(GetBackPasswordActivity.this, getString(R.string.prompt), tips);
		dialog.setConfirmText(getString(R.string.button_back), new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onStop() { //退出关闭此线程
		// The interrupt reaches the timer's Thread.sleep, and the catch in the loop decides what
		// happens next.
		if(thread != null) {
			thread.interrupt();
		}
		super.onStop();
	}
}
