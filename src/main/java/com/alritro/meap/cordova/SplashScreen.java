/*
 * Posts a "splashscreen" message with "show" or "hide" to the web view and reports success without
 * a payload; any other action returns false and sends no callback.
 */
package com.alritro.meap.cordova;

import com.alritro.meap.cordova.api.NSMeapCallbackContext;
import com.alritro.meap.cordova.api.NSMeapCordovaPlugin;

import org.json.JSONArray;

public class SplashScreen extends NSMeapCordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, NSMeapCallbackContext callbackContext) {

		if (action.equals("hide")) {
			this.webView.postMessage("splashscreen", "hide");
		} else if (action.equals("show")) {
			this.webView.postMessage("splashscreen", "show");
		} else {
			return false;
		}

		// Don't return any result
		callbackContext.success();
		return true;
	}
}
