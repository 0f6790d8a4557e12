/*
 * Shows the scan error page, a titled screen whose back control closes it through the app manager.
 */
package com.alritro.nest.qrcode;

import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class CaptureErrorActivity extends BasicActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the layout first, because findViewById only finds the title view once the layout
		// is in place.
		setContentView(R.layout.activity_dalbezo_code_scan_error);
		TitleView mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_scan_error);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The app manager closes this screen rather than a direct finish() call.
				AppManager.getAppManager().finishActivity(CaptureErrorActivity.this);
			}
		});
	}
	
}
