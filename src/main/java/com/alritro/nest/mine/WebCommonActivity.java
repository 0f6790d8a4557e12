/*
 * Hosts a WebView that opens the URL from the launching intent and keeps every followed link
 * inside itself. The WebViewClient shows the progress bar when a page starts and hides it when the
 * page finishes, and the WebChromeClient feeds it load progress and puts the page's title in the
 * title bar. The title's back button and the hardware back key both go through goBack.
 */
package com.alritro.nest.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 通用网页界面: 加载 extra "url"(注册、邮箱、云盘等), 标题取网页标题, 返回时先回退网页历史
 */
public class WebCommonActivity extends BasicActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_common);

		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.web_common_progress);
		mWebView = (WebView) findViewById(R.id.web_common_webview);
		WebSettings settings = mWebView.getSettings();
		// JavaScript and DOM storage are on so script-driven pages and pages using local storage
		// work; wide viewport with overview mode zooms wide pages out to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView; returning true tells WebView the app has
				// handled it, so it is not handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 for the current page.
				mProgressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitleView.setTitle(title);
			}
		});

		String url = getIntent().getStringExtra("url");
		// A missing or empty extra leaves the page blank, with the title as the layout set it.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			// With no page history left, the screen is closed through AppManager.
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled; repeats while the key is held go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Releases the WebView's internal resources; the view must not be used after this.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
