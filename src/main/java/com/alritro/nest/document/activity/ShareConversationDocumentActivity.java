/*
 * Shows the files shared with one other user in a pull-to-refresh list. That user's FileBean
 * arrives as the "UserFileBean" extra. onCreate and the refresh and load-more callbacks all go
 * through sendRequest, which records the page and asks DocumentRequest for it. The reply comes
 * back to the handler as a Message, and the handler uses the shared page field to choose: page 0
 * replaces the list through handleSuccess, later pages are appended through handlePageSuccess, and
 * a failure rolls page back by one. hasMore, set from each reply's size, decides whether load-more
 * fetches another page.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.library.pull_to_refresh_swipe_menu_listview.PullToRefreshSwipeMenuListView;
import com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces.IXListViewListener;
import com.library.pull_to_refresh_swipe_menu_listview.util.RefreshTime;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.adapter.FileShareConversationAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.FileBeanListTimeSorter;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareConversationDocumentActivity extends DocumentBaseActivity implements IXListViewListener {

	// 上下文
	private Context context;
	// 标题部分
	private com.alritro.nest.view.TitleView mTitleView;
	// 没有文件部分
	private LinearLayout no_document;
	// 文件显示部分
	private PullToRefreshSwipeMenuListView listView;
	// 适配器
	private FileShareConversationAdapter adapter;
	// 文件部分数据集合
	private List<FileBean> filerList = new ArrayList<FileBean>();
	// 共享文件人实例
	private FileBean mUserFileBean = null;
	// 与对方共享的用户id
	private String userId = "";
	// 是否有更多数据
	private boolean hasMore = false;
	// 加载的页码
	private int page = 0;
	// 每页条数
	private int SIZE_FILE = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_share_conversation);
		context = this.getActivity();
		
		// If this extra is absent, mUserFileBean stays null and the title keeps its layout
		// default.
		if (getIntent().getExtras().getSerializable("UserFileBean") != null) {
			mUserFileBean = (FileBean) getIntent().getExtras().getSerializable("UserFileBean");
		}

		mTitleView = (TitleView) this.findViewById(com.cjj.R.id.title);
		if (mUserFileBean != null) {
			mTitleView.setTitle(mUserFileBean.getUserName());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareConversationDocumentActivity.this.finish();
			}
		});
		// 没有文件部分
		no_document = (LinearLayout) this.findViewById(R.id.layout_no_document);
		// 文件显示部分
		listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.list_document_share);
		// 适配器
		adapter = new FileShareConversationAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The loading dialog opened here is closed when the handler processes the 21 or 22 reply.
		showDialogLoading();
		// userId is kept so that refresh and load-more can repeat the request for the same user;
		// the first request asks for page 0.
		userId = mUserFileBean.getUserId();
		sendRequest(page, userId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of adapter items, so the tapped row maps to item position -
		// 1. For example, with 3 files, positions 1 to 3 map to items 0 to 2.
		if (position <= adapter.getCount()) {
			FileBean bean = (FileBean) adapter.getItem(position - 1);
			Intent intent = new Intent();
			// Opens the single-file download screen with the tapped FileBean, passing the current
			// title along to AppManager.
			intent.setClass(context, DownloadSingleDocumentActivity.class);
			intent.putExtra("FileBean", bean);
			AppManager.getAppManager().startActivity(
					ShareConversationDocumentActivity.this, intent, mTitleView.getTitle());
		}
	}

	/**
	 * 请求与对方共享的文件列表数据 page 页码
	 */
	private void sendRequest(int page, String resUserId) {
		// page must be stored before the request goes out, because the handler reads it when the
		// reply arrives to decide between replacing and appending.
		this.page = page;
		userId = resUserId;
		// SIZE_FILE (1000) is sent as the page size.
		DocumentRequest.getShareFilerRelationByUserId(this.context, handler, page, SIZE_FILE,
				resUserId);
	}
	
	private void showEmptyView(View emptyView, boolean show) {
		if(null != emptyView) {
			emptyView.setVisibility((show ? View.VISIBLE : View.GONE));
		}
	}

	/**
	 * 自己分享成功后的数据获取处理部分
	 */
	private void handleSuccess(Context context, Message msg) {
		// The list is cleared and redrawn before parsing, so a null, non-response or error reply
		// leaves an empty list rather than stale rows.
		this.dismissDialogLoading();
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj == null) {
				NSMeapLogger.e("msg.obj is null.");
				return;
			}
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					List<FileBean> list = DocumentListJson
							.getConversationOfShareByUserId(context, dataBean, mUserFileBean);
					// 按时间排序
					FileBeanListTimeSorter mSorter = new FileBeanListTimeSorter();
					// Only the rows of this reply are sorted, using FileBeanListTimeSorter.
					Collections.sort(list, mSorter);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						filerList.addAll(list);
						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
						showEmptyView(listView, true);
						showEmptyView(no_document, false);
						
						// hasMore is true only when this page brought at least 10 files: 12 files
						// gives true, 7 gives false.
						if (list.size() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					} else {
						showEmptyView(listView, false);
						showEmptyView(no_document, true);
						// 没有下一页数据
						hasMore = false;
					}
				} else {
					// With no response bean, the body's error bean is logged and the two views
					// keep their current visibility.
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
			} else {
				NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while parsing or showing falls back to the empty placeholder.
			showEmptyView(listView, false);
			showEmptyView(no_document, true);
		}
	}
	
	/**
	 * 分页的数据处理，有数据则更新adapter，没有数据则提示
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Unlike handleSuccess, this keeps the current rows and appends the new page, which is
		// sorted only within itself.
		this.dismissDialogLoading();
		try {
			if (msg.obj == null) {
				NSMeapLogger.e("msg.obj is null.");
				return;
			}
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					// Later pages are parsed with getListOfShareByUserId and without
					// mUserFileBean, while the first page uses getConversationOfShareByUserId.
					List<FileBean> list = DocumentListJson.getListOfShareByUserId(context, dataBean);
					// 按时间排序
					FileBeanListTimeSorter mSorter = new FileBeanListTimeSorter();
					Collections.sort(list, mSorter);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						if (list.size() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						filerList.addAll(list);
						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
					} else {
						// 没有下一页数据
						hasMore = false;
						// An empty later page shows a toast instead of the placeholder, and the
						// rows already shown stay.
						NSMeapToast.showToast(context, R.string.text_document_no_data_more);
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
			} else {
				NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
			}
		} catch (Exception e) {
			// Exceptions here are only printed; the list keeps what it already had.
			e.printStackTrace();
		}
	}
	
	/**
	 * 个人信息-头像
	 * 
	 * @param msg
	 */
	private void handleUserInfo(Message msg) {
		try {
			if (msg.obj == null) {
				NSMeapLogger.e("msg.obj is null.");
				return;
			}
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					// filerList is handed to getUserPhoto, and the list is redrawn only when the
					// returned list has entries.
					List<FileBean> list = DocumentListJson.getUserPhoto(dataBean, filerList);
					if (list.size() > 0) {
						adapter.notifyDataSetChanged();
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
			} else {
				NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求数据错误	
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Closes the loading dialog, then passes the message to the two-argument handleFailure.
		this.dismissDialogLoading();
		handleFailure(context, msg);
	}

	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取与对方共享文档请求结果
			case 21:
				// page tells which request this reply answers: 0 after onCreate or onRefresh,
				// higher after onLoadMore.
				if(page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				
				break;
			// 获取与对方共享文档失败请求结果
			case 22:
				// A failed load-more undoes its page++ so that the next load-more asks for the
				// same page again. For example, if page 2 fails, page goes back to 1 and the next
				// attempt requests 2 again; page 0 stays 0.
				if (page > 0) {
					page--;
				}
				handleFailure(msg);
				break;			
			// 获取个人信息请求结果
			case 29:
				// The user-info reply does not touch the loading dialog.
				handleUserInfo(msg);
				break;
			// 获取个人信息失败请求结果
			case 30:
				handleFailure(msg);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	public void onRefresh() {
		// Refresh data
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh time is stored as month-day hour:minute and then read back for the
				// list header.
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));

				listView.setRefreshTime(RefreshTime.getRefreshTime(context));

				listView.stopRefresh();

				listView.stopLoadMore();
			}
		}, 2000);

		// Resetting page to 0 sends the reply through handleSuccess, which replaces the whole
		// list.
		page = 0;
		// 刷新返回前不加载更多
		hasMore = false;
		sendRequest(page, userId);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				listView.setRefreshTime(RefreshTime.getRefreshTime(context));

				listView.stopRefresh();

				listView.stopLoadMore();
			}
		}, 2000);

		// The next page is requested only when the last page was full; otherwise load-more just
		// ends when the 2-second timer fires.
		if (hasMore) {
			page++;
			NSMeapLogger.i("page :: " + page);
			sendRequest(page, userId);
		} else {
			hasMore = false;
		}
	}
}
