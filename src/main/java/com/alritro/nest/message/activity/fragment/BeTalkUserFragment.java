/*
 * Shows a chat's members as a grid of icons, with an optional invite tile first, then the admin,
 * then the other members, capped to a number of rows with a "view all" link for the rest.
 * newInstance packs the settings into arguments, and onViewCreated reads them back, builds the
 * adapter and starts fetching the members. getAndUpdateChatMembers fetches the members
 * asynchronously and hands them to updateChatMembers, which rebuilds mUserList in place and then
 * resizes the grid. Grid clicks are forwarded to mCheckedItemListener, while clickItem opens a
 * profile or, for admins, a dialog to change permissions or remove a member. The static
 * handleInvite drops invited users who are already members, then either starts a new chat or
 * invites the rest into the group.
 */
package com.alritro.nest.message.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatDetail;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.obvivex.betalksdk.common.ApiCallback;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.ContactDetailActivity;
import com.alritro.nest.message.activity.CreateChatActivity;
import com.alritro.nest.message.activity.GroupAllMembersActivity;
import com.alritro.nest.message.adapter.BeTalkUserAdapter;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.restnetwork.model.RemoveGroupMemberRequest;
import com.alritro.nest.restnetwork.model.RemoveGroupMemberResponse;
import com.alritro.nest.restnetwork.netcaller.GroupManagementCaller;
import com.alritro.nest.view.BetalkUserOperationDialog;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment that is used to show the icon of users in the group.
 */
public class BeTalkUserFragment extends CheckedBaseFragment<ChatUser> {
    private static final String TAG = BeTalkUserFragment.class.getSimpleName();

    /**
     * Bundle keys under which newInstance stores the settings that onViewCreated reads back.
     */
    private static final String ARG_IS_SELECT_MODE = "isSelectMode";
    private static final String ARG_BETALK_CHAT = "betalkChat";
    private static final String ARG_CHAT_ADMIN_ID = "chatAdminId";
    private static final String ARG_MAX_ROWS = "maxRows";
    private static final String ARG_IS_SHOW_ADMIN = "isShowAdmin";
    private static final String ARG_IS_SHOW_INVITE = "isShowInvite";

    @BindView(R.id.chat_member_gridview)
    GridView mChatMemberGridView;
    @BindView(R.id.chat_member_view_all)
    TextView mButtonViewAll;

    private Context mContext;
    private BeTalkUserAdapter mAdapter;
    private Chat mChat;
    private String mAdminUniqueId;
    /**
     * A value of -1 (missing argument) means no cap, both for the member limit in
     * updateChatMembers and for the height in setMaxGridViewRows.
     */
    private int mMaxRows;
    /**
     * Display order: the invite tile at index 0 when shown, then the admin when shown, then the
     * other members in fetch order; updateChatMembers clears and refills this same list.
     */
    private List<ChatUser> mUserList;
    private boolean mIsShowAdmin;
    private boolean mIsShowInvite;
    private boolean mIsSelectMode = false;

    /**
     * The list is created here so getUserList never returns null, even before the view exists.
     */
    public BeTalkUserFragment() {
        mUserList = new ArrayList<>();
    }

    /**
     * Uses the defaults of three rows and no select mode.
     */
    public static BeTalkUserFragment newInstance(Chat chat, String adminId, boolean showAdmin, boolean showInvite) {
        return newInstance(chat, adminId, showAdmin, showInvite, 3, false);
    }

    /**
     * Create the fragment instance used to show the betalk users.
     *
     * @param chat the chat
     * @param chatAdminId the uniqueId of the chat admin
     * @param maxRows the max rows of users to show
     * @param isSelectMode whether is select mode
     * @return instance of fragment
     */
    public static BeTalkUserFragment newInstance(Chat chat, String chatAdminId, boolean showAdmin, boolean isShowInvite,
            int maxRows, boolean isSelectMode) {
        BeTalkUserFragment beTalkUserFragment = new BeTalkUserFragment();
        // Settings go into the arguments Bundle rather than fields so that they survive when the
        // framework re-creates the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        bundle.putParcelable(ARG_BETALK_CHAT, chat);
        bundle.putString(ARG_CHAT_ADMIN_ID, chatAdminId);
        bundle.putInt(ARG_MAX_ROWS, maxRows);
        bundle.putBoolean(ARG_IS_SHOW_ADMIN, showAdmin);
        bundle.putBoolean(ARG_IS_SHOW_INVITE, isShowInvite);
        beTalkUserFragment.setArguments(bundle);

        return beTalkUserFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_users, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A fragment built with the no-arg constructor instead of newInstance has no arguments and
        // fails here, before any setup.
        if (getArguments() == null) {
            throw new IllegalArgumentException("bad usage of this fragment");
        }
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        mIsSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE, false);
        mChat = getArguments().getParcelable(ARG_BETALK_CHAT);
        mAdminUniqueId = getArguments().getString(ARG_CHAT_ADMIN_ID);
        mMaxRows = getArguments().getInt(ARG_MAX_ROWS, -1);
        mIsShowAdmin = getArguments().getBoolean(ARG_IS_SHOW_ADMIN, true);
        mIsShowInvite = getArguments().getBoolean(ARG_IS_SHOW_INVITE, true);
        // This fetch is issued before initView creates the adapter; updateChatMembers skips the
        // grid refresh while mAdapter is null, and initView fetches again after the first layout.
        getAndUpdateChatMembers(mChat, mAdminUniqueId, mIsShowInvite);
        initView();
    }

    private void initView() {
        mAdapter = new BeTalkUserAdapter(mContext, mUserList, mIsSelectMode, mChat.isIndividualChat());
        mChatMemberGridView.setAdapter(mAdapter);
        mChatMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mUserList directly, so the adapter's positions must
                // follow this list's order.
                ChatUser item = mUserList.get(position);
                if (item != null) {
                    mCheckedItemListener.onCheckedItemClick(item.getType(), item);
                }
            }
        });

        // Fetches once more after the grid is laid out, so that the member limit and the height
        // are computed from the grid's laid-out column count.
        mChatMemberGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getAndUpdateChatMembers(mChat, mAdminUniqueId, mIsShowInvite);
                // The listener removes itself so it runs once; otherwise every layout pass,
                // including the one caused by the resize below, would refetch.
                mChatMemberGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Set the max grid view rows.
     */
    private void setMaxGridViewRows(int maxRows) {
        // With no items there is nothing to size, and getView(0) below needs at least one item.
        if (mAdapter.getCount() == 0) {
            return;
        }

        ViewGroup.LayoutParams params = mChatMemberGridView.getLayoutParams();
        // Zero rows collapses the grid entirely.
        if (maxRows == 0) {
            params.height = 0;
        } else {
            int columns = mChatMemberGridView.getNumColumns();

            // Calculate the actual number of rows
            int rows = (mAdapter.getCount() + columns - 1) / columns;

            // If the specified number of rows is less than zero, It means only to calculate the actual number of rows.
            int actualRows = maxRows >= 0 ? Math.min(rows, maxRows) : rows;

            // Only the first item is measured (0 is an unspecified measure spec), so all cells are
            // taken to be the same height.
            View itemView = mAdapter.getView(0, null, mChatMemberGridView);
            itemView.measure(0, 0);
            // Example: padding 8 + 8, item height 100, 2 rows and spacing 10 give 16 + 200 + 10 =
            // 226.
            params.height = mChatMemberGridView.getPaddingTop() + mChatMemberGridView.getPaddingBottom()
                    + itemView.getMeasuredHeight() * actualRows + (actualRows - 1)
                    * mChatMemberGridView.getVerticalSpacing();
        }

        mChatMemberGridView.setLayoutParams(params);
    }

    @Override
    public void initializeCheckStatus() {
        // Nothing to do.
    }

    @Override
    public void onItemChecked(boolean isChecked, ChatUser item) {
        // Relies on ChatUser.equals; only the first match is updated.
        for (ChatUser user : mUserList) {
            if (user.equals(item)) {
                user.setChecked(isChecked);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    /**
     * A null chat does nothing; on error the list is left unchanged, and the chat detail is
     * cleaned up on both paths.
     */
    private void getAndUpdateChatMembers(final Chat chat, final String adminUserId, final boolean isShowInvite) {
        if (chat != null) {
            final ChatDetail chatDetail = chat.getChatDetail();
            chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
                @Override
                public void onCompleted(List<ChatMember> members) {
                    chatDetail.cleanup();
                    updateChatMembers(chat, adminUserId, isShowInvite, members);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    NSMeapLogger.e(TAG, "Failed to get the members, errorCode: " + errorCode + ", message: "
                            + errorMessage);
                    chatDetail.cleanup();
                }
            });
        }
    }

    /**
     * Update the chat members.
     *
     * @param chat BeTalk chat
     * @param adminUserId chat admin user id
     * @param isShowInvite whether show the invite button
     * @param members chat members
     */
    public void updateChatMembers(Chat chat, String adminUserId, boolean isShowInvite, List<ChatMember> members) {
        // These are stored so that later refetches, from the layout listener or after a permission
        // change, reuse the same settings.
        mChat = chat;
        mAdminUniqueId = adminUserId;
        mIsShowInvite = isShowInvite;

        // The cap is columns × rows, minus one cell for the invite tile; e.g. 4 columns × 3 rows
        // with the invite tile shown allows 11 entries. Without the admin shown, or with rows at
        // -1, the limit is not positive and no cap applies.
        int limit = -1;
        if (mIsShowAdmin) {
            limit = mChatMemberGridView.getNumColumns() * mMaxRows;
            if (mIsShowInvite) {
                limit--;
            }
        }

        mUserList.clear();
        // The link stays hidden unless the loop below overflows the limit.
        mButtonViewAll.setVisibility(View.GONE);
        if (chat != null && members != null) {
            for (ChatMember chatMember : members) {
                // With no admin id, the member whose access type is OWNER is the admin; otherwise
                // the admin is the member whose id matches, ignoring case. The admin goes to the
                // front, or is dropped when the admin is hidden.
                if ((TextUtils.isEmpty(adminUserId) && chatMember.getAccessType() == Chat.MemberAccessType.OWNER)
                        || chatMember.getUniqueId().equalsIgnoreCase(adminUserId)) {
                    if (mIsShowAdmin) {
                        mUserList.add(0, new ChatUser(chat, chatMember, 0, true));
                    }
                } else {
                    mUserList.add(new ChatUser(chat, chatMember));
                }

                // Once the list passes the limit, the last appended entry is removed, "view all"
                // is shown and the remaining members are skipped; with a limit of 11, the 12th
                // entry is dropped.
                if (limit > 0 && mUserList.size() > limit) {
                    mUserList.remove(mUserList.size() - 1);
                    mButtonViewAll.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            NSMeapLogger.w(TAG, "The chat/members is null, chat: " + chat + ", member: " + members);
        }

        // Add the button of invite user.
        if (mIsShowInvite) {
            // The invite tile is an entry with no chat and no member, inserted last so that it
            // lands ahead of the admin.
            mUserList.add(0, new ChatUser(null, null, 6, false));
        }

        // mAdapter is still null when this runs before initView.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            setMaxGridViewRows(mMaxRows);
        }
    }

    /**
     * Update the nest user object and it's meta data
     *
     * @param user the updated user
     */
    public void updateChatMember(User user) {
        // Matches on User.equals against the wrapped user, then refreshes only that entry's cell.
        if (user != null) {
            for (ChatUser chatUser : mUserList) {
                if (user.equals(chatUser.getAppNestUser())) {
                    chatUser.setAppNestUser(user);
                    mAdapter.notifyUserChanged(chatUser.getUniqueId());
                    break;
                }
            }
        }
    }

    /**
     * Get the nest user list which filter out the current user
     *
     * @return a array list of nest user object.
     */
    public ArrayList<User> getUserListWithoutCurrentUser(String meUserNID) {
        ArrayList<User> userArrayList = new ArrayList<>();
        // Entries with no User are skipped; ids are compared ignoring case, and meUserNID must not
        // be null.
        for (ChatUser user : mUserList) {
            User appNestUser = user.getAppNestUser();
            if (appNestUser != null) {
                if (!meUserNID.equalsIgnoreCase(appNestUser.getUserNID())) {
                    userArrayList.add(user.getAppNestUser());
                }
            }
        }

        return userArrayList;
    }

    public List<ChatUser> getUserList() {
        // Returns the field itself, so callers see later rebuilds and any change they make affects
        // the display.
        return mUserList;
    }

    @OnClick(R.id.chat_member_view_all)
    void showAllMembers() {
        GroupAllMembersActivity.startAllGroupMembers(getActivity(), mChat, mAdminUniqueId, mIsShowInvite, 1);
    }

    /**
     * click the item, go the specified page.
     */
    public void clickItem(final ChatUser chatUser, final boolean isMySelf, final boolean isAdmin) {
        // Tapping one's own entry does nothing; non-admins only get the profile, while admins get
        // the operation dialog.
        if (!isMySelf) {
            if (isAdmin) {
                BetalkUserOperationDialog dialog = new BetalkUserOperationDialog(getActivity(), chatUser.isEditor());
                dialog.setActionClick(new BetalkUserOperationDialog.ActionClick() {
                    @Override
                    public void onPersonalInfo() {
                        showUserDetailInfo(getActivity(), chatUser.getUniqueId());
                    }

                    @Override
                    public void onChangePermission() {
                        // Toggles the access type: an editor becomes a viewer, and anyone else
                        // becomes an editor.
                        Chat.MemberAccessType newAccessType = chatUser.isEditor() ? Chat.MemberAccessType.VIEWER
                                : Chat.MemberAccessType.EDITOR;
                        final ChatDetail chatDetail = mChat.getChatDetail();
                        chatDetail.updateUserAccessType(chatUser.getBetalkUser(), newAccessType, new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                chatDetail.cleanup();
                                // Refetches so that the grid reflects the new access type.
                                getAndUpdateChatMembers(mChat, mAdminUniqueId, mIsShowInvite);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                NSMeapLogger.e(TAG, "Failed to updateUserAccessType, errorCode: " + errorCode
                                        + ", message: " + message);
                                NSMeapToast.showToast(getActivity(), R.string.update_user_permission_failed);
                                chatDetail.cleanup();
                            }
                        });
                    }

                    @Override
                    public void onDelete() {
                        // Removal goes through the REST caller with the current session ticket,
                        // the chat id as group id and the member's id. On success it only logs,
                        // and the grid is not refetched here.
                        RemoveGroupMemberRequest removeGroupMemberRequest = new RemoveGroupMemberRequest()
                                .setSsoTicket(NSIMService.getInstance(getActivity()).getSSoTicket()).setGroupId(mChat.getId())
                                .setUserId(chatUser.getUniqueId());

                        mNetCall = GroupManagementCaller.remove(removeGroupMemberRequest,
                                new NetCallback<RemoveGroupMemberResponse>(RemoveGroupMemberResponse.class) {
                            @Override
                            public void onSuccess(RemoveGroupMemberResponse removeGroupMemberResponse) {
                                NSMeapLogger.i(TAG, "Remove group member success");
                            }

                            @Override
                            public void onFail(int errorCode, String message) {
                                NSMeapLogger.e(TAG, "Remove group member failed, code: " + errorCode
                                        + ", message: " + message);
                                NSMeapToast.showToast(getActivity(), R.string.delete_user_failed);
                            }
                        });
                    }

                    @Override
                    public void onClose() {
                        // Nothing to do.
                    }
                });
                dialog.show();
            } else {
                showUserDetailInfo(getActivity(), chatUser.getUniqueId());
            }
        }
    }

    /**
     * show the information of user.
     */
    private static void showPersonalInfo(Activity activity) {
        // Opens the personal info page for result under request code 3000, titled with the
        // personal info string.
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        AppManager.getAppManager().startActivityForResult(activity, intent, 3000,
                activity.getString(R.string.personal_info));
    }

    /**
     * show the detail information of user.
     */
    private static void showUserDetailInfo(Activity activity, String nid) {
        // Opens the contact page with the id under the "nid" extra, for result under request code
        // 3001 with an empty title.
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("nid", nid);
        AppManager.getAppManager().startActivityForResult(activity, intent, 3001,
                "");
    }

    /**
     * Handle the invite result, adding the selected users to the chat.
     *
     * @param activity the activity
     * @param chat the chat
     * @param data the data
     * @param members the users currently shown for the chat
     */
    public static void handleInvite(final Activity activity, final Chat chat, Intent data, final ArrayList<User> members) {
        // Fetches the current members first so the private overload can skip users who are already
        // in the chat; on error it only logs, and a null result does nothing.
        final ChatDetail chatDetail = chat.getChatDetail();
        chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(final List<ChatMember> result) {
                chatDetail.cleanup();
                if (result != null) {
                    handleInvite(activity, chat, data, members, result);
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                NSMeapLogger.e(TAG, "Failed to get the members, errorCode: " + errCode + ", message: " + errDesc);
                chatDetail.cleanup();
            }
        });
    }

    private static void handleInvite(final Activity activity, final Chat chat, Intent data, final ArrayList<User> members,
            List<ChatMember> result) {
        // Expects an ArrayList of User under the "users" extra; without it nothing happens.
        ArrayList<User> users = ((ArrayList<User>) data.getSerializableExtra("users"));
        if (users != null) {
            final List<String> userNIDs = new ArrayList<>();
            final ArrayList<User> revisedUsers = new ArrayList<>();
            // If the member is already a part of the group then
            // he 'll be removed.
            for (User userTobeAdded : users) {
                boolean isExists = false;
                // Linear scan per invited user, comparing ids ignoring case.
                for (ChatMember member : result) {
                    if (member.getUniqueId().equalsIgnoreCase(userTobeAdded.getUserNID())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    userNIDs.add(userTobeAdded.getUserNID());
                    revisedUsers.add(userTobeAdded);
                }
            }

            // If every selected user is already a member, nothing is done.
            if (!userNIDs.isEmpty()) {
                if (chat.isIndividualChat()) {
                    // For an individual chat, a new chat is started instead, seeded with the new
                    // users followed by the given members.
                    revisedUsers.addAll(members);

                    Intent intent = new Intent(activity, CreateChatActivity.class);
                    intent.putExtra("extra-users", revisedUsers);
                    AppManager.getAppManager().startActivity(activity, intent, "");
                } else {
                    // A group chat gets the new ids invited directly; only a failure gives
                    // feedback, as a toast.
                    ImUtils.getInstance().inviteMembers(chat, userNIDs, new ImUtils.ChatUpdateListener() {
                        @Override
                        public void onSuccess(Chat chat) {
                            // Nothing to do.
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            NSMeapToast.showToast(activity, R.string.invite_user_failed);
                        }
                    });
                }
            }
        }
    }
}
