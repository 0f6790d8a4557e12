/*
 * Font size screen with small, medium and large choices stored as modes 1 to 3. Picking a radio
 * button resizes the demo text by the difference between the new and old mode. Saving stores the
 * mode, closes every activity and starts again from WelcomeActivity.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 字体设置UI
 *
 */
public class TextSizeActivity extends BasicActivity {
	private TitleView mTitleView;
	private TextView mDemoTV;
	/**
	 * Current mode, 1 small, 2 medium and 3 large; onCreate replaces the default with the stored
	 * mode.
	 */
	private int mode = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_size);
		mode = SharePreferenceUtil.getInstance(this).getTextSizeMode();
		initView();
		
	}
	
	private void initView(){
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.text_size);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setRightText(R.string.text_size_save);
		
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePreferenceUtil.getInstance(TextSizeActivity.this).saveTextSizeMode(mode);
				Intent intent = new Intent(TextSizeActivity.this, WelcomeActivity.class);
				// All activities are finished before the welcome screen is started, so the app
				// runs again from WelcomeActivity with the saved mode.
				AppManager.getAppManager().finishAllActivity();
				AppManager.getAppManager().startActivity(TextSizeActivity.this, intent, "");
			}
		});
		
		mDemoTV = (TextView) findViewById(R.id.text_size_demo);
		RadioGroup mRG = (RadioGroup) findViewById(R.id.text_size_rg);
		mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_s:
						// changeTextSize needs the previous mode, so mode is updated only after
						// the call.
						changeTextSize(mDemoTV, 1, mode);
						mode = 1;
						break;
					case R.id.rb_m:
						changeTextSize(mDemoTV, 2, mode);
						mode = 2;
						break;
					case R.id.rb_l:
						changeTextSize(mDemoTV, 3, mode);
						mode = 3;
						break;
					default:
						break;
				}
			}
		});
		
		// The listener is already attached, but the checked button matches mode, so changeTextSize
		// does nothing here; a stored mode outside 1 to 3 leaves no button checked.
		switch(mode){
			case 1:
				mRG.check(R.id.rb_s);
				break;
			case 2:
				mRG.check(R.id.rb_m);
				break;
			case 3:
				mRG.check(R.id.rb_l);
				break;
		}
	}
	
	/**
	 * Adds 10 pixels per step between the modes, read and set in pixels; e.g. 40 px going from
	 * mode 1 to 3 becomes 40 + 2 * 10 = 60 px, and going back from 3 to 1 gives 40 again. The cast
	 * drops any fraction of the current size first.
	 */
	private void changeTextSize(TextView tv, int newMode, int oldMode) {
	    if (newMode != oldMode) {
		    int textSize = (int) tv.getTextSize();
		    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 
		    		(newMode - oldMode) * 10);
	    }
	}
}
