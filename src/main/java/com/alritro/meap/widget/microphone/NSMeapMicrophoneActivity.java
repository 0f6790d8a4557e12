/*
 * Shows a single button that toggles a microphone-to-speaker loopback thread. The first tap
 * creates and starts a new thread; the next tap stops it and drops the reference, so each start
 * uses a fresh thread. onStop ends any running loopback when the activity leaves view.
 */
package com.alritro.meap.widget.microphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class NSMeapMicrophoneActivity extends Activity {
	private boolean init=false;
	private Button startOrStop;
	NSMeapMicrophone microphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("nsmeap_activity_microphone", "layout", getPackageName()));
		startOrStop = (Button) findViewById(getResources().getIdentifier("start_stop", "id", getPackageName()));
		startOrStop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 第一次点击开始把话筒声音送到扬声器，再次点击停止
				if (microphone == null) {
					microphone = new NSMeapMicrophone();
					microphone.start();
				} else {
					microphone.stopAll();
					// Clearing the field sends the next tap back to the start branch.
					microphone = null;
				}
			}

		});

	}
	@Override
	protected void onStop() {
		if (microphone != null) {
			microphone.stopAll();
			microphone = null;
		}
		super.onStop();
	}
	
}
