/*
 * Runs a server search for documents matching the keyword supplied by the host search tab activity
 * and shows the results in a pull-to-refresh list. A keyword arrives through onChanged, or through
 * onActivityCreated when it was set before the view existed, and the search button repeats the
 * search. sendRequest records the page and hands the handler to SearchDocumentRequest. The handler
 * routes page 0 to handleSuccess, which replaces the shared filerList, and later pages to
 * handlePageSuccess, which appends to it. Pulling down restarts at page 0, pulling up asks for the
 * next page while hasMore is set, and a failure steps the page back.
 */
package com.alritro.nest.search.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchDocumentAdapter;
import com.alritro.nest.search.net.SearchDocumentRequest;
import com.alritro.nest.search.net.json.SearchDocumentListJson;
import com.alritro.rmad.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索文档
 */
public class SearchDocumentFragment extends SearchBaseFragment {

    /**
     * Host activity, set in onCreate; it is cast to SearchTabActivity when starting the download
     * screen and when reading the count listener.
     */
    private Context context;
    private TextView no_document;
    private PullToRefreshListView listView;
    private SearchDocumentAdapter adapter;
    /**
     * Shared by every adapter this fragment creates, so the handlers change it in place and then
     * call notifyDataSetChanged rather than building a new list.
     */
    private List<FileBean> filerList = new ArrayList<>();
    private SearchTabActivity.KeywordChangedListener keywordChangedListener;
    /**
     * Page of the most recent request; the handler reads it when a reply arrives to decide between
     * replacing and appending results.
     */
    private int page = 0;
    /**
     * The empty string means no search yet; onClick and onActivityCreated send a request only when
     * it is non-empty, and pull-down checks it with TextUtils.isEmpty.
     */
    private String keyword = "";
    /**
     * Per-user folder, for example the app path followed by "/document/" + nid + "/".
     */
    private String savePath = "";


    /**
     * 用来标记是否还有更多数据
     */
    private boolean hasMore = false;


    /**
     * Stores the type under "type"; onCreate reads it back with getString and only logs it.
     */
    public static SearchDocumentFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        SearchDocumentFragment fragment = new SearchDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        String userId = NSIMService.getInstance(context).getNid();
        this.savePath = FilePathUtil.getAppPath(context) + "/document/" + userId + "/";
        String type = getArguments().getString("type");
        NSMeapLogger.i("type :: " + type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_local, container, false);
        this.no_document = (TextView) view.findViewById(R.id.search_result_0);
        this.listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
        view.findViewById(R.id.button_search_from_server).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (keywordChangedListener != null) {
            keywordChangedListener = ((SearchTabActivity) context).getKeywordChangedListener();
            String keyWord = keywordChangedListener.onChanged();
            NSMeapLogger.i("keyWord :: " + keyWord);
            NSMeapToast.showToast(context, keyWord);
        }
        // Built over filerList, so items later added by the success handlers appear here without a
        // new adapter.
        this.adapter = new SearchDocumentAdapter(context, this.filerList, keyword);
        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pulling stays off until sendRequest turns on both directions.
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.no_document.setText(R.string.text_search_result_document_0);
        // Covers a keyword delivered to onChanged while listView was still null, which returned
        // early without searching.
        if (!keyword.equals("")) {
            sendRequest(0, keyword);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions start one above the adapter's indexes, so position 1 maps to
        // adapter item 0 through the position - 1 below.
        if (position <= adapter.getCount()) {
            FileBean bean = adapter.getItem(position - 1);
            // Only entries with a non-empty id that are not folders open the single-document
            // download screen; the FileBean travels as the "FileBean" extra.
            if (!bean.getId().equals("")) {
                if (!bean.isFolder()) {
                    Intent intent = new Intent();
                    intent.setClass(context, DownloadSingleDocumentActivity.class);
                    intent.putExtra("FileBean", bean);
                    AppManager.getAppManager().startActivity((SearchTabActivity) context, intent, getString(R.string.search));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_from_server:
                if (!keyword.equals("")) {
                    sendRequest(0, keyword);
                }
                break;
        }
    }

    @Override
    public void onChanged(Context context, String keyword) {
        super.onChanged(context, keyword);
        this.keyword = keyword;
        NSMeapLogger.i("keyword :: " + keyword);
        // Opened from a document screen without a keyword, the pager makes this page only once the
        // results are shown; the first search then runs when the view is made (onActivityCreated).
        if (listView == null) {
            return;
        }
        // A fresh adapter is built because the keyword is passed to its constructor; it still
        // wraps the same filerList.
        adapter = new SearchDocumentAdapter(context, filerList, keyword);
        listView.setAdapter(adapter);
        sendRequest(0, keyword);
    }

    /**
     * 发送请求
     *
     * @param page    页数
     * @param keyword 关键字
     */
    private void sendRequest(int page, String keyword) {
        // Turns on both pull directions and registers this fragment for refresh callbacks before
        // the first reply arrives; handleSuccess narrows the mode afterwards.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        showDialogLoading();
        // Must be set before the request goes out, because the handler compares page with 0 when
        // the reply comes back.
        this.page = page;
        SearchDocumentRequest.searchFilerRelation(context, handler, page, keyword);
    }

    /**
     * 获取文件信息列表
     *
     * @param path 查找路径
     * @return 返回文件信息列表
     */
    private List<FileBean> getFileBeanList(String path, String keyword) {
        // Matches by file name against the local folder at path instead of asking the server, and
        // turns pulling off because there are no further pages.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        List<FileBean> list = new ArrayList<>();
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    NSMeapLogger.i(child.getName() + "," + child.isFile());
                    // Case-insensitive substring match on direct children that are files, so
                    // subfolders are neither listed nor searched; an empty keyword matches every
                    // file.
                    if (child.isFile() && child.getName().toLowerCase().contains(keyword.toLowerCase())) {
                        NSMeapLogger.i(child.getName() + "," + child.isFile());
                        list.add(getFileBean(child));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取文件信息
     */
    private FileBean getFileBean(File file) {
        FileBean bean = new FileBean();
        bean.setName(file.getName());
        bean.setFile(file);
        // Last-modified time formatted as a day only, for example 2020-03-05.
        bean.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified())));
        if (file.isFile()) {
            bean.setSize(file.length());
        } else {
            // Directories get size 0, and below they get the folder icon instead of one chosen by
            // file name.
            bean.setSize(0L);
        }
        if (file.isDirectory()) {
            bean.setIsFolder(true);
            bean.setIcon(R.mipmap.icon_document_type_folder);
        } else {
            bean.setIcon(DocumentUtils.getFileIcon(context, bean.getName()));
        }
        return bean;
    }

    private void handleSuccess(Context context, Message msg) {
        dismissDialogLoading();
        listView.onRefreshComplete();
        // The list is emptied at once, so a reply that fails to parse leaves the list blank rather
        // than showing the previous results.
        this.filerList.clear();
        adapter.notifyDataSetChanged();
        NSMeapHttpResponse httpResponse;
        DataBean dataBean;
        // Any exception while reading the body is caught and printed, and only the list state
        // already set above remains.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    httpResponse = (NSMeapHttpResponse) msg.obj;
                    dataBean = httpResponse.getBody().getResponseBean();
                    if (null != dataBean) {
                        // When the response holds a "count.count" value, it is passed to the
                        // activity's count listener, if one is set.
                        if (dataBean.getEndpointValue("count.count") != null) {
                            int count = (Integer) dataBean.getEndpointValue("count.count");
                            NSMeapLogger.i("count :: " + count);
                            if (((SearchTabActivity) context).getCountListener() != null) {
                                ((SearchTabActivity) context).getCountListener().count(count);
                            }
                        }
                        List<FileBean> list = SearchDocumentListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            showEmptyView(no_document, false);
                            showEmptyView(listView, true);
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Ten items is taken as a full page: with 7 items hasMore becomes
                            // false and only pull-down stays active; with 10, pulling up can
                            // request page 1.
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            showEmptyView(no_document, true);
                            showEmptyView(listView, false);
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
     * 分页加载使用
     */
    private void handlePageSuccess(Context context, Message msg) {
        // Unlike handleSuccess, the existing items are kept so the new page is appended below
        // them.
        dismissDialogLoading();
        listView.onRefreshComplete();
        NSMeapHttpResponse httpResponse;
        DataBean dataBean;
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    httpResponse = (NSMeapHttpResponse) msg.obj;
                    dataBean = httpResponse.getBody().getResponseBean();
                    if (null != dataBean) {
                        List<FileBean> list = SearchDocumentListJson.getList(context, dataBean);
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
                            // An empty later page ends paging and tells the user there is no more
                            // data.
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

    /**
     * 处理请求失败
     */
    private void handleFailure(Message msg) {
        dismissDialogLoading();
        listView.onRefreshComplete();
        // Undoes the increment from onPullUpToRefresh, so if page 2 fails, page becomes 1 and the
        // next pull-up asks for page 2 again; page 0 stays at 0.
        if (page > 0) {
            page--;
        }
        if (msg.obj != null) {
            // Server errors are shown as one toast joining the server code, message and detail
            // with no separator.
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
                // Any other failure object goes to the two-argument handleFailure with the host
                // context.
                handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    // what: 1 = success, 2 = failure
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Uses the page field as it stands when the reply arrives, which is the page
                    // of the latest sendRequest.
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }
                    break;
                case 2:
                    handleFailure(msg);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // With no keyword, the refresh animation is stopped and a hint is shown instead of a
        // request.
        if (TextUtils.isEmpty(keyword)) {
            listView.onRefreshComplete();
            NSMeapToast.showToast(context, R.string.toast_search_all_document);
        } else {
            // Resetting to page 0 makes the reply go to handleSuccess, which replaces the list.
            page = 0;
            hasMore = true;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, keyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // hasMore was set by the last success handler; when true the next page is requested and
        // page is rolled back on failure.
        if (hasMore) {
            page++;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, keyword);
        } else {
            // Stops the pull-up animation and leaves only pull-down active, since no further pages
            // are expected.
            hasMore = false;
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
