/*
 * Keeps in-page navigation inside the whitelist, and once a page has finished loading shows the
 * WebView if it had been made invisible.
 */
package com.alritro.meap.cordova;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritro.meap.cordova.api.NSMeapCordovaInterface;

/**
 * 容器 WebView 的 WebViewClient：不转到地址白名单外的 http(s) 地址；页面加载完后显示先隐藏的 WebView
 */
public class CordovaWebViewClient extends WebViewClient {

	public CordovaWebViewClient(NSMeapCordovaInterface cordova, CordovaWebView view) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true cancels the load; only unlisted http and https URLs are stopped, and
		// other schemes proceed.
		return (url.startsWith("http:") || url.startsWith("https:")) && !Config.isUrlWhiteListed(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only INVISIBLE is changed; a GONE view is left as it is.
		if (view.getVisibility() == View.INVISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
