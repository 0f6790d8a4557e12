/*
 * Shows a paged list of the user's personal documents in which tapping a file toggles its
 * selection and tapping a folder opens it; the title's right button returns the selected files to
 * the calling activity under the extra "file_list". Every load goes through sendRequest, which
 * records the page and folder id and sends a success reply to handleSuccess (page 0, replaces the
 * list) or handleSuccessPage (later pages, appends), and anything else to the shared handler.
 * Opened folders are kept as breadcrumb views on the navigateLinked stack, each tagged with its
 * folder id and page, so breadcrumb clicks and the back key can reload the right folder.
 */
package com.alritro.nest.document.external.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.LocalUploadDocumentActivity;
import com.alritro.nest.document.activity.fragment.CategoryDocumentFragment;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 个人文档编辑
 */
public class PersonalEditDocumentFragment extends DocumentFragment implements OnRefreshListener2 {

	/**
	 * The host activity, captured in onCreate and cast to Activity wherever the screen is finished
	 * or another activity is started.
	 */
	private Context context;

	/**
	 * Built in onActivityCreated over filerList, so handlers change filerList and then call
	 * notifyDataSetChanged instead of handing the adapter a new list.
	 */
	private FileAdapter adapter;
	// 是否还有更多
	private boolean hasMore = false;

	/**
	 * Pull down reloads page 0; pull up loads the next page only while hasMore is true, and the
	 * mode is cut back to PULL_FROM_START once a page comes back short.
	 */
	private PullToRefreshListView listView;

	/**
	 * Rows of the folder being shown; the adapter reads this same instance, and a page-0 reply
	 * clears it while later pages append to it.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	//选中文件
	private List<FileBean>	selectedFileBeanList = new ArrayList<FileBean>();

	// 当前文件夹ID
	private String filerId;
	// 当前页码
	private int page = 0;

	/**
	 * Panel that the back title button, the back key and each action button hide before doing
	 * anything else.
	 */
	private RelativeLayout layout_document_expand;

	/**
	 * navigate3 is made visible the first time a folder is opened, and navigate2 holds the
	 * breadcrumb views in the order the folders were opened.
	 */
	private LinearLayout layout_document_navigate3,
			layout_document_navigate2;
	private TextView no_document;
	/**
	 * Breadcrumb views with the current folder on top; each is tagged with its folder id under
	 * R.id.menu and its page under R.id.app_des_key, and an empty stack means the top level is
	 * shown.
	 */
	private Stack<View> navigateLinked = new Stack<View>();

	/**
	 * Shared reply handler, also given to the create-folder and delete requests; it acts only on
	 * what == 2, stopping the refresh spinner and loading dialog before reporting the failure.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// A found folder (1) is handled by sendRequest's own handler, for the page it asked for.
			switch (msg.what) {
			case 2:
				listView.onRefreshComplete();
				dismissDialogLoading();
				handleFailure(msg);
				break;

			}

			// Returning false marks the message as not consumed by this callback.
			return false;
		}
	});

	/**
	 * The arguments bundle is empty; the fragment reads no arguments.
	 */
	public static PersonalEditDocumentFragment newInstance() {
		Bundle args = new Bundle();

		PersonalEditDocumentFragment fragment = new PersonalEditDocumentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();

		// An empty folder id is also what the personal-root button and the back key set when
		// returning to the top level.
		filerId = "";
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_personal_edit,
				container, false);

		TitleView mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back first closes the expand panel if it is open, and only finishes the activity
				// when the panel is already hidden.
				if (layout_document_expand.isShown()) {
					layout_document_expand.setVisibility(View.GONE);
				} else {
					((Activity) context).finish();
				}
			}
		});

		mTitleView.setRightText(R.string.title_button_right);
		//选择完成
		mTitleView.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection is attached to the intent that started the activity, so the caller
				// gets back its own extras plus "file_list" with RESULT_OK.
				Intent data = getActivity().getIntent();
				data.putExtra("file_list",(Serializable) selectedFileBeanList);
				getActivity().setResult(Activity.RESULT_OK, data);
				AppManager.getAppManager().finishActivity((Activity) context);
			}
		});

		// The search view is hidden here and never given a click listener.
		view.findViewById(R.id.search).setVisibility(View.GONE);

		layout_document_expand = (RelativeLayout) view
				.findViewById(R.id.layout_document_expand);
		view.findViewById(R.id.layout_document_expand_view).setOnClickListener(
				this);
		view.findViewById(R.id.button_inspect_category).setOnClickListener(this);
		view.findViewById(R.id.button_create_new_folder).setOnClickListener(
				this);
		view.findViewById(R.id.button_upload_file).setOnClickListener(this);
		view.findViewById(R.id.button_navigate_personal).setOnClickListener(
				this);

		layout_document_navigate3 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate2);
		
		no_document = (TextView) view.findViewById(R.id.no_document);

		// Document 个人文档列表
		listView = (PullToRefreshListView) view
				.findViewById(R.id.list_document_personal);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Document 个人文档列表
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// BOTH allows pull up until the first reply shows whether more pages exist.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		// 进入页面加载第一页数据
		sendRequest(page, filerId);
		showDialogLoading();
	}

	@Override
	public void onResume() {
		super.onResume();

		showDialogLoading();

		// 重新加载第一页数据
		page = 0;
		// Runs on every resume, for example after the upload screen closes, so the current folder
		// is reloaded from its first page.
		sendRequest(page, filerId);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onOperationCreateFolder(Context context2, String parentId) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);

	}

	// listView的事件
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// Ends any pull gesture still in progress so the list can be tapped cleanly.
		listView.onRefreshComplete();

		if (position <= adapter.getCount()) {
			// The item is read at position - 1, so position 1 is the adapter's first item.
			final FileBean fileBean = adapter.getItem(position - 1);
			// Files, and entries whose id is empty, are toggled on the row's checkbox and their
			// FileBean flag is copied from it; any other folder is opened.
			if (fileBean.getId().equals("") || !fileBean.isFolder()) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.item_document_checkbox);
				checkBox.setChecked(checkBox.isChecked() ? false : true);
				fileBean.setIsSelected(checkBox.isChecked());
			} else {

				page = 0;
				filerId = fileBean.getId();
				showDialogLoading();
				sendRequest(page, filerId);

				// The breadcrumb is built in a posted runnable, so it reads filerId and page after
				// sendRequest has set them to this folder and 0.
				handler.post(new Runnable() {
					@Override
					public void run() {
						layout_document_navigate3.setVisibility(View.VISIBLE);

						final String parentId = filerId;

						final View linkedView = LayoutInflater.from(context)
								.inflate(R.layout.item_document_navigate, null);

						((TextView) linkedView).setText(fileBean.getName());
						// Storing the folder id and page on the view lets a later breadcrumb click
						// or back press reload exactly this folder.
						linkedView.setTag(R.id.menu, parentId);
						linkedView.setTag(R.id.app_des_key, page);
						linkedView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View v) {
								// 本次点击的文件夹
								final String parentId = (String) v
										.getTag(R.id.menu);
								// Counts the views popped; a count of 1 at the match means the
								// tapped breadcrumb was already on top.
								int size = 0;
								// Pops from the top until the tapped folder's view is found,
								// removing every deeper breadcrumb. Example: stack A,B,C and A is
								// tapped: C and B are removed, A is pushed back and A's page is
								// requested.
								while (!navigateLinked.isEmpty()) {
									final View linkedView = navigateLinked
											.pop();
									// 第size个导航项
									// 将文件夹下层的导航项全部移除去
									size++;

									// Folder ids are compared with equals, so breadcrumbs are
									// matched by the id they carry, not by view identity.
									if (!linkedView.getTag(R.id.menu).equals(
											v.getTag(R.id.menu))) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												layout_document_navigate2
														.removeView(linkedView);
											}
										});
									} else {
										// The matched view is pushed back in both branches because
										// it remains the current breadcrumb.
										if (size == 1) {
											// 点击当前文件夹时，不重新请求
											navigateLinked.add(linkedView);
										} else {
											// 当前文件夹的父文件夹
											navigateLinked.add(linkedView);
											// 刷新列表数据
											sendRequest(
													(Integer) v.getTag(R.id.app_des_key),
													parentId);
										}
										break;
									}
								}
							}
						});

						// The new folder becomes the top of the stack and the last view in the
						// breadcrumb bar.
						navigateLinked.add(linkedView);
						layout_document_navigate2.addView(linkedView);
					}
				});

			}
			// After every tap, the returned selection is brought in line with the items
			// currently in the list.
			List<FileBean> list = new ArrayList<FileBean>();
			// remove uses FileBean equality, so entries selected in other folders stay selected.
			// Example: one file kept from a previous folder plus two files checked here gives a
			// returned selection of three.
			for(FileBean file: filerList){
				selectedFileBeanList.remove(file);
				if(file.isSelected()){
					list.add(file);
				}
			}
			if(list.size() > 0){
				selectedFileBeanList.addAll(list);
			}
			NSMeapLogger.i("选中文件：" + list.size());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_document_expand_view:
			layout_document_expand.setVisibility(View.GONE);
			break;
		case R.id.search:

			//	文档搜索
				Intent intent = new Intent(context, SearchTabActivity.class);
				AppManager.getAppManager().startActivity((Activity) context, intent,
						R.string.text_indicator_document);
			
			break;
		case R.id.button_inspect_category:
			layout_document_expand.setVisibility(View.GONE);

			fragment = CategoryDocumentFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("DOC_TYPE", "1");
			commitFragment(this, fragment, bundle);
			break;

		case R.id.button_create_new_folder:
			layout_document_expand.setVisibility(View.GONE);
			onOperationCreateFolder(context, filerId);

			break;
		case R.id.button_upload_file:
			layout_document_expand.setVisibility(View.GONE);

			Intent intent1 = new Intent(context,
					LocalUploadDocumentActivity.class);
			intent1.putExtra("filerId", filerId);
			AppManager.getAppManager().startActivity((Activity) context, intent1, "");

			break;

		// HorizontalScrollView
		case R.id.button_navigate_personal:
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();

			// 重新加载第一页数据
			page = 0;
			filerId = "";
			sendRequest(page, filerId);
			break;
		}

	}

	/**
	 * 发送请求
	 */
	private void sendRequest(int page, String filerId) {
		// Storing page and filerId here lets pull-up continue from the same page in the same
		// folder.
		this.page = page;
		// sendRequest is also called with a breadcrumb's stored values, so both fields are
		// overwritten on every call.
		this.filerId = filerId;

		// The requested page is captured so the reply is handled for the page that was asked for,
		// even if this.page has changed in the meantime.
		final int requestPage = page;
		DocumentRequest.findFilerRelation(context, new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what != 1) {
					// A failed pull-up undoes its page++ only if no other load has moved the page
					// since. Example: page 2 fails while this.page is still 2, so it goes back to
					// 1 and the next pull-up asks for 2 again.
					if (requestPage > 0 && PersonalEditDocumentFragment.this.page == requestPage) {
						PersonalEditDocumentFragment.this.page--;
					}
					// Failures go through the shared handler so every request reports errors in
					// the same way.
					handler.dispatchMessage(msg);
					return true;
				}
				listView.onRefreshComplete();
				dismissDialogLoading();
				// Page 0 replaces the list and shows the empty view when needed; any later page is
				// appended.
				if (requestPage == 0) {
					handleSuccess(context, msg);
				} else {
					handleSuccessPage(context, msg);
				}
				return true;
			}
		}), page, 10, filerId,
				"1");
	}

	private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo,
			Bundle bundle) {
		// A null bundle keeps whatever arguments the target fragment already has.
		if (bundle != null) {
			fragmentTo.setArguments(bundle);
		}

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		if (fragmentFrom == null) {
			ft.add(R.id.fragment_document, fragmentTo);
		} else {
			// A target that is already added is shown again rather than added a second time; the
			// transaction is put on the back stack so back returns to this fragment.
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
	 * A null view is ignored.
	 */
	private void showEmptyView(View view, boolean isShow) {
		if (view != null) {
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 新建文件夹 Dialog生成后在这里处理
	 * 
	 * @param context
	 * @param text
	 */
	private boolean doCreateFolder(Context context, String text,
			String parentId) {
		// An empty name shows a toast and returns false without sending a request.
		if (TextUtils.isEmpty(text)) {
			 NSMeapToast.showToast(context, R.string.toast_document_rename_null);
			return false;
		}

		// 此时创建新的文件夹
		DocumentRequest.createNewFolder(context, handler, text, parentId);
		showDialogLoading();

		return true;
	}

	// 删除文件
	private void showDialogDelete(final Context context,
			final List<FileBean> list) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_delete_title)
				.setMessage(R.string.dialog_delete_message)
				.setPositiveButton(R.string.dialog_delete_button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								// The dialog is closed first; an empty list only shows a toast,
								// and a non-empty one sends the delete through the shared handler.
								if (list.size() > 0) {
									DocumentRequest.delFilerRelation(context,
											handler, list);
								} else {
									NSMeapToast
											.showToast(
													context,
													R.string.toast_document_select_delete);
								}
							}
						})
				.setNegativeButton(R.string.dialog_delete_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void handleSuccess(Context context, Message msg) {
		// 先清空
		filerList.clear();
		// The list is cleared and the adapter notified before the reply is parsed, so rows of the
		// previous folder are gone even if parsing fails.
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					// 业务数据
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context,
								responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(no_document, false);
							for(FileBean fileBean: list){
								// Files get the edit flag set; folders do not.
								if(!fileBean.isFolder()){
									fileBean.setIsEdit(true);
								}
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							// 有没有更多
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}

						} else {
							showEmptyView(no_document, true);

							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						DataBean errorBean = response.getBody().getErrorBean();
						NSMeapLogger
								.e("errorBean::  " + errorBean.toJson());
					}

				} else {
					NSMeapLogger
							.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下一页列表数据成功处理
	 * 
	 * @param context
	 * @param msg
	 */
	private void handleSuccessPage(Context context, Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					// 业务数据
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context,
								responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							for(FileBean fileBean: list){
								if(!fileBean.isFolder()){
									fileBean.setIsEdit(true);
								}
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							// 有没有更多
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty later page turns pull-up off and shows a toast, while the
							// rows already loaded stay.
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
							NSMeapToast
									.showToast(context,
											R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorBean = response.getBody().getErrorBean();
						NSMeapLogger
								.e("errorBean::  " + errorBean.toJson());
					}

				} else {
					NSMeapLogger
							.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理请求失败
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger
						.i("NSMeapHttpServerErrorException");

				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = exception.serverCode;
				String message = exception.message;
				String detail = exception.detail;

				// Codes 1201, 1202 and 1205 show the server's message; 1203 and 1204 show local
				// strings; any other code shows code, message and detail joined with no separator.
				if (serverCode == 1201) {
					NSMeapToast.showToast(context,message);

				} else if (serverCode == 1202) {
					NSMeapToast.showToast(context,message);
					
				} else if (serverCode == 1203) {
					NSMeapToast.showToast(context,
							R.string.toast_same_name_1203);

				} else if (serverCode == 1204) {
					NSMeapToast.showToast(context,
							R.string.toast_same_name_1204);

				} else if (serverCode == 1205) {
					NSMeapToast.showToast(context,message);

				} else {
					NSMeapToast.showToast(context, serverCode + message
							+ detail);
				}
			} else {
				// Failures that are not server error exceptions go to the two-argument
				// handleFailure overload.
				handleFailure(context, msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		NSMeapLogger.i("");

		page = 0;
		// Pull-down assumes more pages may exist until the page-0 reply says otherwise.
		hasMore = true;
		listView.setMode(Mode.BOTH);
		sendRequest(page, filerId);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (hasMore) {
			// Moves to the next page before the request; sendRequest moves it back if that page
			// fails.
			page++;
			NSMeapLogger.i("page :: " + page);
			listView.setMode(Mode.BOTH);
			sendRequest(page, filerId);
		} else {
			hasMore = false;
			// 刷新完成
			listView.onRefreshComplete();

			// With nothing more to load the gesture is ended at once and pull-up is turned off.
			listView.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onBackPressed() {
		boolean isBack = false;

		// An opened category fragment handles back first and decides whether the press is
		// consumed.
		if (fragment != null) {
			isBack = fragment.onBackPressed();
		} else if (layout_document_expand.isShown()) {
			layout_document_expand.setVisibility(View.GONE);
			isBack = true;
		} else {
			NSMeapLogger.e("onBackPressed" + navigateLinked.size());

			listView.onRefreshComplete();
			// With two or more breadcrumbs the top one is removed and its parent reloaded; with
			// one, everything is cleared and the top level reloaded; with none, false is returned
			// so the host handles back.
			if (navigateLinked.size() > 1) {
				// 当前的出栈
				View view = navigateLinked.pop();
				layout_document_navigate2.removeView(view);

				// 父辈文件夹
				view = navigateLinked.pop();
				navigateLinked.add(view);

				// Reloads the parent at the page stored on its breadcrumb when it was opened.
				sendRequest((Integer) view.getTag(R.id.app_des_key),
						(String) view.getTag(R.id.menu));
				isBack = true;
			} else if (navigateLinked.size() == 1) {
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();

				// 重新加载第一页数据
				page = 0;
				filerId = "";
				sendRequest(page, filerId);
				isBack = true;
			}
		}

		return isBack;
	}

}
