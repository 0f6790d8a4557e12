/*
 * Shows the current text size and language preferences from SharePreferenceUtil and opens the
 * screen that changes each one. setData fills the labels once, from onCreate. The two rows route
 * through onClick to LanguageActivity or TextSizeActivity, passing this screen's title to
 * AppManager.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class IndividuationActivity extends BasicActivity implements OnClickListener{
	
	private RelativeLayout individuation_language_rl,individuation_textsize_rl;
	private TextView individuation_language_tv,individuation_textsize_tv;
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individuation);
		initView();
		setData();
		
	}
	private void initView() {
		individuation_language_rl = (RelativeLayout) findViewById(R.id.individuation_language_rl);
		individuation_textsize_rl = (RelativeLayout) findViewById(R.id.individuation_textsize_rl);
		individuation_language_tv = (TextView) findViewById(R.id.individuation_language_tv);
		individuation_textsize_tv = (TextView) findViewById(R.id.individuation_textsize_tv);
		individuation_language_rl.setOnClickListener(this);
		individuation_textsize_rl.setOnClickListener(this);
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.individuation);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
	}
	private void setData() {
		int textSize = SharePreferenceUtil.getInstance(this)
				.getTextSizeMode();
		String language =SharePreferenceUtil.getInstance(this).getLanguageMode();
		// Any mode other than 1, 2 or 3 leaves the label with the layout's own text.
		switch (textSize) {
		case 1:// 小
			individuation_textsize_tv.setText(R.string.text_size_s);
			break;
		case 2:// 中
			individuation_textsize_tv.setText(R.string.text_size_m);
			break;
		case 3:// 大
			individuation_textsize_tv.setText(R.string.text_size_l);
			break;
		default:
			break;
		}
		// These keys are the same strings LanguageActivity saves. Any other key leaves the label
		// unchanged.
		if(language.equals("language_zh_rCN")){
			individuation_language_tv.setText(R.string.language_zh_rCN);
		}else if(language.equals("language_zh_rTW")){
			individuation_language_tv.setText(R.string.language_zh_rTW);
		}else if(language.equals("language_en")){
			individuation_language_tv.setText(R.string.language_en);
		}
	}
	@Override
	public void onClick(View v) {

		// Each row starts its screen with this screen's title as the third argument to
		// AppManager.startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.individuation_language_rl:
			intent = new Intent(this, LanguageActivity.class);
			AppManager.getAppManager().startActivity(this, intent,mTitleView.getTitle());
			break;
		case R.id.individuation_textsize_rl:
			intent = new Intent(this, TextSizeActivity.class);
			AppManager.getAppManager().startActivity(this, intent,mTitleView.getTitle());
			break;
		default:
			break;
		}
	}
}
