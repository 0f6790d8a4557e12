/*
 * Shows the locally stored message list with swipe-to-delete, pull-to-refresh and a search button.
 * Each load reads rows from MessageItemDao in a background task and sorts them. It then swaps them
 * into mMessageItems, the list the adapter was built over, and broadcasts whether any row has
 * unread messages. A pull refresh asks the server through MessageRequest, and the reply comes back
 * to mHandler; on success the returned rows are saved locally and the list is reloaded from local
 * storage. The list also reloads on each resume, after each swipe delete, and whenever a broadcast
 * with the action TAG arrives while the fragment is resumed.
 */
package com.alritro.nest.message.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.device.DensityUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.adapter.MsgListAdapter;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuCreator;
import com.alritro.nest.view.listview.SwipeMenuItem;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgFragment extends BaseFragment {
	public static final String TAG = "com.alritro.nest.message.activity.fragment.MsgFragment";
	/** 通知ListView */
	private PullToRefreshSwipeMenuListView mListView;
	private TextView mNoMessage;
	private Context mContext;
	private MsgListAdapter mAdapter;
	/**
	 * This is the same list handed to MsgListAdapter, so initMessage clears and refills it in
	 * place instead of reassigning it.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * fragment is resumed.
	 */
	private RefreshReceiver receiver = new RefreshReceiver();
	private View view;
	private TitleView mTitleView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holds the host activity; it is later cast to Activity to start screens, and it is used
		// to register receivers and to open the DAOs.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_msg_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_message);
		mTitleView.setRightMenuIcon(R.drawable.button_title_right_search);
		// Search opens SearchActivity with the notice indicator string id as its index extra.
		mTitleView.setRightMenuClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("index", R.string.text_indicator_notice);
				AppManager.getAppManager().startActivity((Activity) mContext,intent,"");
			}
		});

		mListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview_message);
		mNoMessage = (TextView) view.findViewById(R.id.iv_no_notice);
		mAdapter = new MsgListAdapter(mContext, mMessageItems, mNoMessage);
		mListView.setAdapter(mAdapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Each row's swipe menu holds one delete button on a red background, 90 dp wide after
			// conversion to pixels.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x53, 0x49)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(mContext, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe position indexes mMessageItems directly.
				MessageItem item = mMessageItems.get(position);

				// A row is only removed from storage when it has a non-empty id, and removal
				// deletes both the row and its stored contents by topic and module.
				if (item != null && !TextUtils.isEmpty(item.getId())) {
					MessageItemDao.getInstance(mContext).delete(item);
					MessageContentDao.getInstance(mContext).delete(item.getTopic(), item.getModule());
				}
				// The list is rebuilt from storage instead of the row being removed in place, so
				// the screen shows what the DAO now holds.
				initData();
			}
		});

		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(true);
		// A pull-down starts a server request whose result reaches mHandler as what 1 or 2;
		// loading more does nothing.
		mListView.setXListViewListener(TAG, new PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh(){
			    MessageRequest.takeLastestMessage(mContext, mHandler);
			}
			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// This must pair with the registration in onResume, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {

		super.onResume();
		// The list reloads on every resume, so changes made on other screens show up here.
		mContext.registerReceiver(receiver, new IntentFilter(TAG));
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter position is one less than the list position, so list position 1 maps to the
		// first item.
		MessageItem messageItem = mAdapter.getItem(position - 1);

		NSMeapLogger.d("dddddddddddddddddddd:" + messageItem.getType());
		// Only type 1 opens MessageListActivity, with the row's topic and module and the title
		// view's text; every other type does nothing.
		switch (messageItem.getType()) {
		case 1:
			Intent intent = new Intent(mContext, MessageListActivity.class);
			intent.putExtra("topic", messageItem.getTopic());
			intent.putExtra("module", messageItem.getModule());
			AppManager.getAppManager().startActivity((Activity) mContext,intent,mTitleView.getTitle());
			break;

		default:
			break;
		}
	}

	/**
	 * 获取所有数据
	 */
	private void initData() {
		initMessage();
	}

	/**
	 * 第一步：获取离线消息
	 */
	private void initMessage() {
		// Rows are read from the DAO in doInBackground, and the list and adapter are changed only
		// in onPostExecute.
		new AsyncTask<Void, Void, List<MessageItem>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<MessageItem> doInBackground(Void... params) {
			    
				List<MessageItem> itemMsg = MessageItemDao.getInstance(mContext).getMessageItemList();
				List<MessageItem> result = new ArrayList<MessageItem>();
				// A null result from the DAO is treated as an empty list, so onPostExecute always
				// receives a non-null list.
				if (itemMsg != null) {
					result.addAll(itemMsg);
				}
				if (!result.isEmpty()) {

					Collections.sort(result, new Comparator<MessageItem>() {
						@Override
						public int compare(MessageItem messageItem, MessageItem t1) {
							// Rows with different set-top times are ordered by set-top time,
							// largest first. For example, with 5 and 0 the test 5 < 0 is false, so
							// -1 puts the 5 row ahead, and a row whose set-top time is 0 falls
							// below any larger one.
							if ((0 != messageItem.getSetTopTime() || 0 != t1.getSetTopTime())
									&& (messageItem.getSetTopTime() < t1.getSetTopTime()
									|| messageItem.getSetTopTime() > t1.getSetTopTime())) {
								return messageItem.getSetTopTime() < t1.getSetTopTime() ? 1 : -1;
							}
							// Items with equal set-top times are ordered by the string form of their time,
							// compared in reverse so the larger value comes first.
							return ("" + t1.getTime()).compareTo("" + messageItem.getTime());
						}
					});

				}
				return result;
			}

			@Override
			protected void onPostExecute(List<MessageItem> items) {
				super.onPostExecute(items);
				// tag becomes true as soon as one row has unread messages; an empty list leaves it
				// false.
				boolean tag = false;
				for (MessageItem item : items) {
					if (item.getUnreadNum() > 0) {
						tag = true;
						break;
					}
				}
				// The flag travels under an extra whose key equals the action string.
				Intent intent = new Intent("com.alritro.nest.login.activity.MainAppActivity.MSG_DOT_HANDLE");
				intent.putExtra("com.alritro.nest.login.activity.MainAppActivity.MSG_DOT_HANDLE", tag);
				mContext.sendBroadcast(intent);

                mMessageItems.clear();
                mAdapter.notifyDataSetChanged();
				mMessageItems.addAll(items);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@SuppressWarnings("unused")
	private void setCallBack() {

	}

	private class ImLoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mTitleView.setRightIcon(R.drawable.new_session);
			mTitleView.setRightEnable(true);
		}
	}

	/**
	 * Called only for what 1. Each parsed item is written with saveOrUpdate, and when the body has
	 * no response bean the error bean is logged instead. Any exception is caught and printed, and
	 * the list is reloaded from local storage in every case, so the screen shows whatever was
	 * saved even if parsing stopped part way.
	 */
	private void handleSuccess(Message msg) {
        try {
            // 获取Response
            if (null != msg.obj) {

                if(msg.obj instanceof NSMeapHttpResponse) {

                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();

                    if (null != dataBean) {
                        List<MessageItem> messageItemList = MessageJson.takeLastestMessage(mContext, dataBean);
                        NSMeapLogger.i("messageItemList.size() :: "+messageItemList.size());
                        if (messageItemList.size() > 0) {
                            for (MessageItem item : messageItemList) {
                                MessageItemDao.getInstance(mContext).saveOrUpdate(item);
                            }
                        }
                    } else {
                        // 如果错误
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "+msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //第二次去获取本地的最新消息
        initData();
	}

	/**
	 * 接收消息通知，并刷新处理
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the action TAG triggers a reload; the intent's contents are
			// ignored.
			initData();
		}
	}

	private void onLoad() {
		// Ends the pull-to-refresh animation, and it is called for both success and failure.
		mListView.stopRefresh();
	}

	/** 结果回调Handler */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what 1 is a successful takeLastestMessage reply and what 2 a failed one; each is
			// logged for statistics before the refresh animation stops. Returning false lets the
			// Handler's own handleMessage run as well.
			switch (msg.what) {
			case 1:
				StatisticsLog.getInstance(mContext).i(OperateCategoryConstant.MESSAGE_LIST,
						"com.alritro.meap.api.basic.service.IMixMessageBoxerApi&&&takeLastestMessage", "success");
				handleSuccess(msg);
				onLoad();
				break;
			case 2:
				StatisticsLog.getInstance(mContext).i(OperateCategoryConstant.MESSAGE_LIST,
						"com.alritro.meap.api.basic.service.IMixMessageBoxerApi&&&takeLastestMessage", "fail");
				onLoad();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
