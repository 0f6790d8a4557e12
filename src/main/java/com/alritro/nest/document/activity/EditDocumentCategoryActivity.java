/*
 * Shows a server-backed list of documents in selection mode, filtered by a category chosen from a
 * radio group, and lets the user pick items to save or download. Each request fetches a page of
 * ten rows through DocumentRequest. The reply comes back to the handler, which sends page 0 to
 * handleSuccess to replace the list and later pages to handlePageSuccess to append. Selections are
 * kept per category in mapFileBean, so they survive tab switches and reloads and are reapplied to
 * fresh rows by id. Save passes only the current list's selected rows to SaveDocumentActivity,
 * while download passes the whole map to TransferListActivity.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launching intent must carry both DOC_TYPE and FILE_TYPE string extras, because onCreate
 * calls equals on both values.
 */
public class EditDocumentCategoryActivity extends DocumentBaseActivity {

	private TitleView mTitleView;
	private Context context;
	
	private TextView button_save, button_download;
	private PullToRefreshListView listView;
	private FileAdapter adapter;
	/**
	 * Rows currently loaded for the selected category, across all pages fetched so far; it is
	 * handed to the adapter, and each change to it is followed by notifyDataSetChanged.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	/**
	 * Selected rows per category code, using the same codes the radio group writes into fileType.
	 * An entry is replaced whenever that category's selection changes and removed once it drops to
	 * nothing; only non-empty lists are ever put, so an empty map means nothing is selected
	 * anywhere.
	 */
	private Map<String, List<FileBean>> mapFileBean = new HashMap<String, List<FileBean>>();
	/**
	 * Index of the most recently requested page; the handler reads it to decide between replacing
	 * and appending the results.
	 */
	private int page = 0;
	/**
	 * Set when the last page came back full with ten rows, meaning a pull-up may fetch more.
	 */
	private boolean hasMore = false;
	
	private TextView no_document;
	private String docType = "";//传过来的文件类型
	/**
	 * Current category code, sent with each request and used as the key into mapFileBean.
	 */
	private String fileType = "";
	
	/**
	 * Created while the activity is constructed, so its callbacks run on the main thread and can
	 * touch the list, adapter and title directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 请求成功
			case 3:
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			// 请求失败
			case 4:
				// Undoing the increment made in onPullUpToRefresh means the next pull-up asks for
				// the same page again instead of skipping it.
				if (page > 0) {
					page--;
				}
				handleFailure(msg);
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_edit_category);
		context = this;
		Bundle bundle = getIntent().getExtras();  
		docType = bundle.getString("DOC_TYPE");
		fileType = bundle.getString("FILE_TYPE");
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_category);
		mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
		// Selects or clears every loaded row, then rebuilds this category's entry in mapFileBean
		// from the flags. handlePageSuccess later swaps in a listener of its own.
		mTitleView.setRightCheckBoxListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
							for (FileBean fileBean : filerList) {
								fileBean.setIsSelected(true);
							}
						} else {
							mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
							for (FileBean fileBean : filerList) {
								fileBean.setIsSelected(false);
							}
						}
						
						List<FileBean> list = new ArrayList<FileBean>();
						for (FileBean fileBean : filerList) {
							if (fileBean.isSelected()) {
								list.add(fileBean);
							}
						}
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							mapFileBean.put(fileType, list);
						} else {
							if (mapFileBean.get(fileType) != null && !mapFileBean.get(fileType).isEmpty()) {
								mapFileBean.remove(fileType);
							}
						}
						
						adapter.notifyDataSetChanged();
					}
				});
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_document_category);
		// Switching category resets to page 0, so the reply goes to handleSuccess, which replaces
		// the rows and reapplies any selection remembered for the new category.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//监听器

					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						if (id == R.id.radio_button_document_category_recent) {
							fileType = "";// 最近
						} else if (id == R.id.radio_button_document_category_document) {
							fileType = "1";// 1、文档
						} else if (id == R.id.radio_button_document_category_image) {
							fileType = "2";// 2、图片
						} else if (id == R.id.radio_button_document_category_media) {
							fileType = "3";// 3、视频
						} else if (id == R.id.radio_button_document_category_other) {
							fileType = "0";// 0、其他
						}
						
						// The listener is registered before the initial radio button is checked
						// below, and checking it can fire the listener while listView is still
						// unassigned.
						if (listView != null) {
							listView.onRefreshComplete();
						}
						page = 0;
						sendRequest(page, docType, fileType);
					}

				});
		
		/**
		 * 判断选中
		 */
		if (fileType.equals("")) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_document_category_recent);
			radioButton.setChecked(true);
		} else if (fileType.equals("1")) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_document_category_document);
			radioButton.setChecked(true);
		} else if (fileType.equals("2")) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_document_category_image);
			radioButton.setChecked(true);
		} else if (fileType.equals("3")) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_document_category_media);
			radioButton.setChecked(true);
		} else if (fileType.equals("0")) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_document_category_other);
			radioButton.setChecked(true);
		}
		
		no_document = (TextView) findViewById(R.id.no_document);
		listView = (PullToRefreshListView) findViewById(R.id.list_document_recent);
		// Both directions start enabled: pull down reloads page 0 and pull up loads the next page.
		// The success handlers narrow this to PULL_FROM_START once a short page marks the end.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		button_save = (TextView) findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
		
		button_download = (TextView) findViewById(R.id.button_download);
		button_download.setOnClickListener(this);
		
		// A docType of "1" hides the save action; any other value shows it.
		if (docType.equals("1")) {
			button_save.setVisibility(View.GONE);
		} else {
			button_save.setVisibility(View.VISIBLE);
		}
		
		// The second argument carries docType and the third the category code, the order
		// sendRequest forwards to DocumentRequest.
		sendRequest(page, docType, fileType);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indices, as the lookup below shows, and
		// positions past the item count are ignored. With 10 items, position 10 maps to item 9 and
		// position 11 returns early.
		if (position > adapter.getCount()) {
			return;
		}
		FileBean fileBean = adapter.getItem(position - 1);
		
		// The row's checkbox is flipped directly and the bean takes its new state, so the row view
		// and the data agree without a full rebind.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
		checkBox.setChecked( !checkBox.isChecked());
		fileBean.setIsSelected(checkBox.isChecked());
		
		// Rebuilds this category's selection from the flags of all loaded rows, replacing its map
		// entry or dropping it when nothing is selected.
		List<FileBean> list = new ArrayList<FileBean>();
		for (FileBean fileBean2 : filerList) {
			if (fileBean2.isSelected()) {
				list.add(fileBean2);
			}
		}
		NSMeapLogger.i("list.size() :: " + list.size());
		if (list.size() > 0) {
			mapFileBean.put(fileType, list);
		} else {
			if (mapFileBean.get(fileType) != null && !mapFileBean.get(fileType).isEmpty()) {
				mapFileBean.remove(fileType);
			}
		}
		
		// Download is disabled while any selected item is a folder, and enabled otherwise.
		boolean hasFolder = false;
		for (List<FileBean> selected : mapFileBean.values()) {
			for (FileBean fileBean3 : selected) {
				if (fileBean3.isFolder()) {
					hasFolder = true;
				}
			}
		}
		if (hasFolder) {
			button_download.setEnabled(false);
		} else {
			button_download.setEnabled(true);
		}
		// The title shows the select_all_no text only when this category's selected count equals
		// the number of rows loaded so far. For example, 10 of 10 loaded rows selected switches
		// it, while 9 of 10 keeps the select_all text.
		List<FileBean> list2 = mapFileBean.get(fileType);
		if (list2 != null) {
			if (list2.size() != filerList.size()) {
				mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
			} else {
				mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
			}
		} else {
			mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save://保存到
			// Save uses only the selected rows of the currently loaded category, not the
			// per-category map, and closes this screen after starting SaveDocumentActivity.
			List<FileBean> list = new ArrayList<FileBean>();
			for (FileBean fileBean : filerList) {
				if (fileBean.isSelected()) {
					list.add(fileBean);
				}
			}
			if (list.size() > 0) {
				Intent intent = new Intent(context, SaveDocumentActivity.class);
				intent.putExtra("FileBeanList", (Serializable) list);
				AppManager.getAppManager().startActivity(EditDocumentCategoryActivity.this, intent, "");
				finish();
			} else {
				NSMeapToast.showToast(context, R.string.toast_document_select_save);
			}
			break;
		case R.id.button_download://下载
			// The whole map goes to the transfer screen, so selections from every category are
			// downloaded. With nothing selected anywhere the map is empty and a toast is shown
			// instead.
			if (mapFileBean.isEmpty()) {
				NSMeapToast.showToast(context, R.string.toast_document_select_download);
			}
			// The break after the first launch keeps it to a single transfer screen carrying the
			// entire map.
			for (Map.Entry<String, List<FileBean>> entry : mapFileBean.entrySet()) {
				NSMeapLogger.i("key= " + entry.getKey() + " , value= " + entry.getValue());
				List<FileBean> list2 = mapFileBean.get(entry.getKey());
				if (list2 != null) {
					Intent intent = new Intent(context, TransferListActivity.class);
					intent.putExtra("MapFileBeanDownload", (Serializable) mapFileBean);
					intent.putExtra("transfer",
							TransferListActivity.TRANSFER_DOWNLOAD);
					AppManager.getAppManager().startActivity(EditDocumentCategoryActivity.this, intent, "");
					break;
				} else {
					NSMeapToast.showToast(context, R.string.toast_document_select_download);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resetting page to 0 routes the reply to handleSuccess, which clears the list. hasMore is
		// set so pull-up works again until a short page arrives.
		page = 0;
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		sendRequest(page, docType, fileType);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is advanced before the check. When hasMore is false no request goes out and
		// only pulling from the start is allowed, so pull-up cannot run again until a pull-down
		// resets page to 0.
		page++;
		NSMeapLogger.i("page :: " + page);
		if (hasMore) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, docType, fileType);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * 显示无内容时的界面
	 * @param emptyView
	 * @param show
	 */
	private void showEmptyView(View emptyView, boolean show) {
		// Does nothing when the view is null.
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * sendRequest
	 * @param page
	 * @param fileType
	 * @param fileSort
	 */
	private void sendRequest(int page, String fileType, String fileSort) {
		// Stored before the request so the handler, which reads the field when the reply arrives,
		// knows which page the reply belongs to.
		this.page = page;
		// Asks for 10 rows per page; both success handlers treat fewer than 10 as the last page.
		DocumentRequest.getFileRelationBySort(context, handler, page, 10, fileType, fileSort);
	}
	
	/**
	 * 首次请求成功
	 * @param context
	 * @param msg
	 */
	private void handleSuccess(Context context, Message msg) {
		listView.onRefreshComplete();
		dismissDialogLoading();
		// The old rows are cleared and the adapter notified before parsing, so a failed or empty
		// reply leaves an empty list instead of rows from the previous category.
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = response.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = null;
						list = DocumentListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							showEmptyView(no_document, false);
							for (FileBean fileBean : list) {
								// Each row is flagged with setIsEdit(true) before it is shown.
								fileBean.setIsEdit(true);
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							// A full page of 10 keeps pull-up enabled. A reply with 7 rows, for
							// example, sets hasMore false and allows only pull-down.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
							// Rows arrive as new objects, so the remembered selection for this
							// category is reapplied by matching ids. For example, three remembered
							// ids among ten loaded rows mark those three and leave the select_all
							// text.
							List<FileBean> list2 = mapFileBean.get(fileType);
							if (list2 != null) {
								if (list2.size() > 0) {
									for (FileBean fileBeanSelect : list2) {
										for (FileBean fileBeanItem : filerList) {
											if (fileBeanSelect.getId().equals(fileBeanItem.getId())) {
												fileBeanItem.setIsSelected(true);
											}
										}
									}
								}
								if (list2.size() != filerList.size()) {
									mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
								} else {
									mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
								}
							} else {
								mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
							}
						} else {
							// An empty first page shows the no_document view; it is hidden again
							// only when a later first page has rows.
							showEmptyView(no_document, true);
						}
					} else {
						// A reply without a response bean is treated as an error and only logged.
						DataBean error = response.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + error.toJson());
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
	 * 翻页请求成功
	 * @param context
	 * @param msg
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Unlike handleSuccess, existing rows are kept and the new page is appended.
		listView.onRefreshComplete();
		dismissDialogLoading();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = response.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = null;
						list = DocumentListJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							for (FileBean fileBean : list) {
								fileBean.setIsEdit(true);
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
							
							// The remembered selection is matched against every loaded row, not
							// only the new page. The select-all control then gets a new listener,
							// chosen by whether the remembered count equals the loaded count.
							List<FileBean> list2 = mapFileBean.get(fileType);
							if (list2 != null) {
								if (list2.size() > 0) {
									for (FileBean fileBeanSelect : list2) {
										for (FileBean fileBeanItem : filerList) {
											if (fileBeanSelect.getId().equals(fileBeanItem.getId())) {
												fileBeanItem.setIsSelected(true);
											}
										}
									}
								}
								if (list2.size() != filerList.size()) {
									mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
									// Behaves like the listener set in onCreate: a checked box
									// selects every loaded row and an unchecked box clears them.
									mTitleView.setRightCheckBoxListener(new View.OnClickListener() {
								
												@Override
												public void onClick(View v) {
													if (((CheckBox) v).isChecked()) {
														mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
														((CheckBox) v).setChecked(true);
														for (FileBean fileBean : filerList) {
															fileBean.setIsSelected(true);
														}
													} else {
														mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
														((CheckBox) v).setChecked(false);
														for (FileBean fileBean : filerList) {
															fileBean.setIsSelected(false);
														}
													}
													
													List<FileBean> list = new ArrayList<FileBean>();
													for (FileBean fileBean : filerList) {
														if (fileBean.isSelected()) {
															list.add(fileBean);
														}
													}
													NSMeapLogger.i("list.size() :: " + list.size());
													if (list.size() > 0) {
														mapFileBean.put(fileType, list);
													} else {
														if (mapFileBean.get(fileType) != null && !mapFileBean.get(fileType).isEmpty()) {
															mapFileBean.remove(fileType);
														}
													}
													
													adapter.notifyDataSetChanged();
												}
											});
								} else {
									mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
									// In this variant the meaning is reversed. When the box ends
									// up unchecked every loaded row is selected, and when it ends
									// up checked every row is cleared; the box keeps the state the
									// click gave it.
									mTitleView.setRightCheckBoxListener(new View.OnClickListener() {
								
												@Override
												public void onClick(View v) {
													if (!((CheckBox) v).isChecked()) {
														mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
														((CheckBox) v).setChecked(false);
														for (FileBean fileBean : filerList) {
															fileBean.setIsSelected(true);
														}
													} else {
														mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
														((CheckBox) v).setChecked(true);
														for (FileBean fileBean : filerList) {
															fileBean.setIsSelected(false);
														}
													}
													
													List<FileBean> list = new ArrayList<FileBean>();
													for (FileBean fileBean : filerList) {
														if (fileBean.isSelected()) {
															list.add(fileBean);
														}
													}
													NSMeapLogger.i("list.size() :: " + list.size());
													if (list.size() > 0) {
														mapFileBean.put(fileType, list);
													} else {
														if (mapFileBean.get(fileType) != null && !mapFileBean.get(fileType).isEmpty()) {
															mapFileBean.remove(fileType);
														}
													}
													
													adapter.notifyDataSetChanged();
												}
											});
								}
							} else {
								mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
							}
						} else {
							// An empty page marks the end of paging and shows a toast.
							hasMore = false;
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}
					} else {
						DataBean error = response.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + error.toJson());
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
	 * 请求失败
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Stops the refresh indicator and loading dialog here, then leaves the rest of the failure
		// handling to the inherited two-argument handleFailure.
		listView.onRefreshComplete();
		dismissDialogLoading();
		handleFailure(context, msg);
	}
}
