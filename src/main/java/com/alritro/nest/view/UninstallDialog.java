/*
 * A confirmation dialog with no title bar, built from the dialog_uninstall layout, with cancel and
 * confirm buttons whose clicks go to an optional MulClick callback set through setMulClick.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.alritro.rmad.R;

/**
 * 卸载应用确认对话框
 */
public class UninstallDialog extends Dialog {

	/**
	 * cancle runs after the dialog has already been dismissed; toast is called while the dialog
	 * stays open, so closing it is left to the callback.
	 */
	public interface MulClick {
		/** 取消 */
		void cancle();

		/** 确认卸载 */
		void toast();
	}

	private MulClick mMulClick;

	public UninstallDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_uninstall);
		findViewById(R.id.uninstall_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mMulClick != null) {
					mMulClick.cancle();
				}
			}
		});
		findViewById(R.id.uninstall_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMulClick != null) {
					mMulClick.toast();
				}
			}
		});
	}

	public void setMulClick(MulClick mulClick) {
		mMulClick = mulClick;
	}
}
