/*
 * Shows one conversation's name and icon with two switches for its alert and pinning settings.
 * onCreate reads module and topic from the extras and loads or builds the MessageItem for that
 * pair. Each switch writes its change into that shared item and saves it at once through
 * MessageItemDao.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.AppManager;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class MessageSettingsActivity extends MessageBasicActivity {

	private Context context;
	private String module = "";
	private String topic = "";

	private MessageItem item;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_settings);
		context = this;
		// Uses the placeholder icon for missing, failed and pending loads, caches in memory and on
		// disk, and draws rounded corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.icon_message_sys_notice)
				.showImageOnFail(R.mipmap.icon_message_sys_notice)
				.showImageOnLoading(R.mipmap.icon_message_sys_notice)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		// getExtras() must not be null; a missing module or topic keeps the empty default.
		if (getIntent().getExtras().getString("module") != null) {
			module = getIntent().getExtras().getString("module");
		}
		if (getIntent().getExtras().getString("topic") != null) {
			topic = getIntent().getExtras().getString("topic");
		}
		TitleView mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_message_settings);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(MessageSettingsActivity.this);
			}
		});
		ImageView image_message_settings = (ImageView) findViewById(R.id.image_message_settings);
		TextView text_message_settings = (TextView) findViewById(R.id.text_message_settings);
		// Only "sysNotice" and "default" set the label; for "default" the logo loads only when an
		// AppBean exists, otherwise the layout's image stays.
		if (module.equals("sysNotice")) {
			text_message_settings.setText(R.string.module_sys_notice);
		} else if (module.equals("default")) {
			AppBean appBean = AppBeanDao.getAppBean(context, topic);
			if (appBean != null) {
				text_message_settings.setText(appBean.getAppName());
				ImageLoader.getInstance().displayImage(appBean.getAppLogoFileUrl(), image_message_settings, options);
			} else {
				text_message_settings.setText(topic);
			}
		}
		// Looked up by module, then topic. When none is stored, a new MessageItem is used, keyed
		// and typed as MessageJson stores one, with its default of alerts on, and it is saved on
		// the first switch change.
		item = MessageItemDao.getInstance(this).getMessageItemById(module,
				topic);
		if (null == item) {
			item = new MessageItem();
			item.setId(topic + module);
			item.setTopic(topic);
			item.setModule(module);
			item.setType(1);
			item.setIsAlert(true);
		}
		Switch message_without_interruption = (Switch) findViewById(R.id.message_without_interruption);
		// The switch is the inverse of isAlert, so checked means alerts off; a newly built item
		// shows unchecked.
		message_without_interruption.setChecked(!item.isAlert());
		message_without_interruption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The whole item is saved, so the first change also stores a newly built one.
				item.setIsAlert(!isChecked);
				MessageItemDao.getInstance(MessageSettingsActivity.this).saveOrUpdate(item);
			}
		});
		Switch chat_on_top = (Switch) findViewById(R.id.chat_on_top);
		// Pinned means a non-zero setTopTime; a new item starts at 0 and shows unchecked.
		chat_on_top.setChecked((item.getSetTopTime() == 0) ? false : true);
		chat_on_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking stores the current time in whole seconds, e.g. 5999 ms becomes 5;
				// unchecking stores 0, which unpins.
				item.setSetTopTime(isChecked ? System.currentTimeMillis() / 1000 : 0L);
				MessageItemDao.getInstance(MessageSettingsActivity.this).saveOrUpdate(item);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
