/*
 * Shows a user's personal documents in a pull-to-refresh list with swipe menus, mixing uploads
 * still recorded in the local upload database with entries returned by the server. Every server
 * call goes through DocumentRequest with the shared handler, whose callback maps message codes to
 * reloads, toasts or failure handling. The displayed list mList is always rebuilt as pending
 * uploads first, then server entries, from uploadBeanList and filerList. Picking files for upload
 * returns through onActivityResult, and rename, share and delete start from the swipe menu and end
 * with a handler message that usually reloads the current page.
 */
package com.alritro.nest.document.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.library.pull_to_refresh_swipe_menu_listview.PullToRefreshSwipeMenuListView;
import com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces.IXListViewListener;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenu;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenuItem;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.OnMenuItemClickListener;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.OnSwipeListener;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces.SwipeMenuCreator;
import com.library.pull_to_refresh_swipe_menu_listview.util.RefreshTime;
import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.activity.adapter.FileUploadAdapter;
import com.alritro.nest.document.activity.fragment.ShareDialog2;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanListNameSorter;
import com.alritro.nest.document.utils.FileBeanListTimeSorter;
import com.alritro.nest.document.view.DialogRename;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the list's refresh/load-more listener and swipe-menu click listener; item and button
 * clicks are also routed here through the base class listener types.
 */
public class PersonalDocumentActivity extends DocumentBaseActivity implements
		IXListViewListener, OnMenuItemClickListener {
	private Context context;
	private PullToRefreshSwipeMenuListView listView;
	private LinearLayout no_document;
	private FileUploadAdapter adapter;
	private ShareDialog2 mDialog;
	/**
	 * Only read by onLoadMore to decide whether another request is sent.
	 */
	private boolean hasMore = false;

	// 文档返回的列表
	private List<FileBean> filerList = new ArrayList<FileBean>();

	// 显示用的列表，包含filerList，和本地上传记录
	private List<Object> mList = new ArrayList<Object>();
	/**
	 * Local upload records shown above server entries, refilled from the database by
	 * getUploadBeanListFromDB.
	 */
	private List<NSMeapUploadBean> uploadBeanList = new ArrayList<NSMeapUploadBean>();
	/**
	 * Created once in onCreate from the user database path; must exist before
	 * getUploadBeanListFromDB runs.
	 */
	private NSMeapUploadHelper uploadHelper;

	// 参数
	private int page = 0;
	/**
	 * Page size passed with every listing request, so up to 1000 entries are asked for in one
	 * page.
	 */
	private int SIZE_1000 = 1000;
	/**
	 * Current folder id sent with each request and passed to the edit and upload screens;
	 * sendRequest overwrites it with the value it is given.
	 */
	private String filerId = "";

	/**
	 * 回调
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Codes 1 and 2 are the listing outcome; 9, 13 and 15 reload the current page after a
			// rename, delete or save toast; 17 only toasts; the remaining even codes all fall back
			// to handleFailure.
			switch (msg.what) {
			case 1:
				handleSuccess(context, msg);
				break;
			case 2:
				handleFailure(msg);
				break;
			case 9:
				sendRequest(page, filerId);
				NSMeapToast.showToast(context, R.string.toast_document_rename_success);
				break;
			case 10:
				handleFailure(msg);
				break;
			case 13:
				sendRequest(page, filerId);
				NSMeapToast.showToast(context, R.string.toast_document_delete_success);
				break;
			case 14:
				handleFailure(msg);
				break;
			case 15:
				NSMeapToast.showToast(context, R.string.toast_document_save_success);
				sendRequest(page, filerId);
				break;
			case 16:
				handleFailure(msg);
				break;
			case 17:
				NSMeapToast.showToast(context, R.string.toast_document_share_success);
				break;
			case 18:
				handleFailure(msg);
				break;
			}
			// Returning false lets the Handler continue with its own handleMessage after this
			// callback.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_personal);

		// Keeps the activity as the context used by requests, toasts and dialogs throughout the
		// class.
		context = getActivity();

		// 断点续传助手
		uploadHelper = NSMeapUploadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
		// Loaded before the adapter is built so the first display can already include pending
		// uploads.
		getUploadBeanListFromDB();

		// title
		TitleView mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_document);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mTitleView.setRightIconCheckBoxIcon(R.drawable.checkbox_sequence_time_name);
		mTitleView.setRightCheckBoxListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only filerList is sorted; upload beans are re-added ahead of it, so pending
				// uploads stay at the top under either order.
				if (((CheckBox) v).isChecked()) {
					NSMeapLogger.i("Name Sort");
					FileBeanListNameSorter sorter = new FileBeanListNameSorter();
					Collections.sort(filerList, sorter);
					mList.clear();
					mList.addAll(uploadBeanList);
					mList.addAll(filerList);
					adapter.notifyDataSetChanged();
				} else {
					NSMeapLogger.i("Time Sort");
					FileBeanListTimeSorter sorter = new FileBeanListTimeSorter();
					Collections.sort(filerList, sorter);
					mList.clear();
					mList.addAll(uploadBeanList);
					mList.addAll(filerList);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// buttons
		this.findViewById(R.id.button_upload_file).setOnClickListener(this);
		this.findViewById(R.id.button_document_edit).setOnClickListener(this);
		no_document = (LinearLayout) this.findViewById(R.id.layout_no_document);

		// for ListView
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.list_document_personal);
		// The adapter holds mList itself, so every rebuild must clear and refill that same list
		// and then call notifyDataSetChanged.
		adapter = new FileUploadAdapter(context, handler, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		// loading
		showDialogLoading();

		// swipe menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// rename
				SwipeMenuItem renameItem = new SwipeMenuItem(getApplicationContext());
				renameItem.setBackground(new ColorDrawable(Color.rgb(0x6f, 0xdf, 0xC9)));
				renameItem.setIcon(R.mipmap.icon_document_menu_rename);
				// Forty dp become 80 px on a display with density 2.0, through dp2px.
				renameItem.setWidth(dp2px(40));
				renameItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(renameItem);

				// share
				SwipeMenuItem shareItem = new SwipeMenuItem(getApplicationContext());
				shareItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0xCD, 0x7a)));
				shareItem.setIcon(R.mipmap.icon_document_menu_share);
				shareItem.setWidth(dp2px(40));
				shareItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(shareItem);

				// delete
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x53, 0x49)));
				deleteItem.setWidth(dp2px(40));
				deleteItem.setIcon(R.mipmap.icon_document_menu_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnSwipeListener(new OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		listView.setOnMenuItemClickListener(this);

		// send request
		sendRequest(page, filerId);
	}

	@Override
	public void onResume() {
		super.onResume();

		showDialogLoading();
		// Resetting page keeps returning to the screen on the first page, for example after
		// editing or uploading elsewhere.
		page = 0;
		sendRequest(page, filerId);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 1 is the one used when LocalUploadDocumentActivity is started from the
		// upload button.
		case 1:
			// 获取需要上传的文件列表
			if (data != null) {
				// 清空上传
				uploadBeanList.clear();

				// 从intent接收文档列表
				if (data.getExtras().getSerializable("FileBeanListUpload") != null) {
					// The extra is cast to a list of FileBean without a type check; a list of
					// other objects would fail on the loop below.
					List<FileBean> list = (List<FileBean>) data.getExtras().getSerializable("FileBeanListUpload");

					// 判断是否为空
					if (list != null && list.size() > 0) {
						// show length
						NSMeapLogger.i("" + list.size());

						// for
						for (FileBean bean : list) {
							NSMeapUploadBean b = new NSMeapUploadBean();
							b.setFileName(bean.getName());
							b.setFilePath(bean.getFile().getAbsolutePath());
							// The size is narrowed to int, so a file over Integer.MAX_VALUE bytes
							// would be stored with a wrapped value.
							b.setFileSize((int) bean.getSize());
							b.setState(5);
							b.setTime(new Date().getTime());

							uploadBeanList.add(b);

							// show names
							NSMeapLogger.i("" + bean.getName());
						}

						// 刷新
						mList.clear();
						mList.addAll(uploadBeanList);
						mList.addAll(filerList);
						adapter.notifyDataSetChanged();
					}

				}
			}

			// reread data
			getUploadBeanListFromDB();

			// ui刷新需要在ui线程中新建一个Runnable
			handler.post(new Runnable() {
				@Override
				public void run() {
					showEmptyView(listView, true);
					showEmptyView(no_document, false);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Any position up to and including the item count passes this check before adapter.getItem
		// is called.
		if (position <= adapter.getCount()) {
			Object object = adapter.getItem(position);

			// object as FileBean
			if (object instanceof FileBean) {
				FileBean fileBean = (FileBean) object;
				// for items
				switch (index) {
				case 0:
					doRename(context, handler, fileBean);
					break;
				case 1:
					doShare(context, handler, fileBean);
					break;
				case 2:
					doDelete(context, handler, fileBean);
					break;
				}
			} else if (object instanceof NSMeapUploadBean) {
				NSMeapUploadBean uploadBean = (NSMeapUploadBean) object;

				// For an upload row the rename and share items are greyed out and only index 2,
				// delete, acts.
				menu.getMenuItem(0).setBackground(new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
				menu.getMenuItem(1).setBackground(new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
				switch (index) {
				case 2:
					// The record is removed from the upload database by file id, then the database
					// is reread so the row drops out of the rebuilt list.
					uploadHelper.deleteUploadByfileID(uploadBean.getFileID());
					// reread data
					getUploadBeanListFromDB();
					mList.clear();
					mList.addAll(uploadBeanList);
					mList.addAll(filerList);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position <= adapter.getCount()) {
			// The item is read at position minus one, while onMenuItemClick reads at position
			// itself.
			Object object = adapter.getItem(position - 1);

			// object as FileBean
			if (object instanceof FileBean) {
				FileBean bean = (FileBean) object;
				// An entry opens the single-document screen when it is not a folder or when its id
				// is empty.
				if (bean.getId().equals("") || !bean.isFolder()) {
					Intent intent = new Intent();
					intent.setClass(context, DownloadSingleDocumentActivity.class);
					intent.putExtra("FileBean", bean);
					AppManager.getAppManager().startActivity(this, intent, getString(R.string.radio_button_document_personal));
				}
			} else if (object instanceof NSMeapUploadBean) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_document_edit:
			Intent intent2 = new Intent();
			intent2.setClass(context, EditDocumentPersonalActivity.class);
			intent2.putExtra("filerId", filerId);
			AppManager.getAppManager().startActivity(this, intent2, "");
			break;
		case R.id.button_upload_file:
			// 选择上传文档
			Intent intent = new Intent(context, LocalUploadDocumentActivity.class);
			intent.putExtra("filerId", filerId);
			// Started for result with code 1 so the chosen files come back through
			// onActivityResult.
			AppManager.getAppManager().startActivityForResult(this, intent, 1, "");
			break;
		}
	}

	// 发送请求
	private void sendRequest(int page, String filerId) {
		// Stores the arguments first so handler reloads and refreshes reuse the same page and
		// folder.
		this.page = page;
		this.filerId = filerId;
		// The trailing "1" is passed unchanged on every listing request; the result comes back to
		// the handler as code 1 or 2.
		DocumentRequest.findFilerRelation(context, handler, page, SIZE_1000, filerId, "1");
	}

	// dp转px
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void showEmptyView(View emptyView, boolean show) {
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	// 获取正在上传文档列表
	private void getUploadBeanListFromDB() {
		uploadBeanList.clear();
		// Any record whose state is not 4 is kept, so every other state, including the 5 set for
		// newly picked files, is listed.
		List<NSMeapUploadBean> uploadList = uploadHelper.getAllUploadBean();
		if (uploadList != null && uploadList.size() > 0) {
			for (NSMeapUploadBean uploadBean : uploadList) {
				switch (uploadBean.getState()) {
				case 4:
					// 已上传完成的不显示
					break;
				default:
					uploadBeanList.add(uploadBean);
					break;
				}
			}
		}
	}

	private void doRename(final Context context, final Handler handler, final FileBean fileBean) {
		final String fileName = fileBean.getName();
		final String extension = DocumentUtils.getExtensionName(fileName);
		final String fileNameNoExtension = DocumentUtils.getFileNameNoExtension(fileName);
		// Folders are renamed by full name, files only by the part before the extension, which is
		// re-attached on confirm.
		final String originalName = fileBean.isFolder() ? fileName : fileNameNoExtension;

		DialogRename dialog = new DialogRename(context,
				originalName,
				new DialogRename.OnFinishListener() {
					public boolean onFinish(String text) {
						// Returning false on empty text keeps the dialog open; returning true lets
						// it close after the request is sent.
						if (TextUtils.isEmpty(text)) {
							// empty
							NSMeapToast.showToast(context, R.string.toast_document_rename_null);
							return false;
						} else {
							// doRename
							if (fileBean.isFolder()) {
								DocumentRequest.renameFiler(context, handler, fileBean.getId(), text);
							}
							else {
								// With extension "pdf" and typed text "summary", the new name is
								// "summary.pdf"; the user cannot change the extension here.
								String newFileName = text + "." + extension;
								DocumentRequest.renameFilerRelation(context, handler, fileBean.getId(), newFileName);
							}
							return true;
						}
					}
				});
		dialog.show();
	}

	private void doShare(Context context, Handler handler, final FileBean fileBean) {
		// share
		initShareDialog(context, handler, fileBean);
		mDialog.show();
	}

	private void doDelete(final Context context, final Handler handler, FileBean fileBean) {
		// Wraps the single entry in a list because the delete request and the confirm dialog work
		// on lists.
		List<FileBean> list = new ArrayList<FileBean>();
		list.add(fileBean);

		// confirm
		if (list.size() > 0) {
			showDialogDelete(context, handler, list);
		}
		else {
			NSMeapToast.showToast(context, R.string.toast_document_select_delete);
		}
	}

	// dialog-确认对话框
	private void showDialogDelete(final Context context, final Handler handler, final List<FileBean> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_delete_title);
		builder.setMessage(R.string.dialog_delete_message);
		builder.setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() { // 是
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (list.size() > 0) {
							// The request runs only after confirmation; its outcome arrives
							// through the handler, which reloads and toasts.
							DocumentRequest.delFilerRelation(context, handler, list);
						} else {
							NSMeapToast.showToast(context, R.string.toast_document_select_delete);
						}
					}
				});
		builder.setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() { // 否
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 成功回调
	 * 
	 * @param context
	 * @param msg
	 */
	private void handleSuccess(Context context, Message msg) {
		// Called for code 1 only, after a listing request.
		dismissDialogLoading();

		// 刷新数据
		filerList.clear();
		// Clearing all three lists and notifying before the parse means a response never mixes
		// with rows from the previous one.
		uploadBeanList.clear();
		mList.clear();
		adapter.notifyDataSetChanged();
		getUploadBeanListFromDB();

		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = DocumentListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(listView, true);
							showEmptyView(no_document, false);

							filerList.addAll(list);
							mList.addAll(uploadBeanList);
							mList.addAll(filerList);
							adapter.notifyDataSetChanged();
						}
						else {
							/*
							 * 当设备断网时，即便BigIo-Service-Sdk没有成功从网络获取到文件列表
							 * ，可是本地断点续传文档仍有显示的需求 因此，要在这里判断本地断点续传文档列表是否为空
							 * 不能完全依赖filerList的大小
							 */
							if (uploadBeanList.size() > 0) {
								showEmptyView(listView, true);
								showEmptyView(no_document, false);

								mList.addAll(uploadBeanList);
								mList.addAll(filerList);
								adapter.notifyDataSetChanged();
							}
							else {
								showEmptyView(listView, false);
								showEmptyView(no_document, true);
							}
						}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						// With no response bean the lists stay empty after the clearing above, and
						// only the error bean is logged.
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
	 * 失败回调
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Used for the listing failure code and for every failed rename, delete, save or share
		// code.
		dismissDialogLoading();

		// 刷新数据
		getUploadBeanListFromDB();

		if (uploadBeanList.size() > 0) {
			// When uploads exist, mList is rebuilt from them followed by the server entries.
			// With no uploads, mList is left as it was.
			mList.clear();
			mList.addAll(uploadBeanList);
			// filerList is not cleared, so the last server entries stay visible below the uploads.
			mList.addAll(filerList);

			// ui刷新需要在ui线程中新建一个Runnable
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}

		// Passes the message on to the base class overload with the activity context.
		handleFailure(context, msg);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// The refresh header is stopped after a fixed 2000 ms whether or not the request has
		// answered, and the time is stored in month-day hour:minute form.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				listView.setRefreshTime(RefreshTime.getRefreshTime(context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}

		}, 2000);

		// Reloads the same page and folder as the last request rather than resetting to page 0.
		sendRequest(page, filerId);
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

		// Without hasMore set, only the header timer runs and no request is sent.
		if (hasMore) {
			sendRequest(page, filerId);
		}
	}

	/* ************************文档分享逻辑************************ */

	private void initShareDialog(final Context context, final Handler handler, final FileBean fileBean) {
		// fileBean
		final List<FileBean> list = new ArrayList<FileBean>();
		// Share works on a one-item list so the more and contact branches share the same list
		// handling.
		list.add(fileBean);

		mDialog = new ShareDialog2(getActivity());
		mDialog.setMulClick(new ShareDialog2.MulClick() {

					@Override
					public void more() {
						if (list.size() > 0) {
							String url = "";

							for (FileBean fileBean : list) {
								if (url.equals("")) {
									url = DocumentBaseActivity.getFileDownloadUrl(context, fileBean.getFileToken(), "");
								} else {
									// Several entries would be joined with a blank line between
									// links; with one entry the text is a single link.
									url = url + "\n\n" + DocumentBaseActivity.getFileDownloadUrl(context, fileBean.getFileToken(), "");
								}
							}

							shareMore(url);
						} else {
							NSMeapToast.showToast(context, R.string.toast_document_select_share);
						}
					}

					@Override
					public void cancel() {

					}

					@Override
					public void contact() {
						if (list.size() > 0) {
							// The static callback is set before the user picker opens, so the
							// chosen users lead to a share request for this entry.
							RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
								@Override
								public void doNext(List<User> users) {
									// An empty selection only toasts and sends nothing.
									if (users.size() > 0) {
										DocumentRequest.createShareFiler(context, handler, list, users);
									} else {
										NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
									}
								}
							};
							Intent intent = new Intent(context, SelectUserActivity.class);
							AppManager.getAppManager().startActivity(PersonalDocumentActivity.this, intent, "");
						} else {
							NSMeapToast.showToast(context, R.string.toast_document_select_share);
						}
					}
				});
	}

	private void shareMore(String emailBody) {
		// Sends the link text through the system chooser as a plain-text share with a fixed
		// subject line.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		// 设置弹出框标题
		startActivity(Intent.createChooser(shareIntent, "请选择要分享到的软件"));
	}
}
