/*
 * Shows a paged list of shared files and folders, lets the user open a sharing user's files and
 * then folders inside them, and lets them tick plain files to hand back to the calling activity.
 * Three request helpers fetch pages of 10 for the root list, for one user or for one folder. Each
 * helper records its kind as the list view's tag and stores the page, and the user or folder id
 * where it has one. The handler sends page-0 replies to a handler that replaces the list and later
 * pages to one that appends. Opening a level pushes a breadcrumb view onto navigateLinked and into
 * layout_document_navigate2; crumb clicks and back presses pop that stack and reload the level
 * they land on. The right title button returns selectedFileBeanList as the activity result.
 */
package com.alritro.nest.document.external.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.CategoryDocumentFragment;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.activity.adapter.FileShareAdapter;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ShareEditDocumentFragment extends DocumentFragment {

	private PullToRefreshListView listView;

	private Context context;

	private TitleView mTitleView;

	private CheckBox mCheckBoxExpand;

	private RelativeLayout layout_document_expand;

	private TextView no_document;

	private LinearLayout layout_document_navigate2, layout_document_navigate3;

	/**
	 * Backs the adapter: handleSuccess clears and refills it, and handlePageSuccess appends to it.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();

	/**
	 * Files ticked so far, kept across navigation. Only beans present in the current filerList are
	 * ever removed from it, so choices made in other folders stay until the result is returned.
	 */
	private List<FileBean> selectedFileBeanList = new ArrayList<FileBean>();

	/**
	 * Breadcrumb views in the order they were added, with the level on screen on top. Each entry
	 * is also a child of layout_document_navigate2, so every pop must remove the view there too.
	 */
	private Stack<View> navigateLinked = new Stack<View>();

	private FileShareAdapter adapter;

	/**
	 * Folder id of the last sendRequest3; empty at the root.
	 */
	private String filerId = "";

	/**
	 * Sharing user of the last sendRequest2. Empty means no user is open, which keeps the right
	 * title button disabled in onResume.
	 */
	private String userId = "";

	/**
	 * Set when the last page came back full (10 items); pull-up loads another page only while it
	 * is true.
	 */
	private boolean hasMore = false;

	/**
	 * Zero-based page of the current list. Page 0 replaces the list and any other page appends;
	 * failed list requests roll it back by one.
	 */
	private int page = 0;

	/**
	 * Values stored as the list view's plain tag so the pull handlers know which request kind to
	 * repeat.
	 */
	private int LIST_TAG_1 = 1;

	private int LIST_TAG_2 = 2;

	private int LIST_TAG_3 = 3;


	/**
	 * Success codes 19, 21 and 23 are the three list kinds, which handleSuccess and
	 * handlePageSuccess parse differently; their failures 20, 22 and 24 go to handleFailure. Every
	 * list reply first ends the pull-to-refresh spinner.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case 19:
					listView.onRefreshComplete();
					// The page field, not the message, decides replace or append, so it must still
					// hold the page that was requested.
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

				// 29 is handed to handleUserInfo; 30 is the one failure that leaves page unchanged
				// in handleFailure.
				case 29:
					handleUserInfo(msg);
					break;

				case 30:
					handleFailure(msg);
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity, later cast to Activity to finish it.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_share_edit, container, false);
		mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_share);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow first closes the filter panel if it is showing, and finishes the
				// activity only when it is not.
				if (layout_document_expand.isShown()) {
					layout_document_expand.setVisibility(View.GONE);
				} else {
					((Activity) context).finish();
				}
			}
		});
		mTitleView.setRightText(R.string.title_button_right);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The selection goes on the activity's launching intent under the key file_list,
				// and that intent is handed back with RESULT_OK.
				Intent intent = getActivity().getIntent();
				intent.putExtra("file_list", (Serializable) selectedFileBeanList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				AppManager.getAppManager().finishActivity((Activity) context);

			}
		});
		// 筛选按钮
		view.findViewById(R.id.layout_document_expand_view).setOnClickListener(this);
		// 搜索
		view.findViewById(R.id.search).setVisibility(View.GONE);

		// 筛选界面的显示隐藏
		mCheckBoxExpand = (CheckBox) view.findViewById(R.id.checkbox_document_expand);
		mCheckBoxExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layout_document_expand.setVisibility(View.VISIBLE);
				} else {
					layout_document_expand.setVisibility(View.GONE);
				}
			}
		});
		// 筛选界面
		layout_document_expand = (RelativeLayout) view.findViewById(R.id.layout_document_expand);

		// 筛选选项
		view.findViewById(R.id.button_inspect_category).setOnClickListener(this);// 检视分类
		view.findViewById(R.id.button_navigate_personal).setOnClickListener(this);// 个人文件库
		// 文件导航
		layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2);
		no_document = (TextView) view.findViewById(R.id.no_document);
		// 文件列表
		listView = (PullToRefreshListView) view.findViewById(R.id.list_document_share);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter holds filerList itself, so later changes to that list only need
		// notifyDataSetChanged.
		adapter = new FileShareAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// BOTH allows pull-down reload and pull-up paging; the success handlers narrow it to
		// PULL_FROM_START once a short page shows there is no more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);


		showDialogLoading();
		// 默认加载第一页数据
		sendRequest(page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The right button, which returns the selection, is enabled only while a sharing user is
		// open.
		if (userId.equals("")) {
			mTitleView.setRightEnable(false);
		} else {
			mTitleView.setRightEnable(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cancels any pull in progress before acting on the tap.
		listView.onRefreshComplete();
		if (position <= adapter.getCount()) {
			// Position 0 is the pull-to-refresh header, so row n of the list is adapter item n -
			// 1.
			final FileBean fileBean = adapter.getItem(position - 1);

			// A folder row that stands for a sharing user opens that user's shares and adds a
			// crumb for them.
			if (fileBean.getUserId() != null && !fileBean.getUserId().equals("") && fileBean.isUser() && fileBean.isFolder()) {
				layout_document_navigate3.setVisibility(View.VISIBLE);

				// The crumb is built in a posted runnable, so it reads page when the runnable
				// runs, after the reset below. Both tags hold the user id; the list_document_share
				// tag is what makes sendCrumbRequest treat it as a user crumb.
				handler.post(new Runnable() {

					@Override
					public void run() {
						layout_document_navigate3.setVisibility(View.VISIBLE);
						TextView navigate = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
						navigate.setText(fileBean.getUserName());
						navigate.setTag(R.id.menu, fileBean.getUserId());
						navigate.setTag(R.id.list_document_share, fileBean.getUserId());
						navigate.setTag(R.id.app_des_key, page);// 记录自己是第几页
						navigate.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Pops crumbs down to the one clicked, counting pops in i.
								// Example: with stack [userA, folderX], clicking userA pops
								// folderX (i = 1, no match, removed from the layout), then userA
								// (i = 2, match), pushes userA back and reloads it. Clicking the
								// top crumb matches at i = 1 and reloads nothing.
								int i = 0;
								while (!navigateLinked.isEmpty()) {
									final View view = navigateLinked.pop();
									i++;
									if (view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
										if (i == 1) {
											navigateLinked.add(view);
										} else {
											navigateLinked.add(view);
											sendCrumbRequest(v);
										}
										break;
									} else {
										// Leaving a level clears userId; sendCrumbRequest sets it
										// again when the kept crumb is a user.
										userId = "";
										handler.post(new Runnable() {

											@Override
											public void run() {
												layout_document_navigate2.removeView(view);
											}
										});
									}
								}
							}
						});
						navigateLinked.add(navigate);
						layout_document_navigate2.addView(navigate);
					}
				});
				// The new level starts at page 0. sendRequest2 stores userId too, and the list's
				// keyed tag keeps it for pull-down reloads.
				page = 0;

				userId = fileBean.getUserId();

				if (userId.equals("")) {
					mTitleView.setRightEnable(false);
				} else {
					mTitleView.setRightEnable(true);
				}
				sendRequest2(page, userId);
				listView.setTag(R.id.list_document_share, fileBean.getUserId());
			} else {
				// A plain folder with an id loads its contents and adds a folder crumb.
				if (!fileBean.isUser() && !fileBean.getId().equals("") && fileBean.isFolder()) {
					page = 0;
					// This runs before the posted runnable, so filerId already holds the clicked
					// folder's id when the runnable copies it into parentId. The crumb's menu tag
					// is therefore the folder's own id, which sendCrumbRequest later reloads.
					sendRequest3(page, fileBean.getId());
					handler.post(new Runnable() {
						@Override
						public void run() {
							String parentId = filerId;
							TextView navigate = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
							navigate.setText(fileBean.getUserName());
							NSMeapLogger.e("------第几页面-------" + parentId + "----" + filerId);
							navigate.setTag(R.id.menu, parentId);
							navigate.setTag(R.id.app_des_key, page);// 记录自己是第几页
							// The same pop-until-match walk as the user crumb, except that userId
							// is left as it is.
							navigate.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NSMeapLogger.e("------第几页面-------" + navigateLinked.size() + "----" + v.getTag(R.id.app_des_key));
									String parentId = v.getTag(R.id.menu).toString();
									int i = 0;
									while (!navigateLinked.isEmpty()) {
										final View view = navigateLinked.pop();
										i++;
										NSMeapLogger.e("------第几页面---" + parentId + "---" + "true----" + view.getTag(R.id.menu));
										NSMeapLogger.e("------第几页面---" + navigateLinked.size() + "---" + "true----" + view.getTag(R.id.menu).equals(v.getTag(R.id.menu)));

										if (view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
											if (i == 1) {
												navigateLinked.add(view);
											} else {
												navigateLinked.add(view);
												sendCrumbRequest(v);
											}
											break;
										} else {

											handler.post(new Runnable() {

												@Override
												public void run() {
													layout_document_navigate2.removeView(view);
												}
											});
										}
									}
								}
							});
							navigateLinked.add(navigate);
							layout_document_navigate2.addView(navigate);
						}
					});
				} else if (!fileBean.isUser() && !fileBean.isFolder()) {
					// A plain file: the tap toggles the row's checkbox, and the bean's selected
					// flag follows it.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
					checkBox.setChecked(!checkBox.isChecked());
					fileBean.setIsSelected(checkBox.isChecked());
				}

				// Beans marked selected in the visible list are kept once in the list returned by
				// the right title button, and deselected ones are removed from it.
				List<FileBean> list = new ArrayList<FileBean>();

				for (FileBean file : filerList) {
					if (file.isSelected()) {
						list.add(file);
					} else {
						selectedFileBeanList.remove(file);
					}
				}


				// removeAll keeps only beans not yet recorded (by equals), so repeated taps never
				// add a bean twice. Example: selected [A] and visible ticked [A, B] leave [B] to
				// append, giving [A, B].
				if (list.size() > 0) {
					list.removeAll(selectedFileBeanList);
					selectedFileBeanList.addAll(list);
				}
				NSMeapLogger.i("选中文件：" + list.size());
			}


		} else {
			// Taps outside the adapter's range only reset the refresh mode.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_navigate_personal:// 个人文件库
				// 导航置空
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();
				filerId = "";
				userId = "";
				page = 0;
				sendRequest(page);
				break;
			case R.id.button_inspect_category:

				// Closes the filter panel and shows the category fragment over this one, passing
				// DOC_TYPE as given. onBackPressed forwards to the fragment field from then on.
				mCheckBoxExpand.setChecked(false);
				layout_document_expand.setVisibility(View.GONE);

				fragment = CategoryDocumentFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("DOC_TYPE", "2");
				commitFragment(this, fragment, bundle);
				break;

			case R.id.layout_document_expand_view:// 筛选界面
				mCheckBoxExpand.setChecked(false);
				layout_document_expand.setVisibility(View.GONE);
				break;
			case R.id.search:

				Intent intent = new Intent(context, SearchTabActivity.class);
				AppManager.getAppManager().startActivity((Activity) context, intent, R.string.text_indicator_document);

				break;
		}
	}

	/**
	 * Each request helper shows the loading dialog, stores the page, tags the list with its kind
	 * for the pull handlers and asks for 10 items; the reply arrives on handler.
	 */
	private void sendRequest(int page) {
		showDialogLoading();
		this.page = page;
		listView.setTag(LIST_TAG_1);
		DocumentRequest.getShareFilerRelation(context, handler, page, 10);
	}

	/**
	 * Also stores userId, which onResume and the crumb walks read.
	 */
	private void sendRequest2(int page, String userId) {
		showDialogLoading();
		this.page = page;
		this.userId = userId;
		listView.setTag(LIST_TAG_2);
		DocumentRequest.getShareFilerRelationByUserId(context, handler, page, 10, userId);
	}

	/**
	 * Also stores filerId, which the pull handlers reuse for kind 3 and a new folder crumb takes
	 * as its id.
	 */
	private void sendRequest3(int page, String filerId) {
		showDialogLoading();
		this.page = page;
		this.filerId = filerId;
		listView.setTag(LIST_TAG_3);
		DocumentRequest.getFilerAndRelationByFilerId(context, handler, filerId, page, 10);
	}

	/**
	 * Reloads the level a crumb stands for, at the page recorded on it. User crumbs carry a user
	 * id under list_document_share; they reload through sendRequest2 and copy that id to the list
	 * for pull-down. Folder crumbs have nothing there and reload the folder id in their menu tag.
	 */
	private void sendCrumbRequest(View crumb) {
		int crumbPage = (Integer) crumb.getTag(R.id.app_des_key);
		Object crumbUserId = crumb.getTag(R.id.list_document_share);
		if (crumbUserId != null) {
			listView.setTag(R.id.list_document_share, crumbUserId);
			sendRequest2(crumbPage, (String) crumbUserId);
		} else {
			sendRequest3(crumbPage, crumb.getTag(R.id.menu).toString());
		}
	}

	/**
	 * With a non-null fragmentFrom, hides it and shows fragmentTo, adding it to fragment_document
	 * first if it is not added yet. The step goes on the back stack so system back can undo it.
	 */
	private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle bundle) {
		if (bundle != null) {
			fragmentTo.setArguments(bundle);
		}

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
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
	 * Visibility toggle that ignores null, used for the list and the empty-state text.
	 */
	private void showEmptyView(View emptyView, boolean show) {
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Replaces the list with a page-0 reply. The list is cleared and redrawn before parsing, so a
	 * reply that fails to parse leaves an empty list rather than stale rows.
	 */
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();
		filerList.clear();
		adapter.notifyDataSetChanged();

		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean bean = httpResponse.getBody().getResponseBean();
					if (bean != null) {
						List<FileBean> list = new ArrayList<FileBean>();

						// The message code picks the parser that matches the request kind; an
						// unmatched code leaves the list empty, and the no-document text is shown.
						if (msg.what == 19) {
							list = DocumentListJson.getListOfShare(context, bean);
						} else if (msg.what == 21) {// 根据userId获取文件/文件夹列表
							list = DocumentListJson.getListOfShareByUserId(context, bean);
						} else if (msg.what == 23) {// 根据filerId获取文件夹列表
							list = DocumentListJson.getListOfShareByFilerId(context, bean);
						}

						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(listView, true);
							showEmptyView(no_document, false);

							for (FileBean file : list) {
								// Only plain files are marked editable; folders keep their flag
								// unchanged.
								if (!file.isFolder()) {
									file.setIsEdit(true);
								}
							}

							filerList.addAll(list);

							adapter.notifyDataSetChanged();
							// A page shorter than 10 counts as the last. For example, 7 items set
							// hasMore false and allow only pull-down; exactly 10 keeps pull-up on
							// even if the next page turns out empty.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}

						} else {
							// An empty result hides the list itself and shows no_document.
							showEmptyView(listView, false);
							showEmptyView(no_document, true);
							hasMore = false;
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// Without a response bean, the error bean is only logged and the list
						// stays empty.
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}

				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}

			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * 处理翻页加载数据
	 *
	 * @param context
	 * @param msg
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Unlike handleSuccess, keeps filerList and only appends; an empty page ends paging with a
		// toast instead of showing the empty view.
		dismissDialogLoading();

		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean bean = httpResponse.getBody().getResponseBean();
					if (bean != null) {
						List<FileBean> list = new ArrayList<FileBean>();

						if (msg.what == 19) {
							list = DocumentListJson.getListOfShare(context, bean);
						} else if (msg.what == 21) {// 根据userId获取文件/文件夹列表
							list = DocumentListJson.getListOfShareByUserId(context, bean);
						} else if (msg.what == 23) {// 根据filerId获取文件夹列表
							list = DocumentListJson.getListOfShareByFilerId(context, bean);
						}
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							for (FileBean file : list) {
								if (!file.isFolder()) {
									file.setIsEdit(true);
								}
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();


							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							hasMore = false;
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}


					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}

			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	// 请求获取头像后的处理
	private void handleUserInfo(Message msg) {

		// Passes the reply with filerList to DocumentListJson.getUserPhoto and redraws only when
		// that returns items; the loading dialog is not touched here.
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean bean = httpResponse.getBody().getResponseBean();
					if (bean != null) {

						List<FileBean> list = new ArrayList<FileBean>();
						list = DocumentListJson.getUserPhoto(bean, filerList);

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

			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the loader and steps page back after a failed list request, so the next pull-up
	 * asks for the same page again: a failed page 2 leaves page at 1, and pull-up then requests 2.
	 * Code 30 and page 0 are left as they are.
	 */
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		if (msg.what != 30 && page > 0) {
			page -= 1;
		}

		if (msg.obj != null) {
			// Server errors are toasted as code, message and detail joined together; any other
			// failure goes to the two-argument handleFailure.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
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
		// Pull-down always restarts at page 0 of the kind stored in the list's tag and turns
		// pull-up back on until the reply says otherwise. Kind 2 takes its user from the list's
		// keyed tag, and kind 3 takes filerId.
		page = 0;
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		if (((Integer) listView.getTag()).intValue() == LIST_TAG_1) {
			sendRequest(page);
		} else if (((Integer) listView.getTag()).intValue() == LIST_TAG_2) {
			sendRequest2(page, (String) listView.getTag(R.id.list_document_share));
		} else if (((Integer) listView.getTag()).intValue() == LIST_TAG_3) {
			sendRequest3(page, filerId);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up asks for the next page only while the last one was full; otherwise it just stops
		// the spinner and disables pull-up.
		if (hasMore) {
			page += 1;
			NSMeapLogger.i("page :: " + page);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			if (((Integer) listView.getTag()).intValue() == LIST_TAG_1) {
				sendRequest(page);
			} else if (((Integer) listView.getTag()).intValue() == LIST_TAG_2) {
				sendRequest2(page, (String) listView.getTag(R.id.list_document_share));
			} else if (((Integer) listView.getTag()).intValue() == LIST_TAG_3) {
				sendRequest3(page, filerId);
			}
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed, in this order, by the category fragment if one was opened, by closing
		// the filter panel, then by stepping up one crumb. With no crumbs it returns false and the
		// host handles it.
		boolean isBack = false;
		if (fragment != null) {
			isBack = fragment.onBackPressed();
		} else {
			if (layout_document_expand.isShown()) {
				layout_document_expand.setVisibility(View.GONE);
				isBack = true;
			} else {

				NSMeapLogger.e("onBackPressed" + navigateLinked.size());
				// With two or more crumbs, drops the top one and reloads the one under it, which
				// the pop and push leave on top. Example: [userA, folderX] becomes [userA], and
				// userA's shares reload.
				if (navigateLinked.size() > 1) {
					View view = navigateLinked.pop();

					layout_document_navigate2.removeView(view);

					view = navigateLinked.pop();
					navigateLinked.add(view);
					sendCrumbRequest(view);
					isBack = true;
				} else if (navigateLinked.size() == 1) {
					// The last crumb leads back to the root list; the right button ends disabled
					// because filerId was just cleared.
					layout_document_navigate2.removeAllViews();
					navigateLinked.clear();
					page = 0;
					filerId = "";
					// 判断是否是根目录
					if (filerId.equals("")) {
						mTitleView.setRightEnable(false);
					} else {
						mTitleView.setRightEnable(true);
					}
					sendRequest(page);
					isBack = true;
				}
			}

		}
		return isBack;
	}
}
