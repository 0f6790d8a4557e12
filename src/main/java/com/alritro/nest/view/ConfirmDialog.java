/*
 * Builds a dialog from a fixed layout: the constructor fills the title and message and hides the
 * cancel button, then the caller adds button texts and actions through the setters. A button click
 * only runs the given listener, so closing the dialog is left to that listener.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alritro.rmad.R;

/**
 * 确认对话框: 标题、内容、确认按钮及可选的取消按钮, 按钮回调中由调用方决定是否关闭
 */
public class ConfirmDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private Button mConfirmButton;
	private Button mCancelButton;

	public interface ClickListenerInterface {
		void doOperate();
	}

	public ConfirmDialog(Context context, String title, String message) {
		super(context);
		// This must run before setContentView, because the platform refuses window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		setContentView(view);
		mTitleView = (TextView) view.findViewById(R.id.confirm_dialog_title);
		mMessageView = (TextView) view.findViewById(R.id.confirm_dialog_message);
		mConfirmButton = (Button) view.findViewById(R.id.confirm_dialog_confirm);
		mCancelButton = (Button) view.findViewById(R.id.confirm_dialog_cancel);

		// 标题为空时不显示标题栏
		if (TextUtils.isEmpty(title)) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setText(title);
		}
		mMessageView.setText(message);
		// 未设置取消文字时只有确认按钮
		mCancelButton.setVisibility(View.GONE);
	}

	public void setConfirmText(String text, final ClickListenerInterface listener) {
		mConfirmButton.setText(text);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button stays clickable but does nothing.
				if (listener != null) {
					listener.doOperate();
				}
			}
		});
	}

	/**
	 * 确认按钮是否可用(强制更新开始下载后置为不可用)
	 */
	public void setConfirmText(boolean enable) {
		// Only changes whether the confirm button accepts clicks; its text and listener stay as
		// they were set.
		mConfirmButton.setEnabled(enable);
	}

	public void setCancleText(String text, final ClickListenerInterface listener) {
		mCancelButton.setText(text);
		// The cancel button becomes visible only through this call, since the constructor hides
		// it.
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doOperate();
				}
			}
		});
	}
}
