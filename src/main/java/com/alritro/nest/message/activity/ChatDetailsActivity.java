package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obvivex.betalksdk.chat.controller.ChatConfig;
import com.obvivex.betalksdk.chat.controller.ChatController;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatDetail;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.ContextWrapper;
import com.obvivex.betalksdk.common.model.User;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.SensitiveFilter;
import com.alritro.nest.contacts.activity.ContactDetailActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.utils.WatermarkUtility;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.WatermarkView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailsActivity extends BasicActivity {

    private static final String TAG = ChatDetailsActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXTRA_GROUP_NAME is public and is the key onActivityResult reads the
     * renamed group from.
     */
    private static final String EXTRA_CHAT = "chat";
    private static final String EXTRA_FROM_SEARCH = "fromSearch";
    private static final String EXTRA_FEED_ID = "feedId";
    public static final String EXTRA_GROUP_NAME = "extra_group_name";

    /**
     * Passed to both settings launches; onActivityResult acts only on results carrying this code.
     */
    private static final int REQUEST_CODE_CHANGE_NAME = 300;

    /**
     * Created in onCreate and nulled in onDestroy after cleanup. It stays null when there is no
     * chat extra or ImUtils returns no controller, so every use checks for null.
     */
    private ChatController mChatController = null;

    /**
     * Starts as the intent's chat and is replaced by the session listener's newer copy; the title,
     * settings and meet actions read the current value.
     */
    private Chat mChat;

    private boolean mFromSearch = false;

    /**
     * Feed to scroll to on the next onResume; cleared after one use so later resumes do not jump
     * back to it.
     */
    private String mFeedId = null;

    @BindView(R.id.watermark_view)
    WatermarkView mWatermarkView;

    @BindView(R.id.text_center_title)
    TextView mCenterTitle;

    @BindView(R.id.back_view)
    TextView mBackView;

    @BindView(R.id.title_right_icon_2)
    ImageView mRightIcon2;

    @BindView(R.id.title_right_icon_1)
    ImageView mRightIcon1;

    /**
     * Opens the chat with no search context and no target feed.
     */
    public static void launch(Activity startingActivity, Chat chat) {
        launch(startingActivity, chat, false, null);
    }

    /**
     * Passes FLAG_ACTIVITY_CLEAR_TOP to AppManager, unlike launchForResult, which passes no flag.
     */
    public static void launch(Activity startingActivity, Chat chat, boolean fromSearch, String feedId) {
        Intent intent = new Intent(startingActivity, ChatDetailsActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        intent.putExtra(EXTRA_FROM_SEARCH, fromSearch);
        intent.putExtra(EXTRA_FEED_ID, feedId);
        AppManager.getAppManager().startActivity(startingActivity, intent,
                "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void launchForResult(Activity startingActivity, Chat chat, int requestCode) {
        launchForResult(startingActivity, chat, false, null, requestCode);
    }

    /**
     * Same extras as launch, but the result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void launchForResult(Activity startingActivity, Chat chat,
                                       boolean fromSearch, String feedId, int requestCode) {
        Intent intent = new Intent(startingActivity, ChatDetailsActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        intent.putExtra(EXTRA_FROM_SEARCH, fromSearch);
        intent.putExtra(EXTRA_FEED_ID, feedId);
        AppManager.getAppManager().startActivityForResult(startingActivity, intent, requestCode, "");
    }

    /**
     * Holds only the chat, so onCreate reads fromSearch as false and finds no feed id.
     */
    public static Intent getNotificationIntent(Context context, Chat chat) {
        Intent intent = new Intent(context, ChatDetailsActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped here because attachBaseContext runs before onCreate and
        // before any resources are used.
        super.attachBaseContext(ContextWrapper.wrap(newBase, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titleview_fragment);
        WatermarkUtility.drawWatermark(mWatermarkView, WatermarkUtility.PAGE_TYPE.CHAT);
        Intent intent = getIntent();
        // The feed id is taken only on a first creation. After recreation from saved state it
        // stays null, so the scroll in onResume is not repeated.
        if (savedInstanceState == null && intent.hasExtra(EXTRA_FEED_ID)) {
            mFeedId = intent.getStringExtra(EXTRA_FEED_ID);
        }
        mFromSearch = intent.getBooleanExtra(EXTRA_FROM_SEARCH, false);
        Fragment fragment = null;
        // Without a chat extra no controller or fragment is made, and the activity finishes below.
        if (intent.hasExtra(EXTRA_CHAT)) {
            mChat = intent.getParcelableExtra(EXTRA_CHAT);
            // Registered before the controller exists; onDestroy unregisters it even when creation
            // fails and the activity finishes.
            ImUtils.getInstance().registerSessionChangeListener(mSessionChangeListener);
            // initTitleView reads mChat, so it must run after mChat is set.
            initTitleView();
            mChatController = ImUtils.getInstance().createChatController(mChat);
            if (mChatController != null) {
                // Enable the location sharing function
                ChatConfig config = new ChatConfig();
                // These settings are applied to the controller before createChatFragment is called
                // below.
                config.setInputLayout(ChatConfig.InputLayout.STYLE_CLASSIC);
                config.setLocationEnabled(true);
                config.setMapType(ChatConfig.MapType.TENCENT_MAP);
                mChatController.setChatConfig(config);

                // Tapping a member avatar opens that member's contact detail.
                mChatController.setMemberAvatarClickedActionListener(
                        new ActionListener<User>() {
                    @Override
                    public void onAction(View widget, User member) {
                        openMemberProfile(member);
                    }
                });

                // When SensitiveFilter reports that filtering applies for this context, sensitive
                // words in the text are replaced; otherwise the raw text is returned unchanged.
                mChatController.setChatMessageTextFilter(
                        new ChatController.ChatMessageTextFilter() {
                    @Override
                    public String filter(String rawText) {
                        SensitiveFilter sensitiveFilter = SensitiveFilter.getInstance();
                        if (sensitiveFilter.shouldFilterMessage(ChatDetailsActivity.this)) {
                            return sensitiveFilter.replaceSensitiveWord(ChatDetailsActivity.this,
                                    rawText);
                        }
                        return rawText;
                    }
                });
                fragment = mChatController.createChatFragment();
            }
        }

        // With no fragment, because there was no chat extra or no controller, the activity
        // finishes at once.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
            .commit();
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * ContactDetailActivity receives the member's unique id under the "nid" key.
     */
    private void openMemberProfile(User member) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        String userId = member.getUniqueId();
        intent.putExtra("nid", userId);
        AppManager.getAppManager().startActivity(this, intent, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFeedId is null after the first scroll or when none was passed, and the controller is
        // null when creation failed; both cases skip the scroll.
        if (mFeedId != null && mChatController != null) {
            mChatController.scrollToFeed(mFeedId);
            mFeedId = null;
        }
    }

    @Override
    protected void onDestroy() {
        // After the controller is cleaned up, the listener is unregistered so this activity stops
        // receiving session events.
        super.onDestroy();
        if (mChatController != null) {
            mChatController.cleanup();
            mChatController = null;
        }
        ImUtils.getInstance().unregisterSessionChangeListener(mSessionChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_CHANGE_NAME sets the title; any other result
        // is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHANGE_NAME) {
            String name = data.getStringExtra(EXTRA_GROUP_NAME);
            // set new name to message view
            mCenterTitle.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        if (mChatController != null && mChatController.closeTodoDetail()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) sets RESULT_OK before the usual back handling, so
        // a launchForResult caller receives OK. Held-down repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initTitleView() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                AppManager.getAppManager().finishActivity(ChatDetailsActivity.this);
            }
        });

        // The icon and target screen depend on the chat type: individual chats open plain
        // settings, group chats the group-admin variant. Both use REQUEST_CODE_CHANGE_NAME.
        if (mChat.isIndividualChat()) {
            mRightIcon1.setImageResource(R.drawable.icon_chat_setting);
        } else {
            mRightIcon1.setImageResource(R.drawable.icon_group_chat_setting);
        }

        mRightIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChat.isIndividualChat()) {
                    ChatSettingsActivity.startChatSettings(ChatDetailsActivity.this,
                        mChat, REQUEST_CODE_CHANGE_NAME);
                } else {
                    ChatSettingsActivity.startChatSettingsWithGroupAdmin(ChatDetailsActivity.this,
                            mChat, REQUEST_CODE_CHANGE_NAME);
                }
            }
        });
        mCenterTitle.setText(mChat.getTopic());
        // The second icon starts a meeting with the chat's other members.
        mRightIcon2.setImageResource(R.drawable.icon_meet);
        mRightIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeet();
            }
        });
    }

    private void updateTitleText() {
        mCenterTitle.setText(mChat.getTopic());
    }

    /**
     * Reacts to session list changes from ImUtils; creation events are ignored.
     */
    private ImUtils.SessionChangeListener mSessionChangeListener = new ImUtils.SessionChangeListener() {
        @Override
        public void onCreate(List<MessageItem> items) {
        }

        @Override
        public void onUpdate(List<MessageItem> items) {
            NSMeapLogger.d(TAG, "update session, item " + items);
            // Ids are matched ignoring case. On a match, the item's tag is cast to Chat, replaces
            // mChat and refreshes the title, and the loop stops after that one item.
            for (MessageItem messageItem : items) {
                if (mChat != null && messageItem.getId().equalsIgnoreCase(mChat.getId())) {
                    mChat = (Chat) messageItem.getTag();
                    updateTitleText();
                    break;
                }
            }
        }

        @Override
        public void onDelete(List<MessageItem> items) {
            NSMeapLogger.d(TAG, "delete session, item " + items);
            for (MessageItem messageItem : items) {
                // If this chat is among the deleted sessions, the screen closes.
                if (mChat != null && messageItem.getId().equalsIgnoreCase(mChat.getId())) {
                    AppManager.getAppManager().finishActivity(ChatDetailsActivity.this);
                    break;
                }
            }
        }
    };

    private void startMeet() {
        // With no network, a failure dialog is shown and dismissed after one second, and no
        // members are fetched.
        if (!NSMeapNetWorkUtil.isNetworkConnected(getActivity())) {
            dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(
                    getActivity(), R.string.network_unavailable));
            return;
        }

        // Members load asynchronously. The ChatDetail is cleaned up on both outcomes, and on error
        // nothing beyond the log happens.
        final ChatDetail chatDetail = mChat.getChatDetail();
        chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> result) {
                chatDetail.cleanup();
                startMeet(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                NSMeapLogger.e(TAG, "Failed to get the members, errorCode: " +
                                   errorCode + ", message: " + message);
                chatDetail.cleanup();
            }
        });
    }

    /**
     * The invitee list holds every member except the current user; a null list gives no invitees.
     * For example, three members including yourself give two ids.
     */
    private void startMeet(List<ChatMember> members) {
        String topic = mChat.getTopic();
        ArrayList<String> userIds;
        if (members != null) {
            userIds = new ArrayList<String>(members.size());
            for (ChatMember chatMember : members) {
                if (!chatMember.isMyself()) {
                    userIds.add(chatMember.getUniqueId());
                }
            }
        } else {
            userIds = new ArrayList<String>();
        }

        // On success the meeting screen opens; on failure a toast is shown.
        ImUtils.getInstance().startMeet(topic, userIds, new ImUtils.MeetSessionListener() {
            @Override
            public void onSuccess(MeetSession meetSession) {
                MeetSessionActivity.launch(ChatDetailsActivity.this, meetSession);
            }

            @Override
            public void onFailure(int errorCode) {
                NSMeapToast.showToast(ChatDetailsActivity.this, R.string.create_meet_failed);
            }
        });
    }
}
