/*
 * Lists a message's attached files. The MessageContentBean extra supplies the bar title, the
 * heading and a JSON array of files, and each array entry becomes a map of type, url and name for
 * FileListAdapter. Tapping a row writes that row's url into the message as msgUrl and opens
 * MessageDetailActivity with the message.
 */
package com.alritro.nest.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.adapter.FileListAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 文件列表
 *
 */
public class MessageDetailFileListActivity extends BasicActivity {

	private TitleView mTitleView;
	private TextView mName;
	private ListView mListview;
	private FileListAdapter mAdapter;

	private MessageContentBean message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_file_list);
		message = (MessageContentBean) getIntent().getExtras().get("message");

		initView();
	}

	private void initView() {

		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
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

		mListview = (ListView) findViewById(R.id.listview);
		// This is final because the click listener reads it. Row positions map one to one onto the
		// entries in this list.
		final List<HashMap<String, String>> arys = new ArrayList<HashMap<String, String>>();
		if (null != message) {
			String file = message.getFiles();
			// An empty or missing files string leaves the list, and therefore the screen, empty.
			if (!TextUtils.isEmpty(file)) {
				try {
					// The expected form is an array of objects with type, url and name keys. A
					// malformed array or a missing key throws JSONException, which stops parsing
					// but keeps the entries already added. For example, a bad third item leaves
					// two rows.
					JSONArray json = new JSONArray(file);
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", (String) item.get("type"));
						map.put("url", (String) item.get("url"));
						map.put("name", (String) item.get("name"));
						arys.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		mAdapter = new FileListAdapter(this, arys);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same message object is modified in place, so its msgUrl now holds the tapped
				// file's url, which the detail screen then loads.
				message.setMsgUrl(arys.get(position).get("url"));
				Intent intent = new Intent();
				intent.putExtra("message", message);
				intent.setClass(MessageDetailFileListActivity.this, MessageDetailActivity.class);
				// The current bar title is passed along to AppManager.startActivity with the
				// Intent.
				AppManager.getAppManager().startActivity(MessageDetailFileListActivity.this, intent,
						mTitleView.getTitle());
			}

		});
	}

}
