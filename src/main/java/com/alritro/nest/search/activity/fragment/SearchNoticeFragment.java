/*
 * Searches messages by keyword, first in the local message table and, when the server button is
 * pressed, on the server page by page, showing the results in a pull-to-refresh list. The host
 * activity calls onChanged with each new keyword, which rebuilds the adapter and reloads the list
 * from the database. The server button and the pull gestures go through sendRequest, and the reply
 * arrives later at the handler. Both sources fill the same portMessageList that the adapter shows,
 * while page, hasMore and keyword decide what the next request asks for. Tapping a row opens an
 * app or a detail screen chosen by the message type.
 */
package com.alritro.nest.search.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.MessageDetailFileListActivity;
import com.alritro.nest.message.activity.MessageDetailImageActivity;
import com.alritro.nest.message.activity.MessageDetailMediaActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchNoticeAdapter;
import com.alritro.nest.search.net.SearchNoticeRequest;
import com.alritro.nest.search.net.json.SearchNoticeListJson;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class SearchNoticeFragment extends SearchBaseFragment {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 适配器
	 */
	private SearchNoticeAdapter adapter;

	/**
	 * The list and the text view are shown one at a time: the text view holds the empty-result
	 * message when nothing matched.
	 */
	private PullToRefreshListView listView;
	private TextView textView;

	/**
	 * Backing list shared with the adapter; getDataFromDB and handleSuccess clear and refill it,
	 * handlePageSuccess appends to it.
	 */
	private List<MessageContentBean> portMessageList =
			new ArrayList<MessageContentBean>();
	/**
	 * An empty keyword blocks the server search in onClick.
	 */
	private String keyword = "";
	/**
	 * Zero-based server page; when a reply arrives, 0 means replace the list and anything higher
	 * means append.
	 */
	private int page = 0;
	/**
	 * Set from the size of the last reply and read by onPullUpToRefresh to decide whether another
	 * page is fetched.
	 */
	private boolean hasMore = false;
	private SearchTabActivity.KeywordChangedListener keywordChangedListener;
	/**
	 * what 1 is a reply and what 2 a failure. On failure the page is rolled back so the next
	 * pull-up asks for the same page again, e.g. page 2 fails, page becomes 1, and the next
	 * pull-up requests 2 again.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (page == 0) {
						handleSuccess(msg);
					} else {
						handlePageSuccess(msg);
					}
					break;
				case 2:
					if (page > 0) {
						page--;
					}
					dismissDialogLoading();
					handleFailure(msg);
					break;
			}
			return false;
		}
	});


	/**
	 * 实例化
	 *
	 * @param type type
	 */
	public static SearchNoticeFragment newInstance(String type) {
		Bundle args = new Bundle();
		// Stored under "type" and read back in onCreate.
		args.putSerializable("type", type);
		SearchNoticeFragment fragment = new SearchNoticeFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity, later cast to Activity and SearchTabActivity for navigation and the
		// result count.
		context = getActivity();
		String type = getArguments().getString("type");
		NSMeapLogger.i("type :: " + type);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_local, container, false);
		textView = (TextView) view.findViewById(R.id.search_result_0);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
		// The server-search button is handled in onClick.
		view.findViewById(R.id.button_search_from_server).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (keywordChangedListener != null) {
			keywordChangedListener = ((SearchTabActivity) context).getKeywordChangedListener();
			String keyWord = keywordChangedListener.onChanged();
			NSMeapLogger.i("keyWord :: " + keyWord);
			NSMeapToast.showToast(context, keyWord);
		}
		// The first adapter uses the empty keyword; pulling stays disabled until a server search
		// enables it.
		adapter = new SearchNoticeAdapter(context, portMessageList, keyword);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setMode(Mode.DISABLED);
		textView.setText(R.string.text_search_result_notice_0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions run one ahead of the adapter, so position 1 maps to item 0 and position
		// getCount() to the last item.
		if (position <= adapter.getCount()) {
			MessageContentBean messageContentBean = adapter.getItem(position - 1);
			goToDetail(messageContentBean);
		}
	}

	private void goToDetail(MessageContentBean message) {
		// A toApp value of 1 hands the message to QROpenAppUtil instead of a detail screen.
		if (message.getToApp() == 1) {
			QROpenAppUtil.openAppWithMessage((Activity) context, message.getTopic(),
					message.getTitle(), message);
		} else {
			/**
			 * 如果不是应用消息，
			 * 根据消息类型，显示消息的详情页面
			 */
			if (!("text".equals(message.getType()) && TextUtils.isEmpty(message.getMsgUrl()))) {
				Class clazz = MessageDetailActivity.class;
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
					clazz = MessageDetailActivity.class;
				}
				Intent intent = new Intent();
				// The whole message travels as the "message" extra, and the screen is started
				// through AppManager with the search string as its label.
				intent.putExtra("message", message);
				intent.setClass(context, clazz);
				AppManager.getAppManager().startActivity(((Activity) context), intent, getString(R.string.search));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_search_from_server:
				// A server search needs a non-empty keyword. It starts again from page 0, so the
				// reply replaces the list.
				if (!keyword.equals("")) {
					page = 0;
					sendRequest(context, handler, page, keyword);
				}
				break;
		}
	}

	@Override
	public void onChanged(Context context, String keyword) {
		super.onChanged(context, keyword);
		this.keyword = keyword;
		NSMeapLogger.i("keyword :: " + keyword);
		//更新数据
		adapter = new SearchNoticeAdapter(context, portMessageList, keyword);
		listView.setAdapter(adapter);
		//从本地获取数据
		getDataFromDB();
	}

	/**
	 * 发送请求
	 */
	private void sendRequest(Context context, final Handler handler, final int page, final String keyword) {
		// Enables both pull directions and registers this fragment for refresh callbacks before
		// the asynchronous request, whose result comes back through the handler.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		showDialogLoading();
		SearchNoticeRequest.search(context, handler, page, keyword);
	}

	/**
	 * 从数据库中获取数据
	 */
	private void getDataFromDB() {
		// Each local search is recorded as a search-message statistic.
		StatisticsLog.getInstance(context).i(OperateCategoryConstant.SEARCH_MESSAGE);
		listView.setMode(Mode.DISABLED);
		List<MessageContentBean> messageContentBeanList =
				MessageContentDao.getInstance(context).findAllMessageSearchByKeyword(keyword);
		NSMeapLogger.i("messageContentBeanList :: " + messageContentBeanList.size());
		// Clearing first drops the previous keyword's results, so an empty query result leaves the
		// empty-result text showing.
		portMessageList.clear();
		if (messageContentBeanList.size() > 0) {
			portMessageList.addAll(messageContentBeanList);
		}
		if (portMessageList.size() > 0) {
			showEmptyView(textView, false);
			showEmptyView(listView, true);
			adapter.notifyDataSetChanged();
		} else {
			showEmptyView(textView, true);
			showEmptyView(listView, false);
		}
	}

	private void handleSuccess(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		// The list is cleared before parsing, so a malformed or failed reply leaves it empty
		// rather than showing the previous results.
		portMessageList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
                        // The server total under "multi.total" is passed to the activity's count
                        // listener; a value that is not an Integer throws and is caught below.
                        if (dataBean.getEndpointValue("multi.total") != null) {
                            int count = (Integer) dataBean.getEndpointValue("multi.total");
                            NSMeapLogger.i("count :: " + count);
                            if (((SearchTabActivity) context).getCountListener() != null) {
                                ((SearchTabActivity) context).getCountListener().count(count);
                            }
                        }
						List<MessageContentBean> list =
								SearchNoticeListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(textView, false);
							showEmptyView(listView, true);
							portMessageList.addAll(list);
							adapter.notifyDataSetChanged();
							// Ten results fill a page: 7 results mean the last page, so only
							// pull-down stays; 10 results mean another page may exist, so pull-up
							// is enabled too.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							showEmptyView(textView, true);
							showEmptyView(listView, false);
						}
					} else {
						// A reply without a response bean only logs its error bean.
						DataBean errorBean = httpResponse.getBody().getErrorBean();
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
			// Any exception while parsing is printed, and the list stays cleared.
			e.printStackTrace();
		}
	}

	private void handlePageSuccess(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<MessageContentBean> list =
								SearchNoticeListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							portMessageList.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty follow-up page ends paging and tells the user there is no
							// more data.
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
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
			// A failed parse of a follow-up page rolls page back so the same page is requested on
			// the next pull-up.
			page--;
			e.printStackTrace();
		}
	}

	private void handleFailure(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		if (msg.obj != null) {
			// A server error shows its code, message and detail joined into one toast; other
			// failures go to the base class's handleFailure(Context, Message).
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e =
						(NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;
				NSMeapToast.showToast(context, serverCode + message + detail);
			} else {
				handleFailure(context, msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down restarts from page 0 and assumes more pages until the reply says otherwise.
		page = 0;
		hasMore = true;
		listView.setMode(Mode.BOTH);
		sendRequest(context, handler, page, keyword);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up advances page only while hasMore is set; otherwise it ends the refresh animation
		// and leaves only pull-down enabled.
		if (hasMore) {
			page++;
			listView.setMode(Mode.BOTH);
			sendRequest(context, handler, page, keyword);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(Mode.PULL_FROM_START);
		}
	}
}
