/*
 * Shows one document type's files as a paged pull-to-refresh list, filtered by tabs for recent,
 * document, image, media and other files. Tab changes, pull-down and pull-up all go through
 * sendRequest, which records the page and asks DocumentRequest for ten items. The reply reaches
 * the handler, which sends page 0 to a clear-and-replace path and later pages to an append path.
 * The fields page, hasMore and fileType are shared by these paths, and tapping a file opens it in
 * a download screen while the title bar leads to category editing and search.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.EditDocumentCategoryActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDocumentFragment extends DocumentFragment implements PullToRefreshBase.OnRefreshListener2{

	private PullToRefreshListView listView;
	private Context context;
	/**
	 * Built in onActivityCreated over filerList itself, so adding to or clearing that list
	 * followed by notifyDataSetChanged is what changes the rows.
	 */
	private FileAdapter adapter ;
	private TextView no_document;
	
	private List<FileBean> filerList = new ArrayList<FileBean>();
	/**
	 * Zero-based page index of the last request; the handler reads it to choose between replacing
	 * and appending, and a failure steps it back by one.
	 */
	private int page = 0;
	/**
	 * Set to true only after a full page of ten comes back, and only then does pull-up ask for the
	 * next page.
	 */
	private boolean hasMore = false;
	/**
	 * Empty until a folder row is tapped; whatever it holds then is what the edit screen receives
	 * as the parent folder.
	 */
	private String filerId = "";
	private String docType = "";
	/**
	 * Category filter sent with every request: empty for recent, then "1", "2", "3" and "0" for
	 * the document, image, media and other tabs.
	 */
	private String fileType = "";
	
	
	public static CategoryDocumentFragment newInstance() {
		CategoryDocumentFragment fragment = new CategoryDocumentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate captures the context and builds the loading dialog that sendRequest
        // shows, so it must run before any request.
        super.onCreate(savedInstanceState);
        context = getActivity(); 
        // newInstance puts nothing in the arguments, so docType is null unless the caller adds
        // "DOC_TYPE" before the fragment is created.
        docType = getArguments().getString("DOC_TYPE");
        
        NSMeapLogger.i("DOC_TYPE :: " + docType);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_document_category, container, false);
    	
        TitleView mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_category);
        // Back
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // Setting
        mTitleView.setRightMenuIcon(R.mipmap.icon_document_title_right_edit);
        mTitleView.setRightMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent2 = new Intent();
				intent2.setClass(context, EditDocumentCategoryActivity.class);
				intent2.putExtra("filerId", filerId); // 父目录ID
				intent2.putExtra("DOC_TYPE", docType);
				intent2.putExtra("FILE_TYPE", fileType);
				// Both title-bar actions cast the context to DocumentActivity, so the fragment
				// must be hosted by one or the tap throws ClassCastException.
				AppManager.getAppManager().startActivity(((DocumentActivity)context), intent2, "");
            }
        });
        mTitleView.setRightIcon(R.drawable.button_title_right_search);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intentToSearchTab = new Intent(context, SearchTabActivity.class);
        		intentToSearchTab.putExtra("index", R.string.text_indicator_document);
        		AppManager.getAppManager().startActivity(((DocumentActivity)context), intentToSearchTab, "");
            }
        });
        
        
     // 点击选项卡监听
		RadioGroup group = (RadioGroup)view.findViewById(R.id.radio_group_document_category);
		// Every tab switch resets to page 0 and reloads, so the reply clears the list instead of
		// appending to the previous tab's rows.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_button_document_category_recent) {
					fileType = "";
					page = 0;
				} else if (checkedId == R.id.radio_button_document_category_document) {
					fileType = "1";
					page = 0;
				} else if (checkedId == R.id.radio_button_document_category_image) {
					fileType = "2";
					page = 0;
				} else if (checkedId == R.id.radio_button_document_category_media) {
					fileType = "3";
					page = 0;
				} else if (checkedId == R.id.radio_button_document_category_other) {
					fileType = "0";
					page = 0;
				}
				
				sendRequest(page, docType, fileType);
			}
		});
		RadioButton rb = ((RadioButton) view.findViewById(R.id.radio_button_document_category_recent));
		// Checking the default tab fires the listener above, so this load already runs with
		// fileType empty.
		rb.setChecked(true);
        
    	no_document = (TextView) view.findViewById(R.id.no_document);
    	listView = (PullToRefreshListView) view.findViewById(R.id.list_document_recent);
    	
    	return view;
    }
    
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FileAdapter(context, filerList);
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Starts with both pulls allowed; the handler narrows this to pull-down only once a short
		// page shows there is nothing more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		
		sendRequest(page, docType, fileType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The refresh list reports positions shifted by one from the adapter, hence position - 1:
		// a tap at position 1 reads item 0.
		if (position <= adapter.getCount()) {
			FileBean bean =	adapter.getItem(position - 1);
			
			// Only a row with a non-empty id that is marked as a folder is treated as a folder;
			// any other row opens the single-document screen with the bean attached.
			if (!bean.getId().equals("") && bean.isFolder()) {
			 	// 文件夹
				filerId = bean.getId();
			} else {
				// 文档
				Intent intentSingleDoc = new Intent();
				intentSingleDoc.setClass(context, DownloadSingleDocumentActivity.class);
				intentSingleDoc.putExtra("FileBean",bean);
				
				AppManager.getAppManager().startActivity(((DocumentActivity) context), intentSingleDoc, "");
			}
		}
	}
	
    @Override
    public void onClick(View v) {
        v.getId();
    }

    
    private void showEmptyView(View view, boolean isShow) {
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Stores the page before requesting so the handler, which sees only the message, can tell a
     * first page from a later one; the page size is fixed at 10.
     */
    private void sendRequest(int page, String docType, String fileSort) {
    	this.page = page;
    	showDialogLoading();
    	DocumentRequest.getFileRelationBySort(context, handler, page, 10, docType, fileSort);	
    }
    
    /**
     * First-page path: the list is emptied up front, so an error reply or an exception leaves an
     * empty list rather than the old rows. With 10 items hasMore becomes true and both pulls stay
     * on; with 7 it becomes false and only pull-down remains; with none the empty notice shows.
     */
    private void handleSuccess(Context context, Message msg) {
		filerList.clear();
		adapter.notifyDataSetChanged();
    	try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<FileBean> list = DocumentListJson.getCategoryList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
				    	if (list.size() > 0) {
				    		showEmptyView(no_document, false);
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
				    		showEmptyView(no_document, true);
				    		hasMore = false;
				    		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				    	}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						// 错误信息Bean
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
     * Later-page path: appends without clearing and parses with DocumentListJson.getList; an empty
     * page turns off pull-up and shows a no-more-data toast instead of the empty notice.
     */
    private void handleSuccessPage(Context context, Message msg) {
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
						// 错误信息Bean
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
     * Server errors are toasted here as message, code and detail run together; any other failure
     * object goes to the base class mapping of network exceptions.
     */
    private void handleFailure(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				
				int serverCode = e.serverCode;
		    	String message = e.message;
		    	String detail = e.detail;
		    	NSMeapLogger.i(message + serverCode + detail);
		    	NSMeapToast.showToast(context, message + serverCode + detail);
			} else {
				handleFailure(context, msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
    }
    
    /**
     * Runs on the looper of the thread that creates the fragment; both outcomes stop the pull
     * animation and the loading dialog before the result is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 接口调用成功的通知
            case 3:
            	listView.onRefreshComplete();
            	dismissDialogLoading();
            	if (page == 0) {
            		handleSuccess(context, msg);
				} else {
					handleSuccessPage(context, msg);
				}
				break;
			// 接口调用失败的通知
            case 4:
            	listView.onRefreshComplete();
            	dismissDialogLoading();
            	// Rolls back the increment made by pull-up so the same page is asked for again: if
            	// page 2 fails, page becomes 1 and the next pull-up requests 2.
            	if (page > 0) {
            		page--;
            	}
            	handleFailure(msg);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
    
    
	@Override
	public boolean onBackPressed() {
		// Without a fragment manager the press is reported as unhandled so the caller can deal
		// with it.
		if (getFragmentManager() == null) {
			return false;
		}
		getFragmentManager().popBackStack();
		return true;
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Page 0 routes the reply through handleSuccess, which replaces the list.
		page = 0;
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest(page, docType, fileType);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With no more pages nothing is sent, so the refresh is completed by hand to stop the
		// spinner and pull-up is removed.
		if (hasMore) {
			page = page + 1;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, docType, fileType);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			// hasMore值为false去除上拉加载更多UI
    		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
