/*
 * Shows a paged, pull-to-refresh listing of public documents in which the user can tick files and
 * open folders, then hands the ticked files back to the calling activity as the "file_list" extra.
 * Every load goes through sendRequest, which records page and filerId and asks DocumentRequest to
 * post its result to handler. The handler sends message 25 to handleSuccess when page is 0, which
 * replaces the list, or to handleSuccessPage otherwise, which appends; message 26 goes to
 * handleFailure. Open folders are kept as a stack of breadcrumb TextViews in navigateLinked,
 * mirrored in layout_document_navigate2, and breadcrumb clicks, back presses and the personal
 * button pop or clear it and reload.
 */
package com.alritro.nest.document.external.activity.fragment;

import android.annotation.SuppressLint;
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
 * 公共文档Fragment
 * 
 */
public class PublicEditDocumentFragment extends DocumentFragment implements PullToRefreshBase.OnRefreshListener2 {
	
	/**
	 * The hosting activity, taken in onCreate; it is cast to Activity to finish it and to launch
	 * the search screen.
	 */
	private Context context;
	private TitleView mTitleView;
	private CheckBox mCheckBoxExpand; //展开地址栏
	private RelativeLayout layout_document_expand;
	private LinearLayout layout_document_navigate2;
	private LinearLayout layout_document_navigate3;
	private PullToRefreshListView listView;
	private View textView;
	private TextView no_document;
	private FileAdapter adapter;
	/**
	 * True only after the latest load returned a full page of 10 rows; onPullUpToRefresh asks for
	 * the next page only while this is true.
	 */
	private boolean hasMore = false;
	
	/**
	 * The rows of the folder being shown; FileAdapter is built on this same list, so it is changed
	 * in place and followed by notifyDataSetChanged.
	 */
	private List<FileBean> filerList = new ArrayList<>();
	/**
	 * Ticked files gathered across every folder visited; the right title button returns this list.
	 */
	private List<FileBean> selectedFileBeanList = new ArrayList<>();//已选择的文件列表
	
	/**
	 * Zero-based page of the latest request; the handler reads it to choose replace or append, and
	 * handleFailure steps it back.
	 */
	private int page = 0;// 实际页数
	/**
	 * Folder whose contents are listed; the empty string stands for the top level, where the right
	 * title button is disabled.
	 */
	private String filerId = "";
	
	/**
	 * Each entry is a breadcrumb view tagged with a folder id (R.id.menu) and a page
	 * (R.id.app_des_key); the top entry is the folder in view.
	 */
	private Stack<View> navigateLinked = new Stack<>();//顶部标题导航栈
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_public_edit, container, false);
		mTitleView = (TitleView) view.findViewById(R.id.title);
		mTitleView.setTitle(R.string.title_document_public);
		
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Back first closes the address panel if it is open, and finishes the activity
				// only when the panel is already hidden.
				if(layout_document_expand.isShown()) {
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
				// Reuses the activity's launching intent as the result; the selection list is an
				// ArrayList, so the cast to Serializable holds.
				Intent intent = getActivity().getIntent();
				intent.putExtra("file_list", (Serializable) selectedFileBeanList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				AppManager.getAppManager().finishActivity((Activity) context);
			}
		});
		
		view.findViewById(R.id.search).setVisibility(View.GONE);
		
		mCheckBoxExpand = (CheckBox) view.findViewById(R.id.checkbox_document_expand);
		mCheckBoxExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					layout_document_expand.setVisibility(View.VISIBLE);
				} else {
					layout_document_expand.setVisibility(View.GONE);
				}
			}
		});
		
		layout_document_expand = (RelativeLayout) view.findViewById(R.id.layout_document_expand);
		view.findViewById(R.id.layout_document_expand_view).setOnClickListener(this);
		view.findViewById(R.id.button_inspect_category).setOnClickListener(this);
		view.findViewById(R.id.button_navigate_personal).setOnClickListener(this);
		
		layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3);
		
		layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2);
		
		/**
		 * 文档列表
		 */
		no_document = (TextView) view.findViewById(R.id.no_document);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_document_public);
		
		// The "no more data" view is inflated without a parent and has its message set here.
		textView = inflater.inflate(R.layout.view_no_more, null);
		textView.setClickable(false);
		
		TextView textView_message = (TextView) textView.findViewById(R.id.textViewMessage);
		textView_message.setText(R.string.text_document_no_data_more);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bind the adapter before the first request, because the response handlers call
		// adapter.notifyDataSetChanged.
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);// 让此部分可以上下拉
		listView.setOnRefreshListener(this);
		
		/**
		 * 请求网络
		 */
		showDialogLoading();
		// The first load asks for page 0 of the top level, so its reply reaches handleSuccess.
		sendRequest(page, filerId);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (filerId.equals("")) {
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
		listView.onRefreshComplete();
		// Item positions are read one higher than list indices, position 0 being the list's header
		// row; for example, position 1 maps to adapter item 0, and positions up to getCount pass.
		if (position <= adapter.getCount()) {
			final FileBean fileBean = adapter.getItem(position - 1);
			// Files, and entries with an empty id, are toggled in place: the row's checkbox flips
			// and its state is copied onto the bean for the selection pass below.
			if (fileBean.getId().equals("") || !fileBean.isFolder()) {
				
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
				checkBox.setChecked(!checkBox.isChecked());
				fileBean.setIsSelected(checkBox.isChecked());
			} else {// 文件夹可进入
				// Entering a folder restarts at page 0 so that its reply replaces the old rows
				// instead of being appended.
				page = 0;
				
				filerId = fileBean.getId();
				
				if (filerId.equals("")) {
					mTitleView.setRightEnable(false);
				} else {
					mTitleView.setRightEnable(true);
				}
				
				showDialogLoading();
				sendRequest(page, filerId);
				
				// The breadcrumb is built in a posted runnable, so it runs after this click has
				// been handled, when filerId already holds the opened folder's id.
				handler.post(new Runnable() {
					@SuppressLint("InflateParams")
					@Override
					public void run() {
						layout_document_navigate3.setVisibility(View.VISIBLE);
						
						String parentId = filerId;
						TextView txt = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate,
							null);
						txt.setText(fileBean.getName());
						NSMeapLogger.e("------第几页面-------" + parentId + "----" + filerId);
						txt.setTag(R.id.menu, parentId);
						// Stores the page field as it is when the runnable runs; right after
						// sendRequest(0, ...) this is 0.
						txt.setTag(R.id.app_des_key, page);
						txt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NSMeapLogger.e("------第几页面-------" + navigateLinked.size() + "----" + (int) v.getTag(R.id.app_des_key));
								// Pops breadcrumbs from the top until one carries the clicked
								// folder id; every popped view with a different id is removed from
								// the bar. Example: stack [A, B, C], click A: C and B are removed,
								// A matches on the third pop and is pushed back, then A's folder
								// is loaded at its stored page. Clicking the top entry matches on
								// the first pop, so nothing is reloaded.
								String parentIdTemp = v.getTag(R.id.menu).toString();
								// This counter shadows the page field and only counts pops.
								int page = 0;
								while (!navigateLinked.isEmpty()) {
									final View linked = navigateLinked.pop();
									page++;
									NSMeapLogger.e("------第几页面---" + parentIdTemp + "---truee----" + linked.getTag(R.id.menu));
									NSMeapLogger.e("------第几页面---" + navigateLinked.size() + "---truee----"
										+ (linked.getTag(R.id.menu).equals(v.getTag(R.id.menu))));
									if (!linked.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												layout_document_navigate2.removeView(linked);
											}
										});
									} else {
										if (page == 1) {
											navigateLinked.add(linked);
										} else {
											navigateLinked.add(linked);
											sendRequest((int) v.getTag(R.id.app_des_key), parentIdTemp);
										}
										break;
									}
								}
							}
						});
						// Push and display the new breadcrumb together so the stack and the bar
						// stay in step.
						navigateLinked.add(txt);
						layout_document_navigate2.addView(txt);
					}
				});
			}
			
			// Each click updates this listing's entries in selectedFileBeanList so that it holds
			// the ones currently selected, which the right button returns.
			List<FileBean> seFileBeanList = new ArrayList<>();
			// FileBean.remove uses equals, so only entries of the current listing are dropped and
			// re-added; files ticked in other folders remain. Example: two ticked here, one then
			// unticked: both removed, one added back.
			for (FileBean fb : filerList) {
				selectedFileBeanList.remove(fb);
				if (fb.isSelected()) {
					seFileBeanList.add(fb);
				}
			}
			if (seFileBeanList.size() > 0) {
				selectedFileBeanList.addAll(seFileBeanList);
			}
			
			NSMeapLogger.i("选中文件：" + seFileBeanList.size());
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_document_expand_view:
				mCheckBoxExpand.setChecked(false);
				layout_document_expand.setVisibility(View.GONE);
				break;
			case R.id.button_inspect_category:
				mCheckBoxExpand.setChecked(false);
				layout_document_expand.setVisibility(View.GONE);
				
				// Stored in the inherited fragment field, which onBackPressed hands the back key
				// to while it is non-null.
				fragment = CategoryDocumentFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("DOC_TYPE", "3");
				commitFragment(this, fragment, bundle);
				break;
			case R.id.search:
				Intent intent = new Intent(context, SearchTabActivity.class);
				AppManager.getAppManager().startActivity((Activity) context, intent, R.string.text_indicator_document);
				break;
			case R.id.button_navigate_personal:
				// Returns to the top level: empties the breadcrumbs, disables the right button
				// through the empty filerId, and reloads page 0.
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();
				page = 0;
				filerId = "";
				
				if (filerId.equals("")) {
					mTitleView.setRightEnable(false);
				} else {
					mTitleView.setRightEnable(true);
				}
				
				sendRequest(page, filerId);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 请求网络
	 * 
	 * @param currentPage
	 *            当前页
	 * @param filerId
	 *            文件夹id
	 */
	private void sendRequest(int currentPage, String filerId) {
		// Records the request so the handler, later pulls and back navigation all work on the same
		// folder and page.
		this.page = currentPage;
		this.filerId = filerId;
		
		// Asks for 10 rows per page; the handlers treat fewer than 10 as the last page.
		DocumentRequest.getPubFilerRelation(context, handler, filerId, currentPage, 10);// size每页数量，page第几页
		
	}
	
	/**
	 * Hides the former fragment and either shows latterFragment again or adds it to
	 * R.id.fragment_document, putting the change on the back stack; here it is called with this,
	 * so the former is never null.
	 */
	private void commitFragment(Fragment formerFragment, Fragment latterFragment, Bundle bundle) {
		if (bundle != null)
			latterFragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		if (formerFragment == null) {
			transaction.add(R.id.fragment_document, latterFragment);
		} else {
			if (latterFragment.isAdded()) {
				transaction.hide(formerFragment).show(latterFragment);
			} else {
				transaction.hide(formerFragment).add(R.id.fragment_document, latterFragment);
			}
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	/**
	 * 是否显示空页面
	 * 
	 * @param view
	 *            显示的view
	 * @param isShow
	 *            是否显示
	 */
	private void showEmptyView(View view, boolean isShow) {
		// A null view is ignored.
		if (view != null)
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 成功处理
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleSuccess(Context context, Message msg) {
		// Clearing before parsing means an error reply or a parse exception leaves an empty list
		// rather than the previous folder's rows.
		listView.onRefreshComplete();
		dismissDialogLoading();
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean bean = response.getBody().getResponseBean();
					
					if (bean != null) {
						/**
						 * 处理返回的数据
						 */
						List<FileBean> fileList = DocumentListJson.getList(context, bean);
						NSMeapLogger.i("list.size() :: " + fileList.size());
						// Non-folders are marked editable. A full page of 10 keeps both pull
						// directions on; for example, 7 rows means the last page, so only
						// pull-down stays.
						if (fileList.size() > 0) {
							showEmptyView(no_document, false);
							for (FileBean fileBean : fileList) {
								if (!fileBean.isFolder()) {
									fileBean.setIsEdit(true);// 不是文件夹可编辑状态
								}
							}
							filerList.addAll(fileList);
							adapter.notifyDataSetChanged();
							/**
							 * 刷新上拉下拉控制
							 */
							if (fileList.size() < 10) {// 已到达最后一页
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {// page+1只有后一页
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
						} else {
							showEmptyView(no_document, true);
						}
					} else {
						// No response bean means the server sent an error body, which is only
						// logged.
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
	 * 成功处理
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleSuccessPage(Context context, Message msg) {
		// Appends the page to the rows already shown, without clearing.
		listView.onRefreshComplete();
		dismissDialogLoading();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
					DataBean bean = response.getBody().getResponseBean();
					if (bean != null) {
						/**
						 * 处理返回的数据
						 */
						List<FileBean> fileList = DocumentListJson.getList(context, bean);
						NSMeapLogger.i("list.size() :: " + fileList.size());
						// An empty page here is the end of the folder, not an empty folder, so a
						// toast is shown and pull-up is turned off instead of the empty view.
						if (fileList.size() > 0) {
							showEmptyView(no_document, false);
							for (FileBean fileBean : fileList) {
								if (!fileBean.isFolder()) {
									fileBean.setIsEdit(true);// 不是文件夹可编辑状态
								}
							}
							filerList.addAll(fileList);
							adapter.notifyDataSetChanged();
							/**
							 * 刷新上拉下拉控制
							 */
							if (fileList.size() < 10) {// 已到达最后一页
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {// page+1只有后一页
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
						} else {
							hasMore = false;
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
	 * 失败处理
	 * 
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Stepping page back means the next pull-up asks for the failed page again; for example, a
		// failing page 2 leaves page at 1, and pulling up requests 2 once more.
		listView.onRefreshComplete();
		dismissDialogLoading();
		if (page > 0) {
			page--;
		}
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i(NSMeapHttpServerErrorException.class.getSimpleName());
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;
				// Server errors are shown as code, message and detail joined together; any other
				// failure object goes to the base class handler.
				NSMeapToast.showToast(context, serverCode + message + detail);
			} else {
				super.handleFailure(context, msg);
			}
			
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		NSMeapLogger.i("");
		// Pull-down reloads page 0 of the current folder, which the handler sends to handleSuccess
		// to replace the rows.
		page = 0;
		hasMore = true;
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest(page, filerId);
		
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up advances the page only while the last page was full; otherwise the refresh
		// spinner is stopped and pull-up is turned off.
		if (hasMore) {
			page++;
			NSMeapLogger.i("page :: " + page);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			
			sendRequest(page, filerId);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * 返回按钮处理
	 * 
	 * @return true,返回已经处理完毕； false,返回未处理完毕，应交给上级Activity处理
	 */
	@Override
	public boolean onBackPressed() {
		// Back is handled in this order: the child fragment, then the open address panel, then the
		// breadcrumbs; with no breadcrumbs it returns false and the activity handles it.
		boolean isProcessed = false;
		if (fragment != null) {
			isProcessed = fragment.onBackPressed();
		} else {
			if (layout_document_expand.isShown()) {
				layout_document_expand.setVisibility(View.GONE);
				isProcessed = true;
			} else {
				NSMeapLogger.e("onBackPressed" + navigateLinked.size());
				if (navigateLinked.size() > 1) {
					// Removes the top breadcrumb, peeks at the one below by popping and pushing it
					// back, and reloads that folder at its stored page.
					View view = navigateLinked.pop();
					layout_document_navigate2.removeView(view);
					View view2 = navigateLinked.pop();
					navigateLinked.add(view2);
					sendRequest((int) view2.getTag(R.id.app_des_key), (String) view2.getTag(R.id.menu));
					isProcessed = true;
				} else if (navigateLinked.size() == 1) {
					// With one breadcrumb left, going back returns to the top level, just as the
					// personal button does.
					layout_document_navigate2.removeAllViews();
					navigateLinked.clear();
					page = 0;
					filerId = "";
					
					if (filerId.equals("")) {
						mTitleView.setRightEnable(false);
					} else {
						mTitleView.setRightEnable(true);
					}
					
					sendRequest(page, filerId);
					isProcessed = true;
				}
			}
		}
		return isProcessed;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 25:// 文档查询成功
					if (page == 0) {
						handleSuccess(context, msg);
					} else {
						handleSuccessPage(context, msg);
					}
					break;
				case 26:// 文档查询失败
					handleFailure(msg);
					break;
				default:
					break;
			}
			return false;
		}
	});
	
}
