/*
 * Shows and edits the settings of one chat, taking a one-to-one or a group layout depending on
 * mChat.isIndividualChat(). onCreate reads the Chat and an optional admin id from the intent. It
 * registers a bulletin broadcast receiver and a session listener, inflates the view holders, and
 * starts the asynchronous loads. Members feed a fragment, the cover and favorite state come from
 * the server, and the group bulletin comes through mHandler. A fetched bulletin is saved to the
 * local database and broadcast, and UpdateBulletinReceiver feeds it back into the view. Admin
 * rights come from comparing mCurrentUserId with mAdminUniqueId and control which actions and
 * panels are shown. onDestroy cancels tracked calls and removes both listeners.
 */
package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatDetail;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.obvivex.betalksdk.common.ApiCallback;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicPickImageActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.message.activity.fragment.BeTalkUserFragment;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.nest.message.model.GroupBulletin;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.GroupBulletinDao;
import com.alritro.nest.message.net.GroupBulletinRequest;
import com.alritro.nest.message.utils.GroupBulletinUtils;
import com.alritro.nest.restnetwork.model.DismissGroupRequest;
import com.alritro.nest.restnetwork.model.DismissGroupResponse;
import com.alritro.nest.restnetwork.model.LeaveGroupRequest;
import com.alritro.nest.restnetwork.model.LeaveGroupResponse;
import com.alritro.nest.restnetwork.model.MoveGroupAdminRequest;
import com.alritro.nest.restnetwork.model.MoveGroupAdminResponse;
import com.alritro.nest.restnetwork.netcaller.GroupManagementCaller;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.view.ImageSourceDialog;
import com.alritro.nest.view.OnCheckedItemListener;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TextInputVerifyDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 聊天设置页面
 */
public class ChatSettingsActivity extends BasicPickImageActivity implements OnCheckedItemListener<ChatUser> {

    private static final String TAG = ChatSettingsActivity.class.getSimpleName();

    /**
     * Intent extra keys: the Chat as a parcelable and the group admin's id as a string.
     */
    private static final String EXTRA_CHAT = "chat";
    private static final String EXTRA_GROUP_ADMIN_ID = "adminId";
    /**
     * Request code used when opening GroupBulletinDetail; onActivityResult matches on it to
     * refresh the bulletin.
     */
    private static final int REQUEST_CODE_GROUP_BULLETIN_DETAIL = 1001;
    @BindView(com.alritro.rmad.R.id.title) TitleView mTitleView;
    @BindView(R.id.chat_settings_bottom_stub) ViewStub mBottomStub;
    @BindView(R.id.chat_settings_group) ViewStub mGroupStub;
    @BindView(R.id.chat_switch_mute) SwitchCompat mSwitchMute;
    @BindView(R.id.chat_switch_top) SwitchCompat mSwitchTop;
    private String mCurrentUserId;
    /**
     * Stays null when the screen is started without an admin id; isGroupAdmin then returns false
     * for everyone until initDataWithGroupAdmin supplies one.
     */
    private String mAdminUniqueId;
    private BeTalkUserFragment mGroupMemberFragment;
    private GroupViewHolder mGroupHolder;
    private GroupBottomHolder mGroupBottomHolder;
    /**
     * Mirrors the mute switch so onMuteChanged can tell a real user change from a programmatic
     * revert to the same value.
     */
    private boolean mIsMute;
    /**
     * Mirrors the stick-to-top switch for the same purpose in onTopChanged.
     */
    private boolean mIsSetTop;
    private Chat mChat;
    private IndividualViewHolder mIndividualHolder;
    private TextInputVerifyDialog mChangeNameDialog;
    /**
     * True only when the member list holds exactly the admin; it chooses which dismiss dialog is
     * shown and hides the change-admin row.
     */
    private boolean mIsOnlyAdminInGroup;
    /**
     * Zero means no known update time, and refreshBulletinView then hides the date line.
     */
    private long mBulletinDate = 0L;
    private String mBulletinContent = null;
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private UpdateBulletinReceiver mUpdateBulletinReceiver = new UpdateBulletinReceiver();
    /**
     * Calls that onDestroy must cancel; created lazily by addCall and set back to null by
     * removeAllCalls.
     */
    private ArrayList<Call> mCallList;
    /**
     * Handler for this thread.
     */
    protected Handler mHandler = new Handler(new HandlerCallback());

    /**
     * 开启聊天设置页面
     *
     * @param activity    调用页面
     * @param chat        Chat
     * @param requestCode 开启页面的请求码
     */
    public static void startChatSettings(Activity activity, Chat chat, int requestCode) {
        // Starts without an admin id, so until one is loaded the current user is handled as a
        // non-admin.
        Intent intent = new Intent(activity, ChatSettingsActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        AppManager.getAppManager().startActivityForResult(activity, intent, requestCode, null);
    }

    public static void startChatSettings(Activity activity, Chat chat, String adminId, int requestCode) {
        Intent intent = new Intent(activity, ChatSettingsActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        intent.putExtra(EXTRA_GROUP_ADMIN_ID, adminId);
        AppManager.getAppManager().startActivityForResult(activity, intent, requestCode, null);
    }

    /**
     * Asks for the group admin first and opens the screen only on success; on failure it shows a
     * connection toast and nothing opens.
     */
    public static void startChatSettingsWithGroupAdmin(final Activity activity, final Chat chat, final int requestCode) {
        ImUtils.getGroupAdmin(activity, chat, new ImUtils.GroupGetAdminListener() {
            @Override
            public void onSuccess(String adminId) {
                ChatSettingsActivity.startChatSettings(activity, chat, adminId, requestCode);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                NSMeapToast.showToast(activity, R.string.server_connection_failed);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_settings);

        mTitleView.setTitleText(R.string.chat_settings_text);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(ChatSettingsActivity.class);
            }
        });
        // The receiver is registered before the extras check, so the unregisterReceiver in
        // onDestroy has a matching registration even when the screen closes at once for lack of a
        // chat.
        IntentFilter bulletinChangeFilter = new IntentFilter("com_alritro_rmad_update_group_bulletin");
        registerReceiver(mUpdateBulletinReceiver, bulletinChangeFilter);

        Intent intent = getIntent();
        // Without a Chat extra there is nothing to show, so the screen closes itself.
        if (intent.hasExtra(EXTRA_CHAT)) {
            mChat = intent.getParcelableExtra(EXTRA_CHAT);
            mAdminUniqueId = intent.getStringExtra(EXTRA_GROUP_ADMIN_ID);
            ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);
            // initViews must run before initData, because it creates the holders that initData
            // writes to.
            initViews();
            initData();
            // Only group chats have a bulletin to fetch.
            if (!mChat.isIndividualChat()) {
                getGroupBulletin();
            }
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the calls registered through addCall, such as the admin lookup from a session
        // update, so their callbacks don't run against a destroyed screen.
        removeAllCalls();
        ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
        unregisterReceiver(mUpdateBulletinReceiver);
    }

    private void initViews() {
        // Each ViewStub can inflate only once, and its layout must be set before inflate. A
        // one-to-one chat never inflates mGroupStub, so mGroupHolder and mGroupBottomHolder stay
        // null and group-only code must check the chat type first.
        if (mChat.isIndividualChat()) {
            mBottomStub.setLayoutResource(R.layout.chat_settings_individual_bottom);
            mIndividualHolder = new IndividualViewHolder(mBottomStub.inflate());
        } else {
            mGroupHolder = new GroupViewHolder(mGroupStub.inflate());
            mBottomStub.setLayoutResource(R.layout.chat_settings_group_bottom);
            mGroupBottomHolder = new GroupBottomHolder(mBottomStub.inflate());
        }
        // The mirror field is set before setChecked, so the change callback sees checked equal to
        // mIsMute and does nothing instead of calling muteChat again.
        mIsMute = mChat.isMute();
        mSwitchMute.setChecked(mIsMute);
        mIsSetTop = ImUtils.getInstance().isSticked(mChat);
        mSwitchTop.setChecked(mIsSetTop);
    }

    /**
     * Can run more than once: from onCreate, and again through initDataWithGroupAdmin after a
     * session update. mCurrentUserId must be non-null, because isGroupAdmin calls equalsIgnoreCase
     * on it.
     */
    private void initData() {
        mCurrentUserId = NSIMService.getInstance(this).getNid();
        boolean isIndividualChat = mChat.isIndividualChat();

        if (!isIndividualChat) {
            // 群聊
            boolean isAdmin = isGroupAdmin(mCurrentUserId);
            // Only the admin gets the editable icon and the name-edit arrow.
            mGroupHolder.mSettingsIcon.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            mGroupHolder.mNameRightIcon.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

            // 群设置信息
            mGroupBottomHolder.mOwnerSettingsBottom.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            mGroupBottomHolder.mSettingsBottom.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
            // The cached bulletin is shown at once, before getGroupBulletin in onCreate brings a
            // fresher copy from the server.
            loadGroupBulletinFromDb();
        }

        // Asynchronous; the fragment and the change-admin row are set up only when members arrive.
        getAndUpdateChatMembers();

        // 设置邮件地址
        if (isIndividualChat) {
            mIndividualHolder.mIndividualEmailLayout.setVisibility(View.GONE);
        } else {
            mGroupHolder.mGroupEmailLayout.setVisibility(View.GONE);
        }

        if (!isIndividualChat) {

            // Loads the favorite state that drives the star icon in the title bar.
            fetchChat();
            // 群聊
            mGroupHolder.mGroupName.setText(mChat.getTopic());
            if (isGroupAdmin(mCurrentUserId)) {
                // The stored cover is fetched only for the admin; setGroupIcon shows it only if a
                // readable file path comes back.
                mChat.fetchCover(new ApiCallback<String>() {
                    @Override
                    public void onCompleted(String path) {
                        NSMeapLogger.i("Fetch cover complete, path= " + path);
                        setGroupIcon(path);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        NSMeapLogger.e("Fetch cover error, errorCode= " + errorCode + ",errorMsg= " + errorMsg);
                    }
                });

                // The picked or captured image is passed to updateChatIcon. Only the admin sees
                // the icon control that starts picking, so the listener is set only in that case.
                setImageResultListener(new ImageResultListener() {
                    @Override
                    public void onGetImageSuccess(String imageFilePath) {
                        NSMeapLogger.e("Get image success, imageFilePath= " + imageFilePath);
                        updateChatIcon(imageFilePath);
                    }

                    @Override
                    public void onGetImageFailure() {
                        NSMeapLogger.e("Get image failure!");
                    }
                });
            }
        }
    }

    /**
     * Sets up the star toggle from the server's favorite flag. A null call means none could be
     * built and nothing happens. On success the response code must be RESPONSE_SUCCESS and data
     * non-null before the icon and listener are set. Any other outcome is only logged.
     */
    private void fetchChat() {
        Call<ImUtils.Result<ImUtils.RestfulBinder>> getBinderCall = ImUtils.getInstance()
                .createGetBinderCall(mChat.getId());
        if (getBinderCall != null) {
            getBinderCall.enqueue(new retrofit2.Callback<ImUtils.Result<ImUtils.RestfulBinder>>() {
                @Override
                public void onResponse(final Call<ImUtils.Result<ImUtils.RestfulBinder>> call, Response<ImUtils.Result<ImUtils.RestfulBinder>>
                        response) {
                    ImUtils.Result<ImUtils.RestfulBinder> result = response.body();
                    if (result != null && "RESPONSE_SUCCESS".equals(result.code)) {
                        final ImUtils.RestfulBinder binder = result.data;
                        if (binder != null) {
                            mTitleView.setRightIcon(binder.favorite ? R.drawable.icon_starred : R.drawable.icon_unstarred);
                            // A one-element array lets the anonymous click listener change the
                            // captured star state. Example: favorite true, tap while online gives
                            // starred[0] false, an unstarred icon and starChat(false). Offline,
                            // starred[0] and the icon stay as they were, and starChat shows the
                            // network dialog.
                            final boolean[] starred = {binder.favorite};
                            mTitleView.setRightIconClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    boolean favorite = !starred[0];
                                    if (NSMeapNetWorkUtil.isNetworkConnected(getActivity())) {
                                        starred[0] = favorite;
                                        mTitleView.setRightIcon(favorite ? R.drawable.icon_starred : R.drawable.icon_unstarred);
                                    }
                                    starChat(favorite);
                                }
                            });
                        }
                    } else {
                        NSMeapLogger.w(TAG, "Fetch chat fail!!!" + (result == null ? "result is null" : "result code is " + result.code));
                    }
                }

                @Override
                public void onFailure(Call<ImUtils.Result<ImUtils.RestfulBinder>> call, Throwable t) {
                    NSMeapLogger.w(TAG, "Fetch chat fail!!!, " + t.toString());
                }
            });
        }
    }

    /**
     * Sends the favorite flag when online, otherwise shows a failure dialog that closes after a
     * second. A server failure is only logged, and the star icon the caller already set stays
     * unchanged.
     */
    private void starChat(boolean favorite) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
        } else {
            Call<ImUtils.Result<Void>> favoriteBinderCall = ImUtils.getInstance().createFavoriteBinderCall(mChat.getId(), favorite);
            if (favoriteBinderCall != null) {
                favoriteBinderCall.enqueue(new retrofit2.Callback<ImUtils.Result<Void>>() {
                    @Override
                    public void onResponse(Call<ImUtils.Result<Void>> call, Response<ImUtils.Result<Void>> response) {
                        ImUtils.Result<Void> result = response.body();
                        if (result != null && "RESPONSE_SUCCESS".equals(result.code)) {
                            NSMeapLogger.i(TAG, "Favorite chat successful");
                        } else {
                            NSMeapLogger.w(TAG,
                                    "Favorite chat fail!!!" + (result == null ? "result is null" : "result code is " + result.code));
                        }
                    }

                    @Override
                    public void onFailure(Call<ImUtils.Result<Void>> call, Throwable t) {
                        NSMeapLogger.w(TAG, "Favorite chat fail!!!, " + t.toString());
                    }
                });
            }
        }
    }

    /**
     * Checks in order: no network gives the failure dialog, an empty path gives a format toast,
     * otherwise the image is scaled and uploaded as the chat cover. The ChatDetail is cleaned up
     * in both callbacks, and the icon switches to the scaled file only on success.
     */
    private void updateChatIcon(String path) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
        } else if (TextUtils.isEmpty(path)) {
            NSMeapToast.showToast(this, R.string.picture_format_error);
        } else {
            final String scaledImagePath = ImageUtils.getScaledImage(this, path);
            final ChatDetail chatDetail = mChat.getChatDetail();
            chatDetail.updateChatCover(scaledImagePath, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    NSMeapLogger.i("Update chat cover complete!");
                    setGroupIcon(scaledImagePath);
                    chatDetail.cleanup();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    NSMeapLogger.i("Update chat cover error, errorCode= " + errorCode + ",errorMsg= " + errorMsg);
                    chatDetail.cleanup();
                }
            });
        }
    }

    /**
     * Empty paths and files that do not exist are skipped, so the current icon stays.
     */
    private void setGroupIcon(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                mGroupHolder.mGroupIcon.setImageURI(Uri.fromFile(file));
            }
        }
    }

    /**
     * Reloads the admin id and reruns initData with it. On failure the screen shows a toast and
     * closes, because admin-dependent views can't be trusted. The call is tracked so onDestroy can
     * cancel it.
     */
    private void initDataWithGroupAdmin() {
        Call call = ImUtils.getGroupAdmin(this, mChat, new ImUtils.GroupGetAdminListener() {
            @Override
            public void onSuccess(String adminId) {
                mAdminUniqueId = adminId;
                initData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                NSMeapLogger.e("initDataWithGroupAdmin: error code = " + errorCode + ", message = " + message);
                NSMeapToast.showToast(ChatSettingsActivity.this, R.string.server_connection_failed);
                AppManager.getAppManager().finishActivity(ChatSettingsActivity.class);
            }
        });
        addCall(call);
    }

    private void getAndUpdateChatMembers() {
        // A new ChatDetail per request; it is cleaned up on both success and error once the member
        // list is no longer needed.
        final ChatDetail chatDetail = mChat.getChatDetail();
        chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> members) {
                chatDetail.cleanup();
                updateChatMembers(members);
            }

            @Override
            public void onError(int errorCode, String msg) {
                NSMeapLogger.e(TAG, "Failed to get the members, errorCode: " + errorCode + ", message: " + msg);
                chatDetail.cleanup();
            }
        });
    }

    /**
     * The first result creates the member fragment with an edit flag that is false for viewers.
     * Later results, for example after a session update reruns initData, update the existing
     * fragment instead of replacing it.
     */
    private void updateChatMembers(List<ChatMember> members) {
        mIsOnlyAdminInGroup = isOnlyAdminInGroup(members);
        boolean isGroupViewer = isGroupViewer(mCurrentUserId, members);
        if (mGroupMemberFragment == null) {
            mGroupMemberFragment = BeTalkUserFragment.newInstance(mChat, mAdminUniqueId, true, !isGroupViewer);
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_holder, mGroupMemberFragment).commit();
        } else {
            mGroupMemberFragment.updateChatMembers(mChat, mAdminUniqueId, !isGroupViewer, members);
        }

        // The change-admin row lives in mGroupBottomHolder, which exists only for group chats.
        if (!mChat.isIndividualChat()) {
            setChangeAdminItemVisibility(mIsOnlyAdminInGroup);
        }
    }

    private void updateChatMember(User user) {
        if (mGroupMemberFragment != null) {
            mGroupMemberFragment.updateChatMember(user);
        }
    }

    /**
     * When the admin is the only member there is nobody to hand the group to, so the row and its
     * divider are hidden together.
     */
    private void setChangeAdminItemVisibility(boolean onlyAdmin) {
        mGroupBottomHolder.mChangeOwner.setVisibility(onlyAdmin ? View.GONE : View.VISIBLE);
        mGroupBottomHolder.mChangeAdminDivider.setVisibility(onlyAdmin ? View.GONE : View.VISIBLE);
    }

    /**
     * Example: members [admin] gives true, [admin, other] gives false, and null or an empty list
     * gives false. The id comparison ignores case.
     */
    private boolean isOnlyAdminInGroup(List<ChatMember> members) {
        return members != null && members.size() == 1
                && members.get(0).getUniqueId().equalsIgnoreCase(mAdminUniqueId);
    }

    @OnCheckedChanged(R.id.chat_switch_mute)
    void onMuteChanged(boolean checked) {
        // When the network is down, the switch is put back to mIsMute. That setChecked fires this
        // method again with checked equal to mIsMute, and both branches are skipped, so the revert
        // does not loop.
        if (checked != mIsMute && !NSMeapNetWorkUtil.isNetworkConnected(getActivity())) {
            mSwitchMute.setChecked(mIsMute);
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
        } else if (checked != mIsMute) {
            mIsMute = checked;
            // The mirror is updated before the call so the next toggle compares against the new
            // state.
            ImUtils.getInstance().muteChat(mChat, checked);
        }
    }

    @OnCheckedChanged(R.id.chat_switch_top)
    void onTopChanged(boolean checked) {
        // Works like onMuteChanged: an offline change is reverted and the re-entrant callback does
        // nothing.
        if (checked != mIsSetTop && !NSMeapNetWorkUtil.isNetworkConnected(getActivity())) {
            mSwitchTop.setChecked(mIsSetTop);
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
        } else if (checked != mIsSetTop) {
            mIsSetTop = checked;
            if (checked) {
                ImUtils.getInstance().stick(mChat);
            } else {
                ImUtils.getInstance().unstick(mChat);
            }

            // The chat list is refreshed after stick or unstick so the chat's position updates.
            ImUtils.getInstance().updateChatList();
        }
    }

    /**
     * When the admin is alone, a simple confirm dialog is enough. Otherwise the dialog offers to
     * hand over the admin role (positive), cancel (neutral) or dismiss anyway (negative).
     */
    private void dismissGroup() {
        if (mIsOnlyAdminInGroup) {
            createAlertDialog(this, R.string.dismiss_group_confirm)
                    .setPositiveButton(R.string.dismiss_group_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestDismissGroup();
                        }
                    }).setNegativeButton(R.string.dismiss_group_cancel, null)
                    .setCancelable(true)
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MessageDialogStyle);
            TextView view = new TextView(this);

            // Converts 20 dp to pixels for the message padding; on a screen with density 2.0 this
            // gives 40 px.
            final int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, getResources().getDisplayMetrics());
            view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            SpannableString spannableString = getDismissGroupComment();
            view.setText(spannableString);

            builder.setView(view)
                    .setPositiveButton(R.string.dismiss_group_change_admin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeGroupAdmin();
                        }
                    })
                    .setNeutralButton(R.string.dismiss_group_cancel, null)
                    .setNegativeButton(R.string.dismiss_group_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestDismissGroup();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Styles the title and the comment of the dismiss message differently. Spans run over [0,
     * title.length) and [title.length, content.length), so the two newlines take the comment's
     * style. Example: a 5-character title gives spans 0 to 5 and 5 to the end.
     */
    private SpannableString getDismissGroupComment() {
        String title = getString(R.string.dismiss_group_confirm);
        String comment = getString(R.string.dismiss_group_confirm_comment);
        String content = title + "\n\n" + comment;
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_8A000000)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_65C851)), title.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), title.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void requestDismissGroup() {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(this, R.string.network_unavailable));
        } else {
            DismissGroupRequest dismissGroupRequest = new DismissGroupRequest()
                    .setSsoTicket(NSIMService.getInstance(this).getSSoTicket())
                    .setGroupId(mChat.getId());
            // The call is kept in the inherited mNetCall. On success the tracked calls are
            // cancelled and the session listener is removed before finishing, so session events
            // from the dismissal no longer reach this screen.
            mNetCall = GroupManagementCaller.dismiss(dismissGroupRequest, new NetCallback<DismissGroupResponse>(DismissGroupResponse.class) {
                @Override
                public void onSuccess(DismissGroupResponse result) {
                    removeAllCalls();
                    ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
                    NSMeapLogger.i(TAG, "Dismiss group success");
                    AppManager.getAppManager().finishActivity(ChatSettingsActivity.this);
                }

                @Override
                public void onFail(int code, String message) {
                    NSMeapLogger.e(TAG, "Dismiss group failed, code: " + code + ", message: " + message);
                    NSMeapToast.showToast(getActivity(), R.string.dismiss_group_failed);
                }
            });
        }
    }

    /**
     * A confirm step before requestLeaveGroup; cancel closes the dialog with no request.
     */
    private void leaveGroup() {
        createAlertDialog(this, R.string.leave_group_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLeaveGroup();
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show();
    }

    private void requestLeaveGroup() {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(this, R.string.network_unavailable));
        } else {
            LeaveGroupRequest leaveGroupRequest = new LeaveGroupRequest()
                    .setSsoTicket(NSIMService.getInstance(this).getSSoTicket())
                    .setGroupId(mChat.getId());
            // On success the screen closes; on failure it stays open with a toast. The call is
            // kept in the inherited mNetCall.
            mNetCall = GroupManagementCaller.leave(leaveGroupRequest, new NetCallback<LeaveGroupResponse>(LeaveGroupResponse.class) {
                @Override
                public void onSuccess(LeaveGroupResponse result) {
                    NSMeapLogger.i(TAG, "Leave group success");
                    AppManager.getAppManager().finishActivity(ChatSettingsActivity.this);
                }

                @Override
                public void onFail(int code, String message) {
                    NSMeapLogger.e(TAG, "Leave group failed, code: " + code + ", message: " + message);
                    NSMeapToast.showToast(getActivity(), R.string.leave_group_failed);
                }
            });
        }
    }

    /**
     * The chosen member id goes to requestMoveGroupAdmin. This screen's mAdminUniqueId changes
     * only when initDataWithGroupAdmin runs later, not here.
     */
    private void changeGroupAdmin() {
        ChangeGroupAdminDialogFragment dialog = ChangeGroupAdminDialogFragment.newInstance(mChat, mAdminUniqueId);
        dialog.setChangeAdminListener(new ChangeGroupAdminDialogFragment.OnChangeAdminListener() {
            @Override
            public void changeAdmin(String userId) {
                requestMoveGroupAdmin(userId);
            }
        });
        dialog.show(getSupportFragmentManager(), ChangeGroupAdminDialogFragment.TAG);
    }

    private void requestMoveGroupAdmin(String userId) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(this, R.string.network_unavailable));
        } else {
            MoveGroupAdminRequest moveGroupAdminRequest = new MoveGroupAdminRequest()
                    .setSsoTicket(NSIMService.getInstance(this).getSSoTicket())
                    .setGroupId(mChat.getId())
                    .setUserId(userId);
            // Success and failure each show only a toast; no local admin state or view is updated
            // in this callback.
            mNetCall = GroupManagementCaller.moveAdmin(moveGroupAdminRequest, new NetCallback<MoveGroupAdminResponse>(MoveGroupAdminResponse.class) {
                @Override
                public void onSuccess(MoveGroupAdminResponse result) {
                    NSMeapLogger.i(TAG, "Move group admin success");
                    NSMeapToast.showToast(getActivity(), R.string.group_change_admin_success);
                }

                @Override
                public void onFail(int code, String message) {
                    NSMeapLogger.e(TAG, "Move group admin failed, code: " + code + ", message: " + message);
                    NSMeapToast.showToast(getActivity(), R.string.group_change_admin_failed);
                }
            });
        }
    }

    /**
     * Case-insensitive match with the loaded admin id. It returns false while mAdminUniqueId is
     * null, and userId must be non-null.
     */
    private boolean isGroupAdmin(String userId) {
        return userId.equalsIgnoreCase(mAdminUniqueId);
    }

    private boolean isMySelf(String userId) {
        return userId.equalsIgnoreCase(mCurrentUserId);
    }

    /**
     * Finds the first member whose id matches, ignoring case, and checks whether its access type
     * is VIEWER. A null list or a user not in the list counts as not a viewer.
     */
    private boolean isGroupViewer(String userId, List<ChatMember> members) {
        boolean isViewer = false;
        if (members != null) {
            for (ChatMember member : members) {
                if (member.getUniqueId().equalsIgnoreCase(userId)) {
                    isViewer = member.getAccessType() == Chat.MemberAccessType.VIEWER;
                    break;
                }
            }
        }

        return isViewer;
    }

    /**
     * Type 0 passes the member click to the fragment, telling it whether the item is the current
     * user and whether the current user is admin. Type 6 opens the user picker with request code
     * 2000. Other types are ignored.
     */
    @Override
    public void onCheckedItemClick(int type, ChatUser item) {
        switch (type) {
            case 0:
                mGroupMemberFragment.clickItem(item, isMySelf(item.getUniqueId()), isGroupAdmin(mCurrentUserId));
                break;

            case 6:
                try {
                    // If loading the current user throws, for example a null user on isExecutive,
                    // the error is logged and the picker is not opened.
                    User currentUser = UcLibrayDBUtils.getInstance(getActivity()).getUser(mCurrentUserId);
                    Intent intent = new Intent(this, SelectUserActivity.class);
                    intent.putExtra("enableActiveUserOnly", true);
                    intent.putExtra("disableExecutive", !currentUser.isExecutive());
                    AppManager.getAppManager().startActivityForResult(this, intent, 2000, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    NSMeapLogger.e(TAG, "Load current user failed. " + e.toString());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Reports no checked items by returning null.
     */
    @Override
    public List<ChatUser> onGetCheckedItems() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the user picker go to BeTalkUserFragment.handleInvite. Only a one-to-one
        // chat passes the current members without the current user; a group passes null.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            // 邀请用户
            BeTalkUserFragment.handleInvite(this, mChat, data,
                    mChat.isIndividualChat() ? mGroupMemberFragment
                            .getUserListWithoutCurrentUser(mCurrentUserId)
                            : null);
        } else if (requestCode == REQUEST_CODE_GROUP_BULLETIN_DETAIL) {
            if (resultCode == RESULT_OK) {
                // The new text is shown at once with date 0, which hides the date line, and
                // getGroupBulletin then brings the server's copy with its real update time. data
                // must be non-null when the result is OK.
                mBulletinContent = data.getStringExtra("newBulletinContent");
                mBulletinDate = 0L;
                refreshBulletinView();
                getGroupBulletin();
            }
        } else if (requestCode == 3000 || requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                // Request codes 3000 and 3001 return an edited User that replaces the matching
                // entry in the member fragment.
                User user = (User) data.getSerializableExtra("user");
                updateChatMember(user);
            }
        }
    }

    /**
     * An inner class, so its handlers can read the activity's admin state and bulletin fields
     * directly.
     */
    class GroupViewHolder {
        @BindView(R.id.chat_settings_group_name) TextView mGroupName;
        @BindView(R.id.chat_group_icon) RelativeLayout mSettingsIcon;
        @BindView(R.id.chat_settings_group_icon) ImageView mGroupIcon;
        @BindView(R.id.chat_settings_email_layout) View mGroupEmailLayout;
        @BindView(R.id.chat_settings_email_address) EditText mGroupEmail;
        @BindView(R.id.chat_settings_bulletin_date) TextView mBulletinDateView;
        @BindView(R.id.chat_settings_bulletin_content) TextView mBulletinContentView;
        @BindView(R.id.chat_settings_bulletin_right_icon) ImageView mBulletinRightIcon;
        @BindView(R.id.chat_group_name_right_icon) ImageView mNameRightIcon;

        public GroupViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Only the admin can rename. The dialog is created once and reused, starts with the
         * current name, and limits input to 20 characters.
         */
        @OnClick(R.id.chat_group_name_item)
        public void actionEditName() {
            if (isGroupAdmin(mCurrentUserId)) {
                if (mChangeNameDialog == null) {
                    mChangeNameDialog = new TextInputVerifyDialog(ChatSettingsActivity.this);
                }
                mChangeNameDialog.setCustomTitle(R.string.chat_group_name)
                        .setText(mGroupName.getText().toString())
                        .setHint(R.string.dialog_chat_name_hint)
                        .setMaxInputLength(20)
                        .setPositiveButton(R.string.save, new TextInputVerifyDialog.OnClickListener() {
                            @Override
                            public void onClick(String newName) {
                                changeGroupName(newName);
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }

        /**
         * Capture writes to the image directory under a millisecond-based .jpg name, so each
         * capture gets a new file. The resulting image reaches updateChatIcon through the listener
         * set in initData.
         */
        @OnClick(R.id.chat_group_icon)
        public void actionEditChatIcon() {
            ImageSourceDialog dialog = new ImageSourceDialog(ChatSettingsActivity.this);
            dialog.setActionClick(new ImageSourceDialog.ActionClick() {
                @Override
                public void onCapture() {
                    String filePath = UcManager.getInstance(getActivity()).getTargetImagePath() + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    captureAvatar(filePath);
                }

                @Override
                public void onGallery() {
                    pickAvatar();
                }

                @Override
                public void onClose() {

                }
            });
            dialog.show();
        }


        /**
         * Returns false so the long press is not consumed and the EditText's own long-press
         * handling still runs after all text is selected.
         */
        @OnLongClick(R.id.chat_settings_email_address)
        public boolean actionSelectEmailAddress(EditText editText) {
            selectEmailAddress(editText);
            return false;
        }

        @OnClick(R.id.chat_settings_bulletin)
        public void showBulletinDetail() {
            // Opens when there is bulletin text to read, or for the admin even with none so one
            // can be written. Non-admins get read-only mode.
            if (!TextUtils.isEmpty(mBulletinContent) || isGroupAdmin(mCurrentUserId)) {
                Intent intent = new Intent(ChatSettingsActivity.this, GroupBulletinDetail.class);
                intent.putExtra("groupId", mChat.getId());
                intent.putExtra("bulletinDate", mBulletinDate);
                intent.putExtra("bulletinContent", mBulletinContent);
                boolean isAdmin = isGroupAdmin(mCurrentUserId);
                intent.putExtra("readonlyMode", !isAdmin);
                if (isAdmin) {
                    intent.putExtra("groupId", mChat.getId());
                }
                AppManager.getAppManager().startActivityForResult(ChatSettingsActivity.this,
                        intent, REQUEST_CODE_GROUP_BULLETIN_DETAIL, "");
            }
        }
    }

    /**
     * Holds the group bottom panel; each action goes straight to the activity method of the same
     * purpose.
     */
    class GroupBottomHolder {
        @BindView(R.id.chat_settings_bottom) LinearLayout mSettingsBottom;
        @BindView(R.id.chat_owner_settings_bottom) LinearLayout mOwnerSettingsBottom;
        @BindView(R.id.chat_settings_change_admin) LinearLayout mChangeOwner;
        @BindView(R.id.chat_settings_change_admin_divider) View mChangeAdminDivider;

        GroupBottomHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.chat_settings_change_admin)
        public void actionChangeAdmin() {
            changeGroupAdmin();
        }

        @OnClick(R.id.chat_settings_leave)
        public void actionLeave() {
            leaveGroup();
        }

        @OnClick(R.id.chat_settings_dismiss)
        public void actionDismiss() {
            dismissGroup();
        }
    }

    /**
     * Used only for one-to-one chats; its email layout is hidden by initData.
     */
    class IndividualViewHolder {
        @BindView(R.id.chat_settings_email_layout) View mIndividualEmailLayout;
        @BindView(R.id.chat_settings_email_text) TextView mEmailText;
        @BindView(R.id.chat_settings_email_address) EditText mIndividualEmail;

        IndividualViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnLongClick(R.id.chat_settings_email_address)
        public boolean actionSelectEmailAddress(EditText editText) {
            selectEmailAddress(editText);
            return false;
        }
    }

    private void selectEmailAddress(EditText editText) {
        editText.selectAll();
    }

    /**
     * Shows the cached bulletin. With no stored row the fields keep their current values, so on
     * first load the empty-bulletin text appears.
     */
    private void loadGroupBulletinFromDb() {
        GroupBulletinDao dao = GroupBulletinDao.getInstance(this);
        GroupBulletin groupBulletin = dao.getGroupBulletinById(mChat.getId());
        if (groupBulletin != null) {
            mBulletinContent = groupBulletin.getContent();
            mBulletinDate = groupBulletin.getUpdateTime();
        }
        refreshBulletinView();
    }

    /**
     * On success the header shows the new name and the result intent carries it under
     * extra_group_name for the caller. The ChatDetail is cleaned up on both outcomes.
     */
    private void changeGroupName(final String newName) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(this)) {
            dismissDialogAfterOneSecond(
                    SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
        } else {
            final ChatDetail chatDetail = mChat.getChatDetail();
            chatDetail.updateChatTopic(newName, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    NSMeapLogger.i("Update chat topic complete!");
                    NSMeapToast.showToast(ChatSettingsActivity.this, R.string.save_success);
                    mGroupHolder.mGroupName.setText(newName);
                    Intent intent = new Intent();
                    intent.putExtra("extra_group_name", newName);
                    setResult(Activity.RESULT_OK, intent);
                    chatDetail.cleanup();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    NSMeapToast.showToast(ChatSettingsActivity.this, R.string.save_failed);
                    NSMeapLogger.e("Update chat topic fail, errorCode= " + errorCode + ",errorMsg= " + errorMsg);
                    chatDetail.cleanup();
                }
            });
        }
    }

    /**
     * 获取群公告
     */
    private void getGroupBulletin() {
        // Without an access token no request is made. Otherwise the response arrives on mHandler
        // as message 3 on success or 4 on failure.
        String accessToken = ImUtils.getInstance().getAccessToken();
        if (accessToken != null) {
            GroupBulletinRequest.getBulletin(this, mHandler,
                    mChat.getId(), ImUtils.getInstance().getAccessToken());
        } else {
            NSMeapLogger.w("Stop getting the bulletin because BeTalk access token become null");
        }
    }

    /**
     * when get group bulletin success.
     *
     * @param msg msg
     */
    private void handleGetGroupBulletinSuccess(Message msg) {
        // Reads groupId, content and updateTime from bulletinInfo. An empty groupId stops with a
        // warning. Empty content deletes the cached row, and any other content is saved with
        // updateTime defaulting to 0. The broadcast then reaches UpdateBulletinReceiver and
        // refreshes the view. Any exception, such as a failed cast, is caught and logged.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if (dataBean != null) {
                        DataBean bulletinInfo = dataBean.getDataBean("bulletinInfo");
                        String groupId = null;
                        String content = null;
                        Long updateTime = null;
                        if (bulletinInfo != null) {
                            if (bulletinInfo.getEndpointValue("groupId") != null) {
                                groupId = (String) bulletinInfo.getEndpointValue("groupId");
                            }
                            if (bulletinInfo.getEndpointValue("content") != null) {
                                content = (String) bulletinInfo.getEndpointValue("content");
                            }
                            if (bulletinInfo.getEndpointValue("updateTime") != null) {
                                updateTime = (Long) bulletinInfo.getEndpointValue("updateTime");
                            }
                        }

                        if (!TextUtils.isEmpty(groupId)) {
                            if (TextUtils.isEmpty(content)) {
                                GroupBulletinDao.getInstance(this).deleteById(groupId);
                            } else {
                                //save bulletin or update bulletin to db
                                GroupBulletin groupBulletin = new GroupBulletin();
                                groupBulletin.setId(groupId);
                                groupBulletin.setContent(content);
                                groupBulletin.setUpdateTime(updateTime != null ? updateTime : 0L);
                                GroupBulletinDao.getInstance(this).saveOrUpdate(groupBulletin);
                            }
                            GroupBulletinUtils.sendBroadcast(this, groupId, content, updateTime != null ? updateTime : 0L);
                        } else {
                            NSMeapLogger.w("groupId is empty when getting bulletin");
                        }
                    } else {
                        // A response with no data bean is treated as an error, and its error bean
                        // is logged.
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj is not the instance of NSMeapHttpResponse, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            NSMeapLogger.e(e.getMessage());
        }
    }

    /**
     * Broadcasts for other groups are ignored. A missing date extra falls back to 0, which hides
     * the date line.
     */
    private void updateBulletin(Intent intent) {
        String groupId = intent.getStringExtra("groupId");
        if (mChat.getId().equals(groupId)) {
            mBulletinContent = intent.getStringExtra("bulletinContent");
            mBulletinDate = intent.getLongExtra("bulletinDate", 0L);
            refreshBulletinView();
        }
    }

    /**
     * Group-only, since it writes to mGroupHolder. Empty content shows placeholder text and the
     * edit arrow only for the admin. Otherwise the arrow is always shown and the date appears only
     * when positive. Example: content "x" with date 0 shows the text and the arrow with no date.
     */
    private void refreshBulletinView() {
        if (TextUtils.isEmpty(mBulletinContent)) {
            mGroupHolder.mBulletinDateView.setVisibility(View.GONE);
            mGroupHolder.mBulletinContentView.setText(R.string.group_bulletin_content_empty);
            mGroupHolder.mBulletinRightIcon.setVisibility(isGroupAdmin(mCurrentUserId) ? View.VISIBLE : View.GONE);
        } else {
            if (mBulletinDate > 0L) {
                mGroupHolder.mBulletinDateView.setText(DateUtil.getForceLongFormatTime(ChatSettingsActivity.this, mBulletinDate));
                mGroupHolder.mBulletinDateView.setVisibility(View.VISIBLE);
            } else {
                mGroupHolder.mBulletinDateView.setVisibility(View.GONE);
            }
            mGroupHolder.mBulletinContentView.setText(mBulletinContent);
            mGroupHolder.mBulletinRightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is created on first use, including after removeAllCalls has set it to null.
     */
    private void addCall(Call call) {
        if (mCallList == null) {
            mCallList = new ArrayList<>();
        }
        mCallList.add(call);
    }

    /**
     * Each tracked call is cancelled, then the list is dropped; a later addCall starts a new one.
     */
    private void removeAllCalls() {
        if (mCallList != null) {
            for (Call call : mCallList) {
                call.cancel();
            }
            mCallList.clear();
            mCallList = null;
        }
    }

    /**
     * Keeps the screen in step with the session list; the Chat's id identifies the matching item,
     * compared ignoring case.
     */
    private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {
        @Override
        public void onCreate(List<MessageItem> list) {
        }

        @Override
        public void onUpdate(List<MessageItem> item) {
            NSMeapLogger.d(TAG, "update session, item " + item);
            for (MessageItem messageItem : item) {
                if ((mChat != null) && messageItem.getId().equalsIgnoreCase(mChat.getId())) {
                    // The item's tag replaces mChat, and for a group the admin is reloaded, which
                    // also reruns initData with the new chat.
                    mChat = (Chat) messageItem.getTag();
                    if (!mChat.isIndividualChat()) {
                        initDataWithGroupAdmin();
                    }
                    break;
                }
            }
        }

        @Override
        public void onDelete(List<MessageItem> item) {
            NSMeapLogger.d(TAG, "delete session, item " + item);
            for (MessageItem messageItem : item) {
                if ((mChat != null) && messageItem.getId().equalsIgnoreCase(mChat.getId())) {
                    // If this chat's session is deleted, the screen closes because the chat no
                    // longer exists.
                    AppManager.getAppManager().finishActivity(ChatSettingsActivity.this);
                    break;
                }
            }
        }
    };

    /**
     * Message 3 carries a bulletin response to parse. Message 4 is a failure that is only logged.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    handleGetGroupBulletinSuccess(msg);
                    break;
                case 4:
                    NSMeapLogger.e("Failed to get the group bulletin: " + msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Receives the bulletin update broadcast, including the one this screen sends after saving a
     * fetched bulletin.
     */
    private class UpdateBulletinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBulletin(intent);
        }
    }
}
