/*
 * Shows a paged list of public documents and folders, lets the user open folders through a bar of
 * breadcrumb views, and lets a file be saved into the user's own files from a swipe menu.
 * sendRequest stores the page and folder id in fields and starts the request. The handler then
 * routes each reply by message code: on success it replaces the list when page is 0 and appends
 * otherwise, and on failure it rolls page back. Breadcrumbs live both in layout_document_navigate2
 * and in the navigateLinked stack. The back key, a tap on a crumb and the root button all rebuild
 * the list from that stack. Saving a file first checks whether the name already exists, then
 * either saves at once or asks before overwriting.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.pull_to_refresh_swipe_menu_listview.PullToRefreshSwipeMenuListView;
import com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces.IXListViewListener;
import com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces.OnItemSwip;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenu;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenuItem;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.OnMenuItemClickListener;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.OnSwipeListener;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.SwipeMenuCreator;
import com.library.pull_to_refresh_swipe_menu_listview.util.RefreshTime;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * 公共文档.
 */
public class PublicDocumentActivity extends DocumentBaseActivity implements
		IXListViewListener {
	/** 上下文 */
	private Context context;
	/** 底部导航当前页面展示 */
	private LinearLayout layout_document_navigate3;
	/** 底部可点导航栏 */
	private LinearLayout layout_document_navigate2;
	/** 数据为空时 */
	private LinearLayout no_document;
	/** 新加布局 */
	private PullToRefreshSwipeMenuListView listView;
	/** 适配器 */
	private FileAdapter adapter;
	/** 当前请求页数 */
	private int page;
	/** 是否有更多数据 */
	private boolean hasMore = false;
	/** 文档列表 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	/** 文件夹ID */
	private String filerId = "";

	/**
	 * Breadcrumb TextViews in the same order as layout_document_navigate2, with the current folder
	 * on top. Each view is tagged with a folder id under R.id.menu and a page under
	 * R.id.app_des_key, and those tags are what reloads use.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	/**
	 * Holds the file picked from the swipe menu, so handleCheckFile knows which bean to save once
	 * the name check replies.
	 */
	private FileBean mFileBean;

	/** view没有更多 */
	private View textView;

	/**
	 * Runs replies on the thread that created the activity, so list, adapter and field changes in
	 * these cases never race each other. Returning false lets Handler's own handleMessage run as
	 * well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 25:
				// page is 0 for the first page, a refresh or a newly opened folder, so the list is
				// replaced; any other page is appended.
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handleSuccessPage(context, msg);
				}
				break;
			case 26:
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again. For example, if page 2 fails, page becomes 1, and the next load-more
				// requests page 2 again.
				if (page > 0) {
					page--;
				}
				handleFailure(msg);
				break;
			// Reply to the name check started from the swipe menu; it closes the loading dialog
			// shown there.
			case 31:
				dismissDialogLoading();
				handleCheckFile(msg);
				break;
			case 32:
				handleFailure(msg);
				break;
			// Reached after a saveMyFiler request, from either the direct save or the overwrite
			// dialog.
			case 15:
				dismissDialogLoading();
				NSMeapToast.showToast(context,
						R.string.toast_document_save_success);
				break;
			case 16:
				dismissDialogLoading();
				handleFailure(context, msg);
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_public);
		context = getActivity();

		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_public);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.button_navigate_public).setOnClickListener(this);
		layout_document_navigate3 = (LinearLayout) this
				.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) this
				.findViewById(R.id.layout_document_navigate2);
		no_document = (LinearLayout) findViewById(R.id.layout_no_document);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.list_document_public);
		// The footer text is set once here from a string resource; the view itself is built with
		// no parent.
		textView = LayoutInflater.from(context).inflate(R.layout.view_no_more, null);
		textView.setClickable(false);
		((TextView) textView.findViewById(R.id.textViewMessage))
				.setText(R.string.text_document_no_data_more);
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		// This activity's onItemClick receives list positions that count the list header as row 0,
		// which is why it subtracts one.
		listView.setOnItemClickListener(this);
		// 设置能否刷新和加载更多
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// 设置刷新和加载更多的监听
		listView.setXListViewListener(this);

		// Builds a single menu item, so the only index onMenuItemClick handles is 0. Its width is
		// 80dp converted to pixels for the current screen.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem favoriteItem = new SwipeMenuItem(
						getApplicationContext());
				favoriteItem.setBackground(new ColorDrawable(Color.rgb(
						0x3E, 0xC9, 0xF4)));
				favoriteItem.setWidth(dp2px(80));
				favoriteItem
						.setTitle(R.string.item_document_menu_favorite);
				favoriteItem.setTitleSize(12);
				favoriteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(favoriteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		listView.setOnItemSwip(new OnItemSwip() {
			@Override
			public boolean canSwip(int position) {
				// Positions here also count the header row, so position - 1 is the adapter index.
				// Only files get the menu; folders return false.
				if (position <= adapter.getCount()) {
					FileBean bean = adapter.getItem(position - 1);
					if (!bean.isFolder()) {
						return true;
					}
				}
				return false;
			}
		});

		// set MenuItem ClickListener
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Stores the bean before the network call because the check reply carries no file;
				// handleCheckFile reads mFileBean when it arrives.
				FileBean bean = adapter.getItem(position);
				if (!bean.isFolder()) {
					switch (index) {
					case 0:
						mFileBean = bean;
						showDialogLoading();
						DocumentRequest.checkFilerRelationByName(context,
								handler, "", bean.getName());
						break;
					}
				}
			}

		});

		// First load is the root list: page 0 with an empty folder id.
		showDialogLoading();
		sendRequest(page, this.filerId);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks up the breadcrumb stack instead of closing the screen while a folder
		// is open.
		NSMeapLogger.i("onBackPressed :: " + navigateLinked.size());
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// With crumbs [A,B,C], C is popped and removed from the bar. B is popped and pushed back
		// to peek at it, then B's folder is reloaded at the page stored in its tags.
		if (navigateLinked.size() > 1) {
			View popView = navigateLinked.pop();
			layout_document_navigate2.removeView(popView);
			popView = navigateLinked.pop();
			navigateLinked.add(popView);
			sendRequest(((Integer) popView.getTag(R.id.app_des_key))
					.intValue(), (String) popView.getTag(R.id.menu));
		}else if (navigateLinked.size() == 1) {
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			page = 0;
			filerId = "";
			sendRequest(page, filerId);
		}else{
			// With no crumbs the list is already at the root, so default back handling runs.
			return super.onKeyDown(keyCode, event);
		}
		// Because the superclass is skipped here, the default back handling is not started for
		// this key press.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the header row, so position - 1 is the adapter index. A bean with an
		// empty id, or any file, opens the download screen; only folders are drilled into.
		if (position <= adapter.getCount()) {
			final FileBean bean = adapter.getItem(position - 1);
			if (bean.getId().equals("") || !bean.isFolder()) {
				Intent intent = new Intent();
				intent.setClass(this.context,
						DownloadSingleDocumentActivity.class);
				intent.putExtra("FileBean", bean);
				intent.putExtra("DOC_TYPE", "3");
				AppManager.getAppManager().startActivity(PublicDocumentActivity.this,intent,
						getString(R.string.radio_button_document_public));
			} else {
				// The request goes out before the crumb is posted to the handler, so the crumb is
				// added to the bar on a later turn of the message loop.
				this.page = 0;
				this.filerId = bean.getId();
				showDialogLoading();
				sendRequest(page, this.filerId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						layout_document_navigate3.setVisibility(View.VISIBLE);
						// By now filerId already equals bean.getId() and page is 0, so the crumb
						// is tagged with the folder it opens, not with its parent.
						final String parentId = filerId;
						final TextView navigate = (TextView) LayoutInflater
								.from(context).inflate(
										R.layout.item_document_navigate, null);
						navigate.setText(bean.getName());
						NSMeapLogger.e("------第几页面-------" +parentId+ "----"+filerId);
						navigate.setTag(R.id.menu, parentId);
						navigate.setTag(R.id.app_des_key,
								Integer.valueOf(page));
						navigate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 获得顶部导航栏的level
								NSMeapLogger.e("------第几页面-------" +
										navigateLinked.size() + "----"+ ((Integer) v
																.getTag(R.id.app_des_key))
														.intValue());
								// Pops crumbs until it reaches the one whose folder id matches the
								// tapped view. Every crumb above it is removed from the bar.
								final String cur_id = v.getTag(R.id.menu).toString();
								int cur_id_count = 0;
								// 弹出导航栏直到点击的那一级
								while (!navigateLinked.isEmpty()) {
									final View view = navigateLinked.pop();
									cur_id_count++;
									NSMeapLogger.e("------第几页面---"+cur_id+"---truee----" + view.getTag(R.id.menu));
									NSMeapLogger.e("------第几页面---" +
											navigateLinked.size() + "---truee----" + view.getTag(R.id.menu).equals(
													v.getTag(R.id.menu)));
									if (!view.getTag(R.id.menu).equals(
											v.getTag(R.id.menu))) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												layout_document_navigate2
														.removeView(view);
											}
										});
									} else {
										// A match on the first pop means the tapped crumb is the
										// current folder, so it is pushed back without a reload.
										// For example, tapping A in [A,B,C] pops and removes C and
										// B, pushes A back, and reloads A.
										if(cur_id_count==1){
											navigateLinked.add(view);
										}else{
											navigateLinked.add(view);
											sendRequest((Integer) v
													.getTag(R.id.app_des_key), cur_id);
										}
										break;
									}
								}
							}
						});
						// Pushing and adding together keeps the stack order equal to the bar
						// order, which onKeyDown and the crumb taps depend on.
						navigateLinked.add(navigate);
						layout_document_navigate2.addView(navigate);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Root button: clears every crumb and reloads the top-level list from page 0.
		case R.id.button_navigate_public:
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			page = 0;
			filerId = "";
			sendRequest(page, filerId);
			break;
		}
	}

	private void sendRequest(int pageParam, String tag) {
		// Both fields are set before the request, so the handler's page check, onRefresh and
		// onLoadMore all see the page and folder that were actually requested. Pages hold 10
		// items, which matches the size check in the success handlers.
		this.page = pageParam;
		this.filerId = tag;
		DocumentRequest.getPubFilerRelation(context, handler, tag,
				this.page, 10);
	}

	/**
	 * Same as sendRequest, but the caller picks the handler and the success and failure message
	 * codes.
	 */
	private void sendRequest2(Handler handler_, final int pageParam, String tag,
			int msgWhatSuccess, int msgWhatFailure) {
		this.page = pageParam;
		this.filerId = tag;
		DocumentRequest.getPubFilerRelation2(context, handler_, tag, this.page,
				10, msgWhatSuccess, msgWhatFailure);
	}

	private int dp2px(int dp) {
		// For example, 80dp at a density of 2.0 gives 160 px; the float result is truncated.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void showEmptyView(View view, boolean isShow) {
		// Null views are ignored, so this is safe to call before the layouts are bound.
		if (view != null) {
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 处理查询成功，刷新文档列表.<br>
	 *
	 * @param context
	 *            上下文语境
	 * @param msg
	 *            返回值
	 */
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();
		// The list is cleared before the reply is parsed. An error body or a parse exception
		// therefore leaves the list empty rather than showing the old folder's items.
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = nsMeapHttpResponse.getBody()
							.getResponseBean();
					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context,
								responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							this.showEmptyView(no_document, false);
							this.showEmptyView(listView, true);
							for (FileBean fileBean : list) {
								// Every fetched item starts outside edit mode.
								fileBean.setIsEdit(false);
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							// Fewer than 10 items marks the last page. Exactly 10 sets hasMore, so
							// the next load-more may come back empty and show the no-more toast.
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							this.showEmptyView(no_document, true);
							this.showEmptyView(listView, false);
						}
					} else {
						DataBean errorBean = nsMeapHttpResponse.getBody()
								.getErrorBean();
						NSMeapLogger.e("errorBean::  "
								+ errorBean.toJson());// 获取error的字段
					}
				} else {
					NSMeapLogger
							.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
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
	 * 处理分页查询成功，没有更多数据时Toast显示提示消息.<br>
	 *
	 * @param context
	 *            上下文语境
	 * @param msg
	 *            返回值
	 */
	private void handleSuccessPage(Context context, Message msg) {
		dismissDialogLoading();
		// Unlike handleSuccess, this neither clears the list nor toggles the empty view, so items
		// already shown stay put.
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = nsMeapHttpResponse.getBody()
							.getResponseBean();
					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context,
								responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							// 已有数据加载更多时
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							// An empty extra page stops further load-more requests until a refresh
							// sets hasMore again.
							hasMore = false;
							NSMeapToast.showToast(context,
									R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorBean = nsMeapHttpResponse.getBody()
								.getErrorBean();
						NSMeapLogger.e("errorBean::  "
								+ errorBean.toJson());// 获取error的字段
					}
				} else {
					NSMeapLogger
							.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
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
	 * 处理查询失败.<br>
	 *
	 * @param msg
	 *            返回值
	 */
	private void handleFailure(Message msg) {
		// Closes the loading dialog, then hands the message to the two-argument handleFailure,
		// which is not defined in this class.
		dismissDialogLoading();
		handleFailure(context, msg);
	}

	/**
	 * 处理文件检查结果，不存在时直接保存，已存在时询问是否覆盖.<br>
	 *
	 * @param msg
	 *            返回值
	 */
	private void handleCheckFile(Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = nsMeapHttpResponse.getBody()
							.getResponseBean();
					if (responseBean != null) {
						List<DataBean> dataBeanList = responseBean
								.getListDataBean("fileRelation.result");
						NSMeapLogger.i("dataBeanList.size() :: "
								+ dataBeanList.size());

						// The check result is read from the fileRelation.result endpoint; the list
						// fetched just above is only logged.
						int result = ((Integer) responseBean
								.getEndpointValue("fileRelation.result"))
								.intValue();
						// 0 saves the stored file directly. -1 means a file with that name exists,
						// so the user is asked first. Any other value is shown raw in a toast.
						if (result == 0) {
							List<FileBean> fileList = new ArrayList<FileBean>();
							fileList.add(mFileBean);
							DocumentRequest.saveMyFiler(context, handler,
									fileList, "");
						} else if (result == -1) {
							// 已存在文件
							showCoverFileDialog(mFileBean);
						} else {
							NSMeapToast.showToast(context, "result = " + result);
						}

					} else {
						DataBean errorBean = nsMeapHttpResponse.getBody()
								.getErrorBean();
						NSMeapLogger.e("errorBean::  "
								+ errorBean.toJson());// 获取error的字段
					}
				} else {
					NSMeapLogger
							.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
									+ msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Stops both spinners and stamps the refresh time after a fixed 2 seconds, whether or not
		// the reply has arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),
						df.format(new Date()));
				// 下拉刷新时更新刷新时间
				listView.setRefreshTime(RefreshTime
						.getRefreshTime(context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		NSMeapLogger.i("");
		// Page 0 makes the reply replace the list. hasMore is reset so load-more works again after
		// an earlier last page.
		page = 0;
		hasMore = true;
		PublicDocumentActivity.this.sendRequest(page, this.filerId);
	}

	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {
		// The spinner is stopped after 2 seconds here too, including when no request is sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 更新刷新时间
				listView.setRefreshTime(RefreshTime
						.getRefreshTime(context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		// The next page is requested only while the last reply was full. For example, page 0
		// returning 10 items leads to a request for page 1.
		if (hasMore) {
			page++;
			NSMeapLogger.i("page :: " + page);
			PublicDocumentActivity.this.sendRequest(page, this.filerId);
		} else {
			hasMore = false;
		}
	}

	/**
	 * Takes the bean as a parameter rather than reading mFileBean, so a later swipe cannot change
	 * which file this dialog saves.
	 */
	private void showCoverFileDialog(final FileBean fileBean) {
		final ConfirmDialog dialog = new ConfirmDialog(context,
				getString(R.string.dialog_cover_file_title),
				getString(R.string.dialog_cover_file_message, fileBean.getName()));
		// Continue sends the same single-file save request as the no-conflict case; cancel only
		// closes the dialog.
		dialog.setConfirmText(getString(R.string.dialog_cover_file_button_continue),
				new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						dialog.dismiss();

						List<FileBean> fileList = new ArrayList<FileBean>();
						fileList.add(fileBean);
						DocumentRequest.saveMyFiler(context,
								handler, fileList, "");
					}
				});
		dialog.setCancleText(getString(R.string.dialog_cover_file_button_cancel),
				new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
