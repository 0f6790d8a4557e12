/*
 * Shows a message's images in a multi-column waterfall list, with the module as the bar title and
 * the message title as the heading. Image addresses come from msgUrl split on commas, so one
 * message can carry several images.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alritro.meap.widget.gallery.waterfall.MultiColumnListView;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.adapter.ImageGridAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 消息 图片列表
 *
 */
public class MessageDetailImageActivity extends BasicActivity {

	private TitleView mTitleView;
	private TextView mName;
	private MultiColumnListView listview;
	private ImageGridAdapter adapter;
	private MessageContentBean message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_image);
		message = (MessageContentBean) getIntent().getExtras().get("message");

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		// The module sysNotice maps to a localised title, and other modules show their raw value.
		if (!TextUtils.isEmpty(message.getModule())
				&& message.getModule().equals("sysNotice")) {
			mTitleView.setTitle(R.string.module_sys_notice);
		} else {
			mTitleView.setTitle(message.getModule());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}

		});
		mName = (TextView) findViewById(R.id.content);
		mName.setText(message.getTitle());

		listview = (MultiColumnListView) findViewById(R.id.listview);
		// msgUrl must be non-null. For example, "a.jpg,b.jpg" gives two entries, and a trailing
		// comma adds none because split drops trailing empty strings.
		adapter = new ImageGridAdapter(this, message.getMsgUrl().split(","));
		listview.setAdapter(adapter);
	}

}
