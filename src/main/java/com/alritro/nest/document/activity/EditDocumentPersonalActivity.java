/*
 * An editing screen for the documents inside one folder: it loads the folder's items a page at a
 * time, lets the user tick items, and runs share, download, delete, rename and move on the ticked
 * ones. Items sit in filerList, which the adapter also renders; each FileBean's isSelected flag is
 * the only record of the selection, and every action rescans the list for it. List, delete, rename
 * and share requests go through DocumentRequest with the shared handler, whose message codes drive
 * the outcome. The page field links the pull listeners to the handler, which uses it to choose
 * between replacing and appending the list.
 */
package com.alritro.nest.document.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.activity.fragment.ShareDialog;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.view.MorePopupWindow;
import com.alritro.nest.document.view.TextInputDialog;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.share.onekeyshare.OnekeyShare;
import com.alritro.nest.share.onekeyshare.OnekeyShareTheme;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Activity itself is registered as click, item-click and refresh listener, so onClick,
 * onItemClick and the two pull callbacks all receive events from the widgets wired up in onCreate.
 */
public class EditDocumentPersonalActivity extends DocumentBaseActivity
		implements PullToRefreshBase.OnRefreshListener2 {

	private Context context;

	private TextView no_document;

	private PullToRefreshListView listView;

	private FileAdapter adapter;

	private TextView button_share; // 分享

	private TextView button_download; // 下载

	private TextView button_delete; // 删除

	private TextView more;// 更多

	private CheckBox selectAll;// 全选

	/**
	 * 文件列表
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();

	/**
	 * Id of the folder whose contents are listed; it is sent with every page request.
	 */
	private String filerId = "";

	/**
	 * listView请求的页面页数
	 */
	private int page = 0;

	/**
	 * 判断是否还有数据需要加载
	 */
	private boolean hasMore = false;

	/**
	 * Rebuilt on every share click by initShareDialog, so its callbacks capture the selection
	 * current at that moment.
	 */
	private ShareDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_edit_personal);

		context = this;

		// The launching Intent must carry extras with "filerId"; without any extras, getExtras
		// returns null and the next line fails.
		Bundle bundle = this.getIntent().getExtras();

		filerId = bundle.getString("filerId");

		NSMeapLogger.i("filerId :: " + filerId);

		// 标题栏
		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);

		mTitleView.setTitle(R.string.title_document_edit);

		mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectAll = (CheckBox) findViewById(R.id.checkbox_document_select);
		selectAll.setOnClickListener(this);

		// 无文档时的提示信息
		no_document = (TextView) findViewById(R.id.no_document);

		listView = (PullToRefreshListView) findViewById(R.id.list_document_edit);

		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// BOTH enables pull-down refresh and pull-up paging; handleSuccess and handlePageSuccess
		// later narrow this to PULL_FROM_START once a short page shows the end of the list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		button_share = (TextView) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);

		button_download = (TextView) findViewById(R.id.button_download);
		button_download.setOnClickListener(this);

		button_delete = (TextView) findViewById(R.id.button_delete);
		button_delete.setOnClickListener(this);

		more = (TextView) findViewById(R.id.button_more);
		more.setOnClickListener(this);

		findViewById(R.id.button_edit_share).setOnClickListener(this);
		findViewById(R.id.button_edit_delete).setOnClickListener(this);

		showDialogLoading();

		// The first load asks for page 0, so the handler routes its reply to handleSuccess, which
		// replaces the list.
		sendRequest(page, filerId);
	}

	/**
	 * Only passes the result through to the superclass; this screen acts on no result itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox checkBox;

		// Positions include the pull-to-refresh header row, hence the position - 1 lookup below:
		// position 1 maps to the first FileBean.
		if (position <= adapter.getCount()) {
			FileBean fileBean = adapter.getItem(position - 1);

			checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
			checkBox.setChecked(!checkBox.isChecked());

			// The bean flag is kept in step with the checkbox so the adapter redraws the tick and
			// the action buttons see the selection.
			fileBean.setIsSelected(checkBox.isChecked());
		}

		// 根据选择的数据判断去哪些按钮可用
		List<FileBean> selectedList = new ArrayList<FileBean>();

		for (FileBean fileBean : filerList) {
			if (fileBean.isSelected()) {
				selectedList.add(fileBean);
			}
		}

		// Share and download are disabled when any ticked item is a folder: the loop enables them
		// for each file it meets, but disables and stops at the first folder. With no selection
		// both stay enabled, and the actions themselves show a toast.
		if (selectedList.size() > 0) {
			for (FileBean fileBean : selectedList) {
				if (fileBean.isFolder()) {
					button_share.setEnabled(false);
					button_download.setEnabled(false);
					break;
				} else {
					button_share.setEnabled(true);
					button_download.setEnabled(true);
				}
			}
		} else {
			button_share.setEnabled(true);
			button_download.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox_document_select: // 全选
			// The checkbox has already toggled when the click arrives, so isChecked is its new
			// state; the label switches to the opposite action.
			if (selectAll.isChecked()) {
				selectAll.setText(R.string.title_document_edit_right_select_all_no);

				for (FileBean fileBean : filerList) {
					fileBean.setIsSelected(true);
				}

			} else {
				selectAll.setText(R.string.title_document_edit_right_select_all);

				for (FileBean fileBean : filerList) {
					fileBean.setIsSelected(false);
				}
			}

			// Redraws the rows so each row checkbox reflects the flags just set in bulk.
			adapter.notifyDataSetChanged();

			// 根据选择的数据判断去哪些按钮可用
			List<FileBean> selectedList = new ArrayList<FileBean>();

			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					selectedList.add(fileBean);
				}
			}

			// Same enabling rule as in onItemClick: any folder among the ticked items disables
			// share and download.
			if (selectedList.size() > 0) {
				for (FileBean fileBean : selectedList) {
					if (fileBean.isFolder()) {
						button_share.setEnabled(false);
						button_download.setEnabled(false);
						break;
					} else {
						button_share.setEnabled(true);
						button_download.setEnabled(true);
					}
				}
			} else {
				button_share.setEnabled(true);
				button_download.setEnabled(true);
			}
			break;
		case R.id.button_share:
		case R.id.button_edit_share: // 分享
			// The share dialog is rebuilt here so its callbacks work on the items ticked right
			// now.
			initShareDialog();

			mDialog.show();
			break;

		case R.id.button_delete: // 删除
		case R.id.button_edit_delete:
			// 选择要删除的文件(夹)后才可删除
			final List<FileBean> deleteList = new ArrayList<FileBean>();

			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					deleteList.add(fileBean);
				}
			}

			// The confirmation dialog appears only when something is ticked; the request itself is
			// sent from its positive button.
			if (deleteList.size() > 0) {
				showDialogDelete(context, deleteList);
			} else {
				NSMeapToast.showToast(context, R.string.toast_document_select_delete);
			}
			break;
		case R.id.button_download: // 下载
			// 选择了要下载的文件(夹)后才可下载
			// 如果要下载的是文件夹，则不下载
			List<FileBean> downloadList = new ArrayList<FileBean>();

			for (FileBean fileBean : filerList) {
				// Folders are filtered out here as well, so a mixed selection downloads only its
				// files.
				if (fileBean.isSelected() && !fileBean.isFolder()) {
					downloadList.add(fileBean);
				}
			}

			if (downloadList.size() > 0) {
				Intent intent = new Intent(context, TransferListActivity.class);
				// The list goes across as a Serializable extra, so FileBean must be serializable
				// for the Intent to be delivered.
				intent.putExtra("FileBeanList", (Serializable) downloadList);
				intent.putExtra("transfer", TransferListActivity.TRANSFER_DOWNLOAD);
				AppManager.getAppManager().startActivity(this, intent, "");
			} else {
				NSMeapToast.showToast(context, R.string.toast_document_select_download);
			}
			break;
		case R.id.button_more: // 更多
			// The popup receives the whole list, not just the ticked items; the rename and move
			// callbacks below do their own selection scan.
			MorePopupWindow popupWindow = new MorePopupWindow(context, filerList);
			popupWindow.show(context, more);

			popupWindow.setPopupListener(new MorePopupWindow.PopupListener() {

				@Override
				public void rename(TextView textView) {
					// Rename acts on the first ticked item only; the break after dialog.show ends
					// the scan, so other ticked items are left as they are.
					for (final FileBean fileBean : filerList) {
						if (fileBean.isSelected()) {
							final String fileName = fileBean.getName();

							final String extension = DocumentUtils.getExtensionName(fileName); // 拓展名

							String filerName = DocumentUtils.getFileNameNoExtension(fileName); // 文件名（无后缀）

							// Folders keep their full name in the prefilled text, while files are
							// prefilled without the extension, which is added back on submit.
							if (fileBean.isFolder()) {
								filerName = fileName;
							}

							TextInputDialog dialog = new TextInputDialog(context,
									context.getString(R.string.dialog_rename_folder_title), context.getString(R.string.dialog_new_folder_message),
									filerName, new TextInputDialog.OnFinishListener() {
								@Override
								public boolean onFinish(String text) {

									boolean result = false;

									// An empty entry shows a toast and returns false, which
									// TextInputDialog receives as the onFinish result.
									if (TextUtils.isEmpty(text)) {
										NSMeapToast.showToast(context, R.string.toast_document_rename_null);
										result = false;
									} else {

										// Folders and files use different rename requests; for a
										// file the original extension is appended to the typed
										// text, so typing "q3" for a file with extension "pdf"
										// sends "q3.pdf".
										if (fileBean.isFolder()) {
											// 如果是文件夹，则修改文件夹名称
											DocumentRequest.renameFiler(context, handler, fileBean.getId(), text);
										} else {
											// 如果是文件，则修改文件名称
											String topFileName = text + "." + extension;
											DocumentRequest.renameFilerRelation(context, handler, fileBean.getId(), topFileName);
										}
										// True means a request was sent; success (code 9) finishes
										// this screen and failure (code 10) goes through
										// handleFailure.
										result = true;
									}
									return result;
								}
							});

							dialog.show();
							break;
						}
					}

				}

				@Override
				public void move() {
					// 选择了要移动的文件(夹)后才可移动
					List<FileBean> moveList = new ArrayList<FileBean>();

					for (FileBean fileBean : filerList) {
						if (fileBean.isSelected()) {
							moveList.add(fileBean);
						}
					}

					// Moving hands the ticked beans to MoveDocumentActivity and finishes this
					// screen, so the list is not reused when returning.
					if (moveList.size() > 0) {
						Intent intent = new Intent(context, MoveDocumentActivity.class);
						intent.putExtra("FileBeanList", (Serializable) moveList);
						AppManager.getAppManager().startActivity(EditDocumentPersonalActivity.this, intent, "");
						finish();
					} else {
						NSMeapToast.showToast(context, R.string.toast_document_select_move);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 设置无文档时的emptyView是否显示
	 * 
	 * @param emptyView
	 * @param showError
	 */
	private void showEmptyView(View emptyView, boolean showError) {
		// A null view is ignored, so callers may pass a view that was not found.
		if (emptyView != null) {
			int visibility = showError ? View.VISIBLE : View.GONE;
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * 删除时的提示框
	 */
	private void showDialogDelete(final Context context, final List<FileBean> list) {

		AlertDialog.Builder dialogSingleChoose = new AlertDialog.Builder(context);
		dialogSingleChoose.setTitle(R.string.dialog_delete_title);
		dialogSingleChoose.setMessage(R.string.dialog_delete_message);
		dialogSingleChoose.setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// The callers only open this dialog with a non-empty list; the check keeps an
				// empty delete request from being sent. Code 13 or 14 reports the outcome to the
				// handler.
				if (list.size() > 0) {
					DocumentRequest.delFilerRelation(context, handler, list);
				}

			}
		});

		dialogSingleChoose.setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogSingleChoose.create().show();
	}

	/**
	 * 获取文件列表接口
	 * 
	 * @param loadPage
	 * @param filerId
	 */
	private void sendRequest(int loadPage, String filerId) {
		// The page size of 10 matches the thresholds in the two success handlers: a page of fewer
		// than 10 items is taken as the last.
		int pagesize = 10;

		int isUsing = 1;

		// The numeric flag is sent as the string "1"; replies reach the handler as message 1 on
		// success or 2 on failure.
		DocumentRequest.findFilerRelation(context, handler, loadPage, pagesize, filerId, isUsing + "");
	}

	/**
	 * 初始化分享的分享渠道
	 */
	private void initShareDialog() {

		// 选择了要分享的文件(夹)后才可分享
		final List<FileBean> list = new ArrayList<FileBean>();

		for (FileBean fileBean : filerList) {
			if (fileBean.isSelected()) {
				list.add(fileBean);
			}
		}

		// The selection is captured before the dialog exists, so items ticked after it opens are
		// not included.
		mDialog = new ShareDialog(getActivity());

		mDialog.setMulClick(new ShareDialog.MulClick() {

			@Override
			public void wechat() {
				shareWeChat();

			}

			@Override
			public void qq() {
			}

			@Override
			public void more() {
				// The body joins one download URL per selected item with blank lines between them:
				// two files give url1 + "\n\n" + url2.
				if (list.size() > 0) {

					String email_share_document_body = ""; // 分享文档时的内容

					for (FileBean fileBean : list) {
						if (email_share_document_body.equals("")) {
							email_share_document_body = getFileDownloadUrl(context, fileBean.getFileToken(), "");
						} else {
							email_share_document_body = email_share_document_body + "\n\n" + getFileDownloadUrl(context, fileBean.getFileToken(), "");
						}
					}

					shareMore(email_share_document_body);
				} else {
					NSMeapToast.showToast(context, R.string.toast_document_select_share);
				}
			}

			@Override
			public void email() {
			}

			@Override
			public void cancel() {
			}

			@Override
			public void copy() {
			}

			@Override
			public void contact() {
				// 分享给通讯录用户时，要把选择的文件(夹)传过去

				if (list.size() > 0) {
					// The callback is held in a static field of RmadApplication, through which
					// SelectUserActivity reports the chosen users; an empty choice shows a toast
					// instead of sending a request.
					RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {

						@Override
						public void doNext(List<User> users) {
							if (users.size() > 0) {
								// The outcome comes back as message 17 (success, finishes the
								// screen) or 18 (failure).
								DocumentRequest.createShareFiler(context, handler, list, users);
							} else {
								NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
							}
						}
					};

					Intent intent = new Intent(context, SelectUserActivity.class);
					AppManager.getAppManager().startActivity(EditDocumentPersonalActivity.this, intent, "");
				} else {
					NSMeapToast.showToast(context, R.string.toast_document_select_share);
				}
			}
		});
	}

	private void shareMore(String share_document_body) {

		// Hands the text to the system chooser, so any installed app that accepts plain-text sends
		// can take it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
		intent.putExtra(Intent.EXTRA_TEXT, share_document_body);
		startActivity(Intent.createChooser(intent, "请选择要分享到的软件"));
	}

	private void shareWeChat() {
		// Passing false turns off the edit page, because showShare sets silent to the inverse of
		// showContentEdit.
		showShare(context, Wechat.NAME, false);
	}

	/**
	 * 快捷分享
	 * 
	 * @param context
	 * @param platformToShare 指定直接分享平台名称
	 * @param showContentEdit 是否显示编辑页
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
		// Static and independent of this screen's selection: the OnekeyShare configured here gets
		// no content from the selected files.
		OnekeyShare oks = new OnekeyShare();
		// 是否显示编辑页
		oks.setSilent(!showContentEdit);
		// 平台名称
		if (platformToShare != null) {
			// A null platform leaves the platform unset, so a caller can pass null instead of a
			// platform name.
			oks.setPlatform(platformToShare);
		}

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();

		oks.show(context);
	}

	@SuppressWarnings("rawtypes")
	private void handleSuccess(Context context, Message msg) {

		// 处理首次加载时数据回来后的操作
		filerList.clear();
		// The list is cleared before the reply is parsed, so an error reply or an exception leaves
		// the screen empty instead of showing stale items.
		adapter.notifyDataSetChanged();

		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {

						List<FileBean> list = DocumentListJson.getList(context, responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());

						// An empty reply shows the no-document view; a non-empty one hides it
						// again, which matters after a pull-down refresh.
						if (list.size() > 0) {
							showEmptyView(no_document, false);

							for (FileBean fileBean : list) {
								// 设置文件为可编辑状态
								fileBean.setIsEdit(true);
							}

							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							// Example: a first page of 7 items sets hasMore false and allows only
							// pull-down, while exactly 10 keeps pull-up enabled for a next page.
							if (list.size() < 10) {
								// 数量少于10个，则不需要加载更多
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								// 数量大于等于10个时，则可能会有更多数据
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}

						} else {
							// 无可用的列表数据
							showEmptyView(no_document, true);
							hasMore = false;
						}

					} else {
						// A reply without a response bean is only logged; the user sees no toast
						// here.
						DataBean errorBean = response.getBody().getErrorBean();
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

	@SuppressWarnings("rawtypes")
	private void handlePageSuccess(Context context, Message msg) {
		// Unlike handleSuccess, this keeps the existing items and appends the new page.
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {

						List<FileBean> list = DocumentListJson.getList(context, responseBean);
						NSMeapLogger.i("list.size() :: " + list.size());

						// An empty page shows a toast, but the list mode stays as it was, so
						// pull-up remains available and onPullUpToRefresh then stops at the
						// hasMore check.
						if (list.size() > 0) {

							for (FileBean fileBean : list) {
								// 设置文件为可编辑状态
								fileBean.setIsEdit(true);
							}

							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							if (list.size() < 10) {
								// 数量少于10个，则不需要加载更多
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								// 数量大于等于10个时，则可能会有更多数据
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}

						} else {
							// 没有更多数据
							hasMore = false;
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}

					} else {
						DataBean errorBean = response.getBody().getErrorBean();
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
	 * Shared by the list, delete, rename and share failure codes in the handler.
	 */
	private void handleFailure(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");

				NSMeapHttpServerErrorException nhsee = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = nhsee.serverCode;
				String httpMessage = nhsee.message;
				String excMessage = nhsee.detail;

				// Codes 1203 and 1204 map to dedicated string resources, 1205 shows the server's
				// message as is, and any other code shows code, message and detail joined
				// together.
				if (serverCode == 1203) {
					NSMeapToast.showToast(context, R.string.toast_same_name_1203);
				} else if (serverCode == 1204) {
					NSMeapToast.showToast(context, R.string.toast_same_name_1204);
				} else if (serverCode == 1205) {
					NSMeapToast.showToast(context, httpMessage);
				} else {
					NSMeapToast.showToast(context, serverCode + httpMessage + excMessage);
				}

			} else {
				// Failure objects of any other type go to the two-argument handleFailure, which is
				// not declared in this class.
				handleFailure(context, msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * Created with a Callback, so messages are handled on the thread whose Looper the Handler was
	 * built on, here the one creating the Activity.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("rawtypes")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 请求成功,加载列表数据
				// The refresh spinner is stopped first on both outcomes so the list does not stay
				// in its loading state.
				listView.onRefreshComplete();

				dismissDialogLoading();

				// Page 0 means a first load or a pull-down refresh, which replaces the list; any
				// later page is appended.
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			case 2: // 请求失败
				listView.onRefreshComplete();

				// Rolling the page back lets the next pull-up ask for the same page again: a
				// failure on page 2 leaves page at 1, and the next pull moves it back to 2.
				if (page > 0) {
					page = page - 1;
				}

				dismissDialogLoading();

				handleFailure(msg);
				break;
			case 13: // 删除成功
				NSMeapToast.showToast(context, R.string.toast_document_delete_success);
				// Delete, rename and share success all finish the screen instead of reloading the
				// list.
				finish();
				break;
			case 14: // 删除失败
				handleFailure(msg);
				break;
			case 10: // 重命名失败
				handleFailure(msg);
				break;
			case 9: // 重命名成功
				finish();
				NSMeapToast.showToast(context, R.string.toast_document_rename_success);
				break;
			case 17: // 分享成功
				NSMeapToast.showToast(context, R.string.toast_document_share_success);
				finish();
				break;
			case 18: // 分享失败
				handleFailure(msg);
				break;
			default:
				break;
			}
			// Returning false marks the message as not handled, so the Handler's own handleMessage
			// also runs.
			return false;
		}
	});

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新，则回到第0页去重新加载数据
		page = 0;
		// hasMore is reset so that paging works again after an earlier short page had disabled it.
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest(page, filerId);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉加载下一页数据,判断hasMore是否还有数据，有的话再加载
		page = page + 1;

		NSMeapLogger.i("page :: " + page);

		// page is incremented even when no request is sent; the next pull-down resets it to 0.
		if (hasMore) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, filerId);
		} else {
			// Without a request no reply will arrive, so the spinner is stopped here and pull-up
			// is switched off.
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

}
