/*
 * Reads a four-digit local password through four one-character boxes and works in one of two modes
 * chosen by the "from" extra: verifying against the stored password, or setting a new one with
 * confirmation. Each box's watcher moves focus to the next box once it holds one character. The
 * fourth box's watcher joins the digits and uses mFinishTime to count completed entries. position
 * tracks the active box so that onKeyDown can step deletion backwards. The "forget" link opens
 * LoginActivity for a result, and RESULT_OK closes this screen.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
* 功能描述: 数字密码设置与验证
*/
public class DigitalPasswordSetActivity extends BasicActivity {
	/**
	 * Passed to LoginActivity as the "from" extra when the forget link is used.
	 */
	public static final String PASSWORDPAGE = "password_page";

	private TextView mWarn;
	private TextView mForget;
	private EditText one;
	private EditText two;
	private EditText three;
	private EditText four;
	/**
	 * Holds the first completed entry; in set mode the second entry must equal it.
	 */
	private String mKey;
	private Context mContext;
	/**
	 * Index 0–3 of the active box. Boxes two to four update it from focus listeners, and every
	 * reset sets it to 0 by hand because box one has no listener.
	 */
	private int position;
	/**
	 * Counts completed four-digit entries: 1 after the first entry, 2 after confirmation, and back
	 * to 0 on a mismatch.
	 */
	private int mFinishTime;
	private TitleView mTitleView;
	
	// 判断是验证密码还是设置密码--true验证，false设置
	private boolean isCheck = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_setting_password_digital);
		mContext = DigitalPasswordSetActivity.this;
		
		String temp = getIntent().getStringExtra("from");
		// A null or empty "from" means verify mode; any other value means set mode.
		isCheck = (temp == null || temp.equals("")) ? true : false;
		initView();
	}
	
	/**
	 * 功能描述 : 初始化一些view
	 */
	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.digital_password);
		
		mWarn = (TextView) findViewById(R.id.locale_password_digital_warn);
		mForget = (TextView) findViewById(R.id.locale_password_digital_forget);
		mForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DigitalPasswordSetActivity.this, LoginActivity.class);
				intent.putExtra("from", PASSWORDPAGE);
				// Request code 1. onActivityResult closes this screen on RESULT_OK whatever the
				// code.
				AppManager.getAppManager().startActivityForResult(DigitalPasswordSetActivity.this, intent, 1, "");
			}
		});
		//判断是验证密码还是设置密码（true验证，false设置）
		if (!isCheck) {//设置密码
			mTitleView.setLeftIcon(R.drawable.back);
			mTitleView.setLeftText();
			mTitleView.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.getAppManager().finishActivity();
					AppManager.getAppManager().finishActivity(LocalePasswordActivity.class);
				}
			});
			mWarn.setText(R.string.settings_password_set_input_password);
			mForget.setVisibility(View.INVISIBLE);
		}else{//验证密码
			mWarn.setVisibility(View.INVISIBLE);		
		}
		
		one = (EditText) findViewById(R.id.locale_password_digital_edittext_one);
		one.setFocusable(true);
		one.setFocusableInTouchMode(true);
		one.requestFocus();
		position=0;
		one.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					two.requestFocus();
				}
			}

		});

		two = (EditText) findViewById(R.id.locale_password_digital_edittext_two);
		two.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					position = 1;
				}
			}
		});
		two.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					three.requestFocus();
				}
			}
		});

		three = (EditText) findViewById(R.id.locale_password_digital_edittext_three);
		three.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					position = 2;
				}
			}
		});
		three.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					four.requestFocus();
				}
			}
		});

		four = (EditText) findViewById(R.id.locale_password_digital_edittext_four);
		four.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					position = 3;
				}
			}
		});
		four.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Clearing the boxes with setText("") fires these watchers with length 0, so
				// resets never count as an entry or move focus.
				if (s.length() == 1) {
					mFinishTime++;
					String key = one.getText().toString()
							+ two.getText().toString()
							+ three.getText().toString()
							+ four.getText().toString();
					// In verify mode the first entry is checked right away. In set mode it is kept
					// in mKey and the boxes are cleared for the confirmation entry.
					if (mFinishTime == 1) {
						mKey = key;
						if (isCheck) {
							if (mKey.equals(SharePreferenceUtil.getInstance(mContext).getLocalePassword())) {
								// RESULT_OK tells the caller that verification passed.
								setResult(RESULT_OK);
								AppManager.getAppManager().finishActivity();
							} else {
								mWarn.setVisibility(View.VISIBLE);
								mWarn.setTextColor(getResources().getColor(R.color.bg_ff3b30));
								mWarn.setText(R.string.settings_password_set_error_password);
								// Resetting to 0 makes the next four digits count as a first entry
								// again.
								mFinishTime = 0;
								one.setText("");
								one.requestFocus();
								position=0;
								two.setText("");
								three.setText("");
								four.setText("");
							}
						}else{
							mWarn.setTextColor(getResources().getColor(R.color.color_333333));
							mWarn.setText(R.string.settings_password_set_confirm);
							mWarn.setVisibility(View.VISIBLE);
							one.setText("");
							one.requestFocus();
							position=0;
							two.setText("");
							three.setText("");
							four.setText("");
						}
						
					} else if (mFinishTime == 2) {
						if (mKey.equals(key)) {
							SharePreferenceUtil.getInstance(mContext).saveLocalPassword(mKey);
							SharePreferenceUtil.getInstance(mContext).saveLocalPasswordType(1);//1数字密码
							AppManager.getAppManager().finishActivity();
						} else {

							mWarn.setTextColor(getResources().getColor(
									R.color.bg_ff3b30));
							mWarn.setText(R.string.settings_password_set_reset_password);
							// A failed confirmation restarts the whole set flow; the next first
							// entry overwrites mKey.
							mFinishTime = 0;
							one.setText("");
							one.requestFocus();
							position=0;
							two.setText("");
							three.setText("");
							four.setText("");
						}
					}
				}

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * 功能描述 : 重写系统按键事件，menu键不可用，验证密码时返回键也不可用；删除键逐格清除输入。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// In verify mode Back is consumed, so the screen cannot be left without the password
			// or the forget link.
			return isCheck ? true : super.onKeyDown(keyCode, event);
		}else if (keyCode==KeyEvent.KEYCODE_MENU) {
			return true;
		}else if (keyCode==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN) {
			
			// A focused box that holds a digit is cleared. An empty one sends focus back and
			// clears the previous box. For example, with digits in boxes one and two and focus on
			// box three (position 2), one delete clears box two and sets position to 1.
			switch (position) {
			case 0:
				if(one.getText().toString().length()>0){
					one.setText("");
					one.requestFocus();
					position=0;
				}
				return true;
			case 1:
				boolean mTwoDel=false;
				if (two.getText().toString().length()>0) {
					mTwoDel=true;
				}
				// If the box at position is not focused, the key is consumed without any change.
				if (two.isFocused()) {
					if (mTwoDel) {
						two.setText("");
						return true;
					}else{
						one.requestFocus();
						one.setText("");
						position=0;
						return true;
					}

				}

				return true;
			case 2:
				boolean mThreeDel=false;
				if (three.getText().toString().length()>0) {
					mThreeDel = true;
				}
				if (three.isFocused()) {
					if (mThreeDel) {
						three.setText("");
						return true;
					}else{
						two.requestFocus();
						two.setText("");
						position=1;
						return true;
					}
					
				}

				return true;
			case 3:
				boolean mFourDel=false;
				if (four.getText().toString().length()>0) {
					mFourDel = true;
				}
				if (four.isFocused()) {
					if (mFourDel) {
						four.setText("");
						return true;
					}else{
						three.requestFocus();
						three.setText("");
						position=2;
						return true;
					}
					
				}

				return true;

			}
			// Delete is always consumed here, so the system never handles it for these boxes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能描述 : 延迟弹出软键盘
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
        // The keyboard is requested 500 ms after resume, which gives the window time to gain
        // focus; a request sent earlier may not show the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = 
                    (InputMethodManager)one.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(one, 0);                  
            }
        }, 500);
	}
}
