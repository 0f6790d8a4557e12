/*
 * Implements the scan entry points by building explicit intents for the capture or error screen
 * and passing each to the app manager with an identifier.
 */
package com.alritro.nest.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alritro.nest.AppManager;

public class IERCodeCIImpl implements IERCodeCI {
	
	@Override
	public void startERcodeScanActivity(Activity context, String id) {
		Intent intent = new Intent(context, CaptureActivity.class);
		AppManager.getAppManager().startActivity(context, intent, id);
	}
	
	@Override
	public void startERcodeScanActivityResult(Activity context, String id, int requesCode) {
		Intent intent = new Intent(context, CaptureActivity.class);
		// Only the for-result path sets the intent type to plugin.
		intent.setType("plugin");
		AppManager.getAppManager().startActivityForResult(context, intent, requesCode, id);
	}
	
	@Override
	public void startErrorActivity(Context context) {
		Intent intent = new Intent(context, CaptureErrorActivity.class);
		// The context is cast to Activity, so callers must pass an Activity or the cast throws;
		// the identifier is empty.
		AppManager.getAppManager().startActivity((Activity) context, intent, "");
	}
}
