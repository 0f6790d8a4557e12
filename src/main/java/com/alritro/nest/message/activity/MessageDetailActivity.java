/*
 * Shows one message's page in a WebView. onCreate reads the MessageContentBean extra and titles
 * the bar from its module. It then starts and binds the download service, configures the WebView
 * with a download listener, settings and clients, and loads msgUrl when present. The service
 * binder arrives later through DowloadServiceConnetion and is stored in downloadBinder, and
 * onDestroy releases the binding. A progress bar follows page loading and hides at 100.
 */
package com.alritro.nest.message.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.utils.WebViewDowloadListner;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 消息详情
 * 
 */
public class MessageDetailActivity extends BasicActivity {

	private TitleView mTitleView;
	private WebView mWebview;
	private WebViewDowloadListner mWebViewDowloadListner;

	private MessageContentBean message;
	/**
	 * This stays null until onServiceConnected runs, which happens on the main thread after
	 * onCreate has returned. Any use of it must allow for null.
	 */
	public NSMeapDownLoadService.DownloadBinder downloadBinder;
	private DowloadServiceConnetion serviceConnetion = new DowloadServiceConnetion();
	public ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// The launching Intent must carry a "message" extra, because message is read right below
		// without a null check.
		message = (MessageContentBean) getIntent().getExtras().get("message");

		progressbar = (ProgressBar) findViewById(R.id.message_detail_pb);
		progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_mini));
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		// The module sysNotice gets a localised title, and any other module value is shown as is.
		if (!TextUtils.isEmpty(message.getModule())
				&& message.getModule().equals("sysNotice")) {
			mTitleView.setTitle(R.string.module_sys_notice);
		} else {
			mTitleView.setTitle(message.getModule());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}

		});

		Intent startIntent = new Intent(this, NSMeapDownLoadService.class);
		// Starting the service before binding keeps it running after unbindService. Downloads can
		// therefore continue after this screen closes, whereas binding alone would tie the
		// service's life to this activity.
		startService(startIntent);
		bindService(startIntent, serviceConnetion, BIND_AUTO_CREATE);

		mWebview = (WebView) findViewById(R.id.message_detail_webview);
		if(null == mWebViewDowloadListner){
			mWebViewDowloadListner = new WebViewDowloadListner(this);
		}
		mWebview.setDownloadListener(mWebViewDowloadListner);
		mWebview.setBackgroundResource(R.drawable.background);
		initWebView();
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		if (null != message && null != message.getMsgUrl()) {
			loadUrl();
		}

	}

	/**
	 * 初始化WebView配置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached content is used whenever it exists, even if stale, and the network is used only
		// on a cache miss.
		mWebview.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setDatabaseEnabled(true);
		String targetFilePath = UcManager.getInstance(this).getTargetFilePath();
		// Both the database and the app cache use the single target path supplied by UcManager.
		mWebview.getSettings().setDatabasePath(targetFilePath);
		mWebview.getSettings().setAppCachePath(targetFilePath);
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Any lower value re-shows it if hidden and sets the
				// progress, so each new page load shows the bar again.
				if (newProgress == 100) {
					// 网页加载完成
					progressbar.setVisibility(View.GONE);
				} else {
					// 加载中
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	private void loadUrl() {
		mWebview.loadUrl(message.getMsgUrl());
	}

	private class DowloadServiceConnetion implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// When the service connection drops, the last binder received is asked to stop all
			// downloads.
			if (null != downloadBinder) {
				downloadBinder.stopAllDownLoad();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the binding made in onCreate. The started service itself is not stopped
		// here.
		if (null != serviceConnetion) {
			unbindService(serviceConnetion);
		}
	}

}
