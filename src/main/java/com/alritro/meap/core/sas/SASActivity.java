/*
 * Base activity that registers itself with the application once it is created, so the application
 * can track it as the current screen.
 */
package com.alritro.meap.core.sas;

import android.app.Activity;
import android.os.Bundle;

public class SASActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSASApplication().onActivityCreated(this);
	}

	protected SASApplication getSASApplication() {
		// The cast requires the app's Application object to be a SASApplication; otherwise it
		// throws ClassCastException.
		return (SASApplication) getApplication();
	}

}
