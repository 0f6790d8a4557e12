/*
 * Hosts a light app page in a bridge WebView. onCreate wires the title bar and WebView, then
 * getEntryUrl resolves the page and loads mLightApp with its permission map; only after that are
 * the permission interceptor, the JS handlers and the plugins attached, and the page is loaded
 * last. Values the page sets through the bridge (mMenu, mBackAction) later steer showMenu and
 * goBack. Plugins that start an activity for a result are kept by request code until
 * onActivityResult hands that result back to them.
 */
package com.alritro.nest.light;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.light.inputbean.BackActionBean;
import com.alritro.nest.light.inputbean.TitleColorBean;
import com.alritro.nest.light.inputbean.TitleGBBean;
import com.alritro.nest.light.mode.Menu;
import com.alritro.nest.light.outputbean.BatteryBean;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.view.TitleView;
import com.alritro.plugin.bridge.BridgeWebViewPluginManager;
import com.alritro.plugin.bridge.ILoaderBridgeWebView;
import com.alritro.plugin.plugins.JSApiResponse;
import com.alritro.plugin.proxy.ProxyActivity;
import com.alritro.plugin.utils.GsonUtil;
import com.alritro.rmad.R;
import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeHandlerInterceptor;
import com.jn.jsbridge.BridgeWebView;
import com.jn.jsbridge.CallBackFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 轻应用容器: 加载 extra "url", 或 extra "key_appBean" 对应的已安装轻应用入口页(应用目录/src/mainUrl),
 * 未安装时加载应用地址. 页面经 JS 桥调用标题、菜单、返回、电量等接口(按轻应用 main.xml 声明的权限放行),
 * 以及 BridgeWebViewPluginManager 装入的原生插件; 主题 NO_title 时不显示标题栏.
 */
public class NSMeapRMADPluginActivity extends BasicActivity implements ProxyActivity {

	private BridgeWebView mWebView;
	private TitleView mTitleView;
	/**
	 * Null when the page came from the "url" extra or the app is not installed locally; the theme
	 * check and the interceptor then work with null.
	 */
	private NSMeapLightApp mLightApp;
	private NSMeapRMADEAppManager mAppManager;
	/** 页面设置的菜单, 没有时标题右侧打开默认菜单(复制链接、刷新、浏览器打开) */
	private Menu mMenu;
	/** 页面设置的返回处理方法, 返回键交给页面 */
	private String mBackAction;
	/** 插件发起的 startWebActivityForResult, 按请求码回传结果 */
	private Map<Integer, ILoaderBridgeWebView> mResultPlugins = new HashMap<Integer, ILoaderBridgeWebView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_plugin);

		// The title view must exist before getEntryUrl runs, because getEntryUrl sets the title
		// from the AppBean.
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mTitleView.setRightText(R.string.light_menu);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		mWebView = (BridgeWebView) findViewById(R.id.light_plugin_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// Every link is loaded in this same WebView; returning true tells WebView the navigation
		// is already handled.
		mWebView.setWebViewClient(new BridgeWebView.BridgeWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title is used only while no title is set, so an app name from the
				// AppBean is kept.
				if (TextUtils.isEmpty(mTitleView.getTitle())) {
					mTitleView.setTitle(title);
				}
			}
		});

		// Needed before getEntryUrl, which looks the app up through this manager.
		mAppManager = NSMeapRMADEAppManager.getManager(this);
		String url = getEntryUrl();
		// Empty when neither extra is given, or when the AppBean's app URL is empty.
		if (TextUtils.isEmpty(url)) {
			NSMeapToast.showToast(this, R.string.light_app_not_found);
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		if (mLightApp != null && LightImpl.themeNOTitle.equals(mLightApp.getThemeName())) {
			mTitleView.setVisibility(View.GONE);
		}
		// The interceptor reads mLightApp on every call, so it sees the value set by getEntryUrl
		// and its permission map.
		mWebView.setBridgeHandlerInterceptor(new BridgeHandlerInterceptor() {
			@Override
			public boolean bridgeHandlerInterctor(BridgeHandler bridgeHandler) {
				return mAppManager.isPermission(bridgeHandler.permission(), mLightApp);
			}
		});
		// Handlers are registered before loadUrl so they exist when the page's scripts first call
		// them.
		registerJsApi();
		BridgeWebViewPluginManager plugins = BridgeWebViewPluginManager.getIntance(this, mWebView);
		if (plugins.getBridgeMapPlugin().size() > 0) {
			// 插件已为先前的容器装入, 重新装到本页面
			plugins.requestSync(this, mWebView);
		}
		mWebView.loadUrl(url);
	}

	/**
	 * 入口地址: extra "url" 优先; 否则为已安装轻应用的本地入口页, 没有时为应用地址
	 */
	private String getEntryUrl() {
		// The "url" extra wins and skips the app lookup entirely.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		AppBean appBean = (AppBean) getIntent().getSerializableExtra("key_appBean");
		if (appBean == null) {
			return null;
		}
		mTitleView.setTitle(appBean.getAppName());
		mLightApp = mAppManager.findByAppKey(appBean.getAppKey());
		if (mLightApp != null) {
			// Attaches the permission map that the interceptor later checks.
			mLightApp.setPersmissionMap(mAppManager.findByAppKey(mLightApp));
		}
		if (mLightApp != null && !TextUtils.isEmpty(mLightApp.getMainUrl())) {
			// No separator is added, so the directory from getFilePath is used as a prefix as it
			// stands; with mainUrl "index.html" the file is that directory followed by
			// "src/index.html".
			File entry = new File(AppBeanOperate.getFilePath(this, appBean.getAppKey()) + "src/" + mLightApp.getMainUrl());
			if (entry.exists()) {
				return "file://" + entry.getAbsolutePath();
			}
		}
		// Reached when the app is not installed, has no mainUrl, or its entry file is missing.
		return appBean.getAppUrl();
	}

	/** 页面可调用的接口: 标题颜色、标题背景、菜单、返回处理、电量 */
	private void registerJsApi() {
		// The permission given to JsApi is what the interceptor passes to isPermission for this
		// handler.
		mWebView.registerHandler("setTitleColor", new JsApi(NSMeapRMADEAppManager.USER_BASE_PERMISSON) {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Empty data leaves the bean null, and a null or unreadable color both end in the
				// catch below with code -1.
				TitleColorBean bean = GsonUtil.create().fromJson(data, TitleColorBean.class);
				try {
					((TextView) mTitleView.findViewById(R.id.title_text)).setTextColor(Color.parseColor(bean.getTitleColor()));
				} catch (IllegalArgumentException | NullPointerException e) { // 无数据或读不出的颜色
					// Returns so the page gets only one answer.
					answer(function, -1, null);
					return;
				}
				answer(function, 0, null);
			}
		});
		mWebView.registerHandler("setTitleBG", new JsApi(NSMeapRMADEAppManager.USER_BASE_PERMISSON) {
			@Override
			public void handler(String data, CallBackFunction function) {
				TitleGBBean bean = GsonUtil.create().fromJson(data, TitleGBBean.class);
				try {
					mTitleView.setBackgroundColor(Color.parseColor(bean.getBGColor()));
				} catch (IllegalArgumentException | NullPointerException e) {
					answer(function, -1, null);
					return;
				}
				answer(function, 0, null);
			}
		});
		mWebView.registerHandler("setMenu", new JsApi(NSMeapRMADEAppManager.USER_BASE_PERMISSON) {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Each call replaces the menu; the right label changes only for a non-empty name,
				// while showMenu decides by the items.
				mMenu = GsonUtil.create().fromJson(data, Menu.class);
				if (mMenu != null && !TextUtils.isEmpty(mMenu.name)) {
					mTitleView.setRightText(mMenu.name);
				}
				answer(function, 0, null);
			}
		});
		mWebView.registerHandler("backAction", new JsApi(NSMeapRMADEAppManager.USER_BASE_PERMISSON) {
			@Override
			public void handler(String data, CallBackFunction function) {
				BackActionBean bean = GsonUtil.create().fromJson(data, BackActionBean.class);
				// A null bean or empty action clears the handler, so goBack falls back to history.
				mBackAction = bean == null ? null : bean.getCustomBackAction();
				answer(function, 0, null);
			}
		});
		mWebView.registerHandler("getBattery", new JsApi(NSMeapRMADEAppManager.USER_BATTERTY_PERMISSON) {
			@Override
			public void handler(String data, CallBackFunction function) {
				// A null receiver only reads the last sticky battery broadcast, so nothing needs
				// to be unregistered.
				Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				BatteryBean bean = new BatteryBean();
				if (battery != null) {
					int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// Level is a fraction: 45 of scale 100 gives 0.45; a scale of 0 or less yields
					// 0 instead of dividing.
					bean.setLevel(scale > 0 ? (float) level / scale : 0);
					// Any non-zero plug type (AC, USB, wireless) counts as plugged.
					bean.setIsPlugged(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
				}
				// With no battery broadcast the page still gets code 0 with the bean's default
				// values.
				answer(function, 0, bean);
			}
		});
	}

	/** 接口与它要的权限 */
	private abstract static class JsApi implements BridgeHandler {
		private final String[] permission;

		/**
		 * Several permissions may be declared; the array is returned as stored.
		 */
		JsApi(String... permission) {
			this.permission = permission;
		}

		@Override
		public String[] permission() {
			return permission;
		}
	}

	/**
	 * Sends the code (0 or -1 here) and the payload as Gson JSON; a page that passed no callback
	 * gets nothing.
	 */
	private static void answer(CallBackFunction function, int code, Object object) {
		if (function != null) {
			JSApiResponse response = new JSApiResponse();
			response.code = code;
			response.object = object;
			function.onCallBack(GsonUtil.create().toJson(response));
		}
	}

	/** 页面设置了菜单时显示它的各项(点击调用页面的方法), 否则显示默认菜单 */
	private void showMenu() {
		// The page's menu is used only when it has at least one item; otherwise the default menu
		// is shown.
		if (mMenu != null && mMenu.items != null && !mMenu.items.isEmpty()) {
			new CustomPopWindow(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's tag under R.id.menu names the page handler, called with
					// empty data and no callback.
					mWebView.callHandler((String) v.getTag(R.id.menu), "", null);
				}
			}, mMenu).showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
		} else {
			new MenuPopWindows(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDefaultMenu(v.getId());
				}
			}, false).showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void onDefaultMenu(int id) {
		// The URL is read at click time, so it is the page shown now, not the entry URL.
		String url = mWebView.getUrl();
		if (id == R.id.pop_text_copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
			NSMeapToast.showToast(this, R.string.light_link_copied);
		} else if (id == R.id.pop_text_resu) {
			mWebView.reload();
		} else if (id == R.id.pop_text_other && url != null && url.startsWith("http")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	private void goBack() {
		// A page-set back handler takes priority over history, so Back never closes the activity
		// until the page clears it.
		if (!TextUtils.isEmpty(mBackAction)) {
			mWebView.callHandler(mBackAction, "", null);
		} else if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a Back press is handled; key repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startWebActivityForResult(Intent it, int requestCode, ILoaderBridgeWebView bridge) {
		// A second request with the same code replaces the earlier plugin.
		mResultPlugins.put(requestCode, bridge);
		startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Removing the entry gives each plugin at most one result and keeps the map from growing;
		// unknown codes are ignored.
		ILoaderBridgeWebView plugin = mResultPlugins.remove(requestCode);
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is destroyed before super.onDestroy.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
