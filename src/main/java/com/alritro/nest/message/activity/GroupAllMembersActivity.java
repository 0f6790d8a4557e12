/*
 * Shows every member of a group chat through an embedded BeTalkUserFragment and adds a search over
 * those members. startAllGroupMembers passes the chat, admin id and viewer flag as intent extras;
 * without a chat extra the screen closes at once. The member list is fetched asynchronously from
 * the chat detail, and each result either creates the fragment or refreshes it. The search icon
 * copies the fragment's user list into mMemberList. Typing is debounced through mHandler, and
 * doFilter narrows the match list shown in the RecyclerView. A session listener refetches the
 * admin and the members when this chat changes and closes the screen when the chat is deleted.
 */
package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatDetail;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.obvivex.betalksdk.common.ApiCallback;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.ContactBean;
import com.alritro.nest.contacts.adapter.HorContactRecyclerAdapter;
import com.alritro.nest.message.activity.fragment.BeTalkUserFragment;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.restnetwork.model.GetGroupAdminRequest;
import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.nest.restnetwork.netcaller.GroupManagementCaller;
import com.alritro.nest.view.OnCheckedItemListener;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.nest.view.TitleView;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity showing all members
 */
public class GroupAllMembersActivity extends BasicActivity implements OnCheckedItemListener<ChatUser> {

    private static final String EXTRA_CHAT = "chat";

    private static final String EXTRA_ADMIN_UNIQUE_ID = "AdminUniqueId";

    private static final String EXTRA_GROUP_VIEWER = "GroupViewer";

    /**
     * Bundle key for the search text carried inside the delayed filter Message, not an intent
     * extra.
     */
    private static final String EXTRA_FILTER_TEXT = "filterText";

    private static final int MSG_FILTER_MEMBER = 1;

    /**
     * Each keystroke cancels the pending filter and posts a new one, so doFilter runs only after
     * typing pauses for 200 ms.
     */
    private static final int MSG_FILTER_MEMBER_DELAY_MILLIS = 200;

    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;

    @BindView(R.id.front_cover)
    FrameLayout mFrontCover;

    @BindView(R.id.all_member_list)
    RelativeLayout mMemberListLayout;

    @BindView(com.alritro.rmad.R.id.search_bar)
    LinearLayout mSearchBar;

    @BindView(R.id.search_no_result)
    LinearLayout mSearchNoResultView;

    @BindView(R.id.group_all_members_search)
    EditText mSearchEditText;

    @BindView(R.id.clear_search_text)
    Button mClearSearchButton;

    @BindView(R.id.listview_search_result)
    RecyclerView mContactRecyclerView;

    /**
     * Null until the first member fetch completes; until then the search icon does nothing.
     */
    private BeTalkUserFragment mGroupMemberFragment;

    private Chat mChat;

    /**
     * Starts as the intent value. initDataWithGroupAdmin replaces it with the server's answer, or
     * with null if that call fails.
     */
    private String mAdminUniqueId;

    private String mCurrentUserId;

    private boolean mIsGroupViewer;

    private HorContactRecyclerAdapter mAdapter;

    /**
     * Set by the search icon and cleared by cancelSearch. While true, the back key closes the
     * search and member refreshes also refresh mMemberList.
     */
    private boolean mIsSearchMode;

    /**
     * Backing list of mAdapter, changed in place, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<ContactBean> mMatchedUserList = new ArrayList<>();

    /**
     * Copy of the fragment's users taken when search opens. doFilter scans it for a fresh search,
     * and result clicks map back to it.
     */
    private List<ChatUser> mMemberList;

    /**
     * Text used by the last doFilter run; empty or null means the next run scans all members.
     */
    private String mLastFilter;

    /**
     * Built with no explicit Looper, so it uses the looper of the thread that creates the
     * activity, and filtering runs there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_FILTER_MEMBER) {
                String criteria = msg.getData().getString(EXTRA_FILTER_TEXT);
                doFilter(criteria);
            }
            return false;
        }
    });

    /**
     * Start the activity to get all group members.
     *
     * @param activity      {@link Activity}, start the activity
     * @param chat          {@link Chat}, the object for the group
     * @param adminUniqueId String, the administrator id
     * @param isGroupViewer boolean, {@code true} if the current user is a group viewer
     * @param requestCode   int, the request code to the activity
     */
    public static void startAllGroupMembers(Activity activity, Chat chat, String adminUniqueId,
                                            boolean isGroupViewer, int requestCode) {
        Intent intent = new Intent(activity, GroupAllMembersActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        intent.putExtra(EXTRA_ADMIN_UNIQUE_ID, adminUniqueId);
        intent.putExtra(EXTRA_GROUP_VIEWER, isGroupViewer);
        // The request code is returned to the caller's onActivityResult.
        AppManager.getAppManager().startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all_members);

        //title
        mTitleView.setTitleText(R.string.group_all_members);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightIcon(R.drawable.icon_search);
        mTitleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupMemberFragment == null) {
                    return;
                }
                // Takes the current members once; later changes arrive only through
                // updateChatMembers while search mode is on.
                mMemberList = mGroupMemberFragment.getUserList();
                mTitleView.setVisibility(View.GONE);
                mFrontCover.setVisibility(View.VISIBLE);
                mSearchBar.setVisibility(View.VISIBLE);
                mSearchEditText.requestFocus();
                showKeyboard();
                mIsSearchMode = true;
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_CHAT)) {
            mChat = intent.getParcelableExtra(EXTRA_CHAT);
            mAdminUniqueId = intent.getStringExtra(EXTRA_ADMIN_UNIQUE_ID);
            // Missing flag defaults to true.
            mIsGroupViewer = intent.getBooleanExtra(EXTRA_GROUP_VIEWER, true);
            mCurrentUserId = NSIMService.getInstance(this).getNid();

            initViews();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    private void initViews() {
        // Registered here and unregistered in onDestroy, so chat updates and deletions reach this
        // screen while it exists.
        ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);

        // The fragment is created when this first fetch returns, not here.
        getAndUpdateChatMembers();

        //search result list
        mAdapter = new HorContactRecyclerAdapter(this, mMatchedUserList, false, false, false);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mMatchedUserList.isEmpty()) {
                    return;
                }

                ContactBean contactBean = mMatchedUserList.get(position);
                if (contactBean != null) {
                    hideKeyboard();
                    ChatUser chatUser = null;
                    // Result rows hold ContactBeans, but the fragment's clickItem needs the
                    // ChatUser. The match uses unique id against user NID, ignoring case.
                    for (ChatUser user : mMemberList) {
                        if (user.getUniqueId() != null && user.getUniqueId().equalsIgnoreCase(contactBean.getUser().getUserNID())) {
                            chatUser = user;
                            break;
                        }
                    }

                    if (chatUser != null) {
                        // Passes whether the clicked member is the current user and whether the
                        // current user is the admin.
                        mGroupMemberFragment.clickItem(chatUser, isMySelf(chatUser.getUniqueId()), isGroupAdmin(mCurrentUserId));
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mContactRecyclerView.setLayoutManager(layoutManager);
        mContactRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
    }

    private void initDataWithGroupAdmin() {
        final GetGroupAdminRequest getGroupAdminRequest = new GetGroupAdminRequest()
                .setSsoTicket(NSIMService.getInstance(this).getSSoTicket())
                .setGroupId(mChat.getId());

        mNetCall = GroupManagementCaller.getAdmin(getGroupAdminRequest, new NetCallback<GetGroupAdminResponse>(GetGroupAdminResponse.class) {
            @Override
            public void onSuccess(GetGroupAdminResponse result) {
                // Success and failure both refetch the members, so the fragment is rebuilt with
                // the new admin id. After a failure the id is null, so isGroupAdmin is false for
                // everyone.
                mAdminUniqueId = result.getUserId();
                NSMeapLogger.i("Get group admin success: " + mAdminUniqueId);
                getAndUpdateChatMembers();
            }

            @Override
            public void onFail(int code, String message) {
                NSMeapLogger.e("Get group admin failed, code: " + code + ", message: " + message);
                mAdminUniqueId = null;
                getAndUpdateChatMembers();
            }
        });
    }

    private void getAndUpdateChatMembers() {
        final ChatDetail chatDetail = mChat.getChatDetail();
        // cleanup runs in both callbacks. On error the fragment keeps its previous list.
        chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> result) {
                chatDetail.cleanup();
                updateChatMembers(result);
            }

            @Override
            public void onError(int errorCode, String msg) {
                NSMeapLogger.e("Failed to get the members, errorCode: " + errorCode + ", message: " + msg);
                chatDetail.cleanup();
            }
        });
    }

    private void updateChatMembers(List<ChatMember> memberList) {
        // The viewer role is recomputed from the fresh list instead of using the intent flag. The
        // fragment receives its negation.
        boolean isGroupViewer = isGroupViewer(mCurrentUserId, memberList);
        if (mGroupMemberFragment == null) {
            // On the first result the fragment is created and put into the holder. Later results
            // update that same instance with the new list.
            mGroupMemberFragment = BeTalkUserFragment.newInstance(mChat, mAdminUniqueId, true, !isGroupViewer, -1, false);
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_holder_all_members, mGroupMemberFragment)
                    .commit();
        } else {
            mGroupMemberFragment.updateChatMembers(mChat, mAdminUniqueId, !isGroupViewer, memberList);
        }
        if (mIsSearchMode) {
            // will search member from these,so update the member list in search mode
            mMemberList = mGroupMemberFragment.getUserList();
        }
    }

    /**
     * Returns true only when the current user is in the list with VIEWER access. A null list or an
     * absent user gives false.
     */
    private boolean isGroupViewer(String userId, List<ChatMember> memberList) {
        if (memberList != null) {
            for (ChatMember chatMember : memberList) {
                if (chatMember.getUniqueId().equalsIgnoreCase(userId)) {
                    return chatMember.getAccessType() == Chat.MemberAccessType.VIEWER;
                }
            }
        }
        return false;
    }

    @OnTextChanged(R.id.group_all_members_search)
    public void onSearchTextChanged() {
        String criteria = mSearchEditText.getText().toString();
        // Empty text cancels any pending filter, resets the list view and clears mLastFilter, so
        // the next filter scans all members.
        if (TextUtils.isEmpty(criteria)) {
            mHandler.removeMessages(MSG_FILTER_MEMBER);
            mMatchedUserList.clear();
            mAdapter.notifyDataSetChanged();

            mMemberListLayout.setVisibility(View.VISIBLE);
            mContactRecyclerView.setVisibility(View.GONE);
            mSearchNoResultView.setVisibility(View.GONE);

            mLastFilter = "";
            mClearSearchButton.setVisibility(View.GONE);
        } else {
            // Non-empty text shows the clear button and sends the text in a delayed message rather
            // than filtering at once.
            mClearSearchButton.setVisibility(View.VISIBLE);
            Message msg = new Message();
            msg.what = MSG_FILTER_MEMBER;
            Bundle data = new Bundle();
            data.putString(EXTRA_FILTER_TEXT, criteria);
            msg.setData(data);
            // 1 equals MSG_FILTER_MEMBER, so this cancels the pending filter before queuing the
            // new one.
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, MSG_FILTER_MEMBER_DELAY_MILLIS);
        }
    }

    @OnClick(R.id.clear_search_text)
    void clearSearchText() {
        // Setting empty text fires onSearchTextChanged, which resets the list views and
        // mLastFilter.
        mSearchEditText.setText("");
    }

    private synchronized void doFilter(String filterText) {
        List<User> sourceList = new ArrayList<>();
        // Narrows incrementally. If the new text starts with the last filter, as "an" after "a",
        // any user containing "an" also contains "a", so only the previous matches are rescanned.
        // If it does not, as "b" after "an", or there was no last filter, every member in
        // mMemberList is scanned.
        if (TextUtils.isEmpty(mLastFilter) || filterText.indexOf(mLastFilter) != 0) {
            for (ChatUser user : mMemberList) {
                sourceList.add(user.getAppNestUser());
            }
        } else {
            for (ContactBean user : mMatchedUserList) {
                sourceList.add(user.getUser());
            }
        }
        // Cleared only after sourceList has copied the users, because the narrowing branch reads
        // from this list.
        mMatchedUserList.clear();

        // Case-insensitive substring match on name or full dept/job name. Null users, and null
        // fields, are skipped.
        for (User user : sourceList) {
            if (user != null && ((user.getName() != null && user.getName().toLowerCase().contains(filterText.toLowerCase()))
                    || (user.getFullDeptJobName() != null && user.getFullDeptJobName().toLowerCase().contains(filterText.toLowerCase())))) {
                mMatchedUserList.add(new ContactBean(user));
            }
        }
        // Both branches hide the full member list. Zero matches shows the no-result view instead
        // of the results list.
        if (mMatchedUserList.size() == 0) {
            mMemberListLayout.setVisibility(View.GONE);
            mContactRecyclerView.setVisibility(View.GONE);
            mSearchNoResultView.setVisibility(View.VISIBLE);
        } else {
            mMemberListLayout.setVisibility(View.GONE);
            mContactRecyclerView.setVisibility(View.VISIBLE);
            mSearchNoResultView.setVisibility(View.GONE);
        }

        // Saved after filtering so the next call can narrow from these matches.
        mLastFilter = filterText;
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.search_cancel)
    public void cancelSearch() {
        mTitleView.setVisibility(View.VISIBLE);
        mFrontCover.setVisibility(View.GONE);
        mSearchBar.setVisibility(View.GONE);
        // The text change also triggers the reset in onSearchTextChanged. The lines below apply it
        // again and clear the matches directly.
        mSearchEditText.setText("");
        hideKeyboard();

        mMemberListLayout.setVisibility(View.VISIBLE);
        mContactRecyclerView.setVisibility(View.GONE);
        mMatchedUserList.clear();
        mAdapter.notifyDataSetChanged();

        mIsSearchMode = false;
    }

    @Override
    public void onCheckedItemClick(int operationType, ChatUser item) {
        // Case 0 opens the member as a search-result click does. Case 6 starts SelectUserActivity
        // with request code 2000. Any other value is ignored.
        switch (operationType) {
            case 0:
                mGroupMemberFragment.clickItem(item, isMySelf(item.getUniqueId()), isGroupAdmin(mCurrentUserId));
                break;
            case 6:
                try {
                    // Any exception while loading the current user or building the intent is
                    // logged, and nothing starts.
                    User currentUser = UcLibrayDBUtils.getInstance(getActivity()).getUser(mCurrentUserId);
                    Intent addIntent = new Intent(this, SelectUserActivity.class);
                    addIntent.putExtra("enableActiveUserOnly", true);
                    // Executives are selectable only when the current user is one.
                    addIntent.putExtra("disableExecutive", !currentUser.isExecutive());
                    AppManager.getAppManager().startActivityForResult(this, addIntent, 2000, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    NSMeapLogger.e("Load current user failed. " + e.toString());
                }
                break;
        }
    }

    @Override
    public List<ChatUser> onGetCheckedItems() {
        // Always returns null.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 2000 goes to handleInvite. The member list without the current user is passed
        // only for an individual chat; otherwise null is passed.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            BeTalkUserFragment.handleInvite(this, mChat, data,
                    mChat.isIndividualChat() ? mGroupMemberFragment.getUserListWithoutCurrentUser(mCurrentUserId) : null);
        } else if (((requestCode == 3000) || (requestCode == 3001)) && resultCode == RESULT_OK) {
            // Results 3000 or 3001 carry a User under "user", which replaces that member's data in
            // the fragment.
            User userData = (User) data.getSerializableExtra("user");
            mGroupMemberFragment.updateChatMember(userData);
        }
    }

    private boolean isGroupAdmin(String uniqueId) {
        // Case-insensitive. With a null admin id the result is false.
        return uniqueId.equalsIgnoreCase(mAdminUniqueId);
    }

    private boolean isMySelf(String uniqueId) {
        return uniqueId.equalsIgnoreCase(mCurrentUserId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back while searching closes the search and stays on this screen; otherwise the default
        // key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsSearchMode) {
            cancelSearch();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEditText, 0);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * New sessions are ignored. An update to this chat replaces mChat and refetches the admin and
     * members. Deletion of this chat closes the activity. Matching is by id, ignoring case, and
     * stops at the first hit.
     */
    private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {
        @Override
        public void onCreate(List<MessageItem> created) {
        }

        @Override
        public void onUpdate(List<MessageItem> updated) {
            NSMeapLogger.d("update session, item " + updated);
            for (MessageItem item : updated) {
                if (mChat != null && item.getId().equalsIgnoreCase(mChat.getId())) {
                    // The item's tag holds the updated Chat, so later fetches read the new chat
                    // detail.
                    mChat = (Chat) item.getTag();
                    initDataWithGroupAdmin();
                    break;
                }
            }
        }

        @Override
        public void onDelete(List<MessageItem> deleted) {
            NSMeapLogger.d("delete session, item " + deleted);
            for (MessageItem item : deleted) {
                if (mChat != null && item.getId().equalsIgnoreCase(mChat.getId())) {
                    AppManager.getAppManager().finishActivity(GroupAllMembersActivity.this);
                    break;
                }
            }
        }
    };

}
