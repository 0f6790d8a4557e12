/*
 * Cordova plugin that returns its first argument to the caller for the echo, echoAsync and
 * echoArrayBuffer actions.
 */
package com.alritro.meap.cordova;

import com.alritro.meap.cordova.api.NSMeapCallbackContext;
import com.alritro.meap.cordova.api.NSMeapCordovaPlugin;

import org.json.JSONException;

public class Echo extends NSMeapCordovaPlugin {

    @Override
    public boolean execute(String action, final CordovaArgs args, final NSMeapCallbackContext callbackContext)
            throws JSONException {
        if (!"echo".equals(action)) {
            if ("echoAsync".equals(action)) {
                // The argument is read on the calling thread before the hand-off; only the success
                // callback runs on the Cordova thread pool.
                final String result = !args.isNull(0) ? args.getString(0) : null;

                this.cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        callbackContext.success(result);
                    }
                });
            } else if ("echoArrayBuffer".equals(action)) {
                byte[] result = args.getArrayBuffer(0);

                callbackContext.success(result);
            } else {
                // Returning false tells Cordova the action is not handled by this plugin.
                return false;
            }
        } else {
            String result = !args.isNull(0) ? args.getString(0) : null;
            callbackContext.success(result);
        }
        return true;
    }
}
