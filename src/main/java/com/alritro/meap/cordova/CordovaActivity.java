/*
 * Hosts the container. onCreate builds the plugin table, creates and wires the WebView through
 * init, shows the splash and then loads the start page. Plugins reach back through the
 * NSMeapCordovaInterface methods: onMessage shows or hides the splash, startActivityForResult
 * remembers which plugin gets the next result, and getThreadPool lends a shared executor.
 * onDestroy dismisses the splash, destroys the WebView and shuts down the pool.
 */
package com.alritro.meap.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.cordova.api.NSMeapCordovaInterface;
import com.alritro.meap.cordova.api.NSMeapCordovaPlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 混合应用容器：全屏 WebView 打开 intent 的 url(缺省或为白名单外的 http(s) 地址时 file:///android_asset/www/index.html)，
 * 页面经插件调用本地功能；启动时显示启动页，插件 SplashScreen 可显示或隐藏它
 */
public class CordovaActivity extends Activity implements NSMeapCordovaInterface {

	public static final String EXTRA_URL = "url";
	private static final String DEFAULT_URL = "file:///android_asset/www/index.html";

	protected CordovaWebView appView;
	protected PluginManager pluginManager;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private NSMeapCordovaPlugin activityResultCallback;
	private Dialog splashDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before init, which hands it the WebView and exposes it to the page.
		pluginManager = new PluginManager(this, this);
		init();
		showSplashScreen();
		String url = getIntent().getStringExtra(EXTRA_URL);
		boolean refused = url != null && (url.startsWith("http:") || url.startsWith("https:"))
				&& !Config.isUrlWhiteListed(url);
		appView.loadUrl(url == null || refused ? DEFAULT_URL : url);
	}

	public CordovaWebView getWebView() {
		return appView;
	}

	public boolean isSplashShowing() {
		return splashDialog != null && splashDialog.isShowing();
	}

	private void showSplashScreen() {
		if (isSplashShowing()) {
			return;
		}
		// A full-screen dialog showing the app label; it cannot be cancelled, so only
		// removeSplashScreen closes it.
		splashDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView label = new TextView(this);
		label.setText(getApplicationInfo().loadLabel(getPackageManager()));
		splashDialog.setContentView(label);
		splashDialog.setCancelable(false);
		splashDialog.show();
	}

	private void removeSplashScreen() {
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		// Cleared so the next show builds a fresh dialog.
		splashDialog = null;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Reached through CordovaWebView.postMessage. Any id other than "splashscreen" is ignored
		// and null returned, and any data other than "hide", null included, shows the splash.
		if ("splashscreen".equals(id)) {
			if ("hide".equals(data)) {
				removeSplashScreen();
			} else {
				showSplashScreen();
			}
		}
		return null;
	}

	@Override
	public void startActivityForResult(NSMeapCordovaPlugin command, Intent intent, int requestCode) {
		// Only one callback is kept: if a second plugin starts an activity before the first result
		// arrives, it takes over, and the first plugin receives nothing.
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The callback is not cleared, so the same plugin also receives later results until
		// another one replaces it.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void setActivityResultCallback(NSMeapCordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	public NSMeapCordovaPlugin getActivityResultCallback() {
		return activityResultCallback;
	}

	@Override
	public Activity getCordovaActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	protected void onDestroy() {
		removeSplashScreen();
		if (appView != null) {
			appView.destroy();
		}
		// Tasks already running may finish, but submissions after this are rejected.
		threadPool.shutdown();
		super.onDestroy();
	}

	protected LinearLayout root;
	protected CordovaChromeClient cordovaChromeClient;

	/** 建容器的 WebView；子类可换成自己的 WebView 与 client 交给 init(webView, webViewClient, chromeClient) */
	public void init() {
		// Both clients are built around the same WebView before it is handed to the overload
		// below.
		CordovaWebView webView = new CordovaWebView(this, this, pluginManager);
		cordovaChromeClient = new CordovaChromeClient(this, webView);
		init(webView, new CordovaWebViewClient(this, webView), cordovaChromeClient);
	}

	/** 接上插件表、地址白名单与两个 client，WebView 铺满 root */
	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		// Re-reads the whitelist each time a container is initialised, replacing the shared list.
		Config.init(this);
		appView = webView;
		pluginManager.setWebView(appView);
		// Also exposes the bridge for a WebView made with the context-only constructor, which does
		// not add it itself.
		appView.addJavascriptInterface(pluginManager, "_cordovaNative");
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		root = new LinearLayout(this);
		// Fills the root layout in both directions.
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
}
