/*
 * Shows the public document list one folder at a time. Items come 10 per request through
 * DocumentRequest.getPubFilerRelation2, with pull-down to reload and pull-up to fetch the next
 * page. Tapping a folder opens it and adds a breadcrumb view; tapping a crumb or pressing back
 * reloads an earlier folder, while files open the download screen. sendRequest2 sets page and
 * filerId before each request, and each response handler reads page to choose between replacing
 * the list (handleSuccess) and appending to it (handleSuccessPage). onCreate captures the host,
 * onCreateView binds the views, and onActivityCreated builds the adapter and sends the first
 * request.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.EditDocumentPublicActivity;
import com.alritro.nest.document.activity.TransferListActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Class: PublicDocumentFragment
 *
 * @description: 公共文档
 */
public class PublicDocumentFragment extends DocumentFragment implements
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Host activity captured in onCreate; the code casts it to DocumentActivity to finish it and
     * to launch other screens, so the fragment expects that host.
     */
    private Context context;

    /**
     * Checkbox that mirrors the menu panel: checking it shows layout_document_expand, unchecking
     * it hides it.
     */
    private CheckBox mCheckBoxExpand;
    /**
     * Menu panel opened from the title's right menu icon; while it is shown, the title back button
     * and the system back press close it instead of leaving.
     */
    private RelativeLayout layout_document_expand;
    /**
     * Edit entry for the current folder; buttonEditEnable turns it on only when filerId is not
     * empty.
     */
    private TextView button_document_edit;

    /**
     * Breadcrumb bar, made visible when a folder is first opened successfully.
     */
    private LinearLayout layout_document_navigate3;
    /**
     * Row holding the breadcrumb views; its children are added in the same order they are pushed
     * on navigateLinked.
     */
    private LinearLayout layout_document_navigate2;

    /**
     * Empty-state label, shown when a first page comes back with no items and hidden when items
     * arrive.
     */
    private TextView no_document;

    /**
     * Pull-to-refresh list whose mode is switched between BOTH and PULL_FROM_START to allow or
     * block loading another page.
     */
    private PullToRefreshListView listView;
    /**
     * Detached view inflated from view_no_more, with its message set to the no-more-data text.
     */
    private View textView;

    private FileAdapter adapter;
    /**
     * True when the last page returned a full 10 items, so a pull-up should ask for the next page.
     */
    private boolean hasMore = false;

    /**
     * Backing list shared with the adapter; handleSuccess clears and refills it, handleSuccessPage
     * appends to it.
     */
    private List<FileBean> filerList = new ArrayList<FileBean>();

    /**
     * Page index of the latest request, stored by sendRequest2 before each call. Response
     * callbacks read it to replace the list on 0 or append on any other value.
     */
    private int page = 0;
    /**
     * Folder whose contents are listed; empty means the top level, which the personal navigate
     * button and the last back step reset it to.
     */
    private String filerId = "";

    /**
     * Breadcrumb views with the oldest at the bottom. Each carries a folder id under R.id.menu and
     * a page number under R.id.app_des_key, which crumb clicks and onBackPressed read to reload
     * that folder.
     */
    private Stack<View> navigateLinked = new Stack<View>();

    // Handles results of sendRequest (25 = success, 26 = failure)
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 25:
                    // Page 0 replaces the list; any later page is appended to it.
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handleSuccessPage(context, msg);
                    }
                    break;
                case 26:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so listeners and response callbacks can use the host after the view is built.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the title bar, panel controls, breadcrumb containers and list; no request is sent
        // here, that waits for onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_document_public, container, false);

        TitleView mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_public);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);

        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title back first closes the menu panel if it is open, otherwise it finishes the
                // host activity.
                if (layout_document_expand.isShown()) {
                    layout_document_expand.setVisibility(View.GONE);
                } else {
                    ((DocumentActivity) context).finish();
                }
            }
        });

        mTitleView.setRightMenuIcon(R.drawable.icon_document_expand);

        mTitleView.setRightMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_document_expand.setVisibility(View.VISIBLE);
            }
        });

        mTitleView.setRightIcon(R.drawable.button_title_right_search);

        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchTabActivity.class);
                // The search screen receives the document indicator string resource id under the
                // key index.
                intent.putExtra("index", R.string.text_indicator_document);
                AppManager.getAppManager().startActivity(
                        ((DocumentActivity) context), intent, "");
            }
        });

        mCheckBoxExpand = (CheckBox) view.findViewById(R.id.checkbox_document_expand);
        // The listener runs only on a change of checked state, which happens after onCreateView
        // has assigned layout_document_expand below.
        mCheckBoxExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_document_expand.setVisibility(View.VISIBLE);
                } else {
                    layout_document_expand.setVisibility(View.GONE);
                }
            }
        });

        layout_document_expand = (RelativeLayout) view.findViewById(R.id.layout_document_expand);

        // Clicks on these views go to onClick below, which switches on the view id.
        view.findViewById(R.id.layout_document_expand_view)
                .setOnClickListener(this);
        view.findViewById(R.id.button_inspect_category).setOnClickListener(
                this);
        view.findViewById(R.id.button_file_transfer_list).setOnClickListener(
                this);
        button_document_edit = (TextView) view
                .findViewById(R.id.button_document_edit);
        button_document_edit.setOnClickListener(this);
        view.findViewById(R.id.layout_document_expand_view)
                .setOnClickListener(this);
        view.findViewById(R.id.button_navigate_personal).setOnClickListener(
                this);

        layout_document_navigate3 = (LinearLayout) view
                .findViewById(R.id.layout_document_navigate3);
        layout_document_navigate2 = (LinearLayout) view
                .findViewById(R.id.layout_document_navigate2);

        no_document = (TextView) view
                .findViewById(R.id.no_document);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.list_document_public);

        textView = inflater.inflate(R.layout.view_no_more, null);
        textView.setClickable(false);
        TextView textViewMessage = (TextView) textView
                .findViewById(R.id.textViewMessage);
        textViewMessage.setText(R.string.text_document_no_data_more);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is wired here, after the view exists, and the first page of the top level is
        // requested. Success code 0 and failure code 2 are passed to sendRequest2 and are the
        // codes the inline handler checks.
        adapter = new FileAdapter(context, filerList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The loading dialog is dismissed again in handleSuccess, handleSuccessPage or
        // handleFailure.
        this.showDialogLoading();
        this.sendRequest2(new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(final Message msg) {
                        switch (msg.what) {
                            case 0:
                                if (page == 0) {
                                    handleSuccess(context, msg);
                                } else {
                                    handleSuccessPage(context, msg);
                                }

                                break;
                            case 2:
                                handleFailure(msg);
                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                }), page, filerId,
                0, 2);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the edit button state from filerId each time the fragment resumes.
        if (filerId.equals("")) {
            buttonEditEnable(button_document_edit, false);
        } else {
            buttonEditEnable(button_document_edit, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Ends any running pull animation before acting on the tap.
        this.listView.onRefreshComplete();
        // The row position is one higher than the adapter index, so position - 1 picks the item;
        // this check bounds that index by the item count.
        if (position <= this.adapter.getCount()) {
            final FileBean bean = this.adapter.getItem(position - 1);
            // Only folders with an id are opened in place; every other item goes to the download
            // screen in the else branch.
            if (!bean.getId().equals("") && bean.isFolder()) {
                // Opening a folder always starts at its first page.
                this.page = 0;
                this.filerId = bean.getId();
                if (filerId.equals("")) {
                    buttonEditEnable(button_document_edit, false);
                } else {
                    buttonEditEnable(button_document_edit, true);
                }
                this.showDialogLoading();
                // Opening a folder changes the breadcrumb only when the request succeeds. The new
                // crumb is built in a runnable posted to the field handler. That runnable runs
                // after the success handling further down, and pushes the new crumb on top of the
                // existing ones.
                this.sendRequest2(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(final Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        NSMeapLogger.i("DocumentRequest ABC");
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                layout_document_navigate3
                                                        .setVisibility(View.VISIBLE);
                                                // By the time the runnable runs, filerId holds the
                                                // opened folder's id, because sendRequest2 stored it
                                                // before the request.
                                                final String menu = filerId;
                                                final TextView textView = (TextView) LayoutInflater
                                                        .from(context).inflate(
                                                                R.layout.item_document_navigate, null);
                                                textView.setText(bean.getName());
                                                NSMeapLogger.e("------第几页面-------" + menu
                                                        + "----" + filerId);
                                                textView.setTag(R.id.menu, menu);
                                                // page was set to 0 when the folder was opened, so
                                                // returning to this crumb reloads the folder's first
                                                // page.
                                                textView.setTag(R.id.app_des_key, page);
                                                textView.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        NSMeapLogger.e("------第几页面-------" + navigateLinked.size() + "----"
                                                                + (Integer) v.getTag(R.id.app_des_key));
                                                        // Pops crumbs from the top until the clicked one is
                                                        // found, scheduling removal of each popped view from
                                                        // the row. Example with stack A, B, C: clicking A
                                                        // pops C and B, finds A at size 3, pushes A back and
                                                        // reloads A; clicking C finds it at size 1, pushes
                                                        // it back and sends nothing.
                                                        String tempFiler = v.getTag(R.id.menu).toString();
                                                        int size = 0;
                                                        while (!navigateLinked.isEmpty()) {
                                                            final View popView = navigateLinked.pop();
                                                            size++;
                                                            NSMeapLogger.e("------第几页面---" + tempFiler
                                                                    + "---truee----" + popView.getTag(R.id.menu));
                                                            NSMeapLogger
                                                                    .e("------第几页面---" + navigateLinked.size() + "---truee----"
                                                                            + popView.getTag(R.id.menu).equals(v
                                                                            .getTag(R.id.menu)));
                                                            // Crumbs are matched by their folder id tag, not by
                                                            // view identity.
                                                            if (!popView.getTag(R.id.menu).equals(
                                                                    v.getTag(R.id.menu))) {

                                                                // Removal is posted to the handler's looper, so the
                                                                // views leave the row after this click handler
                                                                // returns.
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        layout_document_navigate2
                                                                                .removeView(popView);

                                                                    }
                                                                });

                                                            } else {
                                                                // The clicked crumb was already on top, so the
                                                                // current listing is kept and no request is sent.
                                                                if (size == 1) {
                                                                    navigateLinked.add(popView);
                                                                } else {
                                                                    // The clicked crumb goes back on the stack before
                                                                    // the reload and stays there with the ones below it.
                                                                    navigateLinked.add(popView);
                                                                    sendRequest2(new Handler(new Handler.Callback() {

                                                                                @Override
                                                                                public boolean handleMessage(
                                                                                        final Message msg) {
                                                                                    switch (msg.what) {
                                                                                        case 0:
                                                                                            NSMeapLogger
                                                                                                    .i("DocumentRequest ABC");
                                                                                            if (page == 0) {
                                                                                                handleSuccess(
                                                                                                        context, msg);
                                                                                            } else {
                                                                                                handleSuccessPage(
                                                                                                        context, msg);
                                                                                            }
                                                                                            break;
                                                                                        case 2:
                                                                                            handleFailure(msg);
                                                                                            break;

                                                                                        default:
                                                                                            break;
                                                                                    }
                                                                                    return false;
                                                                                }
                                                                            }),
                                                                            (Integer) v.getTag(R.id.app_des_key),
                                                                            tempFiler,
                                                                            0, 2);
                                                                }
                                                                // Stops after the clicked crumb, leaving the crumbs
                                                                // beneath it on the stack.
                                                                return;
                                                            }

                                                        }
                                                    }
                                                });
                                                // The push and the row add happen together, so the
                                                // stack top matches the rightmost crumb.
                                                navigateLinked.add(textView);
                                                layout_document_navigate2.addView(textView);
                                            }

                                        }

                                        );
                                        // This runs before the runnable posted above, which then
                                        // adds the crumb for the opened folder.
                                        if (page == 0) {
                                            handleSuccess(context, msg);
                                        } else {
                                            handleSuccessPage(context, msg);
                                        }

                                        break;
                                    case 2:
                                        handleFailure(msg);
                                        break;

                                    default:
                                        break;
                                }
                                return false;
                            }
                        }),
                        this.page, this.filerId, 0, 2);

            } else {
                // Items that are not openable folders go to the single-document download screen
                // with the bean and document type 3, the same type the category view is given.
                Intent intent = new Intent();
                intent.setClass(context, DownloadSingleDocumentActivity.class);
                intent.putExtra("FileBean", bean);
                intent.putExtra("DOC_TYPE", "3");
                AppManager.getAppManager().startActivity(
                        ((DocumentActivity) context), intent,
                        getString(R.string.radio_button_document_public));

            }

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the clicks registered in onCreateView, selected by view id.
        switch (v.getId()) {
            case R.id.button_navigate_personal:
                // Returns to the top level; crumbs are cleared only once that listing arrives, so
                // a failed request leaves the breadcrumb row as it was.
                this.page = 0;
                this.filerId = "";
                if (filerId.equals("")) {
                    buttonEditEnable(button_document_edit, false);
                } else {
                    buttonEditEnable(button_document_edit, true);
                }
                this.sendRequest2(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(final Message msg) {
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
                                    default:
                                        break;
                                }
                                return false;
                            }
                        }),
                        this.page, this.filerId, 0, 2);
                break;
            case R.id.button_document_edit:
                Intent intent = new Intent();
                intent.setClass(context, EditDocumentPublicActivity.class);
                // The editor receives the id of the folder currently listed.
                intent.putExtra("filerId", filerId);
                AppManager.getAppManager()
                        .startActivity(((DocumentActivity) context), intent,
                                "");
                layout_document_expand.setVisibility(View.GONE);
                break;
            case R.id.button_inspect_category:
                // Unchecking fires the checkbox listener, which also hides the panel.
                mCheckBoxExpand.setChecked(false);
                layout_document_expand.setVisibility(View.GONE);
                CategoryDocumentFragment to = CategoryDocumentFragment
                        .newInstance();
                // Storing it in fragment makes onBackPressed forward back presses to the category
                // view.
                fragment = to;
                Bundle bundle = new Bundle();
                bundle.putString("DOC_TYPE", "3");
                // The category view goes on screen through commitFragment, which hides this
                // fragment and records the change on the back stack.
                commitFragment(this, to, bundle);
                break;
            case R.id.layout_document_expand_view:
                mCheckBoxExpand.setChecked(false);
                layout_document_expand.setVisibility(View.GONE);
                break;
            case R.id.button_file_transfer_list:
                Intent intent3 = new Intent(context,
                        TransferListActivity.class);
                AppManager.getAppManager().startActivity(getActivity(),
                        intent3, "");
                // The panel is closed after launching so it is not open on return.
                layout_document_expand.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    /**
     * 发送请求
     *
     * @param start
     */
    private void sendRequest(int start, String filerId) {
        // Stores start and folder, then asks for 10 items with replies sent to the field handler.
        this.page = start;
        this.filerId = filerId;
        DocumentRequest.getPubFilerRelation(context, handler, filerId, start,
                10);
    }

    /**
     * 发送请求
     *
     * @param start
     */
    private void sendRequest2(Handler handler, int start, String filerId,
                              int successwhat, int failurewhat) {
        // Page and folder are stored before the request, which lets callbacks choose between
        // replacing and appending and lets crumbs record them. The given handler receives
        // successwhat or failurewhat as msg.what; the callers here pass 2 for failure and 0 or 1
        // for success.
        this.page = start;
        this.filerId = filerId;
        DocumentRequest.getPubFilerRelation2(context, handler, filerId, start,
                10, successwhat, failurewhat);
    }

    private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo,
                                Bundle bundle) {
        // Arguments are attached only when a bundle is given.
        if (null != bundle) {
            fragmentTo.setArguments(bundle);
        }
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (null == fragmentFrom) {
            ft.add(R.id.fragment_document,
                    fragmentTo);
        } else {
            // An already attached target is shown again; otherwise it is added into the
            // fragment_document container. Either way this fragment is hidden and the transaction
            // goes on the back stack so back can return.
            if (fragmentTo.isAdded()) {
                ft.hide(fragmentFrom).show(fragmentTo);
            } else {
                ft.hide(fragmentFrom).add(R.id.fragment_document,
                        fragmentTo);
            }
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * 显示或隐藏空视图
     *
     * @param layout
     * @param visibility
     */
    private void showEmptyView(View layout, boolean visibility) {
        // A null view is ignored.
        if (null != layout) {
            layout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    // 请求成功， 处理输出结果
    private void handleSuccess(Context context, Message msg) {
        // Stops the refresh and dialog, then empties the list before parsing, so a first page
        // starts from a blank list even when the body cannot be read.
        listView.onRefreshComplete();
        this.dismissDialogLoading();
        filerList.clear();
        adapter.notifyDataSetChanged();
        try {
            if (null != msg.obj) {

                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;

                    DataBean dataBean = httpResponse.getBody()
                            .getResponseBean();
                    if (null != dataBean) {
                        List<FileBean> list = DocumentListJson.getList(context,
                                dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            showEmptyView(no_document, false);
                            for (FileBean bean : list) {
                                // Items of a first page are marked as not being edited.
                                bean.setIsEdit(false);
                            }
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // A short page ends paging: with 10 per request, 7 items set hasMore
                            // false and limit the list to pull-down, while exactly 10 keep pull-up
                            // on.
                            if (list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty first page leaves the list blank and shows the empty label.
                            showEmptyView(no_document, true);
                        }
                    } else {
                        DataBean errorBean = httpResponse.getBody()
                                .getErrorBean();
                        // A missing response bean means the body's error bean is read instead, and
                        // it is only logged.
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());

                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
                            + msg.obj.toString());
                }

            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            // Any parse or cast error is printed, and the list stays empty after the earlier
            // clear.
            e.printStackTrace();
        }
    }

    // 请求成功， 处理输出结果
    private void handleSuccessPage(Context context, Message msg) {
        // Same checks as handleSuccess, but the loaded items are kept and the new page is
        // appended.
        listView.onRefreshComplete();
        this.dismissDialogLoading();
        try {
            if (null != msg.obj) {

                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;

                    DataBean dataBean = httpResponse.getBody()
                            .getResponseBean();
                    if (null != dataBean) {
                        List<FileBean> list = DocumentListJson.getList(context,
                                dataBean);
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
                            // An empty later page ends paging and tells the user there is no more
                            // data; the items already shown stay.
                            hasMore = false;
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context,
                                    R.string.text_document_no_data_more);
                        }
                    } else {
                        DataBean errorBean = httpResponse.getBody()
                                .getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());

                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
                            + msg.obj.toString());
                }

            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A server error is shown as a toast joining the server code, message and detail; any other
     * failure object goes to the two-argument handleFailure.
     */
    private void handleFailure(Message msg) {
        listView.onRefreshComplete();
        this.dismissDialogLoading();
        if (null != msg.obj) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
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
        NSMeapLogger.i("");
        // Pull-down reloads the current folder from page 0, which handleSuccess replaces, and
        // reopens pull-up until the reply decides otherwise. Replies use success code 1.
        page = 0;
        hasMore = true;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        sendRequest2(new Handler(new Handler.Callback() {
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

                    default:
                        break;
                }
                return false;
            }
        }), page, this.filerId, 1, 2);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Without more data the pull is ended at once and the list limited to pull-down.
        if (hasMore) {
            // Example: after a full first page (page 0) this asks for page 1, whose items
            // handleSuccessPage appends.
            ++page;
            NSMeapLogger.i("page :: " + page);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest2(new Handler(new Handler.Callback() {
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
                            // Step back so the next pull-up asks for this page again.
                            --page;
                            handleFailure(msg);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            }), page, this.filerId, 1, 2);
        } else {
            hasMore = false;
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press is used here: by the category view, by closing the panel, or
        // by stepping up a folder. With no crumbs and the panel closed it returns false so the
        // host can handle it.
        boolean handle = false;
        if (fragment != null) {
            handle = fragment.onBackPressed();
        } else if (layout_document_expand.isShown()) {
            layout_document_expand.setVisibility(View.GONE);
            handle = true;
        } else {
            NSMeapLogger.e("onBackPressed" + navigateLinked.size());
            if (navigateLinked.size() > 1) {

                showDialogLoading();

                // Pops the current crumb and the one under it; the lower one supplies the folder
                // and page to reload. Example with stack A, B: B leaves the row and A is pushed
                // back once A's listing arrives, leaving stack A.
                final View view = navigateLinked.pop();
                final View viewPop = navigateLinked.pop();
                page = (Integer) viewPop.getTag(R.id.app_des_key);
                filerId = (String) viewPop.getTag(R.id.menu);
                sendRequest2(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(final Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        layout_document_navigate2.removeView(view);
                                        navigateLinked.add(viewPop);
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

                                    default:
                                        break;
                                }
                                return false;
                            }
                        }),
                        page, filerId, 0, 2);
                handle = true;
            } else if (navigateLinked.size() == 1) {
                // With a single crumb, back returns to the top level and drops the whole
                // breadcrumb row once that listing arrives.
                showDialogLoading();
                page = 0;
                filerId = "";
                if (filerId.equals("")) {
                    buttonEditEnable(button_document_edit, false);
                } else {
                    buttonEditEnable(button_document_edit, true);
                }
                sendRequest2(new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(final Message msg) {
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

                                    default:
                                        break;
                                }

                                return false;
                            }
                        }),
                        page, filerId, 0, 2);
                handle = true;

            }

        }
        return handle;
    }

    /**
     * Sets enabled and clickable together and switches the text between two fixed colours for the
     * active and inactive states.
     */
    private void buttonEditEnable(TextView button, boolean enable) {
        button.setEnabled(enable);
        button.setClickable(enable);
        if (enable) {
            button.setTextColor(Color.parseColor("#13b1f5"));
        } else {
            button.setTextColor(Color.parseColor("#999999"));
        }

    }

}
