/*
 * Shows a message screen that merges three lists into one ListView: system and app notices read
 * from a local database, meetings, and chat sessions from ImUtils. Notices travel from
 * MessageRequest.takeLastestMessage, started on resume or by pull-to-refresh, to mHandler. The
 * handler parses them, saves each item through MessageItemDao on a background thread and asks for
 * the content of unread ones, then updateSysList reloads the database and folds all app notices
 * into one row. Chat sessions and meetings are re-fetched whenever ImUtils reports a change.
 * Receivers and listeners registered in onViewCreated and onActivityCreated are removed in
 * onDestroyView.
 */
package com.alritro.nest.message.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.MergedListAdapter;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.CreateChatActivity;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.nest.message.activity.MessageActivity;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.message.adapter.MeetAdapter;
import com.alritro.nest.message.adapter.MessageAdapter;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.SwipeLayout;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as item-click, action and swipe-state listener for both MessageAdapter instances. The
 * adapters pass a list tag, and the callbacks below map it to a list: 0 means mImMessages and 1
 * means mSysMessages.
 */
public class MessageFragment extends BaseFragment implements
        MessageAdapter.MessageItemClickListener, MessageAdapter.MessageActionListener,
        MessageAdapter.MessageItemSwipeStateListener {

    /**
     * Used both as the log tag and as the broadcast action that RefreshReceiver listens for.
     */
    public static final String TAG = "MessageFragment";

    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;

    @BindView(R.id.msg_list)
    ListView mMessageList;

    @BindView(R.id.msg_empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.setting_hint_view)
    TextView mNoNetworkView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private PopupWindow mMoreWindow;

    /**
     * Request code for MessageActivity; an OK result reloads the notice list from the database.
     */
    private static final int REQUEST_CODE_DETAIL = 300;

    /**
     * Backing lists are shared with their adapters and are only changed in place with clear and
     * addAll, so each adapter keeps seeing the same list object.
     */
    private List<MessageItem> mSysMessages = new ArrayList<>();
    private List<MessageItem> mImMessages = new ArrayList<>();
    private MessageAdapter mSysAdapter;
    private MessageAdapter mImAdapter;
    private RefreshReceiver mRefreshReceiver = new RefreshReceiver();
    private ImLoginSuccessReceiver mLoginSuccessReceiver = new ImLoginSuccessReceiver();
    private List<MessageItem> mImMeets = new ArrayList<>();
    private MeetAdapter mMeetAdapter;
    /**
     * Shows the notice adapter, the meet adapter and the chat adapter as one list, in the order
     * given to setAdapters.
     */
    private MergedListAdapter<ListAdapter> mMergedAdapter;
    /**
     * The changed items are only logged; every create, update or delete reloads the whole session
     * list from the server instead of applying the change locally.
     */
    private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {
        @Override
        public void onCreate(List<MessageItem> items) {
            NSMeapLogger.d(TAG, "add session, items " + items);
            fetchImSessionList();
        }

        @Override
        public void onUpdate(List<MessageItem> items) {
            NSMeapLogger.d(TAG, "update session, items " + items);
            fetchImSessionList();
        }

        @Override
        public void onDelete(List<MessageItem> items) {
            NSMeapLogger.d(TAG, "delete session, items " + items);
            fetchImSessionList();
        }
    };

    /**
     * Every kind of meet change triggers a full meet-list fetch, and its result arrives in
     * mFetchMeetListener.
     */
    private ImUtils.MeetChangeListener mMeetChangeListener = new ImUtils.MeetChangeListener() {
        @Override
        public void onCreate(List<MessageItem> items) {
            ImUtils.getInstance().fetchMeetList(mFetchMeetListener);
        }

        @Override
        public void onUpdate(List<MessageItem> items) {
            ImUtils.getInstance().fetchMeetList(mFetchMeetListener);
        }

        @Override
        public void onDelete(List<MessageItem> items) {
            ImUtils.getInstance().fetchMeetList(mFetchMeetListener);
        }
    };

    /**
     * A successful fetch replaces the whole meet list; a failure is only logged, so the previous
     * list stays on screen.
     */
    private ImUtils.FetchMeetListener mFetchMeetListener = new ImUtils.FetchMeetListener() {
        @Override
        public void onSuccess(List<MessageItem> item) {
            updateMeetList(item);
        }

        @Override
        public void onFailure(int errorCode) {
            NSMeapLogger.w(TAG, "Fetch meet list fail!!!");
        }
    };

    /**
     * A Handler built without a Looper is bound to the thread that creates the fragment, so
     * results posted by MessageRequest run there. Only what codes 1, 2 and 5 are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A latest-message response is parsed, then the refresh spinner is stopped.
                case 1:
                    handleRequestResult(msg);
                    dismissSwipeRefresh();
                    break;
                // A failed request only logs and stops the spinner, so the current list stays as
                // it is.
                case 2:
                    NSMeapLogger.e(TAG, "take latest message fail!!!");
                    dismissSwipeRefresh();
                    break;
                // This case leaves the spinner alone; the message is passed on to the host
                // activity.
                case 5:
                    handleTakeMessageSuccess(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks isRefreshing first, so calling this when no refresh is running does nothing.
     */
    private void dismissSwipeRefresh() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Any exception, such as a missing body, is caught and logged, so a bad response can never
     * break the handler. When there is no response bean, the error bean is logged instead.
     */
    private void handleRequestResult(Message msg) {
        try {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse reponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = reponse.getBody().getResponseBean();
                if (dataBean != null) {
                    // MessageJson turns the response bean into MessageItems. If that list is
                    // empty, nothing is saved and the notice list is not reloaded.
                    final List<MessageItem> messageItemList = MessageJson
                            .takeLastestMessage(getContext(), dataBean);
                    NSMeapLogger.i(TAG,
                            "messageItemList.size() :: " + messageItemList.size());
                    if (!messageItemList.isEmpty()) {
                        // Database writes run in doInBackground. onPostExecute runs on the main
                        // thread only after every item is saved, so updateSysList reads the new
                        // rows.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                for (MessageItem item : messageItemList) {
                                    MessageItemDao.getInstance(getContext())
                                            .saveOrUpdate(item);
                                    // Only items with unread content trigger a takeMessage request
                                    // for their topic and module. Replies come back through the
                                    // same mHandler.
                                    if (item.hasUnread()) {
                                        MessageRequest.takeMessage(
                                                getContext(),
                                                mHandler,
                                                item.getTopic(),
                                                item.getModule());
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                updateSysList();
                            }
                        }.execute();

                    } else {
                        NSMeapLogger.e(TAG,"handleRequestResult is empty!");
                    }
                } else {
                    DataBean errorBean = reponse.getBody().getErrorBean();
                    NSMeapLogger.e(TAG,"errorBean::  " + errorBean.toJson());
                }
            } else {
                NSMeapLogger.e(TAG,"msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
                        + msg.obj);
            }
        } catch (Exception e) {
            NSMeapLogger.e(TAG,"Exception occur, e= " + e);
        }
    }

    /**
     * Passes the response and the message's Bundle on only when the host is MainActivity and the
     * object is an NSMeapHttpResponse; otherwise the message is dropped.
     */
    private void handleTakeMessageSuccess(Message msg) {
        final Activity activity = getActivity();
        if ((activity instanceof MainActivity)
                && (msg.obj instanceof NSMeapHttpResponse)) {
            ((MainActivity) activity).handleTakeMessageSuccess(
                    (NSMeapHttpResponse) msg.obj, msg.getData());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.msg_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleView();
        // Both MessageAdapters send clicks, swipe actions and swipe state to this fragment.
        // MeetAdapter gets the host activity and no listeners here.
        mSysAdapter = new MessageAdapter(getContext(), mSysMessages);
        mSysAdapter.setMessageItemClickListener(this);
        mSysAdapter.setMessageActionListener(this);
        mSysAdapter.setMessageItemSwipeStateListener(this);
        // The cast requires the host activity to be a BasicActivity.
        mMeetAdapter = new MeetAdapter((BasicActivity) getActivity(), mImMeets);
        mImAdapter = new MessageAdapter(getContext(), mImMessages);
        mImAdapter.setMessageItemClickListener(this);
        mImAdapter.setMessageActionListener(this);
        mImAdapter.setMessageItemSwipeStateListener(this);

        mMergedAdapter = new MergedListAdapter<>();
        // This order sets the row positions: notice rows first, then meetings, then chats.
        mMergedAdapter.setAdapters(mSysAdapter, mMeetAdapter, mImAdapter);
        mMessageList.setAdapter(mMergedAdapter);
        // The empty view appears only when the merged adapter has no rows in any of its three
        // lists.
        mMessageList.setEmptyView(mEmptyView);

        // A pull re-requests the latest notices; the spinner stops when the handler gets what 1 or
        // 2.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageRequest.takeLastestMessage(getContext(), mHandler);
            }
        });
        // A pull may start a refresh only when this returns false, that is, when the list is at
        // its very top. For example, if the first visible position is 0 but the first child's top
        // is -20, the list is still partly scrolled, the callback returns true, and no refresh
        // starts.
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                return mMessageList.getFirstVisiblePosition() != 0 || (mMessageList.getChildCount() > 0 && mMessageList.getChildAt(0).getTop() < 0);
            }
        });
        getContext().registerReceiver(mRefreshReceiver, new IntentFilter(TAG));
        // If IM logs in after the view exists, this broadcast adds the create-chat button that
        // initTitleView could not add.
        getContext().registerReceiver(mLoginSuccessReceiver,
                new IntentFilter("com.alritro.nest.RmadService.IM_LOGIN_SUCCESS"));
        registerNetworkConnectivityListener(mNoNetworkView);
        // The ImUtils singleton keeps these listeners until onDestroyView removes them.
        ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);
        ImUtils.getInstance().registerMeetChangeListener(mMeetChangeListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the notice list from the database and the cached ImUtils sessions at once. The
        // server fetch then replaces the sessions, and the meet list is loaded after that.
        updateSysList();
        updateImList(ImUtils.getInstance().getSessionList());
        fetchImSessionList();
        ImUtils.getInstance().fetchMeetList(mFetchMeetListener);
        // Registered here, but unregistered in onDestroyView together with the receivers
        // registered in onViewCreated.
        getContext().registerReceiver(lightAppDeleteReceiver,new IntentFilter("action_reg_delete"));
    }

    /**
     * Does nothing if ImUtils returns no call. The list is replaced only on a RESPONSE_SUCCESS
     * result with non-null data, after getSessionList turns the binders into MessageItems. Every
     * other outcome is logged and keeps the current list. On Android, Retrofit delivers enqueue
     * callbacks on the main thread by default, so the adapter can be updated here.
     */
    private void fetchImSessionList() {
        Call<ImUtils.Result<ImUtils.RestfulData>> call = ImUtils.getInstance().createGetBindersCall("all");
        if (call != null) {
            call.enqueue(new Callback<ImUtils.Result<ImUtils.RestfulData>>() {
                @Override
                public void onResponse(Call<ImUtils.Result<ImUtils.RestfulData>> call, Response<ImUtils.Result<ImUtils.RestfulData>> response) {
                    ImUtils.Result<ImUtils.RestfulData> result = response.body();
                    if (result != null && "RESPONSE_SUCCESS".equals(result.code)) {
                        ImUtils.RestfulData data = result.data;
                        if (data != null) {
                            ImUtils.RestfulBinders[] binders = data.binders;
                            List<MessageItem> items = ImUtils.getInstance()
                                    .getSessionList(binders, true);
                            updateImList(items);
                        }
                    } else {
                        NSMeapLogger.w(TAG, "Fetch chat list fail!!!" +
                                        (result == null ? "result is null" : "result code is " + result.code)
                        );
                    }
                }

                @Override
                public void onFailure(Call<ImUtils.Result<ImUtils.RestfulData>> call, Throwable t) {
                    NSMeapLogger.w(TAG, "Fetch chat list fail!!!, " + t.toString());
                }
            });
        }
    }

    /**
     * Each resume fetches the latest notices again. While the fragment is visible, meet hints are
     * switched off; onPause switches them back on.
     */
    @Override
    public void onResume() {
        super.onResume();
        MessageRequest.takeLastestMessage(getContext(), mHandler);
        // The isHidden check makes a fragment that is hidden inside its activity leave the
        // meet-hint flag alone on resume and pause.
        if (!isHidden()) {
            ImUtils.getInstance().setIsMeetHintAllowed(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            ImUtils.getInstance().setIsMeetHintAllowed(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hints are allowed while the fragment is hidden and blocked while it is shown.
        ImUtils.getInstance().setIsMeetHintAllowed(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SwipeLayout.quickClose();
        // Clears pending handler messages, so network results that arrive after the view is gone
        // are not handled.
        mHandler.removeCallbacksAndMessages(null);
        getContext().unregisterReceiver(mRefreshReceiver);
        getContext().unregisterReceiver(mLoginSuccessReceiver);
        getContext().unregisterReceiver(lightAppDeleteReceiver);
        unregisterNetworkConnectivityListener();
        ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
        ImUtils.getInstance().unregisterMeetChangeListener(mMeetChangeListener);
    }

    /**
     * Code 2000 comes from SelectUserActivity, launched from the popup. With exactly one selected
     * user, an individual chat is started and opened on success. With none, several or a null
     * list, CreateChatActivity receives the list; for example, three users go to it as
     * extra-users.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            updateSysList();
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            // The Serializable extra is cast to an ArrayList of User without a check.
            @SuppressWarnings("unchecked") ArrayList<User> selectedUsers =
                    (ArrayList<User>) data.getSerializableExtra("users");
            if (selectedUsers != null && selectedUsers.size() == 1) {
                ImUtils.getInstance().startIndividualChat(
                        selectedUsers.get(0).getUserNID(),
                        new ImUtils.ChatUpdateListener() {
                            @Override
                            public void onSuccess(Chat chat) {
                                ChatDetailsActivity.launch(getActivity(), chat);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                NSMeapToast.showToast(getContext(), R.string.create_chat_failed);
                            }
                        });
            } else {
                Intent intent = new Intent(getContext(), CreateChatActivity.class);
                intent.putExtra("extra-users", selectedUsers);
                AppManager.getAppManager().startActivity(getActivity(), intent,
                        "");
            }
        }
    }

    /**
     * Any broadcast whose action equals TAG reloads the notice list from the database.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSysList();
        }

    }

    private class ImLoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addCreateChatMenu();
        }
    }

    /**
     * Replaces the contents in place and notifies the adapter, because MeetAdapter holds this
     * exact list.
     */
    private void updateMeetList(List<MessageItem> meets) {
        mImMeets.clear();
        mImMeets.addAll(meets);
        mMeetAdapter.notifyDataSetChanged();
    }

    /**
     * Same in-place replacement for the chat list that mImAdapter holds.
     */
    private void updateImList(List<MessageItem> sessionList) {
        mImMessages.clear();
        mImMessages.addAll(sessionList);
        mImAdapter.notifyDataSetChanged();
    }

    /**
     * Loads every MessageItem on a background thread. On the main thread it then rebuilds
     * mSysMessages with at most two rows: one folded app row and the sysNotice row, newest first.
     * A null result leaves the list empty.
     */
    private void updateSysList() {
        new AsyncTask<Void, Void, List<MessageItem>>() {
            @Override
            protected List<MessageItem> doInBackground(Void... params) {
                List<MessageItem> msgItemList = MessageItemDao.getInstance(
                        getContext()).getMessageItemList();
                return msgItemList;
            }

            @Override
            protected void onPostExecute(List<MessageItem> messageItems) {
                mSysMessages.clear();
                if (messageItems != null) {
                    MessageItem sysMessage = null;
                    MessageItem appMessage = null;
                    int appMessageUnRead = 0;
                    // All app messages are folded into one entry; the system notice stays separate
                    for (MessageItem message : messageItems) {
                        // Items with an empty topic or module are skipped and add nothing to the
                        // unread total.
                        if (!TextUtils.isEmpty(message.getTopic())
                                && !TextUtils.isEmpty(message.getModule())) {
                            // If several sysNotice items exist, the last one in DAO order is kept.
                            if (message.getTopic().equals("N/A")
                                    && message.getModule().equals("sysNotice")) {
                                sysMessage = message;
                            } else {
                                // The folded row, with type 1 and topic and module "default",
                                // takes its content and time from the first app item in DAO order,
                                // but its unread count is the sum over all app items. For example,
                                // unread counts 2, 0 and 3 give 5.
                                if (appMessage == null) {
                                    appMessage = new MessageItem();
                                    appMessage.setType(1);
                                    appMessage.setModule("default");
                                    appMessage.setTopic("default");
                                    appMessage.setContent(message.getContent());
                                    appMessage.setTime(message.getTime());
                                }
                                appMessageUnRead += message.getUnreadNum();
                            }
                        }
                    }
                    List<MessageItem> dbList = new ArrayList<>();
                    if (appMessage != null) {
                        appMessage.setUnreadNum(appMessageUnRead);
                        dbList.add(appMessage);
                    }
                    if (sysMessage != null) {
                        dbList.add(sysMessage);
                    }
                    // Sorts only when both rows exist, newest time first. For example, an app row
                    // at time 200 and a notice at 100 puts the app row on top; equal times keep
                    // their order.
                    if (dbList.size() > 1) {
                        Collections.sort(dbList, new Comparator<MessageItem>() {
                            @Override
                            public int compare(MessageItem o1, MessageItem o2) {
                                return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
                            }
                        });
                    }

                    mSysMessages.addAll(dbList);
                }
                mSysAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * The search icon is always set. The create-chat icon is set only if NSIMService already
     * reports IM; otherwise ImLoginSuccessReceiver adds it later.
     */
    private void initTitleView() {
        mTitleView.setTitle(R.string.title_message);
        mTitleView.setRightIcon2(R.drawable.icon_search);
        mTitleView.setRightIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("singleMode", false);
                intent.putExtra("entryFrom", 2);
                AppManager.getAppManager().startActivity(getActivity(), intent, "");
            }
        });

        NSIMService service = NSIMService.getInstance(getContext());
        if (service.hasIm()) {
            addCreateChatMenu();
        }
    }

    /**
     * Can run both from initTitleView and from the login receiver; running it again sets the same
     * icon and a new listener. A click checks network first, then the link state, and only then
     * opens the popup.
     */
    private void addCreateChatMenu() {
        mTitleView.setRightIcon(R.drawable.icon_create_chat);
        mTitleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                    dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
                } else if (!ImUtils.getInstance().isBeTalkLinked()) {
                    ImUtils.getInstance().showDisabledDialog(getContext());
                } else {
                    popupMoreWindow();
                }
            }
        });
    }

    /**
     * The popup and its click handlers are built on the first call and reused after that. Each
     * show anchors it at the top end of the title view, offset by the status bar height.
     */
    private void popupMoreWindow() {
        if (mMoreWindow == null) {
            View view = View.inflate(getContext(), R.layout.message_popup_more_window, null);
            mMoreWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mMoreWindow.setOutsideTouchable(true);
            mMoreWindow.setFocusable(true);
            mMoreWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_shadow_bg_drawable));

            View newChatView = view.findViewById(R.id.message_new_chat);
            newChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every popup entry dismisses the window before it acts.
                    mMoreWindow.dismiss();
                    try {
                        // Looks up the logged-in user to decide whether executives may be picked.
                        // Any failure, such as a missing user, is caught and logged, and no picker
                        // opens.
                        UcLibrayDBUtils ucLibrayDBUtils = UcLibrayDBUtils
                                .getInstance(getActivity());
                        UcManager ucManager = UcManager
                                .getInstance(getActivity());
                        String loginUserNid = ucManager.getUserNid();
                        User user = ucLibrayDBUtils
                                .getUser(loginUserNid);
                        Intent intent = new Intent(getContext(),
                                SelectUserActivity.class);
                        intent.putExtra("enableActiveUserOnly", true);
                        intent.putExtra("disableExecutive", !user.isExecutive());
                        // Started for result with code 2000, which onActivityResult handles.
                        AppManager.getAppManager().startActivityForResult(MessageFragment.this, intent,
                                2000, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        NSMeapLogger.e("Load current user failed. " + e.toString());
                    }
                }
            });

            View newMeetView = view.findViewById(R.id.message_new_meet);
            newMeetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMoreWindow.dismiss();
                    startMeet();
                }
            });

            View joinMeetView = view.findViewById(R.id.message_join_meet);
            joinMeetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMoreWindow.dismiss();
                    JoinMeetActivity.join(getActivity());
                }
            });
        }

        mMoreWindow.showAtLocation(mTitleView, Gravity.TOP | Gravity.END, 0, AppUtil.getStatusBarHeight(getActivity()));
    }

    /**
     * Repeats the network and link checks, then starts a meet titled with the user's name and an
     * empty invitee list. Success opens MeetSessionActivity; failure shows a toast.
     */
    private void startMeet() {
        if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
            dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
        } else if (!ImUtils.getInstance().isBeTalkLinked()) {
            ImUtils.getInstance().showDisabledDialog(getContext());
        } else {
            String topic = getString(R.string.default_meet_topic, NSIMService.getInstance(getContext()).getUserName());
            ImUtils.getInstance().startMeet(topic, Collections.EMPTY_LIST, new ImUtils.MeetSessionListener() {
                @Override
                public void onSuccess(MeetSession meetSession) {
                    MeetSessionActivity.launch(getActivity(), meetSession);
                }

                @Override
                public void onFailure(int errorCode) {
                    NSMeapToast.showToast(getContext(), R.string.create_meet_failed);
                }
            });
        }
    }

    /**
     * position indexes the list picked by listTag, not the merged list. Chat rows open only when
     * their tag is a Chat. Notice rows open MessageActivity for result, so returning with OK
     * reloads the list.
     */
    @Override
    public void onMessageItemClick(int listTag, int position) {
        NSMeapLogger.i(TAG, "onItemClick, position= " + position);
        if (listTag == 0) {
            MessageItem item = mImMessages.get(position);
            if (item.getTag() instanceof Chat) {
                ChatDetailsActivity.launch(getActivity(), (Chat) item.getTag());
            }
        } else if (listTag == 1) {
            MessageItem messageItem = mSysMessages.get(position);
            Intent intent = new Intent(getContext(), MessageActivity.class);
            // For the folded app row, topic and module are both "default".
            intent.putExtra("topic", messageItem.getTopic());
            intent.putExtra("module",
                    messageItem.getModule());
            AppManager.getAppManager().startActivityForResult(this, intent,
                    REQUEST_CODE_DETAIL, mTitleView.getTitle());
        }
    }

    /**
     * Deleting the sysNotice row removes only that item and its content. Deleting the folded app
     * row removes every app item and all app content, to match the folding in updateSysList. Chat
     * deletion needs the network and then reloads the list from the server.
     */
    @Override
    public void onMessageDelete(int listTag, int position) {
        if (listTag == 1) {
            final MessageItem item = mSysMessages.get(position);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (item.getTopic().equals("N/A")
                            && item.getModule().equals("sysNotice")) {
                        MessageItemDao.getInstance(getContext()).delete(item);
                        MessageContentDao.getInstance(getContext()).delete(
                                item.getTopic(), item.getModule());
                    } else {
                        MessageItemDao.getInstance(getContext())
                                .deleteAllAppMessageItem();
                        MessageContentDao.getInstance(getContext())
                                .deleteAllAppMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    updateSysList();
                    // Sent after the reload has started, so MainActivity receives MSG_DOT_HANDLE
                    // whenever a notice row is deleted.
                    getContext().sendBroadcast(
                            new Intent("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE"));
                }
            }.execute();
        } else if (listTag == 0) {
            if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
            } else {
                MessageItem item = mImMessages.get(position);
                if (item.getTag() instanceof Chat) {
                    ImUtils.getInstance().softDelete((Chat) item.getTag());
                    fetchImSessionList();
                }
            }
        }
    }

    /**
     * Only section 0, the chat list, supports pinning; other section ids are ignored. After stick,
     * the session list is fetched again.
     */
    @Override
    public void onMessageTop(int sectionId, int position) {
        if (sectionId == 0) {
            if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
            } else {
                MessageItem item = mImMessages.get(position);
                if (item.getTag() instanceof Chat) {
                    ImUtils.getInstance().stick((Chat) item.getTag());
                    fetchImSessionList();
                }
            }
        }
    }

    /**
     * Unpins the chat under the same rules as onMessageTop, then reloads the session list.
     */
    @Override
    public void onMessageCancelTop(int sectionId, int position) {
        if (sectionId == 0) {
            if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
            } else {
                MessageItem item = mImMessages.get(position);
                if (item.getTag() instanceof Chat) {
                    ImUtils.getInstance().unstick((Chat) item.getTag());
                    fetchImSessionList();
                }
            }
        }
    }

    /**
     * Marks the chat read without reloading the list here; any refresh depends on ImUtils
     * reporting a session change.
     */
    @Override
    public void onMessageRead(int sectionId, int position) {
        if (sectionId == 0) {
            if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getContext(), R.string.network_unavailable));
            } else {
                MessageItem item = mImMessages.get(position);
                if (item.getTag() instanceof Chat) {
                    ImUtils.getInstance().markChatRead((Chat) item.getTag());
                }
            }
        }
    }

    /**
     * Turns off pull-to-refresh while a row is being swiped, so the swipe gesture does not also
     * start a refresh.
     */
    @Override
    public void onSwipeState(boolean swiping) {
        mRefreshLayout.setEnabled(!swiping);
    }

    /**
     * The "action_reg_delete" broadcast reloads the notice list from the database.
     */
    private BroadcastReceiver lightAppDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSysList();
        }
    };
}
