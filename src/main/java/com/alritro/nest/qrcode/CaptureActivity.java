/*
 * Shows a text field and a confirm button; the trimmed text goes to handleResult. handleResult has
 * three outcomes: the error page, the text returned to the caller, or a screen opened from the
 * parsed ScanExpenUtils response. The screen finishes after every outcome except the empty-input
 * error, so the user can try again.
 */
package com.alritro.nest.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 扫一扫. 本构建没有摄像头扫码, 由用户输入(或粘贴)二维码内容后交给 ScanExpenUtils 处理(空内容或平台前缀下的未知类型进入扫描失败页);
 * 以 type "plugin" 启动时把内容作为结果(extra "result")返回.
 */
public class CaptureActivity extends BasicActivity {

	/**
	 * Intent extra key under which the text is returned to a caller that started this screen with
	 * type "plugin".
	 */
	public static final String EXTRA_RESULT = "result";

	private TitleView mTitleView;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_scan);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(CaptureActivity.this);
			}
		});

		mInput = (EditText) findViewById(R.id.capture_input);
		Button confirm = (Button) findViewById(R.id.capture_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty.
				handleResult(mInput.getText().toString().trim());
			}
		});
	}

	/**
	 * 处理扫描结果
	 */
	private void handleResult(String text) {
		if (TextUtils.isEmpty(text)) {
			IERCodeManager.getIntance().getIERCodeCI().startErrorActivity(this);
			// Returns without finishing, so this screen stays open under the error page.
			return;
		}
		// Checked before parsing, so in this mode any non-empty text is returned as it is.
		if ("plugin".equals(getIntent().getType())) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT, text);
			setResult(RESULT_OK, data);
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(text);
		if (response.code == ScanExpenUtils.UNKOWN_CODE) {
			// 平台前缀下的未知类型: 扫描失败页
			IERCodeManager.getIntance().getIERCodeCI().startErrorActivity(this);
		} else {
			// The current title text is passed along with the parsed response.
			ScanExpenUtils.startActivityByScanResponse(this, response, mTitleView.getTitle());
		}
		// Reached both after the error page and after the opened screen.
		AppManager.getAppManager().finishActivity(this);
	}
}
