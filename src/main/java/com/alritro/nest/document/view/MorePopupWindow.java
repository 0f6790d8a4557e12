/*
 * Popup menu of file actions for the current selection. The constructor inflates the menu, enables
 * rename only when exactly one bean in the given list is selected, and sizes the popup to its
 * content; show then places it relative to an anchor view. A button click is forwarded to the
 * registered listener, and the popup dismisses itself afterwards.
 */
package com.alritro.nest.document.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {
	// 获取当前点击的下标
	private int currentItem = 0;
	public int currentState = 1;

	private Button move, rename, save;
	private PopupListener listener;

	@SuppressWarnings("deprecation")
    public MorePopupWindow(Context mContext, List<FileBean> fileList) {
		super(mContext);

		View mPopLayout = LayoutInflater.from(mContext)
				.inflate(R.layout.view_popup_window_document_more, null, false);

		save = (Button) mPopLayout.findViewById(R.id.button_save);
		save.setOnClickListener(this);
		move = (Button) mPopLayout.findViewById(R.id.button_move);
		move.setOnClickListener(this);
		rename = (Button) mPopLayout.findViewById(R.id.button_rename);
		rename.setOnClickListener(this);

		// Selection is read once here, so later changes to the list do not update the rename
		// button's enabled state.
		List<FileBean> beans = new ArrayList<FileBean>();
		for (FileBean fileBean : fileList) {
			if (fileBean.isSelected()) {
				beans.add(fileBean);
			}
		}
		NSMeapLogger.i("beans.size() :: " + beans.size());
		if (beans.size() != 1) {// 只有在选择一个的情况下才可以重命名
			rename.setEnabled(false);
		} else {
			rename.setEnabled(true);
		}

		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(mPopLayout);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	public void show(Context mContext, View view) {
		int x = this.getWidth();
		// With bottom-right gravity the offsets count inward from the right and bottom edges; y
		// adds the anchor's height to the popup's height.
		int y = this.getHeight() + view.getHeight();

		showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, x, y);
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_move:
			if (listener != null) {
				listener.move();
			}
			break;
		case R.id.button_rename:// 只有在选择一个的情况下才可以重命名
			if (listener != null) {
				listener.rename(rename);
			}
			break;
		default:
			break;
		}
		// Dismissal happens for every button, including save, whether or not a listener has been
		// set.
		dismiss();
	}

	public interface PopupListener {
		void move();

		void rename(TextView view);

	}

	public void setPopupListener(PopupListener listener) {
		this.listener = listener;
	}
}
