/*
 * Maps plugin names to class names from the config XML, builds each plugin on first use and caches
 * it, and routes each bridge call from the page to the named plugin. setWebView must run before
 * the page calls exec, because both the callback and any new plugin take whatever WebView is held
 * at that moment.
 */
package com.alritro.meap.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.JavascriptInterface;

import com.alritro.meap.cordova.api.NSMeapCallbackContext;
import com.alritro.meap.cordova.api.NSMeapCordovaInterface;
import com.alritro.meap.cordova.api.NSMeapCordovaPlugin;
import com.alritro.meap.core.util.NSMeapLogger;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件表(res/xml/config.xml 的 feature：名称与 android-package 类名)，页面的调用按名称交给插件，
 * 插件在第一次调用时创建
 */
public class PluginManager {

	private final NSMeapCordovaInterface cordova;
	/**
	 * Service name to class name, filled once in the constructor.
	 */
	private final Map<String, String> classes = new HashMap<String, String>();
	/**
	 * Plugins already created, so each service has one instance for as long as this manager lives.
	 */
	private final Map<String, NSMeapCordovaPlugin> plugins = new HashMap<String, NSMeapCordovaPlugin>();
	private CordovaWebView webView;

	public PluginManager(Context context, NSMeapCordovaInterface cordova) {
		this.cordova = cordova;
		loadConfig(context);
	}

	void setWebView(CordovaWebView webView) {
		this.webView = webView;
	}

	private void loadConfig(Context context) {
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			// The last feature seen; a param tag applies to it, so params must follow their
			// feature.
			String feature = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("feature".equals(parser.getName())) {
						feature = parser.getAttributeValue(null, "name");
					} else if ("param".equals(parser.getName()) && feature != null
							&& "android-package".equals(parser.getAttributeValue(null, "name"))) {
						// If a feature name repeats, the later class wins.
						classes.put(feature, parser.getAttributeValue(null, "value"));
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			NSMeapLogger.e("config.xml 读取失败: " + e);
		} finally {
			parser.close();
		}
	}

	/**
	 * 页面调用插件：插件不存在或不支持 action 时以错误交回
	 */
	@JavascriptInterface
	public void exec(String service, String action, String callbackId, String arguments) {
		NSMeapCallbackContext callbackContext = new NSMeapCallbackContext(callbackId, webView);
		try {
			NSMeapCordovaPlugin plugin = getPlugin(service);
			if (plugin == null) {
				callbackContext.error("Class not found: " + service);
			} else if (!plugin.execute(action, new JSONArray(arguments == null ? "[]" : arguments), callbackContext)) {
				callbackContext.error("Invalid action: " + action);
			}
		} catch (Exception e) {
			// Parse, load and plugin errors all reach the page as an error; if the plugin has
			// already answered, the callback ignores this one.
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Synchronized because bridge calls may arrive on several threads and must not create the same
	 * plugin twice.
	 */
	public synchronized NSMeapCordovaPlugin getPlugin(String service) throws Exception {
		NSMeapCordovaPlugin plugin = plugins.get(service);
		if (plugin == null && classes.containsKey(service)) {
			// Needs a public no-argument constructor; a class that is not a plugin fails the cast
			// and is reported back through exec.
			plugin = (NSMeapCordovaPlugin) Class.forName(classes.get(service)).newInstance();
			plugin.initialize(cordova, webView);
			plugins.put(service, plugin);
		}
		return plugin;
	}
}
