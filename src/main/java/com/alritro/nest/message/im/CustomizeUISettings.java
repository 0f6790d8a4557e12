/*
 * Offers a static hook that receives an Android Context and performs no action.
 */
package com.alritro.nest.message.im;

import android.content.Context;

public class CustomizeUISettings {

	public static void setUISettings(Context context) {
	}
}
