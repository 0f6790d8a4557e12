/*
 * Shows a paged, pull-to-refresh list of documents and lets the user open folders, with a
 * breadcrumb bar that records the path. Subclasses override sendRequest to fetch the page
 * described by mFilerId and mPage, and post the reply to the given Handler under the given success
 * or failure code. Each handler routes to handleSuccess or handleFailure. handleSuccess merges the
 * reply into mFileBeanList, which backs FileAdapterEx, then resets the refresh spinner, dialog and
 * footer. Folder moves save mPage, mFilerId, mFolderName and mHasMore, change them before the
 * request, and on failure either restore them or leave them in place. A stack of breadcrumb views
 * stores each folder's id, page and name in view tags, and back presses and breadcrumb clicks
 * unwind it.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.document.activity.adapter.FileAdapterEx;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentOperation;
import com.alritro.nest.document.utils.DocumentPreferences;
import com.alritro.nest.utils.AppUtil;
import com.alritro.rmad.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 文档列表Fragment的基类，执行网络请求，展示文档列表内容<br>
 * 子类重写父类中的方法，完成自身的逻辑，如网络请求方法，数据处理方法等。
 *
 */
public class DocumentListFragment extends BaseDocumentFragment implements
        SwipeRefreshLayout.OnRefreshListener, FileAdapterEx.DocumentActionListener,
        AbsListView.OnScrollListener, FileAdapterEx.DocumentItemClickListener,
        FileAdapterEx.DocumentItemSwipeStateListener {

    /**
     * Argument keys read in onCreate. The value under ARG_MOVE_FOLDER_IDS is cast to
     * ArrayList<String>, so it must be stored as that type or be absent.
     */
    public static final String ARG_MAX_SELECT_COUNT = "maxSelectCount";
    public static final String ARG_MOVE_FOLDER_IDS = "moveFolderIds";
    public static final String ARG_SHOW_MODE = "showMode";

    /**
     * 展示类型
     */
    protected int mShowMode = 0;
    /**
     * 转存、移动文档的目标文件夹的ids
     */
    protected ArrayList<String> mMoveFolderIds;
    /**
     * 选择的最大文档数量
     */
    protected int mMaxSelectCount;
    /**
     * 请求结果成功
     */
    protected static final int MSG_CURRENT_SUCCESS = 1;
    /**
     * 请求结果失败
     */
    protected static final int MSG_CURRENT_FAILURE = 2;
    /**
     * 文档列表数据按日期进行排序,最新创建的日期在上面
     */
    private static Comparator comparatorOfDate = new Comparator<FileBean>() {

        @Override
        public int compare(FileBean fileBean1, FileBean fileBean2) {

            // The arguments are swapped so later times sort first. A bean with a null time counts
            // as older than any dated bean and goes to the end. For example, with times 10:00,
            // null and 12:00 the sorted order is 12:00, 10:00, null.
            return compareDate(fileBean2.getTime2(), fileBean1.getTime2());
        }
    };
    /**
     * 文档列表视图控件
     */
    @BindView(R.id.document_list)
    ListView mListView;

    /**
     * 排序view
     */
    protected ImageView mSortView;
    /**
     * 刷新视图控件
     */
    @BindView(R.id.document_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * 空文档控件
     */
    @BindView(R.id.no_document)
    TextView mEmptyDocument;

    /**
     * 分隔操作ListView子项的适配器,封装从服务器拉取的文档列表数据
     */
    protected FileAdapterEx mAdapter;

    protected DocumentOperation mDocumentOperation;

    /**
     * 导航路径控件HorizontalScrollView
     */
    @BindView(R.id.breadcrumb_navigation_scrollbar)
    HorizontalScrollView mBreadcrumbScrollbar;

    /**
     * SubFolder导航视图控件, 显示导航路径中每级文件夹名称
     */
    @BindView(R.id.breadcrumb_navigation_subfolder)
    LinearLayout mBreadcrumbSubfolder;

    /**
     * 导航路径视图控件
     */
    @BindView(R.id.breadcrumb_navigation)
    LinearLayout mBreadcrumbView;

    /**
     * 与Activity的通信接口
     */
    protected FolderChangedListener mFolderChangeListener;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 根节点的字符串
     */
    private String mBreadcrumbRootText;

    /**
     * 是否还有更多数据
     */
    private boolean mHasMore = false;

    /**
     * Footer built by addFooterView. It is null until the first footer is added and is replaced,
     * not reused, on each add.
     */
    private View mFooterView;

    /**
     * 文档列表数据
     */
    protected ArrayList<FileBean> mFileBeanList = new ArrayList<>();

    /**
     * True from onRefresh or refreshRootFolder until one refresh round finishes, which can take up
     * to three page requests. While true, handleSuccess keeps the old list and collects pages in
     * mNewFileBeanList. handleFailure clears it.
     */
    private boolean mIsRefreshing;

    /**
     * Counts the requests in the current pull refresh, starting at 1. handleSuccess stops paging
     * once it reaches 3.
     */
    private int mRequestTimes;

    /**
     * Set while a loadMore request is pending, so onScroll does not start a second one for the
     * same page.
     */
    private boolean mLoadingMore;

    /**
     * FilerId变化回调
     *
     * @param filerid
     * @return 是否不是公共文档列表
     */
    protected boolean onFilerIdChanged(String filerid) {
        // Returns false only in PublicDocumentListFragment. The callers in this class ignore the
        // result, so overriding it is how subclasses react to a folder change.
        return !(this instanceof PublicDocumentListFragment);
    }

    /**
     * 按时间排序
     */
    protected static final int SORT_BY_TIME = 0;
    /**
     * 按名称首字母排序
     */
    protected static final int SORT_BY_NAME = 1;

    /**
     * Limits sort values to SORT_BY_TIME or SORT_BY_NAME for lint checks only. With SOURCE
     * retention, nothing of it exists at run time.
     */
    @IntDef({SORT_BY_TIME, SORT_BY_NAME})
    @Retention(RetentionPolicy.SOURCE)
    @interface SortType {

    }

    /**
     * Every bean returned by handleSuccess, matched by equals. When a reply contains a bean equal
     * to one already here, the new object replaces the old one and takes over its isSelected flag,
     * so selections survive reloads and paging.
     */
    protected List<FileBean> mDocuments = new ArrayList<>();

    /**
     * 当前页
     */
    protected int mPage = 0;

    /**
     * 排序弹出框
     */
    private PopupWindow mPopupWindowSort;

    /**
     * Breadcrumb buttons, with the root button at the bottom and then one button per opened
     * folder. Each button holds three tags: R.id.menu is the folder id ("" for root),
     * R.id.app_des_key is a page number, and R.id.item_document_name is the name. Size 0 means the
     * list is at the root, and size 2 means root plus one folder.
     */
    private Stack<View> mNavigateLinked = new Stack<View>();

    /**文档列表 Fragment 布局*/
    private View mFragmentView;

    /**
     * 文档列表参数，当默认为根目录时，空字符串
     */
    protected String mFilerId = "";
    /**
     * Name of the open folder, passed to FolderChangedListener after each successful load. It is
     * "" at the root.
     */
    private String mFolderName;

    /**
     * Handles extra reply codes posted by other operations. Codes 5, 13 and 17 reload the current
     * location through mHandler, with 5 also closing the loading dialog and 17 also showing the
     * share toast. Codes 6, 14 and 18 go to handleFailure. The breadcrumb code also posts UI work
     * here.
     */
    protected Handler mBaseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CURRENT_SUCCESS:
                    handleSuccess(mContext, msg);
                    break;
                case MSG_CURRENT_FAILURE:
                    handleFailure(msg);
                    break;
                case 5:
                    dismissDialogLoading();
                    sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                    break;
                case 6:
                    dismissDialogLoading();
                    handleFailure(msg);
                    break;
                case 13:
                    sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                    break;
                case 14:
                    handleFailure(msg);
                    break;
                case 17:
                    NSMeapToast.showToast(mContext, R.string.toast_document_share_success);
                    sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                    break;
                case 18:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 手动刷新时新获取的文档列表数据
     */
    private List<FileBean> mNewFileBeanList = new ArrayList<>();

    /**
     * Default reply handler for the first load, for refreshRootFolder, for the follow-up pages of
     * a pull refresh and for the reloads started by mBaseHandler.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CURRENT_SUCCESS:
                    handleSuccess(mContext, msg);
                    break;
                case MSG_CURRENT_FAILURE:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 获取持有Activity的引用以及读取参数
     *
     * @param savedInstanceState 上次的状态打包后的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the handlers, the popup and the footer all inflate or show views with it
        // long after onCreate.
        mContext = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mShowMode = arguments.getInt(ARG_SHOW_MODE, 0);
            mMoveFolderIds = (ArrayList<String>) arguments.getSerializable(ARG_MOVE_FOLDER_IDS);
            // Defaults to 0 when the argument is missing.
            mMaxSelectCount = arguments.getInt(ARG_MAX_SELECT_COUNT);
        }
    }

    /**
     * 加载本地布局
     *
     * @param inflater 加载布局管理器对象
     * @param container 布局所在控件的父视图
     * @param savedInstanceState 上次的状态打包后的数据
     * @return 缓存的界面
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onResume can make this root view focusable and attach the back-key listener.
        mFragmentView = inflater.inflate(R.layout.fragment_document_list, container, false);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**设置为加载空时的显示*/
        mListView.setEmptyView(mEmptyDocument);
    }

    /**
     * 加载完Activity后自动加载文档列表<br>
     * 设置刷新事件监听为本实例对象
     *
     * @param savedInstanceState 上次的状态打包后的封装数据
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter holds mFileBeanList itself, so edits to that list appear after
        // notifyDataSetChanged. It must be created before any reply arrives, because handleSuccess
        // calls mAdapter unconditionally.
        mAdapter = new FileAdapterEx(mFileBeanList, isPersonalDocumentList(), mShowMode);
        mAdapter.setDocumentActionListener(this);
        mAdapter.setDocumentItemClickListener(this);
        mAdapter.setDocumentItemSwipeStateListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        // The returned value blocks the pull gesture unless the list is at its very top. For
        // example, at first position 0 with the top row at -20 px, it returns true and pulling
        // only scrolls the list.
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                /**列表未滑动到顶部时不触发刷新*/
                return !(mListView.getFirstVisiblePosition() == 0 &&
                        (mListView.getChildCount() == 0 ||
                        mListView.getChildAt(0).getTop() >= 0));
            }
        });
        // Starts on the first page of whatever mFilerId holds, which is "" (the root) unless a
        // subclass changed it.
        mPage = 0;
        sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
    }

    /**当前文档列表排序类型*/
    protected int mCurrentSort = SORT_BY_TIME;

    /**
     * 显示排序方式选择窗口<br>
     * 默认按时间显示
     */
    protected void popupSort() {
        // The content view is inflated on every call, so only the current sort option is
        // highlighted. The window itself is built once and reused. Clicking an option only stores
        // it in mCurrentSort and closes the popup.
        View contentView = View.inflate(mContext, R.layout.popup_document_sort, null);
        if (null == mPopupWindowSort) {
            mPopupWindowSort = new PopupWindow(mContext);
            mPopupWindowSort.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowSort.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowSort.setOutsideTouchable(true);
            mPopupWindowSort.setFocusable(true);
        }
        mPopupWindowSort.setContentView(contentView);
        mPopupWindowSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_shadow_bg_drawable));

        RelativeLayout sortByTime = (RelativeLayout) contentView.findViewById(R.id.sort_by_time);
        RelativeLayout sortByName = (RelativeLayout) contentView.findViewById(R.id.sort_by_name);
        if (mCurrentSort == SORT_BY_TIME) {
            TextView textByTime = (TextView) contentView.findViewById(R.id.text_sort_by_time);
            textByTime.setTextColor(getResources().getColor(R.color.app_color_primary));
            View iconByTime = contentView.findViewById(R.id.icon_sort_by_time);
            iconByTime.setVisibility(View.VISIBLE);
            textByTime.setSelected(true);
        } else {
            TextView textByName = (TextView) contentView.findViewById(R.id.text_sort_by_name);
            textByName.setTextColor(getResources().getColor(R.color.app_color_primary));
            View iconByName = contentView.findViewById(R.id.icon_sort_by_name);
            iconByName.setVisibility(View.VISIBLE);
            textByName.setSelected(true);
        }
        /*选择按时间进行展示*/
        sortByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSort = SORT_BY_TIME;
                mPopupWindowSort.dismiss();
            }
        });

        /*选择按名称进行展示*/
        sortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSort = SORT_BY_NAME;
                mPopupWindowSort.dismiss();
            }
        });

        // Anchored to the window's top-right corner and moved down by the status bar height.
        // mSortView must be set before this runs, since it supplies the window the popup attaches
        // to.
        mPopupWindowSort.showAtLocation(mSortView, Gravity.TOP | Gravity.END, 0, AppUtil.getStatusBarHeight(getActivity()));
    }

    /**
     * 文档制定项点击事件,文档选择窗口和主窗口都可能出现此项<br>
     * 若文档项为文件夹，通过请求返回的数据，更新视图对象<br>
     * 否则打开查看文档界面
     *
     * @param view
     * @param position
     */
    @Override
    public void onDocumentItemClick(View view, int position) {
        if (position <= mAdapter.getCount()) {
            Object item = mAdapter.getItem(position);
            if (item instanceof FileBean) {
                final FileBean bean = (FileBean) item;
                // Only a folder with a non-empty id opens in place, and everything else goes to
                // viewDocument. getId must not be null here.
                if (!bean.getId().equals("") && bean.isFolder()) {
                    // Saves the current location so the failure branch can put it back unchanged.
                    final int previousPage = mPage;
                    final String previousFilerId = mFilerId;
                    final String previousFolderName = mFolderName;
                    final boolean previousHasMore = mHasMore;
                    // The new location is set before sendRequest because the subclass builds its
                    // request from mFilerId and mPage.
                    mPage = 0;
                    mFilerId = bean.getId();
                    mFolderName = bean.getName();
                    mHasMore = false;
                    onFilerIdChanged(mFilerId);
                    showDialogLoading();
                    sendRequest(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case MSG_CURRENT_SUCCESS:
                                    NSMeapLogger.i("DocumentRequest ABC");
                                    // Posting the breadcrumb work to mBaseHandler makes it run
                                    // after handleSuccess below has refreshed the list, in a later
                                    // turn of the same looper.
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBreadcrumbView.setVisibility(View.VISIBLE);
                                            // On the first step down from the root, a root button
                                            // with id "" and page 0 is pushed first. Clicking it
                                            // calls showRootFolder.
                                            if (mNavigateLinked.empty()) {
                                                final TextView button = (TextView) View.inflate(mContext, R.layout.item_document_navigate, null);
                                                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                                button.setText(getBreadcrumbRootText());
                                                button.setTag(R.id.menu, "");
                                                button.setTag(R.id.app_des_key, 0);
                                                button.setTag(R.id.item_document_name, getBreadcrumbRootText());
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        /**回到根节点*/
                                                        showRootFolder();
                                                    }
                                                });
                                                mNavigateLinked.add(button);
                                                mBreadcrumbSubfolder.addView(button);
                                            }
                                            /*创建文件夹层次结构按钮列表*/
                                            final String currentParentId = mFilerId;
                                            final TextView button = (TextView) View.inflate(mContext, R.layout.item_document_navigate, null);
                                            button.setText(bean.getName());
                                            button.setTag(R.id.menu, currentParentId);
                                            // Stores the page reached after handleSuccess, which
                                            // is the page that button's click restores.
                                            button.setTag(R.id.app_des_key, mPage);
                                            button.setTag(R.id.item_document_name, bean.getName());
                                            button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Pops buttons from the top until one with the same
                                                    // id tag as the clicked button, and removes each
                                                    // popped button from the bar. For example, with the
                                                    // stack [root, A, B, C], a click on A removes C and
                                                    // B, pops A and reloads folder A. A is pushed back
                                                    // only when that reload succeeds, leaving [root, A].
                                                    final String actionId = v.getTag(R.id.menu).toString();
                                                    while (!mNavigateLinked.isEmpty()) {
                                                        final View view = mNavigateLinked.pop();
                                                        // Matches by folder id tag, so the first match from
                                                        // the top of the stack ends the unwinding.
                                                        if (!view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
                                                            mBaseHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    NSMeapLogger.i("DocumentRequest ABC");
                                                                    mBreadcrumbSubfolder.removeView(view);
                                                                }
                                                            });
                                                            continue;
                                                        }
                                                        showDialogLoading();
                                                        mPage = (int) v.getTag(R.id.app_des_key);
                                                        mFilerId = actionId;
                                                        mFolderName = (String) v.getTag(R.id.item_document_name);
                                                        mHasMore = false;
                                                        sendRequest(new Handler(new Handler.Callback() {
                                                            @Override
                                                            public boolean handleMessage(Message msg) {
                                                                switch (msg.what) {
                                                                    case MSG_CURRENT_SUCCESS:
                                                                        NSMeapLogger.i("DocumentRequest ABC");
                                                                        mNavigateLinked.add(view);
                                                                        dismissDialogLoading();
                                                                        handleSuccess(mContext, msg);
                                                                        break;
                                                                    case MSG_CURRENT_FAILURE:
                                                                        handleFailure(msg);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                return false;
                                                            }
                                                        }), MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                                                        // The return stops the loop, so buttons below the
                                                        // clicked one stay on the stack.
                                                        view.setSelected(true);
                                                        return;
                                                    }
                                                }
                                            });
                                            // Only the newest button is highlighted, so the
                                            // previous top button is deselected before the new one
                                            // is pushed.
                                            button.setSelected(true);
                                            if (mNavigateLinked.size() > 0) {
                                                mNavigateLinked.lastElement().setSelected(false);
                                            }
                                            mNavigateLinked.add(button);
                                            mBreadcrumbSubfolder.addView(button);
                                            // The 100 ms delay lets the new button lay out first,
                                            // so the scroll reaches the real right edge and shows
                                            // the newest folder.
                                            mBreadcrumbScrollbar.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mBreadcrumbScrollbar.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                                                }
                                            }, 100);
                                        }
                                    });
                                    handleSuccess(mContext, msg);
                                    break;
                                case MSG_CURRENT_FAILURE:
                                    // Restores the saved location and reports it through
                                    // onFilerIdChanged. The breadcrumb stays as it was, because
                                    // the breadcrumb update runs only on success.
                                    mPage = previousPage;
                                    mFilerId = previousFilerId;
                                    mFolderName = previousFolderName;
                                    mHasMore = previousHasMore;
                                    onFilerIdChanged(mFilerId);
                                    handleFailure(msg);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }

                    }), MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                } else {
                    /**打开查看文档界面*/
                    viewDocument(bean);
                }
            }
        }
    }

    /**
     * Empty hook called for non-folder items. Subclasses override it to open the document.
     */
    public void viewDocument(FileBean bean) {
    }

    /**
     * 获取根节点的字符串
     *
     * @return 根节点的字符串
     */
    protected String getBreadcrumbRootText() {
        return mBreadcrumbRootText;
    }

    /**
     * 展示根文件夹
     */
    private void showRootFolder() {
        // Show mode 2 keeps the breadcrumb bar visible even at the root.
        if (mShowMode != 2) {
            mBreadcrumbView.setVisibility(View.GONE);
        }
        showDialogLoading();
        mPage = 0;
        mFilerId = "";
        mFolderName = "";
        mHasMore = false;
        onFilerIdChanged(mFilerId);
        // The success code passed here is 0, matched by case 0 below. handleSuccess does not read
        // msg.what, so the code only selects this branch. The breadcrumb is cleared only if the
        // root reload succeeds.
        sendRequest(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        NSMeapLogger.i("DocumentRequest ABC");
                        mBreadcrumbSubfolder.removeAllViews();
                        mNavigateLinked.clear();
                        handleSuccess(mContext, msg);
                        break;
                    case MSG_CURRENT_FAILURE:
                        handleFailure(msg);
                        break;
                    default:
                        break;
                }
                return false;
            }
        }), 0, MSG_CURRENT_FAILURE);
    }

    /**
     * 向服务器发送请求，获取请求数据<br>
     * 子类重写该方法
     *
     */
    public void sendRequest(Handler handler, int msgWhatSuccess, int msgWhatFailure) {

    }

    /**
     * 比较两个Date对象的时间
     *
     * @param o1 第一个Date对象
     * @param o2 第二个Date对象
     * @return 1：o1时间晚于o2时间，0：时间相同，-1：o1时间早于o2时间
     */
    private static int compareDate(Date o1, Date o2) {
        // A null date counts as earlier than any real date, and two nulls are equal. For example,
        // compareDate(null, d) returns -1 and compareDate(d, null) returns 1.
        if ((o1 == null) && (o2 == null)) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }

    /**
     * Skips beans with no time. Returns null for an empty list or when no bean has a time.
     */
    private Date getOldestTime(List<FileBean> fileBeans) {
        Date oldestTime = null;
        for (FileBean fileBean : fileBeans) {
            final Date fileCreateTime = fileBean.getTime2();
            if (fileCreateTime != null) {
                if (oldestTime == null) {
                    oldestTime = fileCreateTime;
                } else {
                    if (fileCreateTime.compareTo(oldestTime) < 0) {
                        oldestTime = fileCreateTime;
                    }
                }
            }
        }
        return oldestTime;
    }

    /**
     * Mirrors getOldestTime but keeps the largest time. The result is null when no bean has a
     * time.
     */
    private Date getLatestTime(List<FileBean> fileBeans) {
        Date latestTime = null;
        for (FileBean fileBean : fileBeans) {
            final Date fileCreateTime = fileBean.getTime2();
            if (fileCreateTime != null) {
                if (latestTime == null) {
                    latestTime = fileCreateTime;
                } else {
                    if (fileCreateTime.compareTo(latestTime) > 0) {
                        latestTime = fileCreateTime;
                    }
                }
            }
        }
        return latestTime;
    }

    /**
     * Counts a bean as a duplicate when it is equal to an entry or has the same name as one. Two
     * different files with identical names therefore count as the same. getName must not be null
     * for any bean in the list.
     */
    private boolean isDuplicateDocument(List<FileBean> fileBeans, FileBean fileBean) {
        if (fileBeans.contains(fileBean)) {
            return true;
        } else {
            for (FileBean bean : fileBeans) {
                if (bean.getName().equals(fileBean.getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 文档列表发送请求获取文档数据成功时的处理方法
     *
     * @param context 上下文
     * @param msg 接收到服务端返回的数据
     */
    protected void handleSuccess(Context context, Message msg) {
        // 手动刷新数据第一页
        if (!mIsRefreshing && mPage == 0) {
            // A normal load of the first page replaces the list. A pull refresh keeps the old
            // items so they can be merged with the new pages further down.
            mFileBeanList.clear();
        }
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse rsp = (NSMeapHttpResponse) msg
                            .obj;
                    // getBody must not be null. Any exception in this block, including a bad
                    // stored refresh time, is caught below, and the UI reset after the catch still
                    // runs.
                    DataBean responseBean = rsp.getBody().getResponseBean();
                    if (responseBean != null) {
                        List<FileBean> list = DocumentListJson.getListFromJson(context, responseBean);

                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            for (FileBean bean : list) {
                                // Copies the old isSelected flag onto the new bean before it
                                // replaces the entry, so selections made on earlier pages survive.
                                if (mDocuments.contains(bean)) {
                                    final int index = mDocuments.indexOf(bean);
                                    bean.setIsSelected(mDocuments.get(index).isSelected());
                                    mDocuments.set(index, bean);
                                } else {
                                    mDocuments.add(bean);
                                }
                            }

                            /**
                             * 首先获取本地最新刷新的时间，如果返回数据最早的时间小于本地的时间，则停止请求
                             */
                            Date latestFileCollectTime = null;
                            // The last refresh time is stored as epoch milliseconds in a string.
                            // If it is empty, latestFileCollectTime stays null.
                            final DocumentPreferences preferences = new DocumentPreferences(mContext);
                            final String refreshTimeStr = preferences.getRefreshTime();
                            if (!TextUtils.isEmpty(refreshTimeStr)) {
                                latestFileCollectTime = new Date(Long.parseLong(refreshTimeStr));
                            }
                            boolean isNewFile = true;
                            // 手动刷新数据第一页
                            if (mIsRefreshing) {
                                if (mPage == 0) {
                                    // mNewFileBeanList collects all pages fetched during one
                                    // refresh round, and is cleared at page 0 so an earlier round
                                    // leaves nothing behind.
                                    mNewFileBeanList.clear();
                                }
                                mNewFileBeanList.addAll(list);
                                Date oldestTime = getOldestTime(list);
                                // Keeps paging while the oldest item on this page is newer than
                                // the last refresh, up to three requests. For example, with the
                                // last refresh at T, page 0 has its oldest item at T+5, so the
                                // count goes from 1 to 2 and page 1 is requested. Page 1 has an
                                // item at T-1, so paging stops. The early return skips the UI
                                // reset, and the later reply performs it.
                                if (mAdapter.getCount() != 0 && compareDate(oldestTime, latestFileCollectTime) > 0 && mRequestTimes < 3) {
                                    mRequestTimes++;
                                    mPage++;
                                    sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
                                    return;
                                }
                                mIsRefreshing = false;
                                // Below the limit, old items whose id or name is not in the new
                                // pages are added after the new ones. When the third request hits
                                // the limit, the count is 3 and the list becomes only the fetched
                                // pages.
                                if (mRequestTimes < 3) {
                                    List<FileBean> newFileBeans = new ArrayList<>();
                                    for (FileBean fileBean : mFileBeanList) {
                                        if (!isDuplicateDocument(mNewFileBeanList, fileBean)) {
                                            newFileBeans.add(fileBean);
                                        }
                                    }
                                    if (newFileBeans.size() > 0) {
                                        mNewFileBeanList.addAll(newFileBeans);
                                    }
                                }
                                mFileBeanList.clear();
                                mFileBeanList.addAll(mNewFileBeanList);
                                mNewFileBeanList.clear();
                            } else {
                                // The list was cleared at the top, so page 0 is appended as it is.
                                // isNewFile is false, so a plain load never sets the new flag.
                                if (mPage == 0) {
                                    mFileBeanList.addAll(list);
                                    isNewFile = false;
                                } else {
                                    // For later pages, old entries that duplicate this page are
                                    // dropped, the page is appended, and the whole list is
                                    // re-sorted newest first.
                                    List<FileBean> newFileBeans = new ArrayList<>();
                                    for (FileBean fileBean : mFileBeanList) {
                                        if (!isDuplicateDocument(list, fileBean)) {
                                            newFileBeans.add(fileBean);
                                        }
                                    }
                                    mFileBeanList.clear();
                                    if (newFileBeans.size() > 0) {
                                        mFileBeanList.addAll(newFileBeans);
                                    }
                                    mFileBeanList.addAll(list);
                                    Collections.sort(mFileBeanList, comparatorOfDate);
                                }
                            }
                            // Marks beans as new from the top down while their time is after the
                            // last refresh, and stops at the first older or undated bean. The
                            // marking therefore depends on the list's current order. Personal
                            // lists are never marked.
                            if (isNewFile && !isPersonalDocumentList()) {
                                for (FileBean fileBean : mFileBeanList) {
                                    if (compareDate(fileBean.getTime2(), latestFileCollectTime) > 0) {
                                        fileBean.setNew(true);
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // Moves the stored refresh time forward only. A null or older latest
                            // time leaves it unchanged, because compareDate returns 0 or -1 for
                            // those.
                            Date newRefreshTime = getLatestTime(mFileBeanList);
                            if (compareDate(newRefreshTime, latestFileCollectTime) > 0 && newRefreshTime != null) {
                                preferences.setRefreshTime(String.valueOf(newRefreshTime.getTime()));
                            }
                            /*不足一页时表示已加载完所有数据*/
                            if (list.size() < 10) {
                                mHasMore = false;
                            } else {
                                mHasMore = true;
                            }
                        } else {
                            /*已经获取完最后一页数据*/
                            mHasMore = false;
                        }
                    } else {
                        DataBean errorBean = rsp.getBody().getErrorBean();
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
        // Show mode 1 hides the folders listed in mMoveFolderIds.
        if (mShowMode == 1) {
            removeSameFolders();
        }
        if (null != mFolderChangeListener) {
            mFolderChangeListener.onFolderChanged(mFilerId, mFolderName);
        }
        // This reset runs after every reply that reaches this point, including ones that failed to
        // parse.
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
        dismissDialogLoading();
        // If more pages exist, any footer is removed and onScroll will add a loading footer.
        // Otherwise a footer with text is shown instead of the progress bar.
        if (mHasMore) {
            mListView.removeFooterView(mFooterView);
        } else {
            addFooterView(mHasMore);
        }
    }

    private void removeSameFolders() {
        if (mMoveFolderIds != null) {
            // Removes items through the iterator, so the list can shrink during the loop without a
            // ConcurrentModificationException.
            Iterator<FileBean> iterator = mFileBeanList.iterator();
            while (iterator.hasNext()) {
                FileBean bean = iterator.next();
                if (bean.isFolder() && mMoveFolderIds.contains(bean.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 文档列表发送请求获取文档数据失败时的处理方法
     *
     * @param msg 错误信息
     */
    protected void handleFailure(Message msg) {
        // Stops the spinner, dialog and any pull refresh before passing the message to the base
        // handler.
        mIsRefreshing = false;
        mRefreshLayout.setRefreshing(false);
        dismissDialogLoading();
        // Calls the two-argument overload inherited from BaseDocumentFragment.
        handleFailure(mContext, msg);
    }

    /**
     * 根文件夹下拉刷新列表
     */
    public void refreshRootFolder() {
        // Acts only at the root. It begins the same paging refresh as onRefresh, but without the
        // caller's pull gesture and with mHasMore false.
        if (mFilerId.equals("")) {
            mPage = 0;
            mIsRefreshing = true;
            mRequestTimes = 1;
            mNewFileBeanList.clear();
            mHasMore = false;
            sendRequest(mHandler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
        }
    }

    @Override
    public void onSwipeState(boolean isSwiping) {
        // Disables pull-to-refresh while a list item is being swiped, so the swipe gesture is not
        // taken as a pull.
        mRefreshLayout.setEnabled(!isSwiping);
    }

    /**
     * 下拉刷新列表
     */
    @Override
    public void onRefresh() {
        NSMeapLogger.i("");
        // Starts a refresh round at page 0 with the request count at 1. handleSuccess then keeps
        // the old items for merging instead of clearing them.
        mPage = 0;
        mHasMore = true;
        mIsRefreshing = true;
        mRequestTimes = 1;
        mNewFileBeanList.clear();
        sendRequest(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CURRENT_SUCCESS:
                        NSMeapLogger.i("DocumentRequest ABC");
                        handleSuccess(mContext, msg);
                        break;
                    case MSG_CURRENT_FAILURE:
                        handleFailure(msg);
                        break;
                    default:
                        break;
                }
                return false;
            }
        }), MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
    }

    /**
     * 滚动状态改变时调用
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 滚动时调用
     *
     * @param firstVisibleItem 当前屏幕显示的第一个item的位置
     * @param visibleItemCount 当前屏幕可显示的总个数
     * @param totalItemCount 列表项的总数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when the first visible position plus the visible count equals
        // the total. For example, 5 + 5 == 10 triggers loadMore, but only if more pages exist and
        // no load is already pending.
        if (!mLoadingMore && (firstVisibleItem + visibleItemCount == totalItemCount) && mHasMore) {
            loadMore();
        }
    }

    /**
     * 添加FooterView
     *
     * @param hasMore 是否还有数据
     */
    private void addFooterView(boolean hasMore) {
        // Removes the old footer first, so the list never shows more than one. The footer is added
        // as not selectable.
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
        mFooterView = View.inflate(mContext, R.layout.list_footer_layout, null);
        View textView = mFooterView.findViewById(R.id.footer_text);
        View progressBar = mFooterView.findViewById(R.id.footer_progress);
        if (hasMore) {
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        mListView.addFooterView(mFooterView, null, false);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The flag is set and the loading footer is added before the request, so further scroll
        // events in the meantime do nothing.
        mLoadingMore = true;
        addFooterView(mHasMore);
        mPage++;
        // Captures the page asked for. On failure, mPage steps back only if nothing has changed it
        // since. For example, if page 2 fails while mPage is still 2, mPage returns to 1.
        final int requestedPage = mPage;
        NSMeapLogger.i("page :: " + mPage);
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CURRENT_SUCCESS:
                        NSMeapLogger.i("DocumentRequest ABC");
                        handleSuccess(mContext, msg);
                        // Cleared after handleSuccess, so the scroll events that the redrawn list
                        // fires before this line cannot start another load.
                        mLoadingMore = false;
                        break;
                    case MSG_CURRENT_FAILURE:
                        handleFailure(msg);
                        if (mPage == requestedPage) {
                            mPage--;
                        }
                        mListView.removeFooterView(mFooterView);
                        mLoadingMore = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        sendRequest(handler, MSG_CURRENT_SUCCESS, MSG_CURRENT_FAILURE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so it receives key events. A back-key press is passed to
        // onBackPressed, and a true result consumes it.
        mFragmentView.setFocusable(true);
        mFragmentView.setFocusableInTouchMode(true);
        mFragmentView.requestFocus();
        mFragmentView.setOnKeyListener(new View.OnKeyListener() {
            @Override

            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * Activity按下返回键时，Fragment作出响应<br>
     *
     * @return 当前Fragment是否会响应back事件
     */
    @Override
    public boolean onBackPressed() {
        NSMeapLogger.e("onBackPressed" + mNavigateLinked.size());
        // With more than root and one folder, pop the current and parent buttons and reload the
        // parent. The parent is pushed back when the reload succeeds; on failure both are restored.
        if (mNavigateLinked.size() > 2) {
            showDialogLoading();
            final View currentView = mNavigateLinked.pop();
            final View parentView = mNavigateLinked.pop();
            final int previousPage = mPage;
            final String previousFilerId = mFilerId;
            final String previousFolderName = mFolderName;
            final boolean previousHasMore = mHasMore;
            // The parent button's tags supply the folder id, page and name to reload.
            mPage = (int) parentView.getTag(R.id.app_des_key);
            mFilerId = (String) parentView.getTag(R.id.menu);
            mFolderName = (String) parentView.getTag(R.id.item_document_name);
            mHasMore = false;
            onFilerIdChanged(mFilerId);
            sendRequest(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // Code 0 is the success code passed to sendRequest below. On success the
                        // current button leaves the bar and the parent goes back on the stack.
                        case 0:
                            mBreadcrumbSubfolder.removeView(currentView);
                            mNavigateLinked.add(parentView);
                            handleSuccess(mContext, msg);
                            break;
                        case MSG_CURRENT_FAILURE:
                            // On failure both buttons are pushed back in their original order and
                            // the saved location is restored. The current button was never removed
                            // from the bar.
                            parentView.setSelected(false);
                            mNavigateLinked.add(parentView);
                            mNavigateLinked.add(currentView);
                            mPage = previousPage;
                            mFilerId = previousFilerId;
                            mFolderName = previousFolderName;
                            mHasMore = previousHasMore;
                            onFilerIdChanged(mFilerId);
                            handleFailure(msg);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }), 0, MSG_CURRENT_FAILURE);
            // The parent is highlighted as soon as the request is sent, before any reply.
            parentView.setSelected(true);
            return true;
        } else if (mNavigateLinked.size() == 2) {
            // With only the root and one folder, this goes back to the root in the same way as
            // showRootFolder. The breadcrumb is cleared only if the reload succeeds.
            showDialogLoading();
            mPage = 0;
            mFilerId = "";
            mFolderName = "";
            mHasMore = false;
            onFilerIdChanged(mFilerId);
            sendRequest(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            mBreadcrumbSubfolder.removeAllViews();
                            mNavigateLinked.clear();
                            handleSuccess(mContext, msg);
                            break;
                        case MSG_CURRENT_FAILURE:
                            handleFailure(msg);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }), 0, MSG_CURRENT_FAILURE);
            if (mShowMode != 2) {
                mBreadcrumbView.setVisibility(View.GONE);
            }
            return true;
        }
        // With 0 or 1 buttons the event is not consumed, so the activity handles back itself.
        return false;
    }

    /**
     * 从适配器中删除选中的FileBean列表，并刷新视图更改
     *
     */
    protected void deleteFileBeansAndRefresh(List<FileBean> fileBeans) {
        // Matches beans by equals. mDocuments keeps its entries.
        mFileBeanList.removeAll(fileBeans);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 是否为个人空间文档列表，子类重写该方法
     */
    protected boolean isPersonalDocumentList() {
        // Passed to the adapter's constructor and checked when marking new items. Subclasses for
        // the personal space return true.
        return false;
    }

    @Override
    public void onSaveTo(int position) {
    }

    @Override
    public void onShare(int position) {

    }

    @Override
    public void onMove(int position) {

    }

    @Override
    public void onRename(int position) {

    }

    @Override
    public void onDelete(int position) {

    }

    /**
     * 设置切换文件夹时执行的回调，更新Activity内相关视图<br>
     *
     * @param listener 文件夹切换时执行的监听事件
     */
    public void setFolderChangedListener(FolderChangedListener listener) {
        mFolderChangeListener = listener;
    }

    /**文档选择后事件监听*/
    protected OnDocumentSelectListener mDocumentSelectListenr;

    public void setOnDocumentSelectListener(OnDocumentSelectListener listener) {
        mDocumentSelectListenr = listener;
    }

    /**
     * 文件切换时，Activity执行回调接口，更改其显示的文件名称<br>
     */
    public interface FolderChangedListener {
        /**
         * 切换文件夹时，Activity执行回调
         *
         * @param actionID 打开文件夹的ID
         * @param folderName 新打开文件夹的名称
         */
        void onFolderChanged(String actionID, String folderName);
    }

    public interface OnDocumentSelectListener {

        void onDocumentSelect(List<FileBean> fileBeans);
    }

    /**
     * Flips the selection flag of the bean passed in, only when an equal bean is tracked in
     * mDocuments, and then redraws the list.
     */
    public void deselectDocumentItem(FileBean fileBean) {
        if (mDocuments.contains(fileBean)) {
            fileBean.setIsSelected(!fileBean.isSelected());
            mAdapter.notifyDataSetChanged();
        }
    }

}
