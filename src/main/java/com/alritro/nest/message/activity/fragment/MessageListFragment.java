/*
 * Lists the stored messages of one topic and module, reading them from MessageContentDao on
 * background tasks and refilling mMessages in place on the UI thread. onActivityCreated sets up
 * the list, starts the first load, and, if a message bean was passed in, fetches that one message
 * by id; once it is saved, it is opened. Two broadcast receivers drive updates. A new-notice
 * broadcast reloads from the database, and a dot broadcast starts a network fetch. That fetch's
 * result comes back on mHandler, is saved by SaveOrUpdateMessageTask and then reloaded. Tapping a
 * row marks the message read and opens it in another app, a web view or a detail fragment.
 */
package com.alritro.nest.message.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import butterknife.BindView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.adapter.MessageListAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.utils.AppUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Fragment
 */
public class MessageListFragment extends BaseFragment {

    private static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * Argument keys used only here; the two public keys below are also read by
     * MessageDetailBaseFragment.
     */
    private static final String EXTRA_TOPIC = "extra_topic";
    private static final String EXTRA_MODULE = "extra_module";

    public static final String EXTRA_ICON_URL = "extra_icon_url";
    public static final String EXTRA_MSG_BEAN = "extra_msg_bean";
    /**
     * "default" and "N/A" have special meaning for this value in UpdateListTask and
     * HandleDotReceiver.
     */
    private String mTopic;
    private String mIconUrl;
    private String mModule;
    private MessageContentBean mContentBean;

    @BindView(R.id.msg_list_view) ListView mListView;
    @BindView(R.id.msg_empty_view) LinearLayout mEmptyView;
    @BindView(R.id.msg_swipe_refresh_view) SwipeRefreshLayout mSwipeRefresh;
    // Model
    private List<MessageContentBean> mMessages = new ArrayList<>();
    private MessageListAdapter mAdapter;

    private MessageContentDao mMessageDao;
    /**
     * Holds only the latest save task, and onDetach cancels just that one.
     */
    private SaveOrUpdateMessageTask mSaveOrUpdateTask;
    private Context mContext;

    /**
     * Both receivers are registered on the application context, so they must be unregistered on
     * that same context, as onDestroyView does.
     */
    private NewNoticeReceiver mNewNoticeReceiver = new NewNoticeReceiver();
    private HandleDotReceiver handleDotReceiver =new HandleDotReceiver();

    /**
     * bean may be null. The fragment then only shows the stored list and fetches no single
     * message.
     */
    public static MessageListFragment newInstance(final String topic, final String module, final String iconUrl, final MessageContentBean bean) {
        final MessageListFragment fragment = new MessageListFragment();
        final Bundle args = new Bundle(4);
        args.putString(EXTRA_TOPIC, topic);
        args.putString(EXTRA_MODULE, module);
        args.putString(EXTRA_ICON_URL, iconUrl);
        args.putSerializable(EXTRA_MSG_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mTopic = args.getString(EXTRA_TOPIC);
        mModule = args.getString(EXTRA_MODULE);
        mIconUrl = args.getString(EXTRA_ICON_URL);
        // Null when newInstance got a null bean; onActivityCreated checks for this before
        // fetching.
        mContentBean = (MessageContentBean) args.getSerializable(EXTRA_MSG_BEAN);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_list_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Returning here leaves mContext, mMessageDao and mAdapter unset and registers no
        // receiver, so onResume and onDestroyView then skip the list and the receivers.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        mContext = activity.getApplicationContext();
        mMessageDao = MessageContentDao.getInstance(activity);
        // The list shows mEmptyView itself, so the adapter's own empty-text view stays detached.
        mAdapter = new MessageListAdapter(mContext, mMessages, new TextView(mContext));
        mAdapter.setIconUrl(mIconUrl);
        mListView.setAdapter(mAdapter);
        // With no rows, the list hides itself and shows mEmptyView instead.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                // The message is taken at the long press, so a reload of mMessages while the
                // dialog is open does not change which one is deleted.
                final MessageContentBean bean = mMessages.get(position);
                createAlertDialog(getActivity(), R.string.delete_confirm)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // On success the list is reloaded from the database instead of
                                // removing the row from mMessages, so the screen matches what is
                                // stored.
                                if (mMessageDao.delete(bean)) {
                                    updateList();
                                } else {
                                    NSMeapToast.showToast(mContext,
                                            R.string.delete_message_error);
                                }
                            }
                        }).show();
                return true;
            }
        });
        // The fragment itself is the listener; onItemClick below handles the tap.
        mListView.setOnItemClickListener(this);
        // The user cannot pull to refresh. The refreshing state is only ever cleared, by
        // dismissSwipeRefresh, when a fetch finishes.
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        mSwipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(final SwipeRefreshLayout parent, @Nullable final View child) {
                // && binds tighter than ||, so this is true when the first visible row is not row
                // 0, or when row 0's top edge has scrolled above the list. For example, row 0
                // scrolled up by 10 px has a top of -10 and gives true.
                return mListView.getFirstVisiblePosition() != 0 || mListView.getChildCount() > 0
                        && mListView.getChildAt(0).getTop() < 0;
            }
        });
        // Shows what is already stored first. The single-message fetch below then reports back on
        // mHandler as what 3 or 4.
        updateList();
        if (mContentBean != null) {
            MessageRequest.takeOneMessage(mContext, mHandler, mContentBean.getId());
        }

        // The action strings must match exactly what the senders broadcast, or the receivers never
        // fire.
        mContext.registerReceiver(mNewNoticeReceiver, new IntentFilter(
                "com_alritro_nest_message_MessageCommand_NEWS"));

        mContext.registerReceiver(handleDotReceiver,new IntentFilter("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            updateList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops fetch results still queued on the handler, so none of them is handled after the
        // view is gone.
        mHandler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this check has to mirror the early return in onActivityCreated.
        if (mContext != null) {
            mContext.unregisterReceiver(mNewNoticeReceiver);
            mContext.unregisterReceiver(handleDotReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mSaveOrUpdateTask != null) {
            // cancel(true) may interrupt doInBackground. onCancelled then runs instead of
            // onPostExecute, so the list is not reloaded.
            mSaveOrUpdateTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        // position is used directly as an index into mMessages, which relies on the adapter
        // showing rows in the order of this list.
        final MessageContentBean item = mMessages.get(position);
        openMessageDetail(item);
    }

    private void openMessageDetail(final MessageContentBean item) {
        // Runs only for unread messages, so opening a read message again changes neither the
        // database nor the counts.
        if (!item.isRead()) {
            mMessageDao.setRead(item.getId());
            item.setIsRead(true);
            mAdapter.notifyDataSetChanged();
            // The unread count is recomputed from the database after the update and narrowed to
            // int for the per-item store. Setting RESULT_OK tells the hosting activity that counts
            // changed.
            long count = mMessageDao.getUnreadCount(item.getTopic(), item.getModule());
            MessageItemDao.getInstance(getContext()).updateUnreadCount((int) count,
                    item.getTopic(), item.getModule());
            getActivity().setResult(Activity.RESULT_OK);
        }
        // getToApp() == 1 takes priority over the message type, so even a "link" message with that
        // flag opens in the other app.
        if (item.getToApp() == 1) {
            QROpenAppUtil.openAppWithMessage(getActivity(), item.getTopic(), item.getTitle(), item);
        } else if ("link".equals(item.getType())) {
            ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(item.getMsgUrl());
            // A response code of 1000 opens the URL in the in-app web view; every other code is
            // passed to startActivityByScanResponse.
            if (1000 == response.code) {
                Intent intent = new Intent(getContext(), MainWebViewActivity.class);
                intent.putExtra("url", item.getMsgUrl());
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
            } else {
                ScanExpenUtils.startActivityByScanResponse(getActivity(), response, getString(R.string.button_back));
            }
        } else {
            // The tag check stops a second detail fragment from being stacked, for example after a
            // quick double tap.
            Fragment fragment =
                    getFragmentManager().findFragmentByTag(MessageDetailBaseFragment.TAG);
            if (fragment == null) {
                final FragmentTransaction transaction =
                        getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The list is hidden rather than removed, so it keeps its state. Popping the
                // back-stack entry shows it again.
                transaction.hide(this);
                transaction.add(R.id.message_container,
                        MessageDetailBaseFragment.newInstance(item, mIconUrl),
                        MessageDetailBaseFragment.TAG);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * 隐藏下拉刷新控件
     */
    private void dismissSwipeRefresh() {
        // mSwipeRefresh is checked for null because a fetch result could arrive when the view is
        // not bound.
        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }



    //**********************************handler*******************************
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 获取单条消息成功
                case 3:
                    // If the app is in the background, the single message is neither saved nor
                    // opened.
                    if (AppUtil.isAppRunningForeground(mContext)) {
                        handleOneMessageRequest(msg);
                    }
                    break;
                // 获取单条消息失败
                case 4:
                    NSMeapLogger.e(TAG, "take one message failure, msg= " + msg);
                    break;
                // 获取消息成功
                case 5:
                    if (AppUtil.isAppRunningForeground(mContext)) {
                        handleMessageRequestResult(msg);
                        dismissSwipeRefresh();
                    }
                    break;
                // 获取消息失败
                case 6:
                    if(AppUtil.isAppRunningForeground(mContext)) {
                        NSMeapLogger.e(TAG, "take message failure, msg= " + msg);
                        dismissSwipeRefresh();//关闭下拉
                    }
                    break;
            }
        }
    };

    /**
     * 处理单条消息请求结果
     * @param msg
     */
    private void handleOneMessageRequest(final Message msg) {
        // Any exception during parsing is only logged; nothing is retried and the list stays as it
        // was.
        try {
            if(msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                // A null response bean means the server replied with an error bean instead, and
                // that is logged.
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null){
                    MessageContentBean messageContentBean = MessageJson.takeOneMessage(mContext, dataBean);
                    // Saves on a background thread, then reloads the list and opens the saved
                    // message, unless the user has left the screen meanwhile. Opening it marks the
                    // message read.
                    new AsyncTask<MessageContentBean, Void, MessageContentBean>() {
                        @Override
                        protected MessageContentBean doInBackground(MessageContentBean... params) {
                            MessageContentDao.getInstance(mContext).saveOrUpdate(params[0]);
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(MessageContentBean contentBean) {
                            // The save can finish after the fragment is detached. Without this
                            // check, updateList and openMessageDetail would run without an
                            // activity.
                            if (!isAdded()) {
                                return;
                            }
                            updateList();
                            // Opens the bean as returned by the save, so an unread one is marked
                            // read and counted as in a normal tap.
                            openMessageDetail(contentBean);
                        }
                    }.execute(messageContentBean);
                }else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.e(TAG, "errorBean::  " + errorBean.toJson());
                }
            }else {
                NSMeapLogger.e(TAG, "msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
            }
        }catch (Exception e){
            NSMeapLogger.e(TAG, "Exception occur while parse result!!!");
        }
    }

    /**
     * 处理消息请求结果
     * @param msg
     */
    private void handleMessageRequestResult(final Message msg) {
        try {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    List<MessageContentBean> messageContentBeanList =
                            MessageJson.takeMessage(mContext, dataBean);
                    NSMeapLogger.i(TAG, "messageContentBeanList.size() :: " + messageContentBeanList.size());
                    // Replaces any earlier task in the field. An older task keeps running, but
                    // onDetach can no longer cancel it.
                    mSaveOrUpdateTask = new SaveOrUpdateMessageTask(messageContentBeanList);
                    mSaveOrUpdateTask.execute();
                } else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.e(TAG, "errorBean::  " + errorBean.toJson());
                }
            } else {
                NSMeapLogger.e(TAG, "msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
            }
        } catch (final Exception e) {
            NSMeapLogger.e(TAG, "Exception occur while parse result!!!");
        }
    }

    /**
     * A new task is started per call. AsyncTask's default executor is serial, so loads run in the
     * order requested and the last one's result is what stays on screen.
     */
    private void updateList() {
        new UpdateListTask().execute();
    }

    //************************内部类******************************

    /**
     * 接受消息推送的广播
     *
     */
    private class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the database only; this receiver fetches nothing from the network.
            updateList();
        }
    }

    /**
     * 异步加载消息列表
     *
     */
    class UpdateListTask extends AsyncTask<Void, Void, List<MessageContentBean>> {
        @Override
        protected List<MessageContentBean> doInBackground(final Void... params) {
            // The "default" topic lists every message of the module whatever its topic; any other
            // topic lists messages of that topic and module only.
            List<MessageContentBean> messages = "default".equals(mTopic) ? mMessageDao
                    .findAllMessageByModule(mModule) : mMessageDao.findAllMessageByTopicAndModule(
                    mTopic, mModule);
            return messages;
        }

        @Override
        protected void onPostExecute(final List<MessageContentBean> messageContentBeen) {
            // Runs on the UI thread. The list is cleared even when the query returns null, so the
            // empty view then shows.
            mMessages.clear();

            if (messageContentBeen != null) {
                mMessages.addAll(messageContentBeen);

            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 消息小圆点广播处理
     */
    private class HandleDotReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be non-empty, or the broadcast is ignored.
            String topic = intent.getStringExtra("topic");
            String module = intent.getStringExtra("module");
            if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(module)){
                return;
            }
            // An "N/A" list fetches only for "N/A" broadcasts. A "default" list fetches for every
            // other topic, and lists with any other topic ignore the broadcast. For example, with
            // mTopic "default", a broadcast with topic "t" and module "m" fetches t/m, and the
            // result arrives on mHandler as what 5 or 6.
            if ("N/A".equals(mTopic)){
                if (topic.equals("N/A")){
                    MessageRequest.takeMessage(mContext, mHandler, topic, module);
                }
            }else if ("default".equals(mTopic)){
                if(!topic.equals("N/A")){
                    MessageRequest.takeMessage(mContext, mHandler, topic, module);
                }
            }
        }
    }

    /**
     * 异步保存/更新消息到数据库
     *
     */
    class SaveOrUpdateMessageTask extends AsyncTask<Void, Void, Void> {
        private List<MessageContentBean> msgList;
        public SaveOrUpdateMessageTask(final List<MessageContentBean> msgList) {
            this.msgList = msgList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each message is saved in turn. For the "sysNotice" module, a "read" feedback with
            // the SSO ticket is also sent per message, on this background thread. The fragment's
            // own module decides this, not the item's.
            if (msgList != null && !msgList.isEmpty()) {
                for (final MessageContentBean item : msgList) {
                    MessageContentDao.getInstance(mContext).saveOrUpdate(item);
                        if (mModule.equals("sysNotice")) {
                            UcManager.getInstance(mContext).messageFeedback(item.getId(),
                                    "read", "", "", NSIMService.getInstance(mContext).getSSoTicket());

                        }

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Reloads only when something was saved, so an empty fetch leaves the list untouched.
            if (msgList != null && !msgList.isEmpty()) {
                //更新消息列表
                updateList();
            }
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            NSMeapLogger.e(TAG, "SaveOrUpdateMessageTask cancelled!!!");
        }
    }

}
