/*
 * Dial chooser screen. It shows the "mobile" and "phone" extras as tappable entries, hiding any
 * that is empty, and closes on cancel or on a touch no view handles. A tap validates the chosen
 * number with Tools, strips dashes, starts an ACTION_CALL intent with a tel: URI, then calls
 * AppManager.finishActivity(). An invalid number only shows a toast and leaves the screen open.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

/**拨打电话窗口
 *
 */
public class DailActivity extends BasicActivity implements View.OnClickListener{

	private TextView tv_dial_mobile;//拨打手机号
	private TextView tv_dial_phone;//拨打座机号
	private TextView tv_cancel;//取消
	private String mobile;//手机号
	private String phone;//电话

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dail);
        mobile = getIntent().getStringExtra("mobile");
        phone = getIntent().getStringExtra("phone");
        tv_dial_mobile = (TextView) findViewById(R.id.tv_dail_mobile);
        tv_dial_phone = (TextView) findViewById(R.id.tv_dail_phone);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        if(!TextUtils.isEmpty(mobile)){
        	tv_dial_mobile.setText(mobile);
        }else{
        	tv_dial_mobile.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(phone)){
        	tv_dial_phone.setText(phone);
        }else{
        	tv_dial_phone.setVisibility(View.GONE);
        }

        tv_dial_mobile.setOnClickListener(this);
        tv_dial_phone.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
	}

	/**
	 * Activity.onTouchEvent only receives touches that no child view consumed, so tapping outside
	 * the entries closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cancel){//取消
			finish();
		}else if(v.getId() == R.id.tv_dail_mobile){//拨打手机
			// Repeats the emptiness check from onCreate; an empty number's entry is already
			// hidden, so it cannot normally be tapped.
			if(!TextUtils.isEmpty(mobile)){
				if(Tools.checkMobileNumberValid(mobile)) {
                    // 拨打电话
                    if (mobile.contains("-")) {
                        // Dashes are stripped only after validation, so Tools checks the number
                        // exactly as it was passed in. The field itself is overwritten, so any
                        // later tap checks and dials the dash-free form.
                        mobile = mobile.replace("-", "");
                    }
                    NSMeapLogger.d("----------->" + mobile);
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + mobile));
                    AppManager.getAppManager().startActivity(this, intent, "");
                    AppManager.getAppManager().finishActivity();
                } else {
                    NSMeapToast.showToast(getApplication(),
                            R.string.illegal_mobile_phone_number);
                }
			}
		}else if(v.getId() == R.id.tv_dail_phone){//拨打座机电话
			if(!TextUtils.isEmpty(phone)){
				if (Tools.checkPhoneNumberValid(phone)) {
                    // 拨打电话
                    if (phone.contains("-")) {
                        // Same order as for the mobile entry; for example "010-12345678" is
                        // validated as given and then dialed as "tel:01012345678".
                        phone = phone.replace("-", "");
                    }
                    NSMeapLogger.d("----------->" + phone);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + phone));
                    AppManager.getAppManager().startActivity(this, intent, "");
                    AppManager.getAppManager().finishActivity();
                } else {
                    NSMeapToast.showToast(getApplication(),
                            R.string.illegal_landline_phone_number);
                }
			}
		}
	}

}
