/*
 * Lists the locally stored messages for one topic and module and syncs them with the server.
 * refreshData reads a page from MessageContentDao on a background task and merges it into
 * messageList, which the adapter shows; pageNum picks the page, and page 1 replaces the list.
 * MessageRequest calls report back through handler, whose success path saves the fetched messages,
 * reloads page 1 and marks the conversation read. The receiver, the delete dialog and the pull
 * gestures each set pageNum before calling refreshData, and a tap routes each message to a detail
 * screen chosen by its type.
 */
package com.alritro.nest.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.adapter.MessageListAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends MessageBasicActivity implements
		AdapterView.OnItemClickListener {

	private final String TAG = MessageListActivity.class.getName();

	private TitleView mTitleView;
	private TextView mNoMessage;
	private List<MessageContentBean> messageList;
	private MessageListAdapter adapter;
	private PullToRefreshSwipeMenuListView listview;
	private Context context;
	private MessageContentDao mMessageDao;
	private NewNoticeReceiver newNoticeReceiver = new NewNoticeReceiver();
	/**
	 * Page the next refreshData reads; page 1 replaces the list, any other page is prepended to
	 * it.
	 */
	private int pageNum = 1;
	private final int nums = 10;
	private String topic = "";
	private String module = "";
	/**
	 * Set only for the "sysNotice" module; then each fetched message is also reported as read
	 * through UcManager.
	 */
	private boolean needFeedBack = false;
	/**
	 * Guards onItemClick against a nested call while goToDetail runs.
	 */
	private boolean running;


	/**
	 * Any broadcast with the news action reloads page 1 from the local store.
	 */
	private class NewNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			pageNum = 1;
			refreshData();
		}
	}

	/**
	 * The list exists before onCreate, so the adapter and the background tasks share this one
	 * instance.
	 */
	public MessageListActivity() {
		messageList = new ArrayList<MessageContentBean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		context = this;
		// getExtras() must not be null here; a missing topic or module extra keeps the empty
		// default.
		if (getIntent().getExtras().getString("topic") != null) {
			topic = getIntent().getExtras().getString("topic");
		}
		if (getIntent().getExtras().getString("module") != null) {
			module = getIntent().getExtras().getString("module");
		}
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the screen.
		this.registerReceiver(newNoticeReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_NEWS"));
		mMessageDao = MessageContentDao.getInstance(this);
		mTitleView = (TitleView) findViewById(R.id.title);
		String iconUrl = "";
		// Modules other than "sysNotice" and "default" keep the layout's title and an empty icon
		// URL.
		if (module.equals("sysNotice")) {
			mTitleView.setTitle(R.string.module_sys_notice);
			needFeedBack = true;
		} else {
			if (module.equals("default")) {
				// The topic is looked up in AppBeanDao; when found, its name and logo URL are
				// used, otherwise the topic itself becomes the title.
				AppBean appBean = AppBeanDao.getAppBean(context, topic);
				if (appBean != null) {
					mTitleView.setTitle(appBean.getAppName());
					iconUrl = appBean.getAppLogoFileUrl();
				} else {
					mTitleView.setTitle(topic);
				}
			}
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightIcon(R.mipmap.icon_message_settings);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageListActivity.this,
						MessageSettingsActivity.class);
				// Passes topic and module on so the settings screen edits this same conversation.
				intent.putExtra("topic", topic);
				intent.putExtra("module", module);
				AppManager.getAppManager().startActivity(
						MessageListActivity.this, intent, "");
			}
		});
		listview = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview_message);
		mNoMessage = (TextView) findViewById(R.id.iv_no_notice);
		mNoMessage.setText(getString(R.string.no_app_notice));
		// Receives messageList, which refreshData changes in place before notifyDataSetChanged;
		// mNoMessage is handed over for the empty state.
		adapter = new MessageListAdapter(this, messageList, mNoMessage);
		adapter.setIconUrl(iconUrl);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.changeFooterAndHeader();
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions count the pull-to-refresh header row, hence the minus one. The message is
				// taken now, so a reload while the dialog is open does not change which one is deleted.
				final MessageContentBean message = messageList.get(position-1);
				final ConfirmDialog dialog = new ConfirmDialog(MessageListActivity.this, "", getString(R.string.delete_confirm));
				dialog.setConfirmText(getString(R.string.delete), new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						try {
							// Exceptions are swallowed and the dialog stays open.
							if(mMessageDao.delete(message)) {
								// On success the reload and dismissal are posted to the UI thread;
								// on a false result only a toast shows and the dialog stays open.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pageNum = 1;
										refreshData();
										dialog.dismiss();
									}
								});
							} else {
								NSMeapToast.showToast(MessageListActivity.this, R.string.delete_message_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});
		listview.setXListViewListener(TAG, new PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The header pull reads the next local page, which refreshData prepends above the
				// current rows; it does not contact the server.
				pageNum++;
				refreshData();
			}

			@Override
			public void onLoadMore() {
				// The footer pull resets to page 1 and asks the server for messages; handleSuccess
				// reloads page 1 only when some arrive, and onLoad stops the indicator either way.
				pageNum = 1;
				MessageRequest.takeMessage(context, handler, topic, module);
			}
		});
		listview.setOnItemClickListener(this);
		// Local messages show first, then the server fetch starts; a message passed in is also
		// fetched on its own and opened when it arrives.
		refreshData();
		MessageRequest.takeMessage(context, handler, topic, module);
		if (getIntent().getExtras().get("message") != null) {
			MessageContentBean bean = (MessageContentBean) getIntent()
					.getExtras().get("message");
			if (bean != null) {
				MessageRequest.takeOneMessage(context, handler, bean.getId());
			}
		}
	}

	/**
	 * Stops both pull indicators; called after each local reload and after each server reply with
	 * what 5 or 6.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshData() {
		// The query runs off the UI thread. pageNum is read once when the task starts, so changing
		// it later does not change how this result merges.
		final int page = pageNum;
		new AsyncTask<Void, Void, List<MessageContentBean>>() {
			@Override
			protected List<MessageContentBean> doInBackground(Void... params) {
				List<MessageContentBean> messages = mMessageDao
						.findAllMessageByTopicAndModule(topic, module, page);
				// A null or empty result becomes an empty list so onPostExecute can merge it
				// without checks; non-empty pages are reversed first.
				if (null == messages || messages.size() == 0) {
					messages = new ArrayList<MessageContentBean>();
				} else {
					Collections.reverse(messages);
				}
				return messages;
			}

			@Override
			protected void onPostExecute(List<MessageContentBean> portMessages) {
				super.onPostExecute(portMessages);
				if (page == 1) {
					messageList.clear();
				}
				// Every page goes in at the top: page 1 after clearing, later pages above the rows
				// already shown.
				messageList.addAll(0, portMessages);
				adapter.notifyDataSetChanged();
				// Example: page 1 with 10 rows selects position 9, near the bottom; page 2 with 10
				// rows selects 11, where the old first message now sits behind the header row and
				// the 10 new ones. An empty page 1 selects 1.
				if (1 == page && portMessages.size() > 0) {
					listview.setSelection(messageList.size() - 1);
				} else {
					listview.setSelection(portMessages.size() + 1);
				}
				onLoad();
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newNoticeReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// running is cleared inside the same locked block, so it only stops a nested call during
		// goToDetail; position minus one skips the header row.
		synchronized (MessageListAdapter.class) {
			if (!running) {
				running = true;
				MessageContentBean message = adapter
						.getItem(position - 1);
				goToDetail(message);
				running = false;
			}
		}
	}

	private void goToDetail(MessageContentBean message) {
		// A toApp of 1 opens the message through QROpenAppUtil with its topic and title and skips
		// the type rules below.
		if (message.getToApp() == 1) {
			QROpenAppUtil.openAppWithMessage(MessageListActivity.this,
					message.getTopic(), message.getTitle(), message);
		} else {
			// && binds tighter than ||, so text without a URL and every cmd message open nothing;
			// text with a URL, and any type not listed, goes to MessageDetailActivity.
			if ("text".equals(message.getType())
					&& TextUtils.isEmpty(message.getMsgUrl())
					|| "cmd".equals(message.getType())) {
				return;
			} else {
				Class<?> clazz = MessageDetailActivity.class;
				if ("text".equals(message.getType())) {
					clazz = MessageDetailActivity.class;
				} else if ("image".equals(message.getType())) {
					clazz = MessageDetailImageActivity.class;
				} else if ("file".equals(message.getType())) {
					clazz = MessageDetailFileListActivity.class;
				} else if ("voice".equals(message.getType())
						|| "video".equals(message.getType())) {
					clazz = MessageDetailMediaActivity.class;
				} else if ("link".equals(message.getType())) {
					// Links skip the Intent below and open through the scan-response routing
					// instead.
					ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(message.getMsgUrl());
					ScanExpenUtils.startActivityByScanResponse(MessageListActivity.this,response, getString(R.string.button_back));
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("message", message);
				intent.setClass(MessageListActivity.this, clazz);
				AppManager.getAppManager().startActivity(
						MessageListActivity.this, intent,
						mTitleView.getTitle());
			}
		}
	}

	/**
	 * Saves each parsed message, reloads page 1 only when some arrived, and marks the conversation
	 * read in the background whenever a response bean exists, even an empty one. Any exception is
	 * printed and dropped.
	 */
	private void handleSuccess(Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<MessageContentBean> messageContentBeanList = MessageJson
								.takeMessage(context, dataBean);
						NSMeapLogger.i("messageContentBeanList.size() :: "
								+ messageContentBeanList.size());
						if (messageContentBeanList.size() > 0) {
							for (MessageContentBean item : messageContentBeanList) {
								MessageContentDao.getInstance(context)
										.saveOrUpdate(item);
										// Each saved message is reported read only when
										// needFeedBack was set for the "sysNotice" module.
										if (needFeedBack) {
											UcManager.getInstance(context).messageFeedback(
													item.getId(), "read", "", "",
													NSIMService.getInstance(context).getSSoTicket());
								}
							}
							pageNum = 1;
							refreshData();
						}
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								MessageItemDao.getInstance(
										MessageListActivity.this).setReaded(
										topic, module);
								return null;
							}
						}.execute();
					} else {
						// Without a response bean only the error bean is logged; nothing is saved
						// or marked read.
						DataBean errorBean = httpResponse.getBody()
								.getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
							+ msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a single message from the reply and saves it before opening it.
	 */
	private void handleTakeOneMessageSuccess(Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						MessageContentBean messageContentBean = MessageJson
								.takeOneMessage(context, dataBean);
						MessageContentDao.getInstance(context).saveOrUpdate(
								messageContentBean);
						// Opens the detail right after saving, under the same type rules as a
						// click, unless the user has left the screen meanwhile.
						if (!isFinishing()) {
							goToDetail(messageContentBean);
						}
					}
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes replies by what: 5 and 6 stop the pull indicators after handling, while 3 only saves
	 * and opens the single message. Returning false lets the Handler's own handleMessage run too.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				handleSuccess(msg);
				onLoad();
				break;
			case 6:
				handleFailure(context, msg);
				onLoad();
				break;
			case 3:
				handleTakeOneMessageSuccess(msg);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
