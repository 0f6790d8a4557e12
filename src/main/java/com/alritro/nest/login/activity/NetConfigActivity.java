/*
 * Lets the user see and change the user centre and file centre addresses. onCreate shows the
 * stored values, falling back to UcManager's current request URL and UcManager.DOWNLOAD_URL when
 * nothing is stored. Saving trims both inputs, refuses if either is empty, stores both in
 * SPKey.UserSP, sets the user address as UcManager's request URL and closes the screen.
 */
package com.alritro.nest.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.SPKey;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 网络设置: 查看并保存用户中心地址与文件中心地址(SPKey.UserSP), 未保存过时显示清单中配置的地址
 */
public class NetConfigActivity extends BasicActivity {

	private EditText mUserCentreIp;
	private EditText mFileCentreIp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_config);

		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.login_net_config);
		titleView.setLeftIcon(R.drawable.back);
		titleView.setLeftText();
		titleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(NetConfigActivity.this);
			}
		});

		mUserCentreIp = (EditText) findViewById(R.id.net_config_user_centre_ip);
		mFileCentreIp = (EditText) findViewById(R.id.net_config_file_centre_ip);

		SPKey.UserSP sp = SPKey.UserSP.getInstance(this);
		String userIp = sp.getUserIP();
		// An empty stored value counts as not saved and shows the current request URL instead.
		if (TextUtils.isEmpty(userIp)) {
			userIp = UcManager.getInstance(this).getRequestUrl();
		}
		String fileIp = sp.getFileIP();
		if (TextUtils.isEmpty(fileIp)) {
			fileIp = UcManager.DOWNLOAD_URL;
		}
		mUserCentreIp.setText(userIp);
		mFileCentreIp.setText(fileIp);

		Button save = (Button) findViewById(R.id.net_config_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input made only of spaces counts as empty.
				String user = mUserCentreIp.getText().toString().trim();
				String file = mFileCentreIp.getText().toString().trim();
				// Both addresses are required; nothing is stored if either is missing.
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(file)) {
					NSMeapToast.showToast(NetConfigActivity.this, R.string.net_config_empty);
					return;
				}
				SPKey.UserSP.getInstance(NetConfigActivity.this).setUserIP(user);
				SPKey.UserSP.getInstance(NetConfigActivity.this).setFileIP(file);
				// Only the user centre address goes to UcManager; the file address is only stored.
				UcManager.getInstance(NetConfigActivity.this).setRequestUrl(user);
				NSMeapToast.showToast(NetConfigActivity.this, R.string.net_config_saved);
				AppManager.getAppManager().finishActivity(NetConfigActivity.this);
			}
		});
	}
}
