/*
 * Lists the files of one public document folder, whose id comes from the "filerId" intent extra,
 * ten entries per page. The user marks files to pass to the save or download screens. Each request
 * posts its result back to the handler. There, codes 25 and 26 either replace the list (page 0) or
 * append to it, and a failure steps the page counter back. Pull-down resets paging and pull-up
 * advances it. Selection state lives in the FileBean objects of filerList, which the adapter shows
 * and the buttons read.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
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
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共文档集合编辑
 */
public class EditDocumentPublicActivity extends DocumentBaseActivity {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Backs the adapter: handleSuccess clears and refills it, handleSuccessPage appends to it, and
	 * each bean's selected flag is what save and download collect.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	private TextView no_document;
	private PullToRefreshListView listView;
	private FileAdapter adapter;
	private CheckBox selectAll;
	/**
	 * Zero-based page index sent with each request; 0 means the response replaces the list instead
	 * of extending it.
	 */
	private int page = 0;
	/**
	 * True only after a page came back with the full 10 entries; pull-up sends a request only
	 * while this is set.
	 */
	private boolean hasMore = false;
	/**
	 * Stays empty when the intent carries no extras.
	 */
	private String filerId = "";
	private TextView button_save;
	private TextView button_download;
	/**
	 * Returning false from the callback lets the Handler's own handleMessage run as well after
	 * these cases.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Undoes the pull-up increment so the next pull-up asks for the same page again, e.g.
			// page 2 fails, page drops back to 1, and the next pull-up requests 2.
			case 26:
				listView.onRefreshComplete();
				if (page > 0) {
					page--;
				}
				dismissDialogLoading();
				handleFailure(msg);
				break;
			case 25:
				listView.onRefreshComplete();
				dismissDialogLoading();
				// Page 0 comes from the first load or a pull-down, so the list is rebuilt; any
				// higher page is appended.
				if (page == 0) {
					handleSuccess(msg);
				} else {
					handleSuccessPage(context, msg);
				}
				break;

			// These codes skip the page bookkeeping; 7 and 19 go through handleSuccess, which
			// clears and refills the list.
			case 8:
				dismissDialogLoading();
				handleFailure(msg);
				break;
			case 7:
				dismissDialogLoading();
				NSMeapToast.showToast(context, R.string.toast_document_save_success);
				handleSuccess(msg);
				break;
			case 20:
				dismissDialogLoading();
				handleFailure(msg);
				break;
			case 19:
				dismissDialogLoading();
				handleSuccess(msg);
				break;

			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_edit_public);
		context = this;
		// Guards the getString call, since getExtras returns null when the intent has no extras.
		if (this.getIntent().getExtras() != null) {
			filerId = this.getIntent().getExtras().getString("filerId");
		}
		TitleView mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_document_edit);
		mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
		mTitleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		selectAll = (CheckBox) findViewById(R.id.checkbox_document_select);
		selectAll.setOnClickListener(this);

		no_document = (TextView) findViewById(R.id.no_document);

		listView = (PullToRefreshListView) findViewById(R.id.list_document_edit);
		button_save = (TextView) findViewById(R.id.button_save);
		button_download = (TextView) findViewById(R.id.button_download);
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Both pull directions are on until a short page narrows it to pull-from-start.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_download).setOnClickListener(this);
		// The loading dialog is dismissed by whichever handler case receives the result of this
		// first page-0 request.
		showDialogLoading();
		sendRequest(page, filerId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter index is position - 1, so positions are treated as shifted by one against
		// the adapter.
		if (position <= adapter.getCount()) {
			FileBean fileBean = adapter.getItem(position - 1);
			// Only files toggle; the row's checkbox is flipped first and the bean's flag copies
			// its new state.
			if (!fileBean.isFolder()) {
				CheckBox check = (CheckBox) view.findViewById(R.id.item_document_checkbox);
				check.setChecked(!check.isChecked());
				fileBean.setIsSelected(check.isChecked());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox_document_select:

			// A CheckBox has already toggled when onClick runs, so isChecked is the new state; it
			// marks every bean, folders included.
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
			adapter.notifyDataSetChanged();
			List<FileBean> list = new ArrayList<FileBean>();
			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					list.add(fileBean);
				}
			}
			// The buttons are disabled if any selected entry is a folder, because the loop breaks
			// on the first folder. E.g. selected [file, folder]: the file enables them, then the
			// folder disables them and stops. With nothing selected both are enabled.
			if (list.size() > 0) {
				for (FileBean fileBean : list) {
					if (fileBean.isFolder()) {
						button_save.setEnabled(false);
						button_download.setEnabled(false);
						break;
					} else {
						button_save.setEnabled(true);
						button_download.setEnabled(true);
					}
				}
			} else {
				button_save.setEnabled(true);
				button_download.setEnabled(true);
			}

			break;
		// The selected beans go as a Serializable list under "FileBeanList" and this screen
		// finishes; an empty selection only shows a toast.
		case R.id.button_save:
			List<FileBean> saveFileBeans = new ArrayList<FileBean>();
			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					saveFileBeans.add(fileBean);
				}
			}
			if (saveFileBeans.size() > 0) {
				Intent saveIntent = new Intent(context, SaveDocumentActivity.class);
				saveIntent.putExtra("FileBeanList", (Serializable) saveFileBeans);
				AppManager.getAppManager().startActivity(this, saveIntent, "");
				finish();
			} else {
				NSMeapToast.showToast(context, R.string.toast_document_select_save);
			}
			break;
		// Opens the transfer screen in download mode with DOC_TYPE "3"; unlike save, this screen
		// stays open.
		case R.id.button_download:
			List<FileBean> downloadFileBeans = new ArrayList<FileBean>();
			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					downloadFileBeans.add(fileBean);
				}
			}
			if (downloadFileBeans.size() > 0) {
				Intent intent = new Intent(context, TransferListActivity.class);
				intent.putExtra("FileBeanList", (Serializable) downloadFileBeans);
				intent.putExtra("DOC_TYPE", "3");
				intent.putExtra("transfer", TransferListActivity.TRANSFER_DOWNLOAD);
				AppManager.getAppManager().startActivity(this, intent, "");
			} else {
				NSMeapToast.showToast(context, R.string.toast_document_select_download);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控制何时显示EmptyView
	 * 
	 * @param emptyView
	 * @param isShow
	 *            是否显示EmptyView true 表示显示；false 表示不显示
	 */
	private void showEmptyView(View emptyView, boolean isShow) {
		// A null view is ignored.
		if (emptyView != null) {
			emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private void sendRequest(int page, String filerId) {
		// Page size 10 must match the "< 10" checks that decide whether another page exists.
		DocumentRequest.getPubFilerRelation(context, handler, filerId, page, 10);

	}

	private void handleSuccess(Message msg) {
		// Clearing first means a parse failure or empty response leaves an empty list, not stale
		// rows.
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (null != msg.obj) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context, responseBean);
						if (list.size() > 0) {
							NSMeapLogger.i("list.size() :: " + list.size());
							showEmptyView(no_document, false);
							for (FileBean fileBean : list) {
								if (fileBean.isFolder()) {
								}
								// On a full reload every bean, folders included, is put in edit
								// mode; the page-append path marks only files.
								fileBean.setIsEdit(true);
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							// A short page is the last one. E.g. 7 entries gives hasMore false and
							// pull-from-start only. Exactly 10 keeps both modes, so the next
							// pull-up may return nothing.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty first page shows the no-document placeholder.
							showEmptyView(no_document, true);
							hasMore = false;
						}
					} else {
						// A missing response bean means the server sent an error body, which is
						// only logged; an exception thrown here is swallowed by the catch below.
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
	 * Append variant for pages above 0: it does not clear filerList and keeps the rows already
	 * shown.
	 */
	private void handleSuccessPage(Context context, Message msg) {
		try {
			if (null != msg.obj) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean responseBean = response.getBody().getResponseBean();

					if (responseBean != null) {
						List<FileBean> list = DocumentListJson.getList(context, responseBean);
						if (list.size() > 0) {
							NSMeapLogger.i("list.size() :: " + list.size());
							showEmptyView(no_document, false);
							for (FileBean fileBean : list) {
								if (!fileBean.isFolder()) {
									fileBean.setIsEdit(true);
								}
							}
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
							// An empty later page ends paging and shows a toast, leaving the rows
							// and empty view as they were.
							hasMore = false;
							listView.setMode(Mode.PULL_FROM_START);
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
	 * Server errors are toasted as code, message and detail joined together; any other failure
	 * object goes to the two-argument handleFailure overload with this activity's context.
	 */
	private void handleFailure(Message msg) {
		if (null != msg.obj) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");

				NSMeapHttpServerErrorException serverException = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = serverException.serverCode;
				String message = serverException.message;
				String detail = serverException.detail;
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
		// Restarts from page 0 and re-enables pull-up, because the reload decides hasMore again.
		page = 0;
		hasMore = true;
		listView.setMode(Mode.BOTH);
		sendRequest(page, filerId);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The counter advances before hasMore is checked; when hasMore is false no request is sent
		// and the refresh indicator is simply closed.
		page++;
		NSMeapLogger.i("page :: " + page);
		if (hasMore) {
			listView.setMode(Mode.BOTH);
			sendRequest(page, filerId);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
		}
	}

}
