/*
 * Shows a paged list of shared documents that the user can drill into, first by user and then by
 * folder, with a breadcrumb bar that tracks the path. The three sendRequest methods each store the
 * page and key, tag the list with the kind of request, and ask DocumentRequest for a page of 10.
 * Replies come back on the handler: page 0 goes to handleSuccess, which replaces the list, higher
 * pages go to handlePageSuccess, which appends, and failure codes go to handleFailure. The pull
 * gestures read the list's tag to repeat the same kind of request. The stack navigateLinked
 * mirrors the crumb views in layout_document_navigate2, and crumb clicks and back presses pop it
 * to move up the path.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.EditDocumentShareActivity;
import com.alritro.nest.document.activity.TransferListActivity;
import com.alritro.nest.document.activity.adapter.FileShareConversationAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 共享文档fragment
 * 
 * @ClassName: ShareDocumentFragment
 */
public class ShareDocumentFragment extends DocumentFragment {

	/**
	 * Host activity, captured in onCreate and later cast to DocumentActivity to finish it or
	 * launch screens, so the fragment assumes that host.
	 */
	private Context context;

	/**
	 * Wraps filerList itself, so every change to filerList must be followed by
	 * notifyDataSetChanged.
	 */
	private FileShareConversationAdapter adapter;

	private TextView button_document_edit;// 编辑按钮

	private LinearLayout layout_document_navigate3;// 导航栏文件夹所属用户编号

	private LinearLayout layout_document_navigate2;// 导航条

	private RelativeLayout layout_document_expand;// 下拉框

	private CheckBox mCheckBoxExpand; // 下拉选项框

	private TextView no_document;// 暂无数据

	private PullToRefreshListView listView;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled for page 0 and appended to
	 * for later pages.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();// 文档列表

	/**
	 * Breadcrumb stack; each entry is a TextView also added to layout_document_navigate2, with the
	 * current level on top. The R.id.menu tag holds a folder id, the R.id.app_des_key tag holds a
	 * page, and the untagged slot holds a user id only on user crumbs.
	 */
	private Stack<View> navigateLinked = new Stack<View>();

	/**
	 * Current folder id, set by sendRequest3 and re-sent by the pull handlers in folder mode;
	 * empty at the root.
	 */
	private String filerId = "";// 文件夹id

	/**
	 * Current user id, set by sendRequest2; while it is empty, onResume disables the edit button.
	 */
	private String userId = "";// 用户id

	/**
	 * True only after a page returned a full 10 items; onPullUpToRefresh loads more only while it
	 * is set.
	 */
	private boolean hasMore = false;// 是否有下一页

	/**
	 * Zero-based page; 0 means replace the list, anything higher means append. handleFailure steps
	 * it back one.
	 */
	private int page = 0;// 第几页

	/**
	 * The three LIST_TAG values are stored as the list view's plain tag by sendRequest,
	 * sendRequest2 and sendRequest3, so the pull handlers know which request to repeat.
	 */
	private int LIST_TAG_1 = 1;

	private int LIST_TAG_2 = 2;

	private int LIST_TAG_3 = 3;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the fragment. All request replies and the posted crumb runnables go through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Codes 19, 21 and 23 are handled as success and 20, 22 and 24 as failure. Each first
			// stops the refresh indicator, then page decides between replacing and appending.
			switch (msg.what) {
			case 19:
				listView.onRefreshComplete();
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			case 20:
				listView.onRefreshComplete();
				handleFailure(msg);
				break;
			case 21:
				listView.onRefreshComplete();
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			case 22:
				listView.onRefreshComplete();
				handleFailure(msg);
				break;
			case 23:
				listView.onRefreshComplete();
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			case 24:
				listView.onRefreshComplete();
				handleFailure(msg);
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here because the handler callbacks and click listeners all use context, and they
		// can run only after creation.
		context = this.getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_document_share,
				container, false);
		TitleView mTitleView = (TitleView) view.findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_document_share);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow first collapses the dropdown panel when it is showing, and
				// finishes the activity only otherwise.
				if (layout_document_expand.isShown()) {
					layout_document_expand.setVisibility(View.GONE);
				} else {
					((DocumentActivity) context).finish();
				}
			}
		});
		mTitleView.setRightMenuIcon(R.drawable.icon_document_expand);
		mTitleView.setRightMenuClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_document_expand.setVisibility(View.VISIBLE);
			}
		});

		mTitleView.setRightIcon(R.drawable.button_title_right_search);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchTabActivity.class);
				// The "index" extra carries a string resource id, not text.
				intent.putExtra("index", R.string.text_indicator_document);// 调用文档的搜索
				AppManager.getAppManager().startActivity(
						(DocumentActivity) context, intent, "");
			}
		});
		// 下拉选项框
		mCheckBoxExpand = (CheckBox) view
				.findViewById(R.id.checkbox_document_expand);
		// Checking the box shows the dropdown panel and unchecking it hides it.
		mCheckBoxExpand
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layout_document_expand.setVisibility(View.VISIBLE);
						} else {
							layout_document_expand.setVisibility(View.GONE);
						}
					}

				});
		layout_document_expand = (RelativeLayout) view
				.findViewById(R.id.layout_document_expand);
		// Passing this as the listener routes these clicks to onClick below, so DocumentFragment
		// must implement View.OnClickListener.
		view.findViewById(R.id.button_inspect_category)
				.setOnClickListener(this);
		view.findViewById(R.id.button_file_transfer_list).setOnClickListener(
				this);

		button_document_edit = (TextView) view
				.findViewById(R.id.button_document_edit);
		button_document_edit.setOnClickListener(this);

		view.findViewById(R.id.layout_document_expand_view).setOnClickListener(
				this);

		// 导航栏
		view.findViewById(R.id.button_navigate_personal).setOnClickListener(
				this);
		layout_document_navigate3 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate2);
		// 暂无数据
		no_document = (TextView) view.findViewById(R.id.no_document);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.list_document_share);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is bound to filerList here, and the first request fetches page 0 of the root
		// list, which handleSuccess then fills in.
		adapter = new FileShareConversationAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// BOTH allows pull-down refresh and pull-up load-more; the success handlers narrow it to
		// PULL_FROM_START once a short page arrives.
		listView.setMode(Mode.BOTH);// 刷新、加载
		listView.setOnRefreshListener(this);
		showDialogLoading();
		/**
		 * 文件夹或文档
		 */
		sendRequest(page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on every resume from userId: the edit button is enabled only while a user's
		// share is open.
		if (userId.equals("")) {
			buttonEditEnable(button_document_edit, false);
		} else {
			buttonEditEnable(button_document_edit, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		listView.onRefreshComplete();
		// The item is read at position - 1, so clicked positions are taken as offset by one. The
		// three branches below handle a user entry that is a folder, a plain folder, and a file.
		if (position <= adapter.getCount()) {
			FileBean bean = (FileBean) adapter.getItem(position - 1);
			if (bean.getUserId() != null && !bean.getUserId().equals("")
					&& bean.isUser() && bean.isFolder()) {// 用户
				layout_document_navigate3.setVisibility(View.VISIBLE);
				// The runnable runs only after this click handler returns. By then page has been
				// reset to 0 and sendRequest2 has run, so the crumb stores page 0 and the current
				// filerId, which sendRequest2 leaves unchanged.
				handler.post(new Runnable() {
					@Override
					public void run() {
						layout_document_navigate3.setVisibility(View.VISIBLE);
						TextView navigate = (TextView) LayoutInflater
								.from(context).inflate(
										R.layout.item_document_navigate, null);
						navigate.setText(bean.getUserName());
						navigate.setTag(R.id.menu, filerId);// 用户名
						navigate.setTag(R.id.app_des_key, page);
						navigate.setTag(bean.getUserId());
						navigate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Pops crumbs until one with the same R.id.menu tag is found.
								// Popped crumbs that don't match are removed from the bar and
								// userId is cleared, and the matching one is pushed back. With
								// stack [A, B, C] and A clicked: C and B are removed, A matches at
								// num 3 and its user list is reloaded. Clicking the top crumb
								// matches at num 1 and reloads nothing.
								int num = 0;
								while (!navigateLinked.isEmpty()) {
									View view = navigateLinked.pop();
									num = num + 1;
									if (!view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
										userId = "";
										handler.post(new Runnable() {
											@Override
											public void run() {
												layout_document_navigate2.removeView(view);
											}
										});
									} else {
										if (num == 1) {
											navigateLinked.add(view);
										} else {
											navigateLinked.add(view);
											sendRequest2((Integer) v.getTag(R.id.app_des_key), bean.getUserId());
										}
										break;
									}
								}
							}
						});
						navigateLinked.add(navigate);
						layout_document_navigate2.addView(navigate);

					}
				});
				// Reset before the request so the reply is handled as a fresh list, and before the
				// posted runnable reads it.
				page = 0;
				/**
				 * 用户id
				 */
				userId = bean.getUserId();
				if (userId.equals("")) {
					buttonEditEnable(button_document_edit, false);
				} else {
					buttonEditEnable(button_document_edit, true);
				}
				sendRequest2(page, userId);
				// The user id is also kept as a keyed tag on the list, which the pull handlers
				// read in user mode.
				listView.setTag(R.id.list_document_share, bean.getUserId());
			} else if (!bean.isUser() && !bean.getId().equals("")
					&& bean.isFolder()) {// 文件夹
				page = 0;
				/**
				 * 文件夹id
				 */
				sendRequest3(page, bean.getId());
				// This runs after sendRequest3 has already set filerId to the clicked folder's id,
				// so menu holds the new folder's own id. Clicking this crumb can therefore reopen
				// that folder.
				handler.post(new Runnable() {
					@Override
					public void run() {
						String menu = filerId;
						TextView navigate = (TextView) LayoutInflater.from(context).inflate(
										R.layout.item_document_navigate, null);
						navigate.setText(bean.getUserName());
						NSMeapLogger.e("------第几页面-------"+menu+"----" + filerId);
						navigate.setTag(R.id.menu, menu);// 文件夹名
						navigate.setTag(R.id.app_des_key, page);
						navigate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NSMeapLogger.e("------第几页面-------"+navigateLinked.size()+"----"+ (Integer) v.getTag(R.id.app_des_key));
								// Same pop-until-match walk as for user crumbs, but the reload
								// treats the menu tag as a folder id through sendRequest3, and
								// userId is left unchanged.
								String menu = v.getTag(R.id.menu).toString();
								int num = 0;
								while (!navigateLinked.isEmpty()) {
									View view = navigateLinked.pop();
									num = num + 1;
									NSMeapLogger.e("------第几页面---"+menu+"---true----"+view.getTag(R.id.menu));
									NSMeapLogger.e("------第几页面---"+navigateLinked.size()+"---true----"+view.getTag(R.id.menu).equals(v.getTag(R.id.menu)));
									if (!view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												layout_document_navigate2.removeView(view);
											}
										});
									} else {
										if (num == 1) {
											navigateLinked.add(view);
										} else {
											navigateLinked.add(view);
											sendRequest3((Integer) v.getTag(R.id.app_des_key), menu);
										}
										break;
									}
								}
							}
						});
						navigateLinked.add(navigate);
						layout_document_navigate2.addView(navigate);
					}
				});
			} else if (!bean.isUser() && !bean.isFolder()) {
				/**
				 * 
				 * 下载单个文档
				 */
				Intent intent = new Intent();
				// Files open the single-document download screen, with the whole bean passed as an
				// extra.
				intent.setClass(context, DownloadSingleDocumentActivity.class);
				intent.putExtra("FileBean", bean);
				AppManager.getAppManager().startActivity(
						(DocumentActivity) context, intent,
						getString(R.string.radio_button_document_share));
			}
		} else {
			// Any other position just restores both pull directions.
			listView.setMode(Mode.BOTH);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.button_inspect_category:

			// Collapses the panel, then shows CategoryDocumentFragment with DOC_TYPE "2". It is
			// stored in the inherited fragment field so that onBackPressed delegates to it.
			mCheckBoxExpand.setChecked(false);
			layout_document_expand.setVisibility(View.GONE);
			fragment = CategoryDocumentFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("DOC_TYPE", "2");
			commitFragment(ShareDocumentFragment.this, fragment, bundle);
			break;
		case R.id.button_file_transfer_list:// 跳转到 文件传输
			layout_document_expand.setVisibility(View.GONE);
			Intent intentto = new Intent(context, TransferListActivity.class);
			AppManager.getAppManager().startActivity(getActivity(),
					intentto, "");
			break;
		case R.id.button_navigate_personal:// 面包削顶部
			// The root crumb clears the bar, the stack and both ids, then reloads page 0 of the
			// root list.
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			filerId = "";
			userId = "";
			page = 0;
			sendRequest(page);
			break;
		case R.id.layout_document_expand_view:
			mCheckBoxExpand.setChecked(false);
			layout_document_expand.setVisibility(View.GONE);
			break;
		case R.id.button_document_edit:
			layout_document_expand.setVisibility(View.GONE);
			Intent of = new Intent();
			of.setClass(context, EditDocumentShareActivity.class);
			// The edit screen receives the current folder id and user id, either of which may be
			// empty.
			of.putExtra("filerId", filerId);
			of.putExtra("userId", userId);
			AppManager.getAppManager().startActivity((DocumentActivity) context,
					of, "");
			break;
		}
	}

	/**
	 * 有关参数
	 * 
	 * @param page
	 */
	private void sendRequest(int page) {
		// The page size of 10 sent here is the threshold the success handlers use to decide
		// whether more pages exist.
		showDialogLoading();
		this.page = page;
		listView.setTag(LIST_TAG_1);
		DocumentRequest.getShareFilerRelation(context, handler, page, 10);
	}

	/**
	 * 有关参数
	 * 
	 * @param page
	 */
	private void sendRequest2(int page, String userId) {
		showDialogLoading();
		this.page = page;
		this.userId = userId;
		// Marks the list as being in user mode for later pull refreshes.
		listView.setTag(LIST_TAG_2);
		DocumentRequest.getShareFilerRelationByUserId(context, handler, page,
				10, userId);
	}

	/**
	 * 有关参数
	 * 
	 * @param page
	 * @param filerId
	 */
	private void sendRequest3(int page, String filerId) {
		showDialogLoading();
		this.page = page;
		this.filerId = filerId;
		// Marks the list as being in folder mode; the pull handlers re-send filerId.
		listView.setTag(LIST_TAG_3);
		DocumentRequest.getFilerAndRelationByFilerId(context, handler, filerId,
				page, 10);
	}

	/**
	 * 更换Fragment
	 * 
	 * @param fragmentFrom
	 * @param fragmentTo
	 * @param bundle
	 */
	private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo,
			Bundle bundle) {
		// With a source fragment, the source is hidden and the target is shown if it is already
		// added, or added into fragment_document otherwise. The change goes on the back stack so
		// system back reverses it.
		if (bundle != null) {
			fragmentTo.setArguments(bundle);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (fragmentFrom == null) {
			ft.add(R.id.fragment_document, fragmentTo);

		} else {
			if (fragmentTo.isAdded()) {
				ft.hide(fragmentFrom).show(fragmentTo);
			} else {
				ft.hide(fragmentFrom).add(R.id.fragment_document, fragmentTo);
			}
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * 显示空页面
	 * 
	 * @param view
	 * @param show
	 */
	private void showEmptyView(View view, boolean show) {
		// Null views are ignored.
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 处理成功获取列表
	 * 
	 * @param context
	 * @param msg
	 */
	private void handleSuccess(Context context, Message msg) {
		// The list is cleared and redrawn before parsing, so an error reply or a thrown exception
		// still leaves an empty list instead of stale rows.
		dismissDialogLoading();
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {// 成功
						List<FileBean> list = new ArrayList<FileBean>();
						// The parser is chosen by the reply code; any other code leaves the list
						// empty.
						if (msg.what == 19) {
							/**
							 * 文档列表
							 */
							list = DocumentListJson.getListOfShare(context, dataBean);
						} else if (msg.what == 21) {
							/**
							 * 用户文档列表
							 */
							list = DocumentListJson.getListOfShareByUserId(context, dataBean);
						} else if (msg.what == 23) {
							/**
							 * 文件夹文档列表
							 */
							list = DocumentListJson.getListOfShareByFilerId(context, dataBean);
						}
						NSMeapLogger.i("list.size() :: " + list.size());
						// Example: 10 items keep hasMore true and both pull directions; 7 items
						// set hasMore false and allow only pull-down; 0 items hide the list and
						// show the empty text.
						if (list.size() > 0) {// 存在数据
							showEmptyView(listView, true);
							showEmptyView(no_document, false);
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() < 10) {// 小于10条数据
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);// 只能下拉
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);// 刷新、加载
							}
						} else {// 暂无数据
							showEmptyView(listView, false);
							showEmptyView(no_document, true);
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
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
			e.printStackTrace();
		}
	}

	/**
	 * 处理列表翻页成功
	 * 
	 * @param context
	 * @param msg
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Unlike handleSuccess, nothing is cleared: new rows are appended, and an empty page shows
		// a toast and stops further paging.
		dismissDialogLoading();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = new ArrayList<FileBean>();
						/**
						 * 列表翻页
						 */
						if (msg.what == 19) {
							list = DocumentListJson.getListOfShare(context, dataBean);
						} else if (msg.what == 21) {
							list = DocumentListJson.getListOfShareByUserId(context, dataBean);
						} else if (msg.what == 23) {
							list = DocumentListJson.getListOfShareByFilerId(context, dataBean);
						}
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {// 存在数据
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() < 10) {// 小于10条数据（一页10条数据） 禁止上拉
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {// 没有数据
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);// 禁止上拉
							NSMeapToast.showToast(context,
									R.string.text_document_no_data_more);
						}
					} else {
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
	 * 查看用户头像
	 * 
	 * @param msg
	 */
	private void handleUserInfo(Message msg) {
		// Passes filerList to getUserPhoto and redraws the adapter only if the returned list is
		// non-empty.
		NSMeapHttpResponse httpResponse = null;
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody()
							.getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = new ArrayList<FileBean>();
						/**
						 * 用户头像
						 */
						list = DocumentListJson.getUserPhoto(dataBean,
								filerList);
						if (list.size() > 0) {// 不为空
							adapter.notifyDataSetChanged();
						}
					} else {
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
	 * 处理失败
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		// Steps the page back so the next pull-up asks for the same page again. Example: if page 2
		// fails, page becomes 1 and the next pull-up raises it back to 2.
		if (page > 0) {
			page--;
		}
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;
				// Shows the server code, message and detail joined with no separator; any other
				// failure object goes to the inherited handleFailure.
				NSMeapToast.showToast(context, serverCode + message + detail);
			} else {
				handleFailure(context, msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resets to page 0 and repeats the request for the mode stored in the list's tag. User
		// mode reads the user id from the keyed list tag, and folder mode uses filerId.
		page = 0;
		hasMore = true;
		listView.setMode(Mode.BOTH);// 刷新、加载
		if ((Integer) listView.getTag() == LIST_TAG_1) {
			sendRequest(page);
		} else if ((Integer) listView.getTag() == LIST_TAG_2) {
			sendRequest2(page, (String) listView.getTag(R.id.list_document_share));
		} else if ((Integer) listView.getTag() == LIST_TAG_3) {
			sendRequest3(page, filerId);
		}
	}

	/**
	 * 上拉加载监听
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads the next page only while hasMore is set; otherwise it just stops the indicator and
		// allows pull-down only.
		if (hasMore) {
			page++;
			NSMeapLogger.i("page :: " + page);
			listView.setMode(Mode.BOTH);// 刷新、加载
			if ((Integer) listView.getTag() == LIST_TAG_1) {
				sendRequest(page);
			} else if ((Integer) listView.getTag() == LIST_TAG_2) {
				sendRequest2(page, (String) listView.getTag(R.id.list_document_share));
			} else if ((Integer) listView.getTag() == LIST_TAG_3) {
				sendRequest3(page, filerId);
			}
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(Mode.PULL_FROM_START);// 只能刷新
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is handled in order: an open child fragment, then the dropdown panel, then the
		// breadcrumb path. True means the press was consumed here.
		boolean isTOHome = false;
		if (fragment != null) {
			isTOHome = fragment.onBackPressed();
		} else if (layout_document_expand.isShown()) {
			layout_document_expand.setVisibility(View.GONE);
			isTOHome = true;
		} else {
			NSMeapLogger.e("onBackPressed" + navigateLinked.size());
			if (navigateLinked.size() > 1) {
				// Removes the top crumb, then pops and pushes the next one to peek at it. A
				// non-null plain tag marks a user crumb, which is reloaded through sendRequest2;
				// otherwise its menu tag is a folder id for sendRequest3. Example: with [U, F1,
				// F2], back removes F2 and reloads F1.
				View view = navigateLinked.pop();
				layout_document_navigate2.removeView(view);
				view = navigateLinked.pop();
				navigateLinked.add(view);
				if (view.getTag() != null) {
					sendRequest2((Integer) view.getTag(R.id.app_des_key), (String) view.getTag());
				} else {
					sendRequest3((Integer) view.getTag(R.id.app_des_key), view.getTag(R.id.menu).toString());
				}
				isTOHome = true;
			} else if (navigateLinked.size() == 1) {
				// With one crumb left, back returns to the root as the root crumb does. filerId
				// was just cleared, so the edit button ends up disabled.
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();
				page = 0;
				filerId = "";
				userId = "";
				if (filerId.equals("")) {
					buttonEditEnable(button_document_edit, false);
				} else {
					buttonEditEnable(button_document_edit, true);
				}
				sendRequest(page);
				isTOHome = true;
			}
		}
		return isTOHome;
	}
	
	/**
	 * 编辑按钮是否可点击
	 */
	private void buttonEditEnable(TextView button, boolean isclick) {
		// Enabled and clickable are set together, and the text color is switched so the state can
		// be seen.
		button.setEnabled(isclick);
		button.setClickable(isclick);
		if (isclick) {
			button.setTextColor(Color.parseColor("#13b1f5"));
		} else {
			button.setTextColor(Color.parseColor("#999999"));
		}
	}
}
