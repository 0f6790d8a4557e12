/*
 * Shows the about screen: the app name with its version name, a logo, and three buttons that open
 * the feature introduction, feedback and version check screens. onCreate inflates the layout and
 * initUI wires every view once. The activity is itself the click listener for the three buttons,
 * and onClick picks the screen to open by view id. The logo URL is read from the "imusername"
 * preferences under a key ending in the bound tenant id, the same preferences file that
 * AppFunctionIntroduction reads its description from.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * <pre>
 * 关于APP
 * </pre>
 */
public class AboutAppActivity extends BasicActivity implements View.OnClickListener {

	/** 标题 */
	private TitleView mTitleView;
	/*当前版本号 */
	private TextView text_version;
	/** 公司logo */
	private ImageView image;
	/** 读取保存文件的SharedPreferences */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutapp);
		initUI();
	}

	/**
	 * 初始页面UI相关
	 */
	private void initUI() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_aboutapp);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes the screen through AppManager's finishActivity rather than
				// by calling finish here.
				AppManager.getAppManager().finishActivity();
			}
		});

		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText(getString(R.string.text_mobile_company));
		image = (ImageView) findViewById(com.cjj.R.id.image);
		sp = getSharedPreferences("imusername", MODE_PRIVATE);
		String agency_name = getString(com.cjj.R.string.app_name);
		// The key is "logo" followed by the bound tenant id, so each tenant has its own logo
		// entry. An unset key yields the empty string, which selects the bundled icon below.
		String logo = sp
				.getString("logo" + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
		if (!TextUtils.isEmpty(agency_name)) {
			// The version resource is formatted with the current version name and appended
			// straight after the app name, replacing the text set above.
			text_version.setText(agency_name
					+ getString(R.string.text_version, AppUtil.getAppVersionName(this)));
		} else {
			text_version.setText(getString(com.cjj.R.string.app_name) + getString(R.string.text_version,
					AppUtil.getAppVersionName(this)));
		}
		if (!TextUtils.isEmpty(logo)) {
			// A non-empty value is used as an image URI, and Universal Image Loader loads it into
			// the view asynchronously with the about-screen display options.
			ImageLoader.getInstance().displayImage(logo, image, ImageOptions.getAboutImageOP());
		} else {
			image.setImageResource(R.drawable.login_company_icon);
		}

		// These three ids must match the cases in onClick. A button not registered here never
		// reaches it.
		findViewById(R.id.button_function_introduces).setOnClickListener(this);
		findViewById(R.id.button_app_feedback).setOnClickListener(this);
		findViewById(R.id.button_app_update).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.button_function_introduces :
				// 功能介绍
				intent = new Intent(AboutAppActivity.this, AppFunctionIntroduction.class);
				// Each target screen is started through AppManager, which receives this screen's
				// title as its third argument.
				AppManager.getAppManager().startActivity(this, intent,
						mTitleView.getTitle());
				break;

			case R.id.button_app_feedback :
				// 用户反馈
				intent = new Intent(AboutAppActivity.this, FeedbackActivity.class);
				AppManager.getAppManager().startActivity(this, intent,
						mTitleView.getTitle());
				break;

			case R.id.button_app_update :
				// 版本更新
				intent = new Intent(AboutAppActivity.this, CheckVersionActivity.class);
				AppManager
				.getAppManager()
				.startActivity(this, intent,
				mTitleView.getTitle());
				break;
			default :
				break;
		}
	}
}
