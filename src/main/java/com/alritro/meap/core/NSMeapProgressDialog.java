/*
 * Package-private ProgressDialog fixed to the platform's default device dialog theme.
 */
package com.alritro.meap.core;

import android.app.ProgressDialog;
import android.content.Context;

/*
 * 功能：自定义ProgressDialog
 */
class NSMeapProgressDialog extends ProgressDialog {
	public NSMeapProgressDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog);
	}
}
