package com.alritro.nest.light;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;

/**
 * 轻应用容器: 加载 extra "url", 或 extra "key_appBean" 对应的已安装轻应用入口页(应用目录/src/mainUrl),
 * 未安装时加载应用地址
 */
public class NSMeapRMADPluginActivity extends BasicActivity {

	private WebView mWebView;
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_plugin);

		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mWebView = (WebView) findViewById(R.id.light_plugin_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (TextUtils.isEmpty(mTitleView.getTitle())) {
					mTitleView.setTitle(title);
				}
			}
		});

		String url = getEntryUrl();
		if (TextUtils.isEmpty(url)) {
			NSMeapToast.showToast(this, R.string.light_app_not_found);
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		mWebView.loadUrl(url);
	}

	/**
	 * 入口地址: extra "url" 优先; 否则为已安装轻应用的本地入口页, 没有时为应用地址
	 */
	private String getEntryUrl() {
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		AppBean appBean = (AppBean) getIntent().getSerializableExtra("key_appBean");
		if (appBean == null) {
			return null;
		}
		mTitleView.setTitle(appBean.getAppName());
		NSMeapLightApp app = NSMeapRMADEAppManager.getManager(this).findByAppKey(appBean.getAppKey());
		if (app != null && !TextUtils.isEmpty(app.getMainUrl())) {
			File entry = new File(AppBeanOperate.getFilePath(this, appBean.getAppKey()) + "src/" + app.getMainUrl());
			if (entry.exists()) {
				return "file://" + entry.getAbsolutePath();
			}
		}
		return appBean.getAppUrl();
	}

	private void goBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
