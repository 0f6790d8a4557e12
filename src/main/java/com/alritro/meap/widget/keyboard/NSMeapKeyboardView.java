/*
 * Shows a bottom popup with a 4-column grid of buttons that edits the current EditText directly.
 * Each showPopWindow rebuilds the keys in a freshly shuffled order before showing. Key listeners
 * read the editText field at click time, so after refresh all keys, including those already shown,
 * write to the new input.
 */
package com.alritro.meap.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘：数字键位每次打开时随机排列，另有删除与完成键，输入写入当前输入框
 */
public class NSMeapKeyboardView {

	private final Context context;
	private EditText editText;
	private final PopupWindow popupWindow;
	private final GridLayout grid;

	public NSMeapKeyboardView(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
		grid = new GridLayout(context);
		// Four columns hold the 12 keys (ten digits, delete and done) in three rows.
		grid.setColumnCount(4);
		grid.setBackgroundColor(Color.DKGRAY);
		// Spans the full screen width; the height wraps the grid.
		popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/** 之后的输入写入此输入框 */
	public void refresh(EditText editText) {
		this.editText = editText;
	}

	public void showPopWindow() {
		// The keys are rebuilt before every show, so each opening gets a new digit order.
		buildKeys();
		popupWindow.showAtLocation(editText.getRootView(), Gravity.BOTTOM, 0, 0);
	}

	private void buildKeys() {
		grid.removeAllViews();
		List<String> digits = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			digits.add(String.valueOf(i));
		}
		Collections.shuffle(digits);
		for (final String digit : digits) {
			addKey(digit, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Editable text = editText.getText();
					// getSelectionStart is -1 when there is no cursor, and clamping makes the
					// digit go at the start. With a selected range, the digit is inserted before
					// it rather than replacing it.
					int start = Math.max(editText.getSelectionStart(), 0);
					text.insert(start, digit);
				}
			});
		}
		addKey("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = editText.getText();
				// Deletes one character before the cursor. At position 0 or with no cursor (-1),
				// nothing happens.
				int start = editText.getSelectionStart();
				if (start > 0) {
					text.delete(start - 1, start);
				}
			}
		});
		addKey("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the popup; it and its keys are kept for the next show.
				popupWindow.dismiss();
			}
		});
	}

	private void addKey(String label, View.OnClickListener listener) {
		Button key = new Button(context);
		key.setText(label);
		key.setOnClickListener(listener);
		grid.addView(key);
	}
}
