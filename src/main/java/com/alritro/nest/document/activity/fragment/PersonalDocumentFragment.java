/*
 * Shows the user's personal documents as a paged, pull-to-refresh list and lets the user open
 * folders, step back through a breadcrumb bar or the Back key, and start the create, upload, edit,
 * search, transfer and category screens. Every listing goes through sendRequest2, which stores the
 * page index and folder id in fields before asking DocumentRequest for 10 entries. The per-call
 * Handler then sends the reply to handleSuccess for page 0, which replaces the list, or to
 * handleSuccessPage for later pages, which appends. Folder depth is tracked by navigateLinked, a
 * stack of breadcrumb views each tagged with its folder id and page, kept in step with the views
 * in layout_document_navigate2. Create, delete and share replies go to the shared handler field,
 * which reloads the current folder.
 */
package com.alritro.nest.document.activity.fragment;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.RmadApplication.SelectSuccess;
import com.alritro.nest.contacts.activity.ToOwnDepartmentActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.EditDocumentPersonalActivity;
import com.alritro.nest.document.activity.LocalUploadDocumentActivity;
import com.alritro.nest.document.activity.TransferListActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.view.TextInputDialog;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 个人文档
 *
 */
public class PersonalDocumentFragment extends DocumentFragment implements OnRefreshListener2 {

	/**
	 * Host activity captured in onCreate; the code casts it to DocumentActivity when starting
	 * screens and finishing, so the fragment assumes that host.
	 */
	private Context context;
	/**
	 * Pop-up panel of folder actions; while it is visible, the title back button and the Back key
	 * only hide it.
	 */
	private RelativeLayout layout_document_expand; // 展开布局
	private LinearLayout layout_document_navigate2; // 导航栏2.1.
	private LinearLayout layout_document_navigate3; // 导航栏2.2.
	private TextView no_document; // 暂无文档

	private PullToRefreshListView listView;

	/**
	 * True when the last page returned a full 10 entries, so a pull-up may fetch another page; set
	 * by the success handlers and read by onPullUpToRefresh.
	 */
	private boolean hasMore = false;
	/**
	 * Backing list shared with the adapter built in onActivityCreated; it is changed in place and
	 * followed by notifyDataSetChanged, so it must not be swapped for a new list object.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	private FileAdapter adapter;
	/**
	 * Zero-based page index of the last request; 0 makes a reply replace the list, and any higher
	 * value makes it append.
	 */
	private int page = 0;
	/**
	 * Breadcrumb trail: each pushed view carries a folder id under R.id.menu and a page under
	 * R.id.app_des_key, and the top entry is the folder now shown. It must stay in step with the
	 * children of layout_document_navigate2.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	/**
	 * Id of the folder being listed; the empty string is sent for the top level by both the
	 * personal-root button and Back from the first folder.
	 */
	private String filerId = "";

	/**
	 * Builds the fragment with an empty argument bundle.
	 */
	public static PersonalDocumentFragment newInstance() {
		Bundle args = new Bundle();
		PersonalDocumentFragment fragment = new PersonalDocumentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the listeners and handlers below use it long after onCreate
		// returns.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取布局资源
		final View view = inflater.inflate(R.layout.fragment_document_personal, container, false);

		// Wires the title bar: a back button, a menu icon that opens the action panel, and a
		// search button.
		TitleView mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back first closes the action panel; only when the panel is already hidden does
				// it finish the host activity.
				if (layout_document_expand.isShown()) {
					layout_document_expand.setVisibility(View.GONE);
				} else {
					((DocumentActivity) context).finish();
				}
			}
		});
		mTitleView.setRightMenuIcon(R.drawable.icon_document_expand);
		mTitleView.setRightMenuClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_document_expand.setVisibility(View.VISIBLE);
			}
		});
		mTitleView.setRightIcon(R.drawable.button_title_right_search);
		mTitleView.setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(context, SearchTabActivity.class);
				// Opens search with the document tab selected; the tab is identified by a string
				// resource id, not by text.
				intent2.putExtra("index", R.string.text_indicator_document);
				AppManager.getAppManager().startActivity((DocumentActivity) context, intent2, "");
			}
		});

		layout_document_expand = (RelativeLayout) view.findViewById(R.id.layout_document_expand); // 展开布局

		// Every action button routes to onClick below, which also hides the panel again.
		view.findViewById(R.id.layout_document_expand_view).setOnClickListener(this);
		view.findViewById(R.id.button_inspect_category).setOnClickListener(this);
		view.findViewById(R.id.button_create_new_folder).setOnClickListener(this);
		view.findViewById(R.id.button_file_transfer_list).setOnClickListener(this);
		view.findViewById(R.id.button_upload_file).setOnClickListener(this);
		view.findViewById(R.id.button_document_edit).setOnClickListener(this);

		view.findViewById(R.id.button_navigate_personal).setOnClickListener(this); // 个人文档
		layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3); // 导航栏2.2.
		layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2); // 导航栏2.1.

		no_document = (TextView) view.findViewById(R.id.no_document);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_document_personal);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before any reply arrives, because handleSuccess calls
		// notifyDataSetChanged on it.
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Both pull directions start enabled; the success handlers narrow this to pull-down only
		// once a short page shows there is nothing more.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);

		// First load of the current folder; success code 1 and failure code 2 are passed with the
		// request so this Handler can tell the two replies apart.
		showDialogLoading();
		sendRequest2(new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					NSMeapLogger.i("DocumentRequest ABC");

					// page was stored by sendRequest2 just before the request, so 0 here selects a
					// full replace.
					if (page == 0) {
						handleSuccess(context, msg);
					} else {
						handleSuccessPage(context, msg);
					}
					break;

				case 2:
					handleFailure(msg);
					break;
				}
				return false;
			}
		}), page, filerId, 1, 2);
	}

	@Override
	public void onResume() {
		super.onResume();

		showDialogLoading();
		// Reloads from page 0 each time the fragment resumes, keeping filerId, so coming back from
		// the upload, edit or create screens shows the current folder afresh. On first show this
		// runs after onActivityCreated, so two list requests are sent.
		page = 0;
		sendRequest2(new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					NSMeapLogger.i("DocumentRequest ABC");

					if (page == 0) {
						handleSuccess(context, msg);
					} else {
						handleSuccessPage(context, msg);
					}
					break;

				case 2:
					handleFailure(msg);
					break;
				}
				return false;
			}
		}), page, filerId, 1, 2);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stops any refresh animation before acting on the tap.
		listView.onRefreshComplete();

		// The list reports positions offset by one, so the adapter index is position minus one;
		// this check keeps that index below getCount.
		if (position <= adapter.getCount()) {
			final FileBean bean = adapter.getItem(position - 1);
			// An entry marked as a folder with a non-empty id is opened in place; any other entry
			// goes to the single-document download screen.
			if (!bean.getId().equals("") && bean.isFolder()) {
				page = 0;

				// Set here and again by sendRequest2, so the posted breadcrumb code later reads
				// the new folder id from the field.
				filerId = bean.getId(); // 文件夹id
				showDialogLoading();
				sendRequest2(new Handler(new Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							NSMeapLogger.i("DocumentRequest ABC");

							// The breadcrumb is added through the shared handler, so it runs after
							// handleSuccess below has refilled the list, and only when the folder
							// load succeeded.
							handler.post(new Runnable() {

								@Override
								public void run() {
									layout_document_navigate3.setVisibility(View.VISIBLE);
									// Captures the opened folder's id and the page (0 after this
									// request) as tags, which later breadcrumb taps and Back use
									// to reload exactly this folder.
									final String parentId = filerId; // 父文件夹id

									final TextView navigate = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
									navigate.setText(bean.getName());
									navigate.setTag(R.id.menu, parentId);
									navigate.setTag(R.id.app_des_key, page);
									navigate.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											final String currentParentId = v.getTag(R.id.menu).toString(); // 当前父文件夹id

											// Counts pops so a match on the first pop can be told
											// apart from a match deeper in the stack.
											int i = 0;
											// Pops breadcrumbs from the top until it reaches the
											// tapped one, removing each deeper one from the bar.
											// Example: trail A, B, C with C on top; tapping A pops
											// and removes C and B, then finds A with i equal to 3,
											// which reloads A.
											while (!navigateLinked.isEmpty()) {
												i++;
												final View linkedView = navigateLinked.pop();
												if (!linkedView.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
													// 移除导航栏
													handler.post(new Runnable() {

														@Override
														public void run() {
															NSMeapLogger.i("DocumentRequest ABC");
															layout_document_navigate2.removeView(linkedView);
														}
													});
												} else {
													// A match on the first pop means the tapped
													// breadcrumb is already the open folder, so it is
													// pushed back and nothing is reloaded.
													if (i == 1) {
														navigateLinked.add(linkedView);
													} else {
														// Reloads the tapped folder with its stored page and
														// folder id; the breadcrumb is pushed back only when
														// that load succeeds.
														sendRequest2(new Handler(new Callback() {

															@Override
															public boolean handleMessage(Message msg) {
																switch (msg.what) {
																case 1:
																	NSMeapLogger.i("DocumentRequest ABC");
																	navigateLinked.add(linkedView);
																	listView.onRefreshComplete();
																	dismissDialogLoading();

																	if (page == 0) {
																		handleSuccess(context, msg);
																	} else {
																		handleSuccessPage(context, msg);
																	}
																	break;

																case 2:
																	handleFailure(msg);
																	break;
																}
																return false;
															}
														}), (int) v.getTag(R.id.app_des_key), currentParentId, 1, 2);
													}
													// Stops popping once the tapped breadcrumb is found,
													// leaving any shallower ones in place.
													break;
												}
											}
										}
									});
									// Pushed only after a successful load, so the stack top is the
									// folder on screen.
									navigateLinked.add(navigate); // 保存到linked对列里
									layout_document_navigate2.addView(navigate); // 增加导航栏
								}
							});

							if (page == 0) {
								handleSuccess(context, msg);
							} else {
								handleSuccessPage(context, msg);
							}
							break;

						case 2:
							handleFailure(msg);
							break;
						}
						return false;
					}
				}), page, filerId, 1, 2);
			} else {
				// Any non-folder entry opens the download screen with the whole FileBean as an
				// extra, labelled with the personal-documents string.
				Intent intent = new Intent();
				intent.setClass(context, DownloadSingleDocumentActivity.class);
				intent.putExtra("FileBean", bean);
				AppManager.getAppManager().startActivity((DocumentActivity) context, intent, getString(R.string.radio_button_document_personal));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to the top level: resets page and folder id, then clears the whole breadcrumb
		// trail once the load succeeds. This request passes 0 as its success code, matching case 0
		// in its Handler.
		case R.id.button_navigate_personal: // 导航栏1
			showDialogLoading();
			page = 0;
			filerId = "";

			sendRequest2(new Handler(new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						NSMeapLogger.i("DocumentRequest ABC");

						layout_document_navigate2.removeAllViews();
						navigateLinked.clear();

						if (page == 0) {
							handleSuccess(context, msg);
						} else {
							handleSuccessPage(context, msg);
						}
						break;

					case 2:
						handleFailure(msg);
						break;
					}
					return false;
				}
			}), page, filerId, 0, 2);
			break;

		case R.id.button_create_new_folder:
			layout_document_expand.setVisibility(View.GONE);
			// The new folder is created inside the folder now listed.
			onOperationCreateFolder(context, filerId);
			break;

		case R.id.button_document_edit: // 编辑文档
			layout_document_expand.setVisibility(View.GONE);
			Intent editIntent = new Intent();
			editIntent.setClass(context, EditDocumentPersonalActivity.class);
			// The edit and upload screens receive the current folder id so they act on the folder
			// on screen.
			editIntent.putExtra("filerId", filerId);
			AppManager.getAppManager().startActivity((DocumentActivity) context, editIntent, "");
			break;

		case R.id.button_upload_file:
			layout_document_expand.setVisibility(View.GONE);

			Intent intent = new Intent(context, LocalUploadDocumentActivity.class);
			intent.putExtra("filerId", filerId);
			AppManager.getAppManager().startActivity((DocumentActivity) context, intent, "");
			break;

		case R.id.button_inspect_category:
			layout_document_expand.setVisibility(View.GONE);
			// Stores the category fragment in the inherited fragment field, which onBackPressed
			// then hands Back to.
			fragment = CategoryDocumentFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("DOC_TYPE", "1");
			commitFragment(this, fragment, bundle);
			break;

		// Tapping the panel's backdrop closes it.
		case R.id.layout_document_expand_view:
			layout_document_expand.setVisibility(View.GONE);
			break;

		case R.id.button_file_transfer_list: // 中转站
			layout_document_expand.setVisibility(View.GONE);
			Intent transferIntent = new Intent(context, TransferListActivity.class);
			AppManager.getAppManager().startActivity(getActivity(), transferIntent, "");
			break;

		}
	}

	/**
	 * 发送获取文档列表请求
	 * 
	 * @param page
	 * @param filerId
	 */
	private void sendRequest(int page, String filerId) {
		// Older list request: it stores page and folder like sendRequest2, but its reply goes to
		// the shared handler field, which is why the reloads after create, delete and share use
		// it.
		this.page = page;
		this.filerId = filerId;

		DocumentRequest.findFilerRelation(context, handler, page, 10, filerId, "1");
	}

	/**
	 * 发送获取文档列表请求
	 * 
	 * @param handler
	 * @param page
	 * @param filerId
	 * @param handlerWhat
	 * @param handlerFail
	 */
	private void sendRequest2(Handler handler, int page, String filerId, int handlerWhat, int handlerFail) {
		// Stores page and folder first, so reply handlers and later pulls read the state of the
		// request just sent. Page size is fixed at 10, the same number the success handlers
		// compare against to decide whether more pages exist.
		this.page = page;
		this.filerId = filerId;
		DocumentRequest.findFilerRelation2(context, handler, page, 10, filerId, handlerWhat, handlerFail);
	}

	/**
	 * Fragment跳转
	 * 
	 * @param fragmentFrom
	 * @param fragmentTo
	 * @param bundle
	 */
	private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle bundle) {
		// Arguments are set only when a bundle is given, before the fragment is added.
		if (bundle != null) {
			fragmentTo.setArguments(bundle);
		}

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fragmentFrom == null) {
			ft.add(R.id.fragment_document, fragmentTo);
		} else {
			// An already-added target is only shown again; otherwise it is added to the
			// fragment_document container over the hidden source. The back stack entry lets Back
			// bring the source back.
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
	 * 显示空视图
	 * 
	 * @param emptyView
	 * @param show
	 */
	private void showEmptyView(View emptyView, boolean show) {
		// Null-tolerant, so it does nothing if the label view was never found.
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 新建文件夹
	 * 
	 * @param context
	 * @param currentPath
	 *            发送的路径值
	 */
	public void onOperationCreateFolder(final Context context, final String currentPath) {
		// Opens a text prompt whose finish callback returns whatever doCreateFolder returns.
		final TextInputDialog dialog = new TextInputDialog(context, context.getString(R.string.dialog_new_folder_title),
				context.getString(R.string.dialog_new_folder_message), context.getString(R.string.dialog_new_folder_name),
				new TextInputDialog.OnFinishListener() {

					@Override
					public boolean onFinish(String text) {
						return doCreateFolder(context, text, currentPath);
					}
				});
		dialog.show();
	}

	/**
	 * 新建文件夹
	 * 
	 * @param context
	 * @param text
	 * @param currentPath
	 *            发送的路径值
	 * @return
	 */
	private boolean doCreateFolder(Context context, String text, String currentPath) {
		// An empty name shows a toast and returns false to the dialog listener without sending
		// anything.
		if (TextUtils.isEmpty(text)) {
			NSMeapToast.showToast(context, R.string.toast_document_rename_null);
			return false;
		}

		// The reply goes to the shared handler field rather than to a per-call Handler.
		DocumentRequest.createNewFolder(context, this.handler, text, currentPath);
		showDialogLoading();
		return true;
	}

	/**
	 * 分享
	 * 
	 * @param context
	 * @param handler
	 * @param fileBean
	 */
	private void doShare(final Context context, final Handler handler, FileBean fileBean) {
		// Wraps the single file in a list for the batch share request.
		final List<FileBean> list = new ArrayList<FileBean>();
		list.add(fileBean);
		if (list.size() > 0) {
			// Registers a callback in RmadApplication.selectSuccess before opening the department
			// picker; when doNext runs with chosen users it sends the share request through the
			// given handler, and with no users it shows a toast.
			RmadApplication.selectSuccess = new SelectSuccess() {
				@Override
				public void doNext(List<User> userList) {
					if (userList.size() > 0) {
						DocumentRequest.createShareFiler(context, handler, list, userList);
					} else {
						NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
					}
				}
			};
		} else {
			NSMeapToast.showToast(context, R.string.toast_document_select_share);
		}
		NSIMService imService = NSIMService.getInstance(context);
		String nId = imService.getNid();
		String mCompanyId = NSIMService.getInstance(context).getCompanyId();
		UserDepartmentDao.getDepartmentListByUserId(context, nId);

		// The picker is given the user id and company id from NSIMService and is opened in select
		// mode.
		Intent intent = new Intent(context, ToOwnDepartmentActivity.class);
		intent.putExtra("userId", nId);
		intent.putExtra("companyId", mCompanyId);

		intent.putExtra("isSelectMode", true);
		AppManager.getAppManager().startActivity((DocumentActivity) context, intent, "");
	}

	/**
	 * 删除
	 * 
	 * @param context
	 * @param fileBean
	 */
	private void doDelete(Context context, FileBean fileBean) {
		// Wraps the file in a one-element list and asks for confirmation before deleting.
		List<FileBean> list = new ArrayList<FileBean>();
		list.add(fileBean);
		if (list.size() > 0) {
			showDialogDelete(context, list);
		} else {
			NSMeapToast.showToast(context, R.string.toast_document_select_delete);
		}
	}

	/**
	 * 删除提示对话框
	 * 
	 * @param context
	 * @param list
	 */
	private void showDialogDelete(final Context context, final List<FileBean> list) {
		// Only the confirm button sends the delete, whose reply goes to the shared handler field;
		// cancel just closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_message)
				.setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (list.size() > 0) {
							DocumentRequest.delFilerRelation(context, handler, list);
						} else {
							NSMeapToast.showToast(context, R.string.toast_document_select_delete);
						}
					}
				}).setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Shared handler for the older list request and for create, delete and share replies. Codes 1
	 * and 2 mirror the per-call list handlers; 5 reloads page 0 of the current folder; 13 and 17
	 * show the delete and share success toasts and reload the current page; 14, 18 and 6 report
	 * failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.onRefreshComplete();
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handleSuccessPage(context, msg);
				}
				break;

			case 2:
				listView.onRefreshComplete();
				handleFailure(msg);
				break;

			case 5:
				dismissDialogLoading();
				// Reloads from the first page, so the reply replaces the whole list rather than
				// appending.
				sendRequest(0, filerId);
				break;

			case 13:
				NSMeapToast.showToast(context, R.string.toast_document_delete_success);
				sendRequest(page, filerId);
				break;

			case 14:
				handleFailure(msg);
				break;

			case 17:
				NSMeapToast.showToast(context, R.string.toast_document_share_success);
				sendRequest(page, filerId);
				break;

			case 18:
				handleFailure(msg);
				break;

			case 6:
				dismissDialogLoading();
				handleFailure(msg);
				break;
			}
			return false;
		}
	});

	/**
	 * 处理成功消息
	 * 
	 * @param context
	 * @param msg
	 */
	private void handleSuccess(Context context, Message msg) {
		// Replaces the list for page 0: it is emptied first, so even an error reply leaves no
		// stale entries, and the refresh indicator and loading dialog are stopped before parsing.
		filerList.clear();
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();

		dismissDialogLoading();

		// Any exception while parsing is caught and printed, leaving the list as cleared above.
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = DocumentListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(no_document, false);

							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							// A short page ends paging. Example: 10 entries keep pull-up on; 7
							// entries set hasMore false and allow pull-down only.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty first page shows the no-document label and turns off
							// pull-up.
							showEmptyView(no_document, true);

							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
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
	 * 处理成功消息
	 * 
	 * @param context
	 * @param msg
	 */
	private void handleSuccessPage(Context context, Message msg) {
		// Appends a later page instead of replacing; unlike handleSuccess it never changes the
		// empty label, since earlier pages are still shown.
		listView.onRefreshComplete();
		dismissDialogLoading();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = DocumentListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {

							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty later page ends paging and tells the user there is no more
							// data. Example: after pages 0 and 1 with 10 entries each, an empty
							// page 2 leaves 20 entries and only pull-down enabled.
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);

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

	/**
	 * 处理失败消息
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Stops the indicator and the dialog, then calls the inherited two-argument handleFailure
		// to report the error.
		listView.onRefreshComplete();
		dismissDialogLoading();

		handleFailure(context, msg);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		NSMeapLogger.i("");
		// Pull-down always restarts at page 0 of the current folder and re-enables both directions
		// until the reply says otherwise.
		page = 0;
		hasMore = true;
		listView.setMode(Mode.BOTH);

		sendRequest2(new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					NSMeapLogger.i("DocumentRequest ABC");

					if (page == 0) {
						handleSuccess(context, msg);
					} else {
						handleSuccessPage(context, msg);
					}
					break;

				case 2:
					handleFailure(msg);
					break;
				}
				return false;
			}
		}), page, filerId, 1, 2);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// hasMore false means the last page was short, so the pull ends at once without a request.
		if (hasMore) {
			// Page is raised before the request; sendRequest2 stores it, and the reply appends
			// because it is not 0.
			page++;
			NSMeapLogger.i("page :: " + page);

			listView.setMode(Mode.BOTH);
			sendRequest2(new Handler(new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						NSMeapLogger.i("DocumentRequest ABC");
						if (page == 0) {
							handleSuccess(context, msg);
						} else {
							handleSuccessPage(context, msg);
						}
						break;

					case 2:
						// A failed page is rolled back, so the next pull-up asks for the same page
						// again. Example: page 2 fails, page returns to 1, and the next pull
						// requests 2.
						page--;
						handleFailure(msg);
						break;
					}
					return false;
				}
			}), page, filerId, 1, 2);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(Mode.PULL_FROM_START);
		}
	}

	@Override
	public boolean onBackPressed() {

		// A child fragment, such as the category screen, handles Back first.
		if (fragment != null) {
			return fragment.onBackPressed();
		} else {
			if (layout_document_expand.isShown()) {
				layout_document_expand.setVisibility(View.GONE);
				return true;
			} else {
				NSMeapLogger.e("onBackPressed" + navigateLinked.size());
				listView.onRefreshComplete();
				// Two or more breadcrumbs: go up one folder by reloading the one below the top
				// with its stored page and id. Both are popped now; on success the top breadcrumb
				// leaves the bar and the previous one is pushed back, so the top again matches the
				// folder shown.
				if (navigateLinked.size() > 1) {
					showDialogLoading();
					final View currentView = navigateLinked.pop();
					final View previousView = navigateLinked.pop();
					page = (int) previousView.getTag(R.id.app_des_key);
					filerId = (String) previousView.getTag(R.id.menu);
					// Uses 0 as the success code, matching case 0 in this Handler.
					sendRequest2(new Handler(new Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								layout_document_navigate2.removeView(currentView);
								navigateLinked.add(previousView);
								listView.onRefreshComplete();

								if (page == 0) {
									handleSuccess(context, msg);
								} else {
									handleSuccessPage(context, msg);
								}
								break;

							case 2:
								handleFailure(msg);
								break;
							}
							return false;
						}
					}), page, filerId, 0, 2);
					return true;
				} else if (navigateLinked.size() == 1) {
					showDialogLoading();
					page = 0;
					filerId = "";
					sendRequest2(new Handler(new Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								listView.onRefreshComplete();
								layout_document_navigate2.removeAllViews();
								navigateLinked.clear();
								if (page == 0) {
									handleSuccess(context, msg);
								} else {
									handleSuccessPage(context, msg);
								}
								break;

							case 2:
								handleFailure(msg);
								break;
							}
							return false;
						}
					}), page, filerId, 0, 2);
					return true;
				} else {
					// Already at the top level, so false lets the host activity handle Back.
					return false;
				}
			}
		}
	}

}
