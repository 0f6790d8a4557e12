/*
 * Shows one web page in a WebView. onCreate sets up the title bar, configures the WebView, then
 * loads the "url" intent extra, and loads nothing when that extra is missing or empty. The
 * WebChromeClient drives the progress bar and the title. The WebViewClient keeps navigation inside
 * this WebView. onKeyDown and onDestroy manage the WebView's history and lifetime.
 */
package com.alritro.nest.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 通用网页界面：加载 extra "url" 指定的页面，标题取网页标题，返回键先在网页内后退
 */
public class MainWebViewActivity extends BasicActivity {

	private TitleView mTitleView;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_webview);

		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar's back button closes through AppManager and does not use
				// onKeyDown, so it skips the page history instead of stepping back through it.
				AppManager.getAppManager().finishActivity();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.main_webview_pb);
		mWebView = (WebView) findViewById(R.id.main_webview);
		// Settings and clients are installed before loadUrl, so they already apply to the first
		// page load.
		initWebView();

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 网页中的下载交给系统处理
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				try {
					// Download URLs go to whichever activity handles ACTION_VIEW; if none exists,
					// startActivity throws and the exception is only printed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 链接在本界面内打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads in this same WebView, and returning true marks the navigation as
				// handled, so no outside browser is opened.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again, so each new navigation
				// brings the bar back.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles are skipped, so the bar keeps the last non-empty title.
				if (!TextUtils.isEmpty(title)) {
					mTitleView.setTitle(title);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back steps through it; only on the first page does the
		// key fall through to the default handling and leave.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is destroyed before the activity's own teardown and must not be used
			// after this.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
