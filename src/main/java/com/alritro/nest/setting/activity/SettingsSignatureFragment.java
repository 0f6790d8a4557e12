/*
 * Signature editing screen. It inflates a layout holding one text field and, once the host
 * activity exists, sets up the activity's title bar with a Save action. Save stays disabled until
 * the field first gains focus. Save passes the field's current text to saveSignature, and
 * loadSignature runs once during that setup.
 */
package com.alritro.nest.setting.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 签名设置
 *
 */
public class SettingsSignatureFragment extends Fragment implements
		View.OnFocusChangeListener {

	public static final String TAG_SIGNATURE_FRAGMENT = "signature_fragment";

	private EditText mEditText;

	private String mSignature;

	private TitleView mTitleView;

	public static SettingsSignatureFragment newInstance() {
		return new SettingsSignatureFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_signature_fragment_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditText = (EditText) view.findViewById(R.id.setting_email_signature);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		// When the activity is missing or finishing, nothing is set up. mTitleView then stays
		// null, but the focus listener that uses it is not attached either.
		if (activity != null && !activity.isFinishing()) {
			mTitleView = (TitleView) activity.findViewById(com.alritro.rmad.R.id.title);
			mTitleView.setTitle(R.string.preferences_signature_title);
			mTitleView.setRightText(R.string.save);
			// 刚进来默认save按钮不可用
			mTitleView.setRightEnable(false);
			mTitleView.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveSignature(mEditText.getText().toString());
				}
			});

			mEditText.setOnFocusChangeListener(this);

			// 加载签名
			loadSignature();
		}
	}

	private void loadSignature() {
	}

	private void saveSignature(String newSignature) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each time focus arrives, the hint is cleared and the text is replaced with mSignature,
		// so text typed before focus was lost is overwritten. Save is enabled from the first focus
		// on; losing focus changes nothing.
		if (hasFocus) {
			mEditText.setHint(null);
			mEditText.setText(mSignature);
			mTitleView.setRightEnable(true);
		}
	}
}
