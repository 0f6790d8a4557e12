/*
 * Shows contact search results. A keyword change first fills the list from the local database, and
 * the search button then queries the server page by page with pull-to-refresh. onChanged stores
 * the keyword, rebuilds the adapter over the shared userList and runs getDBData on an AsyncTask.
 * sendRequest records the page and hands the handler to SearchContactRequest, whose replies arrive
 * as what 103 for success or 104 for failure. A page-0 success replaces userList, later pages
 * append to it, and a page with fewer than 10 entries turns off pulling up for more.
 */
package com.alritro.nest.search.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.EnterpriseSearchAdapter;
import com.alritro.nest.search.net.SearchContactRequest;
import com.alritro.nest.search.net.json.SearchContactListJson;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索选项卡类
 */
public class SearchContactFragment extends SearchBaseFragment {

    /**
     * The fragment's own reference to the host activity, separate from the base class's private
     * one.
     */
    private Context context;
    private TextView textView;
    private PullToRefreshListView listView; //搜索结果列表
    private EnterpriseSearchAdapter enterpriseSearchAdapter;

    private SearchTabActivity.KeywordChangedListener keywordChangedListener;

    /**
     * Empty until onChanged runs. onClick sends no server request while it is empty.
     */
    private String keyword = "";
    /**
     * Index of the page last requested. The handler reads it when a reply arrives to choose
     * between replacing and appending results.
     */
    private int page = 0;
    /**
     * Set from the size of the last page received, and checked by onPullUpToRefresh before it asks
     * for another page.
     */
    private boolean hasMore = false;    //加载更多
    /**
     * Separate from the base class's dialog. It is created on the first local lookup and reused
     * afterwards.
     */
    private ProgressDialog nsMeapProgressDialog;
    //当前用户nid
    private String mCurrentUser;
    /**
     * One list instance shared with every adapter. It is only changed in place with clear and
     * addAll, so notifyDataSetChanged shows the new rows.
     */
    private List<User> userList = new ArrayList<>();

    /**
     * A Handler created without a Looper binds to the looper of the thread that constructs the
     * fragment, so replies are handled there. Each reply is also recorded in StatisticsLog as
     * success or fail.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.SEARCH_ADRESS, UcManager.INTERFACE + "&&&findInfoByKeyword", "success");
                    // page is read when the reply arrives, so a page-0 reply replaces the list and
                    // any other page appends to it.
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }
                    break;
                case 104:
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.SEARCH_ADRESS, UcManager.INTERFACE + "&&&findInfoByKeyword", "fail");
                    // Calls the one-argument overload declared below, which also stops the loading
                    // indicators.
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public static SearchContactFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        // A String is Serializable, so the getString call in onCreate returns the same value.
        bundle.putSerializable("type", type);
        SearchContactFragment fragment = new SearchContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        // The type is only logged and does not change behaviour.
        String type = bundle.getString("type");
        NSMeapLogger.i("type :: " + type);
        //当前用户nid
        mCurrentUser = UcManager.getInstance(context).getUserNid();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search_result_server, container, false);
        textView = (TextView) view.findViewById(R.id.search_result_0);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
        //搜索 Button
        view.findViewById(R.id.button_search_from_server).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (keywordChangedListener != null) {
            keywordChangedListener = ((SearchTabActivity)context).getKeywordChangedListener();
            String keyWord = keywordChangedListener.onChanged();
            NSMeapLogger.i("keyWord :: " + keyWord);
            NSMeapToast.showToast(context, keyWord);
        }
        listView.setOnItemClickListener(this);
        // Pulling stays off until a server search is made, and sendRequest switches it on.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        textView.setText(R.string.text_search_result_contact_0);
    }

    /**
     * 联系人列表项点击事件
     * @param parent listView
     * @param view 当前条目view对象
     * @param position 当前条目position
     * @param id 当前条目id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //header
        if (position <= enterpriseSearchAdapter.getCount()) {
            // The pull-to-refresh list counts its header as row 0, so data rows start at 1.
            // Tapping the first contact gives position 1, which maps to userList.get(0).
            User concreteUser = userList.get(position - 1);
            if (concreteUser != null) {
                Intent intent = new Intent(context, IMUserInfoActivity.class);
                intent.putExtra("nid", concreteUser.getUserNID());
                intent.putExtra("user", mCurrentUser);
                intent.putExtra("from", "search");
                // The detail screen receives the contact's nid, the current user's nid and a
                // "search" origin tag.
                AppManager.getAppManager().startActivity((Activity) context, intent, getString(R.string.search));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_from_server:
                // A server search needs a non-empty keyword and starts again from the first page.
                if (!keyword.equals("")) {
                    sendRequest(0, keyword);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(Context context, String keyword) {
        // The base class saves the keyword through SearchTabActivity before this fragment reloads.
        super.onChanged(context, keyword);
        NSMeapLogger.i("keyword :: " + keyword);
        this.keyword = keyword;
        //填充数据到 list adapter
        enterpriseSearchAdapter = new EnterpriseSearchAdapter(context, userList, keyword);
        // A new adapter is built for each keyword over the same userList, which getDBData then
        // refills.
        listView.setAdapter(enterpriseSearchAdapter);
        /**
         * 根据搜索关键字再次查询联系人
         */
        getDBData(keyword);
    }

    private void getDBData(String keyword) {
        // Local results have no paging, so pulling is disabled until the user searches the server.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        AsyncTask<String, Void, List<User>> dbTask = new AsyncTask<String, Void, List<User>>() {
            @Override
            protected void onPreExecute() {
                // The dialog is created on the first lookup and reused on later keyword changes.
                if (nsMeapProgressDialog == null) {
                    nsMeapProgressDialog = new ProgressDialog(context);
                }
                nsMeapProgressDialog.setMessage(context.getString(R.string.loading));
                nsMeapProgressDialog.setCancelable(true);
                nsMeapProgressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected List<User> doInBackground(String... params) {
                //根据关键字对联系人进行查询
                List<User> lists = UcLibrayDBUtils.getInstance(context).getUsersByKeyword(params[0]);

                // A null or empty result becomes an empty list, so onPostExecute never receives
                // null.
                if (lists != null && lists.size() > 0) {
                    //获取用户级别的部门/职务信息
                    for (User user : lists) {
                        // Each user's departments are looked up by nid in the background, off the
                        // UI thread.
                        List<UserDeparment> departmentList = UserDepartmentDao.getDepartmentListByUserId(context,user.getUserNID());
                        String dept = "";
                        if (departmentList != null && departmentList.size()>0) {
                            for (UserDeparment department : departmentList) {
                                if (TextUtils.isEmpty(dept)) {
                                    // Entries are joined as "Dept-Position" and separated by "/".
                                    // Two departments Sales/Manager and HR/Lead give
                                    // "Sales-Manager/HR-Lead". A user with no departments gets "".
                                    dept = department.getDeptName() + "-" + department.getPositionName();
                                } else {
                                    dept += "/" + department.getDeptName() + "-" + department.getPositionName();
                                }
                            }
                        }
                        user.setDeptName(dept);
                    }
                } else {
                    lists = new ArrayList<>();
                }
                return lists;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                super.onPostExecute(users);
                // Closes the dialog only if it is showing, since the user may already have
                // cancelled it.
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }

                // The list is refilled in place so the adapter bound in onChanged shows the new
                // rows.
                userList.clear();
                userList.addAll(users);
                enterpriseSearchAdapter.notifyDataSetChanged();

                // An empty result shows the "no contacts" text and hides the list, and any match
                // does the reverse.
                if(users != null && users.size() > 0) {
                    textView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        };
        // The keyword becomes params[0] in doInBackground.
        dbTask.execute(new String[]{keyword});
    }

    /**
     * 发送服务器请求
     *
     * @param page
     * @param keyword
     */
    private void sendRequest(int page, String keyword) {
        // The first server search turns on both pull directions and registers this fragment for
        // refresh callbacks.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        //显示进度条
        showDialogLoading();
        // The page is stored before the request is sent so the handler can tell a first page from
        // a later one.
        this.page = page;
        SearchContactRequest.getRequest(handler, context, page, keyword);
    }

    /**
     * 处理第一页成功
     *
     * @param context Context
     * @param msg     Message
     */
    private void handleSuccess(Context context, Message msg) {
        //隐藏进度条
        dismissDialogLoading();
        // Stops the pull indicator if a pull started this request. The list is cleared before
        // parsing, so a bad reply leaves it empty.
        listView.onRefreshComplete();
        userList.clear();
        enterpriseSearchAdapter.notifyDataSetChanged();
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
                NSMeapHttpResponse.ResponseHead head = nsMeapHttpResponse.getHead();
                // Only head code 0 leads to parsing the body. Any other code is logged.
                int code = head.getCode().getValue();
                if (code == 0) {
                    //获取Response Body 响应报文内容 responseBean
                    if (nsMeapHttpResponse.getBody() != null && nsMeapHttpResponse.getBody().getResponseBean() != null) {
                        NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                        DataBean responseBean = response.getBody().getResponseBean();
                        //是否有正确返回数据
                        if (responseBean != null) {
                            //获取返回数据中查询的总条数
                            if (responseBean.getEndpointValue("users.count") != null) {
                                // The total match count is read as an Integer and passed to the
                                // activity's count listener, if one is set.
                                int count = (Integer) responseBean.getEndpointValue("users.count");
                                NSMeapLogger.i("count :: " + count);
                                if (((SearchTabActivity) context).getCountListener() != null) {
                                    ((SearchTabActivity) context).getCountListener().count(count);
                                }
                            }

                            // The users in the response are parsed into User objects and added
                            // after the list is cleared.
                            List<User> lists = SearchContactListJson.getList(context, responseBean);
                            NSMeapLogger.i("list.size() :: " + lists.size());
                            //服务器是否有更多数据
                            if (lists.size() > 0) {
                                showEmptyView(textView, false);
                                showEmptyView(listView, true);
                                userList.addAll(lists);
                                enterpriseSearchAdapter.notifyDataSetChanged();
                                //是否还有更多页面展示
                                if (lists.size() < 10) {
                                    /**
                                     * 少于10条说明没有更多数据
                                     *
                                     * 使 ListView 不能加载更多
                                     */
                                    hasMore = false;
                                    // Fewer than 10 rows means this is the last page.
                                    // PULL_FROM_START keeps pull-down refresh and disables
                                    // pull-up. For example, 7 rows set hasMore to false, while 10
                                    // rows set it to true, so the next pull-up asks for page 1.
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    /**
                                     * 等于10则说明 list 还有值
                                     *
                                     * 可以加载更多
                                     */
                                    hasMore = true;
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                // With zero server results the empty text replaces the list.
                                showEmptyView(textView, true);
                                showEmptyView(listView, false);
                            }
                        } else {
                            DataBean errorBean = response.getBody().getErrorBean();
                            NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                        }
                    } else {
                        NSMeapLogger.e("msg.obj :: " + msg.obj.toString());
                    }
                } else {
                    NSMeapLogger.e("msg.obj :: " + msg.obj.toString());
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    /**
     * 处理剩余页数成功
     *
     * @param context Context
     * @param msg     Message
     */
    private void handlePageSuccess(Context context, Message msg) {
        //隐藏进度条
        dismissDialogLoading();
        // Pages after the first are appended to the rows already shown.
        listView.onRefreshComplete();
        // Any exception while reading the reply, such as a missing body, is caught and its stack
        // trace printed, so the list keeps its current rows.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean responseBean = response.getBody().getResponseBean();
                    //是否有正确返回数据
                    if (responseBean != null) {
                        List<User> lists = SearchContactListJson.getList(context, responseBean);
                        NSMeapLogger.i("list.size() :: " + lists.size());
                        //服务器是否有更多数据
                        if (lists.size() > 0) {
                            userList.addAll(lists);
                            enterpriseSearchAdapter.notifyDataSetChanged();
                            //是否还有更多页面展示
                            if (lists.size() < 10) {
                                /**
                                 * 少于10条说明没有更多数据
                                 * 使 ListView 不能加载更多
                                 */
                                hasMore = false;
                                // A short page ends paging in the same way as on the first page.
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                /**
                                 * 等于10则说明 list 还有值
                                 * 可以加载更多
                                 */
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            /**
                             * size() = 0
                             * 当前页服务器返回的的报文中没有数据
                             * 则 listView 不能加载更多
                             */
                            hasMore = false;
                            // An empty later page also ends paging and tells the user that there
                            // is no more data.
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例"
                            + ", msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the dialog and the pull indicator first, so a failed request never leaves them
     * running. Server errors are shown here, and any other obj goes to the base class's
     * two-argument version.
     */
    private void handleFailure(Message msg) {
        //隐藏进度条
        dismissDialogLoading();
        listView.onRefreshComplete();
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException nsMeapHttpServerErrorException = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = nsMeapHttpServerErrorException.serverCode;
                String message = nsMeapHttpServerErrorException.message;
                String detail = nsMeapHttpServerErrorException.detail;
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
                //其他异常
                //显示Toast
                super.handleFailure(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts from page 0 and assumes more pages exist until the reply shows
        // otherwise. That reply then replaces the list.
        page = 0;
        hasMore = true;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        sendRequest(page, keyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number rises only while hasMore is true. After a first page of 10 rows, a
        // pull-up requests page 1.
        if (hasMore) {
            page++;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, keyword);
        } else {
            // No request is sent here, so the pull indicator is stopped at once and pull-up stays
            // disabled.
            hasMore = false;

            //结束刷新
            listView.onRefreshComplete();
            //当前加载更多模式
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

}
