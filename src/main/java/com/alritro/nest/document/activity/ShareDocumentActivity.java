/*
 * Lists the users you share documents with, SIZE_USER per page, in a pull-to-refresh list. Tapping
 * a user opens ShareConversationDocumentActivity with that user's FileBean. Requests go out
 * through sendRequest, which stores the page before calling DocumentRequest. Replies come back to
 * the handler, which uses page to either replace the list (page 0) or append to it. hasMore, taken
 * from each reply's size, decides whether load-more asks for another page, and a failed reply
 * rolls page back by one.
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
import com.alritro.nest.document.activity.adapter.FileShareUserAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我要分享的文档
 */
public class ShareDocumentActivity extends DocumentBaseActivity implements IXListViewListener {

	// 上下文
	private Context context;
	// 没有文件部分
	private LinearLayout no_document;
	// 文件显示部分
	private PullToRefreshSwipeMenuListView listView;
	// 适配器
	private FileShareUserAdapter adapter;
	// 文件部分数据集合
	private List<FileBean> filerList = new ArrayList<FileBean>();
	// 是否有更多数据
	private boolean hasMore = false;
	// 加载的页码
	private int page = 0;
	// 每页条数
	private int SIZE_USER = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_share);
		context = this.getActivity();
		TitleView mTitleView = (TitleView) this.findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_share);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareDocumentActivity.this.finish();
			}
		});
		// 没有文件部分
		no_document = (LinearLayout) this.findViewById(R.id.layout_no_document);
		// 文件显示部分
		listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.list_document_share);
		// 适配器
		adapter = new FileShareUserAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		showDialogLoading();
		// The first load asks for page 0, so its reply replaces the list through handleSuccess;
		// the dialog closes when the 19 or 20 reply is handled.
		sendRequest(page);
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
		// Positions run one ahead of adapter items, so with 4 users, positions 1 to 4 map to items
		// 0 to 3.
		if (position <= adapter.getCount()) {
			FileBean bean = adapter.getItem(position - 1);
			Intent intent = new Intent(context, ShareConversationDocumentActivity.class);
			intent.putExtra("UserId", bean.getUserId());
			// ShareConversationDocumentActivity reads the UserFileBean extra for its title and for
			// the user id it queries.
			intent.putExtra("UserFileBean", bean);
			AppManager.getAppManager().startActivity(ShareDocumentActivity.this, intent,
					getString(R.string.title_document_share));
		}
	}

	/**
	 * 请求我要分享文件列表数据 page 页码
	 */
	private void sendRequest(int page) {
		this.page = page;
		// page is set before the call because the handler uses it to decide whether the reply
		// replaces or extends the list. SIZE_USER (10) is the page size.
		DocumentRequest.getShareFilerRelation(this.context, handler, page, SIZE_USER);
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
		this.dismissDialogLoading();
		// Clearing and redrawing first means a null, non-response or error reply leaves an empty
		// list rather than stale rows.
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
					List<FileBean> list = DocumentListJson.getListOfShare(context, dataBean);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						filerList.addAll(list);
						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
						showEmptyView(listView, true);
						showEmptyView(no_document, false);
						
						// A full page of 10 users means another page may exist; 7 users sets
						// hasMore to false and ends paging.
						if(list.size() < SIZE_USER){
							hasMore = false;
						}else{
							hasMore = true;
						}
					} else {
						showEmptyView(listView, false);
						showEmptyView(no_document, true);
						// 没有下一页数据
						hasMore = false;
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					// Without a response bean, only the error bean is logged and the views keep
					// their current visibility.
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
			} else {
				NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while parsing or showing falls back to the "no document" placeholder.
			showEmptyView(listView, false);
			showEmptyView(no_document, true);
		}
	}
	
	/**
	 * 分页的数据处理，有数据则更新adapter，没有数据则提示
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Appends without clearing, so the rows already shown stay in place.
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
					List<FileBean> list = DocumentListJson.getListOfShare(context, dataBean);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						filerList.addAll(list);
						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
						
						// The threshold here is the literal 10, the same value as SIZE_USER.
						if(list.size() < 10){
							hasMore = false;
						}else{
							hasMore = true;
						}
					} else {
						// 没有下一页数据
						hasMore = false;
						// An empty later page only shows a toast; the placeholder is not shown.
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
			// 获取我要共享文档请求结果
			case 19:
				// page is 0 for the reply to onCreate or onRefresh and higher for a load-more,
				// which picks between replacing and appending.
				if(page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				
				break;
			// 获取我要共享文档失败请求结果
			case 20:
				// A failed load-more undoes its page++, so a retry asks for the same page again;
				// page 0 stays 0.
				if (page > 0) {
					page--;
				}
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
				// The refresh time is saved as month-day hour:minute and shown in the list header;
				// the indicators stop 2 seconds after the pull, whenever the reply arrives.
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));

				listView.setRefreshTime(RefreshTime.getRefreshTime(context));

				listView.stopRefresh();

				listView.stopLoadMore();
			}
		}, 2000);

		// Resetting page to 0 and clearing hasMore makes the reply go through handleSuccess, which
		// replaces the whole list.
		page = 0;
		// 刷新返回前不加载更多
		hasMore = false;
		sendRequest(page);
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

		// Only a full last page allows the next request; otherwise load-more just ends when the
		// 2-second timer fires.
		if (hasMore) {
			page++;
			NSMeapLogger.i("page :: " + page);
			sendRequest(page);
		} else {
			hasMore = false;
		}
	}
}
