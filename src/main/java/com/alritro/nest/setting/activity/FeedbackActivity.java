/*
 * Collects a feedback description, caps its weighted length while the user types, and submits it
 * with the user's SSO ticket through FeedbackCommitRequest. The title bar's right button and the
 * commit button run the same empty check, show the loading dialog and hand mHandler to the
 * request. Results come back to mHandler as message codes; 113 and 114 close the dialog. The
 * spinner's list is refilled in place from a 111 message, so the adapter, built over the same list
 * object, sees the change. The text watcher recounts the description after each edit and trims it
 * back to MAX_COUNT.
 */
package com.alritro.nest.setting.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.setting.activity.adapter.FeedbackTypeAdapter;
import com.alritro.nest.setting.bean.FeedbackTypeBean;
import com.alritro.nest.setting.net.FeedbackCommitRequest;
import com.alritro.nest.setting.net.json.FeedbackTypeListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback screen. The title bar's right button and the send button send the description, and the description is
 * capped at MAX_COUNT as measured by calculateLength.
 */
public class FeedbackActivity extends BasicActivity implements OnClickListener {
	/**
	 * Upper bound for calculateLength's weighted count: up to 240 characters in the range 1..126,
	 * or 120 of any other character.
	 */
	private static final int MAX_COUNT = 120;
	private EditText editText_feedback_description;
	private TextView textCount;
	private TitleView mTitleView;
	private Dialog dialog;
	private Spinner spinner_feedback_type;
	/**
	 * Shared with the adapter. handleTypeList clears and refills this same instance instead of
	 * replacing it, which is why notifyDataSetChanged alone updates the spinner.
	 */
	private List<FeedbackTypeBean> mTypeList = new ArrayList<FeedbackTypeBean>();
	private FeedbackTypeAdapter adapter;
	private String currentType;
	/**
	 * Created during construction, so it is bound to the main thread's looper and its UI work is
	 * allowed. 111 carries the type-list response; 113 and 114 end a submission, and only 113
	 * clears the description.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				handleTypeList(msg);
				adapter.notifyDataSetChanged();
				break;
			case 112:
				NSMeapToast.showToast(FeedbackActivity.this, "获取类型失败");
			break;
			case 113:
				dismissDialogLoading();
				editText_feedback_description.setText("");
				NSMeapToast.showToast(FeedbackActivity.this, "提交成功");
			break;
			case 114:
				dismissDialogLoading();
				NSMeapToast.showToast(FeedbackActivity.this, "提交失败");
			break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Must run before any click listener can call showDialogLoading, which uses dialog without
		// a null check.
		initDialogLoading();
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_feedback);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightText(R.string.title_send);
		mTitleView.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same path as onClick for the commit button. An empty description
				// only shows a toast; otherwise the dialog stays up until mHandler receives 113 or
				// 114.
				String content = editText_feedback_description.getText().toString();
				if(content.length()<=0) {
					NSMeapToast.showToast(FeedbackActivity.this, "建议内容不能为空，请填写");
				}else {
					showDialogLoading();
					getSharedPreferences("imusername", 0);
					// The SSO ticket from NSIMService is sent as the token together with the
					// content.
					String token = NSIMService.getInstance(FeedbackActivity.this).getSSoTicket();
					
					FeedbackCommitRequest.commitFeedback(mHandler, 
							FeedbackActivity.this, token, content);
				}
			}
		});
		
		spinner_feedback_type = (Spinner)findViewById(R.id.spinner_feedback_type);
		adapter = new FeedbackTypeAdapter(this, mTypeList);
		spinner_feedback_type.setAdapter(adapter);
		spinner_feedback_type.setDropDownVerticalOffset(0);
		spinner_feedback_type.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions outside the list, for example after it was cleared and
				// refilled with fewer items.
				if(position>=0 && position<mTypeList.size()) {
					currentType = mTypeList.get(position).getTypeCode();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		editText_feedback_description = (EditText) findViewById(R.id.edittext_feedback_description);
		// From here on, every edit runs the trimming in watcher, including edits made by setText
		// in the 113 case.
		editText_feedback_description.addTextChangedListener(watcher);
		editText_feedback_description
				.setSelection(editText_feedback_description.length());
		textCount = (TextView) findViewById(R.id.textCount);
		// Starts the counter at zero. setLeftCount later formats the same string with the live
		// count.
		textCount.setText(getString(R.string.text_count, 0, MAX_COUNT));
		findViewById(R.id.button_feedback_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_feedback_commit:
			String content = editText_feedback_description.getText().toString();

			if (content.length() <= 0) {
				NSMeapToast.showToast(this, "建议内容不能为空，请填写");
			} else {
				showDialogLoading();
				FeedbackCommitRequest.commitFeedback(mHandler, this, NSIMService.getInstance(this).getSSoTicket(), content);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 初始化Dialog
	 */
	private void initDialogLoading() {
		dialog = new Dialog(this);
		dialog.setTitle("正在提交……");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * dismiss Dialog
	 */
	private void dismissDialogLoading() {
		if ( dialog != null && dialog.isShowing() ) {
			dialog.dismiss();
		}
	}

	/**
	 * show Dialog
	 */
	private void showDialogLoading() {
		dialog.show();
	}

	private void setLeftCount() {
		textCount.setText(getString(R.string.text_count, getInputCount(),
				MAX_COUNT));
	}

	/**
	 * 计算已输入的字数
	 * 
	 * @return
	 */
	private long getInputCount() {
		return calculateLength(editText_feedback_description.getText()
				.toString());
	}

	/**
	 * ASCII字符按半个字计算，其他字符按一个字计算
	 */
	private long calculateLength(CharSequence c) {
		// Counts in halves and rounds at the end. For "ab中": 0.5 + 0.5 + 1 = 2. For "abc": 1.5,
		// which Math.round makes 2. Empty input returns 0.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Codes 1 to 126 count as half. Code 0, code 127 and every other char count as one,
			// including each half of a surrogate pair, so such a symbol counts 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private int editStart;
	private int editEnd;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			// The selection is read first because each trimming pass deletes the character just
			// before the cursor, normally the one just typed.
			editStart = editText_feedback_description.getSelectionStart();
			editEnd = editText_feedback_description.getSelectionEnd();
			// Detached while edit is modified so the deletes below don't trigger afterTextChanged
			// again; it is re-attached afterwards.
			editText_feedback_description.removeTextChangedListener(watcher);
			// Example: the text holds 120 non-ASCII chars and one more is typed at the end. The
			// count becomes 121, so one pass deletes that char, moves the cursor back by one, and
			// the count returns to 120.
			while (calculateLength(edit.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				edit.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			editText_feedback_description.setSelection(editStart);
			editText_feedback_description.addTextChangedListener(watcher);
			setLeftCount();
		}

	};
	
	/**
	 * Expects msg.obj to be an NSMeapHttpResponse. A response bean replaces the list contents, an
	 * error bean is only logged, and any exception shows the same toast as code 112.
	 */
	private void handleTypeList(Message msg) {
		try {
			if(null != msg.obj && msg.obj instanceof NSMeapHttpResponse){
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if(null != dataBean){
					// Cleared only when a response bean exists, so an error response keeps the
					// previous types.
					mTypeList.clear();
					mTypeList.addAll(FeedbackTypeListJson.getFeedbackTypeList(dataBean));
					if(null!=mTypeList && mTypeList.size()>0) {
					}
				}else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					if(null != errorBean){
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
						String message = (String) errorBean.getEndpointValue("message");
						NSMeapLogger.e("errorBean message :: " + message);
					}
				}
			}else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			NSMeapToast.showToast(FeedbackActivity.this, "获取类型失败");
		}
	}
}
