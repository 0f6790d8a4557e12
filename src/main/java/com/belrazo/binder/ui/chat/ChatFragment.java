/*
 * Shows one binder's conversation as a scrolling list and handles everything typed or tapped in
 * it: text, to-dos, edits, mentions, emoji, voice recording and playback, and per-feed menus. The
 * presenter is created in onCreate, receives user actions, and pushes data back through the
 * ChatView callbacks (setListItems, notifyItemsAdded/Updated/Deleted, startRecording,
 * refreshSendChatUI). ChatAdapter draws DecoratedFeed rows and reports row taps through
 * onItemClick and onProgressbarUpdate. Two handlers run the timed UI: uiHandler for the record
 * timer, playback progress, load-more and voice-button resets, and typingHandler for the typing
 * indicator. onCreate must run before onViewCreated, which wires every view before calling the
 * presenter's onViewCreate.
 */
package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.conversation.settings.BinderEmailFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.FileDownloadTask;
import com.belrazo.binder.ui.task.PageDownloadTask;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FileImpl;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * The fragment registers itself as the listener for clicks, focus, list touches, adapter row
 * events and emoji grid events, so onClick dispatches on view ids and onItemClick dispatches on
 * the adapter's notification type. Most view fields are assigned in onViewCreated and stay null
 * before it, which is why many methods check them for null.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Used as the log tag by every Log call here, including the nested AudioDownloadHelper.
     */
    public static final String TAG = "chat_fragment";

    public static final int REQUEST_CODE_SELECT_CONTACTS = 101;

    /**
     * Bit flags for the feed popup menu: getFeedButtonConfig ORs them into one int for
     * ChatPopupMenu.addButtons, and the clicked flag returns as the id in onButtonClick. Each is a
     * distinct power of two, so any combination can be tested bit by bit; 0x40 is handled there as
     * the literal 64.
     */
    public static final int BTN_SHARE = 0x01;
    public static final int BTN_COPY = 0x02;
    public static final int BTN_DELETE = 0x04;
    public static final int BTN_ANNOTATE = 0x08;
    public static final int BTN_COMMENT = 0x10;
    public static final int BTN_NOTE = 0x20;
    public static final int BTN_TODO = 0x80;
    public static final int BTN_DOWNLOAD = 0x200;
    public static final int BTN_EDIT = 0x400;
    public static final int BTN_SAVE_TO_ALBUM = 0x800;

    /**
     * Pattern handed to DateFormatUtils.formatUTC for the record timer and remaining playback
     * time; formatting in UTC treats the millisecond count as elapsed time with no time zone
     * shift, so 75000 ms shows as 1:15.
     */
    public static final String M_SS = "m:ss";
    /**
     * GlobalSettings key for the unsent input text, filled with the binder id; for binder id "b1"
     * the key is "C_b1". saveDraft writes it and restoreDraft reads and deletes it.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * Tag under which editDescription shows the description editor dialog; onActivityCreated looks
     * it up to hand the presenter to an editor the fragment manager restored.
     */
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

    private LinearLayout emojiconLayout;

    private TextView pendingInvitesText;
    private TextView pendingDocumentsText;
    private AlertDialogFragment confirmDialog;

    /**
     * Down point of the current list touch, recorded by onTouch to measure how far the finger has
     * travelled.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set by onTouch once a list touch moves past touchSlop on either axis; contextMenuListener
     * returns at once while it is set, so dragging the list does not open a context menu. Reset on
     * down and up.
     */
    private boolean touchMoved;
    /**
     * Slop in raw pixels, not scaled by screen density; shared by all instances because it is
     * static.
     */
    private static int touchSlop = 20;

    /**
     * Created by startRecordBlink for the record indicator and cancelled by stopRecording and
     * discardRecording.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * Round record icon added straight to the activity's decor view in setupVoiceButton (default
     * input style only) so it can float over the voice button while the user holds it. Because it
     * sits outside the fragment's view tree, onDestroyView removes it by hand.
     */
    private ImageView floatingRecordIcon;

    /**
     * Looked up in onCreate from ActionListenerManager by binder id and may be null; when present
     * its listeners replace the built-in handling for adding files, joining meets, avatar long
     * clicks and copy events.
     */
    private ChatControllerImpl chatController;
    /**
     * Taken from chatController; null means defaults everywhere: voice on, default input style,
     * emoji from the Flaggr flag, no background color and a 30-minute edit window.
     */
    private ChatConfig chatConfig;

    private LinearLayout chatLayout;

    /**
     * Chooses which Navigator call openPageOrFile makes for a page or file.
     */
    private enum PageViewType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    /**
     * Checked state mirrors whether the emoji panel is open; toggleEmojiPanel and toggleAddPanel
     * keep it and the add panel mutually exclusive.
     */
    private CheckableImageButton emojiButton;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private LinearLayout chatButtonsLayout;
    /**
     * Custom text view with mention auto-complete and a delete-key callback; most input handling
     * hangs off it in setupInputView.
     */
    private EmojiconAutoMentionedTextView inputEditText;
    private Button holdToTalkButton;
    private CheckableImageButton addButton;
    private ImageButton voiceButton;
    private ImageView sendButton;
    /**
     * Kept only so onDestroy can cancel a running download.
     */
    private FileDownloadTask fileDownloadTask;
    private PageDownloadTask pageDownloadTask;

    private ProgressBar loadingProgressBar;
    private ListView chatListView;
    private ChatAdapter chatAdapter;

    /**
     * Runs the typing indicator (codes explained where it is created); built in onViewCreated, so
     * typing callbacks must not arrive before the view exists.
     */
    private Handler typingHandler;
    private FileImportFragment fileImportFragment;
    private EmojiconsFragment emojiconsFragment;

    /**
     * At most one helper exists: toggleAudioPlayback releases the old one before making a new one,
     * so a late result from an older download finds its fragment reference cleared and does
     * nothing.
     */
    private AudioDownloadHelper audioDownloadHelper;

    // 0: to-do, 1: silent message, 2: message
    private int chatOption = 2;
    /**
     * Set from outside through setDelegate and null-checked at every use; used for permission
     * requests, opening to-dos, adding members and opening a copied-to binder.
     */
    private ConversationModelDelegate conversationDelegate;
    private LinearLayout typingIndicatorLayout;
    private TextView typingIndicatorText;
    /**
     * Local copy of the silent-message setting; setNotificationOff keeps it and the presenter in
     * step, and sendTextMessage turns it off after each send.
     */
    private boolean sendNotificationOff = false;
    /**
     * Maps each member shown as typing to the time their typing was reported; every read and write
     * is guarded by synchronized on the fragment, the same lock onDestroy uses when clearing it.
     */
    @SuppressWarnings("unchecked")
    private Map<BinderMember, Long> typingUsers = new HashMap();
    /**
     * Time the last typing indication was sent, used to send at most one per 10 seconds;
     * sendTextMessage resets it to 0 so the next keystroke sends one at once.
     */
    private long lastTypingTime = 0;
    private View chatControlLayout;
    private LinearLayout sendTextLayout;
    /**
     * Feed waiting to be downloaded; kept in a field so onDownloadRes can resume with it after the
     * storage permission (request 117) is granted. The download callbacks clear it.
     */
    private DecoratedFeed pendingDownloadFeed = null;
    /**
     * Non-null only in edit mode: the feed whose text is loaded into the input. Its row is hidden
     * from the list until cancelEdit or a save puts it back.
     */
    private BinderFeed editingFeed = null;
    /**
     * Text exactly as loaded into the input when editing began; Save compares against it and
     * treats an unchanged text as a cancel.
     */
    private String editingText = null;
    private View editLayout;
    private ImageView waterMarkIcon;
    /**
     * Makes the presenter reload the mention list only once per stretch of non-empty input;
     * cleared when the input becomes empty.
     */
    private boolean mentionListRequested = false;
    /**
     * Created lazily by toggleAudioPlayback, reused for every clip with reset(), released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Feed the presenter created for the voice message being recorded; finishRecording needs it to
     * upload and returns early without it. discardRecording clears it.
     */
    private BinderFeed recordingFeed;
    private TextView recordTimerText;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicatorImage;
    private TextView recordHoldInfoText;
    private ProgressBar audioProgressBar;
    private TextView audioTimeText;
    private ChatPopupMenu chatPopupMenu;
    private TextView unreadBadgeText;
    private LinearLayout unreadBadgeLayout;
    private View inputTextLayout;
    /**
     * Feed whose audio is playing or being downloaded for playback; AudioDownloadHelper only plays
     * or reports a failure for a download whose feed still matches it, so a clip the user moved
     * away from is dropped.
     */
    private BinderFeed playingFeed;
    /**
     * True from startRecording until stopRecording or discardRecording; decides whether releases
     * stop, discard or do nothing, and whether playback may unlock rotation.
     */
    private boolean isRecording;
    private AudioRecordProgressDialog audioRecordDialog;
    /**
     * True while a finger holds the voice button (long press) or the classic hold-to-talk button;
     * isRecordLocked below marks the double-tap mode that records without holding.
     */
    private boolean isHoldTalking;
    private boolean isFirstLoad;
    private View pendingInvitesHolder;
    private View pendingDocumentsHolder;
    /**
     * X positions of the voice button and record layout captured on the first touch; 0 means not
     * captured yet. resetVoiceButtonPosition moves each control back by its current X minus this
     * start.
     */
    private float voiceButtonStartX = 0;
    private float recordLayoutStartX = 0;
    /**
     * Reused buffer for getLocationInWindow so each drag step does not allocate a new array.
     */
    private int[] locationInWindow = new int[2];
    /**
     * List footer holding the load-more progress spinner; addLoadingFootView and
     * removeLoadingFootView only toggle the spinner.
     */
    private View loadMoreView;
    private View loadMoreProgress;

    /**
     * Builds the long-press menu for a row from its feed type; every item goes in group
     * Menu.FIRST, which is how onContextItemSelected recognises them and passes them to
     * onContextMenuAction.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A long press that came out of a drag (see onTouch) produces no items.
            if (touchMoved) {
                return;
            }
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(info.position);
            if (feed == null) {
                return;
            }
            // Edit and delete window in milliseconds, 1800000 = 30 minutes by default; a positive
            // value from chatConfig replaces it, so 600000 would allow 10 minutes.
            int modifyTime = 1800000;
            if (chatConfig != null && chatConfig.getModifyExpireTime() > 0) {
                modifyTime = chatConfig.getModifyExpireTime();
            }
            // Item ids: 100 copy, 101 delete, 102 reply, 103 copy to, 104 add to-do, 105 delete comment,
            // 106 copy to-do, 107 forward to-do, 108 delete to-do, 109 pin, 110 favorite, 111 edit
            switch (feed.getFeedType()) {
                case 1: {
                    // Edit is offered only for the user's own message, with write access, while
                    // age from creation time is within the window (<=). With the default window, a
                    // 29-minute-old message can be edited; a 31-minute-old one cannot.
                    if (feed.isMyself() && canWriteToBinder() && ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= modifyTime)) {
                        menu.add(Menu.FIRST, 111, Menu.NONE, getString(R.string.Edit));
                    }
                    // The label reflects the current state; id 110 always toggles it through
                    // toggleFavorite.
                    menu.add(Menu.FIRST, 110, Menu.NONE, getString(feed.getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                    menu.add(Menu.FIRST, 100, Menu.NONE, getString(R.string.Copy));
                    if (!feed.isMyself() && canWriteToBinder()) {
                        menu.add(Menu.FIRST, 102, Menu.NONE, getString(R.string.Reply));
                    }
                    // Forward and Copy to share id 103; only the label depends on the flag, and
                    // onContextMenuAction opens the same binder picker for both.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
                        menu.add(Menu.FIRST, 103, Menu.NONE, getString(R.string.Forward));
                    } else {
                        menu.add(Menu.FIRST, 103, Menu.NONE, getString(R.string.Copy_to));
                    }
                    // Add a To-Do (104) needs both the branding option and write access.
                    if (Branding.getInstance().hasTodo() && canWriteToBinder()) {
                        menu.add(Menu.FIRST, 104, Menu.NONE, getString(R.string.Add_a_To_Do));
                    }
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        menu.add(Menu.FIRST, 109, Menu.NONE, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                    }
                    // Recall or Delete (101) uses the feed timestamp and a strict < against the
                    // same window; both labels map to the same presenter deleteFeed call.
                    if (feed.isMyself() && canWriteToBinder() && ((System.currentTimeMillis() - feed.getOriginalFeed().getTimestamp()) < modifyTime)) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                            menu.add(Menu.FIRST, 101, Menu.NONE, getString(R.string.Recall));
                        } else {
                            menu.add(Menu.FIRST, 101, Menu.NONE, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // For feed type 0 the delete item uses id 105 instead of 101, because that handler
                // also stops audio when the deleted feed is the one playing.
                case 0: {
                    menu.add(Menu.FIRST, 110, Menu.NONE, getString(feed.getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        menu.add(Menu.FIRST, 109, Menu.NONE, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                    }
                    // Same own-message, write access and time-window test as for type 1.
                    if (feed.isMyself() && canWriteToBinder() && ((System.currentTimeMillis() - feed.getOriginalFeed().getTimestamp()) < modifyTime)) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                            menu.add(Menu.FIRST, 105, Menu.NONE, getString(R.string.Recall));
                        } else {
                            menu.add(Menu.FIRST, 105, Menu.NONE, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                // Feed type 11 works on feed.getTodo(): 106 copies its name, 107 forwards it and
                // 108 deletes it; a deleted to-do gets no items.
                case 11: {
                    if (feed.isDeleted()) {
                        break;
                    }
                    menu.add(Menu.FIRST, 106, Menu.NONE, getString(R.string.Copy));
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
                        menu.add(Menu.FIRST, 107, Menu.NONE, getString(R.string.Forward));
                    } else {
                        menu.add(Menu.FIRST, 107, Menu.NONE, getString(R.string.Copy_to));
                    }
                    if (canWriteToBinder()) {
                        menu.add(Menu.FIRST, 108, Menu.NONE, getString(R.string.Delete));
                    }
                    break;
                }
                // These types add no items.
                case 8:
                case 5:
                case 4:
                case 12: {
                    break;
                }
                // Feed type 7 offers favorite, copy and pin; its copy (100) takes the web page URL
                // rather than comment text.
                case 7: {
                    menu.add(Menu.FIRST, 110, Menu.NONE, getString(feed.getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                    menu.add(Menu.FIRST, 100, Menu.NONE, getString(R.string.Copy));
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        menu.add(Menu.FIRST, 109, Menu.NONE, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                    }
                    break;
                }
                case 14:
                case 3: {
                    break;
                }
                // Any other type gets favorite and, when the pin flag is on, pin.
                default: {
                    menu.add(Menu.FIRST, 110, Menu.NONE, getString(feed.getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite));
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        menu.add(Menu.FIRST, 109, Menu.NONE, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                    }
                    break;
                }
            }

        }
    };

    /**
     * Looks passed to setVoiceButtonState; NORMAL is text mode, PRE_RECORD is voice mode waiting,
     * HOLD is a held press, RECORDING is the locked double-tap mode with a stop icon.
     */
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102;
    public static final int RECORD_STATE_HOLD = 103;
    public static final int RECORD_STATE_RECORDING = 104;

    /**
     * True in the double-tap mode, where recording continues after the finger lifts; a single tap
     * then stops it, and the delayed release message 4 leaves it alone.
     */
    private boolean isRecordLocked = false;

    /**
     * Guards onSingleTapConfirmed against acting twice; set before entering voice mode so
     * onTextOrVoiceButtonClicked schedules the 3-second inactivity reset, and cleared by the reset
     * paths.
     */
    private boolean isSingleTapHandled = false;
    /**
     * Milliseconds recorded so far, counted in 200 ms steps by uiHandler message 0; recording
     * stops when it reaches 60000.
     */
    private long recordDuration = 0;

    /**
     * Whether the voice controls are showing instead of the text input; set only through
     * onTextOrVoiceButtonClicked.
     */
    private boolean isVoiceMode = false;

    /**
     * Feed to scroll to after the list loads, taken from the optional "BinderFeedVO" argument;
     * scrollToFeed ignores null.
     */
    private BinderFeed initialFeed = null;

    // 0: record timer, 1: audio playback progress, 2: load more, 3: voice button inactive, 4: voice button released
    private Handler uiHandler = new Handler() {
        // Handler built at construction with no Looper argument, so it runs on the thread that
        // created the fragment. Cases 0 and 1 reschedule themselves every 200 ms and end when
        // their condition fails; onPause and onDestroyView remove messages 0 and 2.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The 60-second cap: once recordDuration reaches 60000 the tick stops the
                    // recording instead of rescheduling, after about 300 ticks of 200 ms. The
                    // classic style resets its progress dialog first.
                    if (recordDuration >= 60000L) {
                        if (!isDefaultInputStyle()) {
                            audioRecordDialog.resetDialog();
                        }
                        stopRecording();
                        break;
                    }
                    // The timer shows the duration before adding this tick, so the first tick
                    // shows 0:00; the loop ends by itself once isRecording is false.
                    if (isRecording) {
                        if (isDefaultInputStyle()) {
                            if (recordTimerText != null) {
                                recordTimerText.setText(DateFormatUtils.formatUTC(recordDuration, M_SS));
                            }
                        }
                        // Advances the counter by the same 200 ms used as the delay, so it tracks
                        // elapsed time only approximately.
                        recordDuration += 200L;
                        sendMessageDelayed(obtainMessage(0), 200L);
                    }
                    break;
                case 1:
                    // Updates the bar and time text that onProgressbarUpdate last handed over, but
                    // only while that bar's tagged feed is the one playing; otherwise no new
                    // message is sent and the loop stops. At 15000 ms into a 30000 ms clip the bar
                    // shows 50 and the text 0:15.
                    if (isAudioPlaying()) {
                        DecoratedFeed curFeed = (DecoratedFeed) audioProgressBar.getTag();
                        if (curFeed.getOriginalFeed() == playingFeed) {
                            // In the last 400 ms the bar is shown full and the remaining time as
                            // 0:00.
                            if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                                audioProgressBar.setProgress(100 * mediaPlayer.getDuration() / mediaPlayer.getDuration());
                                audioTimeText.setText(DateFormatUtils.formatUTC(mediaPlayer.getDuration() - mediaPlayer.getDuration(), M_SS));
                            } else {
                                audioProgressBar.setProgress(100 * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
                                audioTimeText.setText(DateFormatUtils.formatUTC(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition(), M_SS));
                            }
                            sendMessageDelayed(obtainMessage(1), 200L);
                        }
                    }
                    break;
                // Load more, posted by pull-to-refresh. The count is read before and after
                // showMore, and the list selects the difference; with 50 rows before and 80 after,
                // row 30 is selected.
                case 2: {
                    int beforeCount = chatListView.getCount();
                    chatAdapter.showMore();
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatListView.getCount() - beforeCount);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                }
                // Fired 3 seconds after a single tap entered voice mode without recording: clears
                // the hold, lock and tap flags and goes back to text mode.
                case 3: {
                    uiHandler.removeMessages(3);
                    isHoldTalking = false;
                    isRecordLocked = false;
                    isSingleTapHandled = false;
                    if (!isHoldTalking && !isRecordLocked) {
                        onTextOrVoiceButtonClicked(false);
                    }
                    break;
                }
                // Posted 300 ms after a held voice button is released. If double-tap locking
                // happened before it runs, it does nothing; otherwise it stops any recording,
                // clears the flags and returns to text mode. Removing pending copies first keeps
                // only one reset.
                case 4: {
                    uiHandler.removeMessages(4);
                    if (!isRecordLocked) {
                        if (isRecording) {
                            stopRecording();
                        }
                        isHoldTalking = false;
                        isRecordLocked = false;
                        isSingleTapHandled = false;
                        onTextOrVoiceButtonClicked(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Measures how far each list touch travels, for the context-menu check, then hands the event
     * to the view's own onTouchEvent so scrolling and long presses still work; the view's result
     * is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchMoved = false;
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        // Once touchMoved is set it stays set until the next down or up, even if the finger comes
        // back inside the slop.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!touchMoved) {
                float tmpDeltaX = Math.abs(event.getX() - touchDownX);
                float tmpDeltaY = Math.abs(event.getY() - touchDownY);
                if (tmpDeltaX > touchSlop || tmpDeltaY > touchSlop) {
                    touchMoved = true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchMoved = false;
        }
        // Returning the view's own result keeps the list's normal touch handling in charge.
        return v.onTouchEvent(event);
    }

    /**
     * Emoji grid callback; inserts the chosen emoji into the input at the cursor through the emoji
     * library helper.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEditText != null) {
            EmojiconsFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null) {
            EmojiconsFragment.backspace(inputEditText);
        }
    }

    /**
     * Called by the hosting screen; the delegate may arrive after onCreate, so each use checks for
     * null.
     */
    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        conversationDelegate = delegate;
    }

    /**
     * Saves the add-panel state and chat option; setupInputView restores "ToolbarState" and
     * onCreate restores "chat_option".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (addButton != null) {
            savedInstanceState.putBoolean("ToolbarState", addButton.isChecked());
        }
        savedInstanceState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Order matters here: the presenter must exist before onViewCreated, since setupAddButton and
     * canWriteToBinder call it, and chatController needs the binder id from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Created recording file path in application temp folder
        AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());

        // The "UserBinderVO" argument is unwrapped and converted without a null check, so the
        // fragment must be created with it.
        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));

        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(userBinderVO.toUserBinder());

        // Registered on the event bus here and unregistered in onDestroy, matching the fragment's
        // lifetime rather than its view's.
        BusProvider.getInstance().register(this);

        isFirstLoad = false;
        // A restored chat option survives rotation; a new fragment starts in message mode (2).
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }

        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        BinderFeedVO feedVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            initialFeed = feedVO.toBinderFeed();
        }
        // Looks up a chat controller stored under this binder id and "ChatController"; when none
        // exists chatConfig stays null and defaults apply.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        Log.d(TAG, "onCreate() done");
    }

    /**
     * After recreation the fragment manager restores a showing description editor without its
     * presenter reference, so it is handed the new presenter here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag(TAG_DESCRIPTION_EDITOR);
        if (null != prev && prev instanceof BinderDescriptionEditorFragment) {
            ((BinderDescriptionEditorFragment) prev).setChatPresenter(mPresenter);
        }
    }

    /**
     * Leaving the screen stops playback and throws away an unfinished recording rather than
     * uploading it, and stops the record timer loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlayback();
        if (isRecording) {
            discardRecording();
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
            }
        }
    }

    /**
     * Brings the add panel's visibility in line with the add button's checked state, which may
     * have been restored from saved state.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleAddPanel();
        Log.d(TAG, "onResume()");
    }

    /**
     * Releases everything that can call back after the fragment is gone: the audio helper, bus
     * registration, adapter callbacks, media player, share helper, pending typing messages and
     * running downloads.
     */
    @Override
    public void onDestroy() {
        if (audioDownloadHelper != null) {
            audioDownloadHelper.release();
            audioDownloadHelper = null;
        }

        // Unregisters before the adapter and player are torn down.
        BusProvider.getInstance().unregister(this);
        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        initialFeed = null;

        PageFeedShareHelper.getInstance().cleanup();

        // Same lock the typing handler uses, so clearing does not interleave with an update.
        synchronized (this) {
            if (typingHandler != null) {
                typingHandler.removeCallbacksAndMessages(null);
            }
            if (typingUsers != null) {
                typingUsers.clear();
            }
        }

        confirmDialog = null;

        // cancel(true) also asks a running download to be interrupted.
        if (fileDownloadTask != null) {
            fileDownloadTask.cancel(true);
        }

        if (pageDownloadTask != null) {
            pageDownloadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Tells the presenter to clear unread messages, drops a pending load-more message whose views
     * are going away, detaches the floating record icon from the window and saves the unsent text
     * as a draft.
     */
    @Override
    public void onDestroyView() {
        if (null != mPresenter) {
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.removeMessages(2);
        }
        // The icon was added to the decor view, not to this fragment's views, so it would
        // otherwise stay on screen.
        if (floatingRecordIcon != null && floatingRecordIcon.getParent() != null) {
            ((ViewGroup) floatingRecordIcon.getParent()).removeView(floatingRecordIcon);
        }
        // Runs after super.onDestroyView, still reading inputEditText through the field.
        saveDraft();
    }


    /**
     * Inflates the fragment layout and, separately, the load-more footer; the footer has no parent
     * so onViewCreated can add it to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        loadMoreView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadMoreProgress = loadMoreView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * Wires the whole screen. The input area comes from a ViewStub whose layout depends on the
     * input style, so input controls are found under root while the list and banners are found
     * under view. The presenter's onViewCreate is called last, after every view and handler its
     * callbacks use exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A background color of 0 from the config counts as unset.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        // The stub is inflated with the classic layout when the config asks for it, else the
        // default one.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        int layoutId = R.layout.layout_chat_input_default_style;
        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layoutId = R.layout.layout_chat_input_style_classic;
        }
        viewStub.setLayoutResource(layoutId);
        View root = viewStub.inflate();
        sendTextLayout = (LinearLayout) root.findViewById(R.id.layout_send_text);

        chatControlLayout = root.findViewById(R.id.layout_chat_control);
        // The input controls stay hidden until the presenter calls refreshSendChatUI(true).
        chatControlLayout.setVisibility(View.GONE);

        editLayout = root.findViewById(R.id.layout_edit_chat);
        // Hidden until setEditMode(true); its Cancel and Save route to onClick.
        editLayout.setVisibility(View.GONE);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_save).setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        // Lets onTouch see list touches for the drag check.
        chatListView.setOnTouchListener(this);

        // When a row goes to the scrap heap its image request is cleared, so a recycled row does
        // not later receive an image loaded for the feed it used to show.
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.pic);
                }
            }
        });

        chatListView.setHeaderDividersEnabled(false);
        // The footer is added before setAdapter below, which older ListView versions require.
        chatListView.addFooterView(loadMoreView);
        loadMoreProgress.setVisibility(View.GONE);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll hides the keyboard and closes an open add or emoji
                // panel; performClick runs the buttons' own listeners so state and visibility stay
                // in step.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftKeyboard();
                    if (addButton != null && addButton.isChecked()) {
                        addButton.performClick();
                    }
                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int position = chatAdapter.getNewMessagesDisplayPosition();
                        boolean isSeperatorShown = true;
                        if (chatListView != null) {
                            if (position < chatListView.getFirstVisiblePosition() || position > chatListView.getLastVisiblePosition()) {
                                isSeperatorShown = false;
                            } else {
                                isSeperatorShown = true;
                            }
                        } else {
                            isSeperatorShown = false;
                        }
                        if (unreadBadgeLayout != null && isSeperatorShown) {
                            unreadBadgeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        chatListView.setDivider(null);
        // The presenter is cast to BinderChatProvider, so the presenter implementation must be
        // one; registerNotification routes the adapter's row events back to onItemClick and
        // onProgressbarUpdate.
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
        // A positive start time from the controller limits the adapter to feeds from that time.
        if (chatController != null && chatController.getStartTimeStamp() > 0) {
            chatAdapter.setStartTimeStamp(chatController.getStartTimeStamp());
        }
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        chatButtonsLayout = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiconLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        emojiButton = (CheckableImageButton) root.findViewById(R.id.iv_emoji);
        // A config, when present, overrides the emoji flag; this only ever makes the button
        // visible, never hides it.
        boolean emojiEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            emojiEnabled = chatConfig.isEmojiEnabled();
        }
        if (emojiEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        }

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });

        // The order matters: file import and emoji child fragments first, then the input view,
        // whose setupAddButton calls the presenter and toggleAddPanel, which needs inputEditText
        // set.
        setupFileImport(savedInstanceState);
        setupEmojicons(savedInstanceState);
        setupInputView(root, savedInstanceState);

        // A new view starts with no recording or playback in progress.
        isRecording = false;
        recordingFeed = null;
        playingFeed = null;

        // The loading bar is looked up only on phones and stays null otherwise.
        if (AndroidUtils.isPhone(getActivity())) {
            loadingProgressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_chat);
        // Hidden filter switch; when checked it narrows the adapter to chat feeds, and unchecking
        // clears the filter.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    filterChatMessages();
                } else {
                    clearChatFilter();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through uiHandler message 2, which loads more rows and ends
                // the refresh spinner.
                uiHandler.sendEmptyMessage(2);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        sendButton = (ImageView) root.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(false);
            }
        });
        // With voice off the send button is shown up front (except in the classic style when
        // add-file is on), and the send layout drops the 44 dp slot otherwise kept for the voice
        // button.
        if (!isVoiceEnabled()) {
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileEnabled())) {
                sendButton.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }

        setupVoiceButton(root, true);

        updateInputHint();
        // A saved draft is restored only when the fragment starts without saved state.
        if (null == savedInstanceState) {
            restoreDraft();
        }

        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        // Badge color: an external binder uses the external color, else the branding color when
        // chat bubble branding is on, else the default primary color. The cast requires the badge
        // background to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) unreadBadgeLayout.getBackground();
        background.setColor(getUserBinder().isExternal() ? getResources().getColor(R.color.mxColorExternal) :
                Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));

        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatAdapter != null) {
                    // -1 means the adapter has no position to jump to; posting lets the list
                    // finish layout before selecting, with 50 px from the top.
                    final int pos = chatAdapter.getNewMessagesScrollToPosition();
                    if (pos != -1) {
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatListView.setSelectionFromTop(pos, 50);
                            }
                        });
                    }
                }
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        });

        // Default bottom padding of 48 px, replaced below when the watermark is shown.
        chatListView.setPadding(0, 0, 0, 48);

        String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        // Only for one specific user agent, and only when branding does not hide the logo, the
        // watermark is shown at the bottom.
        if ("Vendor SDK".equals(userAgent) && !Branding.getInstance().shouldHideBelrazoLogo()) {
            // show the water mark and keep the list clear of it
            Resources resources = getResources();
            Drawable waterMarkDrawable = resources.getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            BitmapDrawable waterMark = (BitmapDrawable) waterMarkDrawable;
            Bitmap bitmap = waterMark.getBitmap();
            int image_height = bitmap.getHeight();
            int dimen1 = resources.getDimensionPixelSize(R.dimen.list_item_margin);
            waterMarkIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            waterMarkIcon.setVisibility(View.VISIBLE);
            // Padding is the watermark bitmap height plus the item margin, so the last rows can
            // scroll clear of it; a 60 px image and a 16 px margin give 76 px.
            chatListView.setPadding(0, 0, 0, image_height + dimen1);
        }

        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);
        // 1: show typing indicator (arg1 == 2 adds the users), 2: hide typing indicator
        typingHandler = new Handler() {
            // Message 1 updates typingUsers from msg.obj and redraws the label; arg1 2 adds the
            // users (from updateTypingIndicator) and any other value only removes them
            // (notifyItemsAdded sends 1 so people who just posted drop out). Message 2 hides the
            // label and forgets everyone.
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1: {
                        // The list is read as BinderMember objects; null entries and teams are
                        // skipped below.
                        List<BinderMember> users = (ArrayList<BinderMember>) msg.obj;
                        long typingStartTime = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        // Uses the report time from the bundle when given; notifyItemsAdded sends
                        // an empty bundle, so those removals use the current time.
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            typingStartTime = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // True when adding, false when only removing.
                        boolean showOrDelete = (msg.arg1 == 2) ? true : false;
                        for (BinderMember user : users) {
                            if (user != null && !user.isTeam()) {
                                synchronized (ChatFragment.this) {
                                    if (showOrDelete) {
                                        // An addition cancels the pending hide so the label stays
                                        // up while people keep typing.
                                        removeMessages(2);
                                    }
                                    // Finds an earlier entry for the same user id whose stored
                                    // time minus the new time is under 10 seconds; stored 1000 and
                                    // new 5000 gives -4000, so it is removed. Breaking right after
                                    // remove avoids continuing to iterate a key set that was just
                                    // modified.
                                    for (BinderMember boardUser : typingUsers.keySet()) {
                                        //Start time stamp is less than 10s
                                        if (boardUser.getUserId().equals(user.getUserId())
                                                && typingUsers.get(boardUser) - typingStartTime < 10 * 1000) {
                                            typingUsers.remove(boardUser);
                                            break;
                                        }
                                    }
                                    if (showOrDelete) {
                                        // Re-adding with the new time means a member who keeps
                                        // typing is listed once, even if a different BinderMember
                                        // object represents them.
                                        typingUsers.put(user, typingStartTime);
                                    }
                                }
                            }
                        }

                        // Builds the label from at most two names: one typist gives their name,
                        // two or more give the first two joined by ", ". Since the map is a
                        // HashMap, which two come first is not defined; with three typists the
                        // "and others" string wraps those two names.
                        String totalNames = "";
                        int numbers = typingUsers.keySet().size();
                        Object[] memberArray = typingUsers.keySet().toArray();
                        if (numbers == 1) {
                            BinderMember user = (BinderMember) memberArray[0];
                            String name = UserNameUtil.getActorFullName(user);
                            if (!TextUtils.isEmpty(name)) {
                                totalNames += name;
                            }
                        } else if (numbers >= 2) {
                            for (int i = 0; i < 2; i++) {
                                BinderMember user = (BinderMember) memberArray[i];
                                if (i != 0) {
                                    totalNames += ", ";
                                }
                                String name = UserNameUtil.getActorFullName(user);
                                if (!TextUtils.isEmpty(name)) {
                                    totalNames += name;
                                }
                            }
                        }

                        // No one left, or no usable name, means the label is hidden at once
                        // through message 2.
                        if (numbers == 0 || TextUtils.isEmpty(totalNames)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        }

                        // The string resource is chosen by how many people are typing: 1, 2, or
                        // more.
                        String typingStr;
                        switch (numbers) {
                            case 1:
                                typingStr = ApplicationDelegate.getString(R.string.is_typing, totalNames);
                                break;
                            case 2:
                                typingStr = ApplicationDelegate.getString(R.string.are_typing, totalNames);
                                break;
                            default:
                                typingStr = ApplicationDelegate.getString(R.string.and_others_are_typing, totalNames);
                                break;
                        }

                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(typingStr);
                        }
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.VISIBLE);
                        }

                        // Each addition schedules a hide 10 seconds out, and the next addition
                        // cancels it, so the label stays until 10 seconds after the latest report.
                        if (showOrDelete) {
                            sendEmptyMessageDelayed(2, 10000L);
                        }
                    }
                    break;

                    // Hiding also forgets every typist, so the next report starts from an empty
                    // set.
                    case 2:
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.GONE);
                        }
                        if (typingUsers != null) {
                            synchronized (ChatFragment.this) {
                                typingUsers.clear();
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Banner rows: tapping a holder opens its list screen, and the close buttons only hide the
        // banner.
        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);

        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);

        pendingInvitesText = (TextView) view.findViewById(R.id.tv_pending_invites);
        pendingDocumentsText = (TextView) view.findViewById(R.id.tv_pending_documents);

        ImageButton btnCloseNotification = (ImageButton) view.findViewById(R.id.btn_close_notification);
        btnCloseNotification.setOnClickListener(ChatFragment.this);

        ImageButton btnCloseDocNotification = (ImageButton) view.findViewById(R.id.btn_close_doc_notification);
        btnCloseDocNotification.setOnClickListener(ChatFragment.this);

        recordHoldInfoText = (TextView) root.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) root.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) root.findViewById(R.id.layout_voice_record);
        recordIndicatorImage = (ImageView) root.findViewById(R.id.iv_record_indicator);
        inputTextLayout = root.findViewById(R.id.input_text_layout);

        holdToTalkButton = (Button) root.findViewById(R.id.btn_hold_talk);
        // The progress dialog is built for every style, but shown only by the classic hold-to-talk
        // button; uiHandler also resets it at the 60-second cap in that style.
        audioRecordDialog = AudioRecordProgressDialog.build(getActivity());
        if (holdToTalkButton != null) {
            // Classic hold-to-talk: pressing (with permission) shows the dialog, switches the
            // button look and starts preparing a recording; lifting or cancelling restores the
            // button and, if recording, discards when the finger ends above the button (negative
            // Y) or stops and uploads otherwise.
            holdToTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        if (checkRecordPermission()) {
                            audioRecordDialog.show();
                            holdToTalkButton.setText(R.string.Slide_up_to_cancel);
                            holdToTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                            holdToTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));

                            isHoldTalking = true;
                            prepareRecording();
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        audioRecordDialog.dismiss();
                        holdToTalkButton.setText(R.string.Hold_to_Talk);
                        holdToTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdToTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));

                        if (isRecording) {
                            isHoldTalking = false;

                            // Y is relative to the button, so any release above its top edge
                            // counts as slide-up-to-cancel.
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }

                    }
                    // Returning false leaves the button's normal press handling in place.
                    return false;
                }
            });
        }

        // Called last so the presenter's first callbacks find the adapter, views and typing
        // handler in place.
        if (null != mPresenter) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Check and hide the unread feeds hint if all the unread feeds become
     * displayed.
     */
    private void checkShouldHideUnreadHint() {
        // Shows or hides the "new messages" badge. If the new-messages separator row is visible
        // the badge is hidden; otherwise the adapter's unread feed index is used as the count.
        if (chatListView == null || unreadBadgeLayout == null || chatAdapter == null) {
            Log.e(TAG, "updateUnreadIndicator(), no instances");
            return;
        }
        boolean isSeperatorShown = true;
        int position = chatAdapter.getNewMessagesDisplayPosition();
        if (chatListView != null) {
            if (position < chatListView.getFirstVisiblePosition() || position > chatListView.getLastVisiblePosition()) {
                isSeperatorShown = false;
            } else {
                isSeperatorShown = true;
            }
        } else {
            isSeperatorShown = false;
        }
        if (isSeperatorShown) {
            unreadBadgeLayout.setVisibility(View.GONE);
        } else {
            int unreadCount = 0;
            // An index of 5 shows the badge with 5 new messages and stores 5 in the text's tag; 0
            // or a negative index hides it.
            int index = chatAdapter.getUnreadFeedIndex();
            if (index >= 0) {
                unreadCount = index;
            }
            if (unreadCount > 0) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                unreadBadgeText.setText(getString(R.string._New_Messages, unreadCount));
                unreadBadgeText.setTag(unreadCount);
            } else {
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches clicks on views that use this fragment as their listener, by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            cancelEdit();

        } else if (i == R.id.tv_save) {
            // Saving an unchanged text is the same as cancelling, so no update reaches the
            // presenter.
            if (inputEditText != null && StringUtils.equals(inputEditText.getText().toString(), editingText)) {
                cancelEdit();

            } else {
                // sendTextMessage(true) reads editingFeed, so the edit state is cleared only after
                // it runs; resumeEditFeedToUI puts the hidden row back.
                sendTextMessage(true);
                setEditMode(false);
                if (chatAdapter != null) {
                    chatAdapter.resumeEditFeedToUI(editingFeed);
                }
                editingFeed = null;
                editingText = null;
            }
        }
        // Pending invites and pending documents notifications.
        else if (i == R.id.btn_close_notification) {
            hidePendingInvites();
        } else if (i == R.id.pending_invites_holder) {
            openMemberRequests();
        } else if (i == R.id.btn_close_doc_notification) {
            hidePendingDocuments();
        } else if (i == R.id.pending_documents_holder) {
            openSignDocList();
        } else if (i == R.id.et_input) {
            if (emojiconLayout != null && emojiButton != null) {
                if (emojiButton.isChecked()) {
                    emojiButton.setChecked(false);
                    emojiconLayout.setVisibility(View.GONE);
                }
            }
            if (addButton.isChecked()) {
                addButton.setChecked(false);
                chatButtonsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes this fragment's own arguments on, so the requests screen gets the same
     * "UserBinderVO".
     */
    private void openMemberRequests() {
        Bundle args = super.getArguments();

        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MemberRequestsFragment.class, args);
    }

    private void hidePendingInvites() {
        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility(View.GONE);
        }
    }

    private void openSignDocList() {
        Bundle args = super.getArguments();

        UIDevice.showAdaptiveUI(getContext(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SignDocListFragment.class,
                args);
    }

    private void hidePendingDocuments() {
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the full feed list from the presenter. The adapter gets the binder's last-accessed
     * time only when it has unread feeds, and 0 otherwise, which decides whether a new-messages
     * separator is placed.
     */
    @Override
    public void setListItems(List<BinderFeed> feeds) {
        if (chatAdapter != null) {
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                // A null user binder skips the reload but still refreshes the list.
                boolean hashUnreadFeed = userBinder.getUnreadFeedCount() > 0;
                chatAdapter.initOriginalFeeds(feeds,
                        hashUnreadFeed ? userBinder.getLastAccessedTime() : 0L);
            }
            chatAdapter.notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }
        // The badge check waits one second so it reads positions after the list has laid out.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShouldHideUnreadHint();
            }
        }, 1000);
        scrollToFeed(initialFeed);
        checkOpenIn(); //it will check the openIn to happen or not.
    }

    /**
     * Appends new feeds. If one of them is the feed created for the current voice message,
     * recordingFeed is cleared and, on the next turn of the handler, prepareRecording runs again
     * only if the user is still holding or has locked recording. Matching is by object identity.
     */
    @Override
    public void notifyItemsAdded(List<BinderFeed> list) {
        if (chatAdapter == null || list == null || list.isEmpty()) {
            return;
        }
        // When the recording feed have been added to feeds we can start
        // recording if user holding a voice button
        for (BinderFeed feed : list) {
            // Identity comparison: only the same object the presenter passed to startRecording
            // matches.
            if (feed != null && feed == recordingFeed) {
                recordingFeed = null;
                if (uiHandler != null) uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isHoldTalking || isRecordLocked) {
                            prepareRecording();
                        }
                    }
                });
            }
        }
        chatAdapter.addAll(list);
        chatAdapter.notifyDataSetChanged();

        // Each new feed's author is sent to typingHandler as a removal (arg1 1), so someone who
        // just posted leaves the typing label.
        List<BinderMember> members = new ArrayList<>();
        for (BinderFeed feed : list) {
            BinderMember member = feed.getActor();
            members.add(member);
        }
        if (!members.isEmpty()) {
            Message msg = typingHandler.obtainMessage(1, 1, 0, members);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            typingHandler.sendMessage(msg);
        }
    }

    /**
     * Handles updated feeds. A feed still uploading (not a server feed, convert status 10) gets
     * its progress bar updated in place; any other update triggers one full list refresh after the
     * loop.
     */
    @Override
    public void notifyItemsUpdated(List<BinderFeed> list) {
        if (chatAdapter == null) {
            return;
        }
        boolean needNotifyDataSetChanged = false;
        for (BinderFeed feed : list) {
            // An open cancel-upload dialog is dismissed once its feed, matched by object id and
            // item id, comes back as a server feed, since there is then nothing left to cancel.
            if (confirmDialog != null && confirmDialog.isAdded()) {
                Bundle bundle = confirmDialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                if (feed.isServerFeed() && feed.getObjectId().equals(objectId) && feed.getId().equals(itemId)) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
            // 10: still uploading
            if (!feed.isServerFeed() && feed.getConvertStatus() == 10) {
                updateFileUploadProgress(feed);
            } else {
                needNotifyDataSetChanged = true;
            }
        }
        if (needNotifyDataSetChanged) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the upload bar of a visible row without rebinding the list. Display position minus
     * first visible position gives the child index: first visible 10 and position 12 read child 2.
     * Rows off screen are skipped.
     */
    public void updateFileUploadProgress(BinderFeed feed) {
        ProgressBar progressBar = null;
        if (chatListView != null && chatAdapter != null) {
            int position = chatAdapter.getDisplayPosition(feed.getId());
            // Positions outside the visible range have no child view to update.
            if (position >= chatListView.getFirstVisiblePosition() && position <= chatListView.getLastVisiblePosition()) {
                // The view holder is read from the tag_key_2 tag of the row view.
                View view = chatListView.getChildAt(position - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder viewHolder = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                if (viewHolder != null) {
                    progressBar = viewHolder.pbUploading;
                }
            }
        }
        if (progressBar != null) {
            DecoratedFeed progressFeed = (DecoratedFeed) progressBar.getTag();
            // The bar's tag must name this exact feed, because a recycled row may now show a
            // different one.
            if (progressFeed.getOriginalFeed() == feed) {
                progressBar.setProgress((int) feed.getTotalProgress());
            }
        }
    }

    /**
     * Removes every deleted feed, then refreshes once; null or empty lists do nothing.
     */
    @Override
    public void notifyItemsDeleted(List<BinderFeed> list) {
        if (chatAdapter == null || list == null || list.isEmpty()) {
            return;
        }
        for (BinderFeed feed : list) {
            chatAdapter.remove(feed);
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Clearing focus first keeps the input from reopening the keyboard on its own.
     */
    private void hideSoftKeyboard() {
        inputEditText.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Sets the input hint and left-hand icon for the chat option: 0 to-do, 1 silent message, 2
     * ordinary message; other values change nothing.
     */
    private void updateInputHint() {
        switch (chatOption) {
            case 0:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    inputEditText.setCompoundDrawablePadding(UIDevice.dip2px(getActivity(), 4.0f));
                }
                break;
            case 1:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
                }
                break;
            case 2:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public switches used from outside and by the delete-key callback; each updates the hint
     * right away.
     */
    public void showSendTodoViews() {
        chatOption = 0;
        updateInputHint();
    }

    public void showSendMessageViews() {
        chatOption = 2;
        updateInputHint();
    }

    /**
     * Popup of send modes, where each item id equals the chatOption code it selects. In to-do mode
     * it offers only returning to messages; otherwise it offers Add a To-Do when branding allows
     * to-dos. Picking silent mode (1) would also turn notifications off.
     */
    public void showChatDropdownOptions(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        setNotificationOff(false);
                        chatOption = 0;
                        break;
                    case 1:
                        setNotificationOff(true);
                        chatOption = 1;
                        break;
                    case 2:
                        setNotificationOff(false);
                        chatOption = 2;
                        break;
                    default:
                        break;
                }
                updateInputHint();
                return false;
            }
        });
        // The menu holds at most one item, depending on the current mode.
        if (chatOption == 0) {
            popup.getMenu().add(0, 2, 0, R.string.Send_a_message);
        } else {
            if (Branding.getInstance().hasTodo()) {
                popup.getMenu().add(0, 0, 0, R.string.Add_a_To_Do_item);
            }
        }
        popup.show();
    }

    /**
     * Keeps the local flag and the presenter's copy in step; sendTextMessage turns it off again
     * after each send.
     */
    private void setNotificationOff(boolean notificationOff) {
        sendNotificationOff = notificationOff;
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(notificationOff);
        }
    }

    /**
     * The presenter gets the first chance to show a profile; if it returns true nothing else
     * happens. Otherwise, when the profile flag is on, the member's profile page opens from its
     * object and item ids.
     */
    private void showUserProfile(DecoratedFeed feed) {
        if (feed != null) {
            BinderMember user = feed.getOriginalFeed().getActor();
            if (user != null) {
                if (mPresenter != null && mPresenter.handleUserProfile(user)) {
                    return;
                }
                if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                    Bundle args = new Bundle();
                    EntityVO value = new EntityVO();
                    value.setObjectId(user.getObjectId());
                    value.setItemId(user.getId());
                    args.putParcelable("vo", Parcels.wrap(value));
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), args);
                }
            }
        }
    }

    /**
     * On first creation a new file import fragment is added into the buttons panel; after
     * recreation the child fragment manager has restored it, so it is looked up and given its
     * listener again, as listeners are not part of saved state. The parent fragment must implement
     * the listener interface or the cast fails.
     */
    private void setupFileImport(Bundle savedInstanceState) {
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), getCurrentBinderId(), false);
            Bundle bundle = fileImportFragment.getArguments();
            bundle.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, bundle, R.id.layout_chat_buttons);
        } else {
            // Also reached when savedInstanceState is null but the field is already set.
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
    }

    /**
     * Same first-creation versus restore pattern as setupFileImport, for the emoji grid in the
     * emoji panel.
     */
    private void setupEmojicons(Bundle savedInstanceState) {
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance(false);
            FragmentUtil.addFragmentById(getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    /**
     * Connects the input field: mention suggestions, the text watcher that drives button
     * visibility and typing indications, click and long-click handling, the to-do delete key and
     * the add button.
     */
    private void setupInputView(View view, Bundle savedInstanceState) {
        inputEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);

        // Mention filtering passes the typed keyword to the adapter's own filter.
        inputEditText.setAdapter(mentionedPeopleAdapter);
        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence keyword) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(keyword.toString());
                }
            }
        });

        // All visibility of send, voice and add buttons follows the text content, so they update
        // on every change.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasTextContent = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    // Send shows when there is text and no edit in progress, or whenever voice is
                    // off (classic style only when add-file is also off). In the default style
                    // with voice on, an empty input hides it and typing "hi" shows it; while
                    // editing it stays hidden, as Save in the edit bar is used instead.
                    boolean isEnabled = (hasTextContent && editingFeed == null) || (!isVoiceEnabled() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC) || (!isVoiceEnabled() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileEnabled());
                    sendButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
                    // The 44 dp slot for the voice button is kept only when the input is empty, no
                    // edit is active and voice is on: on the left in the classic style, on the
                    // right otherwise. setEditMode applies the same rule.
                    if (hasTextContent || (editingFeed != null) || !isVoiceEnabled()) {
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            layoutParams.setMargins(UIDevice.dip2px(getActivity(), 44.0f), 0, 0, 0);
                        } else {
                            layoutParams.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44.0f), 0);
                        }
                    }
                    sendTextLayout.setLayoutParams(layoutParams);
                }
                // Emptying the input lets the next "@" request a fresh mention list.
                if (!hasTextContent) {
                    mentionListRequested = false;
                }
                if (voiceButton != null && isVoiceEnabled()) {
                    voiceButton.setVisibility(hasTextContent ? View.GONE : View.VISIBLE);
                }
                if (addButton != null && isAddFileEnabled()) {
                    addButton.setVisibility((editingFeed != null || hasTextContent) ? View.GONE : View.VISIBLE);
                }
                // Throttles typing indications to one per 10 seconds: with lastTypingTime at 0,
                // keystrokes at 0 s, 3 s and 11 s send at 0 s and 11 s only.
                if ((System.currentTimeMillis() - 10000L) > lastTypingTime) {
                    lastTypingTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }
                // The member list is loaded lazily on the first "@" in the text.
                if (!mentionListRequested && s.toString().contains("@")) {
                    if (mPresenter != null) {
                        mentionListRequested = true;
                        mPresenter.reloadMentionList();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The fragment is both the focus listener (which does nothing) and the click listener,
        // whose et_input branch closes the panels.
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                return false;
            }
        });

        // In to-do mode, pressing delete on an empty input goes back to ordinary message mode.
        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                if (chatOption == 0) {
                    String text = inputEditText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        showSendMessageViews();
                    }
                }
            }
        });
        // Restores whether the add panel was open; a new screen starts with it closed.
        if (savedInstanceState != null) {
            setupAddButton(view, savedInstanceState.getBoolean("ToolbarState"));
        } else {
            setupAddButton(view, false);
        }
    }

    /**
     * Called by the presenter when someone else starts typing; the report time travels in the
     * bundle and arg1 2 marks it as an addition. The user's own typing is ignored.
     */
    @Override
    public void updateTypingIndicator(BinderMember member, long timestamp) {
        if (member != null && !member.isMyself()) {
            List<BinderMember> users = new ArrayList<>();
            users.add(member);
            Message msg = typingHandler.obtainMessage(1, 2, 0, users);
            Bundle bundle = new Bundle();
            bundle.putLong("chat_feed_timestamp", timestamp);
            msg.setData(bundle);
            typingHandler.sendMessage(msg);
        }
    }

    /**
     * Wires the voice button for the current input style. In the classic style a click toggles
     * between the text input and the hold-to-talk button. In the default style gestures decide:
     * long press records while held, double tap records hands-free, single tap enters voice mode
     * or stops a locked recording, and sliding far enough cancels.
     */
    private void setupVoiceButton(View view, boolean isVisible) {
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);
        if (!isVoiceEnabled()) {
            voiceButton.setVisibility(View.GONE);
        }
        // Only the default style gets the gesture detector, slide-to-cancel and floating icon
        // below.
        if (!isDefaultInputStyle()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextOrVoiceButtonClicked(!isVoiceMode);
                }
            });
        } else {
            // slide the record layout far enough to cancel
            TextView slideToCancelTv = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
            // The default style always starts in text mode.
            onTextOrVoiceButtonClicked(false);
            if (slideToCancelTv != null) {
                // While a locked recording runs, dragging the "slide to cancel" text moves the
                // record layout with the finger; dragging more than a third of the screen width
                // (left, or right in the classic style) discards. On a 1080 px wide screen that is
                // 360 px.
                slideToCancelTv.setOnTouchListener(new View.OnTouchListener() {
                    float lastRawX = 0, startRawX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            lastRawX = event.getRawX();
                            // startRawX is 0 when unset, so it records only the first down of a
                            // drag.
                            if (startRawX == 0) {
                                startRawX = lastRawX;
                            }
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            if (isRecording && isRecordLocked) {
                                float distanceX = lastRawX - event.getRawX();
                                slideRecordLayout(distanceX);
                                lastRawX = event.getRawX();
                                // The distance is measured from the first down, not the last step,
                                // so small moves add up toward the threshold.
                                boolean isDelete = (event.getRawX() - startRawX) < -UIDevice.getScreenSize(getActivity()).width / 3;
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDelete = (event.getRawX() - startRawX) > UIDevice.getScreenSize(getActivity()).width / 3;
                                }
                                if (isDelete) {
                                    discardRecording();
                                    // reset finger and voice button
                                    if (startRawX != 0) {
                                        startRawX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                        } else if (action == MotionEvent.ACTION_UP) {
                            // reset finger and voice button
                            if (startRawX != 0) {
                                startRawX = 0;
                                resetVoiceButtonPosition();
                            }
                        }
                        return true;
                    }
                });
            }

            if (voiceButton != null) {
                // Of the basic gestures only long press acts; every other callback returns false
                // so the detector keeps tracking taps and double taps.
                final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), (new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Long press starts hold-to-talk: the inactivity reset is cancelled, voice
                        // mode is entered if needed, the button takes the hold look, a recording
                        // is prepared and the floating icon is placed over the button. Ignored
                        // while a locked recording runs or without permission.
                        if (!isRecordLocked && checkRecordPermission()) {
                            uiHandler.removeMessages(3);
                            isHoldTalking = true;
                            isRecordLocked = false;
                            isSingleTapHandled = false;
                            if (!isVoiceMode) {
                                onTextOrVoiceButtonClicked(true);
                            }
                            setVoiceButtonState(RECORD_STATE_HOLD);
                            prepareRecording();
                            updateVoiceButtonPosition();
                            floatingRecordIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                }));
                // Tap handling sits on the double-tap listener so a single tap is only acted on
                // once it is known not to be the first half of a double tap.
                detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // In locked mode a single tap stops and uploads the recording and returns
                        // to text mode; otherwise it enters voice mode, and because
                        // isSingleTapHandled is now set, the 3-second inactivity reset is
                        // scheduled.
                        if (!isSingleTapHandled) {
                            isSingleTapHandled = true;
                            if (isRecordLocked) {
                                if (isRecording) {
                                    stopRecording();
                                }
                                isHoldTalking = false;
                                isRecordLocked = false;
                                isSingleTapHandled = false;
                                onTextOrVoiceButtonClicked(false);
                            } else {
                                onTextOrVoiceButtonClicked(true);
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double tap starts hands-free recording: the lock flag is set so
                        // releasing the finger (message 4) does not stop it, and the button shows
                        // the stop icon.
                        if (checkRecordPermission()) {
                            uiHandler.removeMessages(3);
                            isHoldTalking = false;
                            isRecordLocked = true;
                            isSingleTapHandled = false;
                            if (!isVoiceMode) {
                                onTextOrVoiceButtonClicked(true);
                            }
                            setVoiceButtonState(RECORD_STATE_RECORDING);
                            prepareRecording();
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                // Raw touch handling for the voice button: the first touch captures start
                // positions; a down while idle tells the presenter the button is held; moves while
                // hold-recording drag the button and record layout and may discard; lift or cancel
                // while holding schedules the 300 ms release check and snaps the controls back.
                // Every event also reaches the detector and is consumed.
                voiceButton.setOnTouchListener(new View.OnTouchListener() {
                    float lastRawX = 0, startRawX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Captured once, on the first touch ever, and later used as the rest
                        // position.
                        if (voiceButtonStartX == 0) {
                            voiceButtonStartX = voiceButton.getX();
                        }
                        if (recordLayoutStartX == 0) {
                            recordLayoutStartX = voiceRecordLayout.getX();
                        }
                        int action = event.getAction();
                        // lastRawX tracks each step of the drag; startRawX is set only once per
                        // drag, since it stays nonzero until reset.
                        if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                            lastRawX = event.getRawX();
                            if (startRawX == 0) {
                                startRawX = lastRawX;
                            }
                            if (mPresenter != null) {
                                mPresenter.setVoiceButtonHold(true);
                            }
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            // Dragging only moves things during hold-to-talk; a locked recording
                            // is cancelled from the slide text instead.
                            if (isRecording && isHoldTalking) {
                                // Last X minus current X is positive when the finger moves left,
                                // and moveVoiceControls subtracts it, so the controls follow the
                                // finger: last 500 and now 480 give 20, and the button moves 20 px
                                // left.
                                float distanceX = lastRawX - event.getRawX();
                                slideVoiceButton(distanceX);
                                lastRawX = event.getRawX();
                                boolean isDelete = (event.getRawX() - startRawX) < -UIDevice.getScreenSize(getActivity()).width / 3;
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDelete = (event.getRawX() - startRawX) > UIDevice.getScreenSize(getActivity()).width / 3;
                                }
                                if (isDelete) {
                                    discardRecording();
                                    // reset finger and voice button
                                    if (startRawX != 0) {
                                        startRawX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            // The stop itself waits for message 4, leaving room for a double tap
                            // to lock recording first.
                            if (isHoldTalking) {
                                uiHandler.sendEmptyMessageDelayed(4, 300);
                                // reset finger and voice button
                                if (startRawX != 0) {
                                    startRawX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }
                            // When nothing is recording, the presenter's hold flag is released
                            // right away.
                            if (!isRecording) {
                                if (mPresenter != null) {
                                    mPresenter.setVoiceButtonHold(false);
                                }
                            }

                            floatingRecordIcon.setVisibility(View.GONE);
                        }
                        // The detector sees every event, including those handled above, so long
                        // press and taps are still recognised.
                        detector.onTouchEvent(event);
                        return true;
                    }
                });
            } else {
                Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }

            // The floating record icon is an 88 dp square tinted with the branding colors and
            // added to the decor view, so it can be drawn over any part of the screen; it stays
            // hidden until a hold begins.
            floatingRecordIcon = new ImageView(getContext());
            floatingRecordIcon.setImageResource(R.drawable.chat_action_record);
            floatingRecordIcon.setScaleType(ImageView.ScaleType.CENTER);
            Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
            bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            floatingRecordIcon.setBackgroundDrawable(bg);
            floatingRecordIcon.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(floatingRecordIcon, UIDevice.dip2px(getActivity(), 88.0f), UIDevice.dip2px(getActivity(), 88.0f));
            // Starts hidden; long press and drag show it, and lift or reset hide it.
            floatingRecordIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Centers the floating icon over the voice button using window coordinates. A button at (900,
     * 1700) of size 100 x 100 has its center at (950, 1750); a 264 px icon is translated to (818,
     * 1618). This works because the icon is a child of the decor view, whose origin is the
     * window's.
     */
    private void updateVoiceButtonPosition() {
        voiceButton.getLocationInWindow(locationInWindow);
        int x0 = locationInWindow[0] + voiceButton.getWidth() / 2;
        int y0 = locationInWindow[1] + voiceButton.getHeight() / 2;
        float x = x0 - floatingRecordIcon.getWidth() / 2f;
        float y = y0 - floatingRecordIcon.getHeight() / 2f;
        floatingRecordIcon.setTranslationX(x);
        floatingRecordIcon.setTranslationY(y);
    }

    /**
     * Returns the button and record layout to their captured start positions by moving each by its
     * current X minus its start X, then re-centers and hides the floating icon.
     */
    private void resetVoiceButtonPosition() {
        float voiceBtnX = voiceButton.getX() - voiceButtonStartX;
        float recordLayoutX = voiceRecordLayout.getX() - recordLayoutStartX;
        moveVoiceControls(voiceBtnX, recordLayoutX);
        // Scale runs from 1 to 1, so the button's size stays as it is.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(500);
        animatorSet.start();
        updateVoiceButtonPosition();
        floatingRecordIcon.setVisibility(View.GONE);
    }

    /**
     * Moves the button and record layout together by the drag distance and keeps the floating icon
     * over the button.
     */
    private void slideVoiceButton(float distanceX) {
        moveVoiceControls(distanceX, distanceX);
        updateVoiceButtonPosition();
        floatingRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Moves only the record layout; a zero duration makes the animator apply the new X at once.
     */
    private void slideRecordLayout(float distanceX) {
        float tryLayoutX = voiceRecordLayout.getX() - distanceX;
        ObjectAnimator ox_layout = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), tryLayoutX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ox_layout);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Moves both controls left by their distances at once (zero duration). Only the button is
     * clamped, to between 0 and screen width minus button width: with a 1080 px screen and a 100
     * px button, a target of -30 becomes 0 and 1050 becomes 980. The layout can move past the
     * edges.
     */
    private void moveVoiceControls(float distanceX, float distanceLayoutX) {
        float tryVoiceBtnX = voiceButton.getX() - distanceX;
        // Keeps the button on screen whichever way the finger goes.
        if (tryVoiceBtnX < 0) {
            tryVoiceBtnX = 0;
        } else if (tryVoiceBtnX > UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth()) {
            tryVoiceBtnX = UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }
        float tryLayoutX = voiceRecordLayout.getX() - distanceLayoutX;
        ObjectAnimator ox_layout = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), tryLayoutX);
        ObjectAnimator ox_voice = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), tryVoiceBtnX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ox_voice, ox_layout);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    private boolean isAddFileEnabled() {
        return Branding.getInstance().hasAddFile();
    }

    /**
     * With no config, voice messages count as enabled.
     */
    private boolean isVoiceEnabled() {
        return chatConfig == null || chatConfig.isVoiceMessageEnabled();
    }

    /**
     * Finds the add button and chooses its behavior. It starts disabled until refreshSendChatUI
     * enables it. If the presenter takes over add clicks, the button calls the controller's
     * add-files listener and acts as a plain image button; otherwise it opens and closes the add
     * panel, and the panel is synced to the restored state now.
     */
    private void setupAddButton(View view, boolean addButtonState) {
        addButton = (CheckableImageButton) view.findViewById(R.id.iv_addbutton);
        // Disabled here; refreshSendChatUI enables it once the presenter says sending is allowed.
        addButton.setEnabled(false);
        addButton.setChecked(addButtonState);
        addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);

        View.OnClickListener listener;
        // This is a presenter call, which is why onCreate must have created the presenter before
        // the view is built.
        if (mPresenter.handleAddButtonClick()) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
            addButton.setButtonAsImageBtn();
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAddPanel();
                }
            };
            toggleAddPanel();
        }

        addButton.setOnClickListener(listener);
    }

    /**
     * Switches between text input and voice controls. In the default style, text mode shows the
     * send layout, cancels the inactivity reset and resets the button look; voice mode hides
     * keyboard and send layout, shows the waiting look and, after a single tap, schedules the
     * 3-second reset. The classic style swaps the text input with the hold-to-talk button and
     * changes the button icon. Does nothing before the voice button exists.
     */
    private void onTextOrVoiceButtonClicked(boolean showVoiceButton) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + showVoiceButton);
        if (voiceButton != null) {
            isVoiceMode = showVoiceButton;
            if (!showVoiceButton) {
                if (isDefaultInputStyle()) {
                    sendTextLayout.setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(3);
                    setVoiceButtonState(RECORD_STATE_NORMAL);
                } else {
                    inputTextLayout.setVisibility(View.VISIBLE);
                    holdToTalkButton.setVisibility(View.INVISIBLE);
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                }
            } else {
                // Entering voice mode always hides the keyboard and, further down, closes the
                // emoji panel through its own click handler.
                UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
                if (isDefaultInputStyle()) {
                    sendTextLayout.setVisibility(View.GONE);
                    setVoiceButtonState(RECORD_STATE_PRE_RECORD);
                    // Only a single-tap entry gets the inactivity timeout; long press and double
                    // tap cancel it themselves.
                    if (isSingleTapHandled) {
                        uiHandler.sendEmptyMessageDelayed(3, 3000L);
                    }
                } else {
                    inputTextLayout.setVisibility(View.INVISIBLE);
                    holdToTalkButton.setVisibility(View.VISIBLE);
                    voiceButton.setImageResource(R.drawable.keyboard_emoji);
                }
                if (emojiconLayout != null && emojiButton != null && emojiButton.isChecked()) {
                    emojiButton.performClick();
                }
            }
        }
    }

    /**
     * Makes the add panel match the add button's checked state, hiding the keyboard either way.
     * Opening also requests focus on the input and closes the emoji panel; closing scrolls the
     * import list back to its first item.
     */
    private void toggleAddPanel() {
        if (chatButtonsLayout != null && addButton != null) {
            UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            if (addButton.isChecked()) {
                inputEditText.requestFocus();
                chatButtonsLayout.setVisibility(View.VISIBLE);
                if (emojiconLayout != null && emojiButton != null) {
                    if (emojiButton.isChecked()) {
                        emojiButton.setChecked(false);
                        emojiconLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                chatButtonsLayout.setVisibility(View.GONE);
                // The next opening then starts from the top of the list.
                if (fileImportFragment != null) {
                    fileImportFragment.scrollToFirstItem();
                }
            }
        }
    }

    /**
     * Makes the emoji panel match the emoji button: opening swaps the keyboard for the panel and
     * closes the add panel; closing brings the keyboard back.
     */
    private void toggleEmojiPanel() {
        if (emojiconLayout != null && emojiButton != null) {
            if (emojiButton.isChecked()) {
                UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                inputEditText.requestFocus();
                emojiconLayout.setVisibility(View.VISIBLE);
                if (chatButtonsLayout != null && addButton != null) {
                    if (addButton.isChecked()) {
                        addButton.setChecked(false);
                        chatButtonsLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                emojiconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Presenter callback for write access: shows the input area only when sending is allowed,
     * enables and unchecks the add button, keeps an open add panel only when sending is allowed,
     * and leaves any edit in progress once sending is not.
     */
    @Override
    public void refreshSendChatUI(boolean canSendChat) {
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(canSendChat ? View.VISIBLE : View.GONE);
            if (addButton != null) {
                addButton.setEnabled(true);
                addButton.setChecked(false);
            }
            // Only an already visible panel is touched, and only ever hidden here.
            if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE) {
                chatButtonsLayout.setVisibility(canSendChat ? View.VISIBLE : View.GONE);
            }
            if (!canSendChat) {
                cancelEdit();
            }
        }
    }

    /**
     * Rebuilds the mention list from the binder's members. Adapter notifications are paused during
     * the adds and sent once at the end. An empty or null list returns early and leaves the old
     * entries. For members [team T with A, self, B; C; self] the list becomes T, A, B, C.
     */
    @Override
    public void reloadBinderMembers(List<BinderMember> users) {
        if (mentionedPeopleAdapter != null) {
            if (users == null || users.isEmpty()) {
                return;
            }
            // Otherwise each add would notify and refilter the adapter.
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            Iterator<BinderMember> itr = users.iterator();
            while (itr.hasNext()) {
                BinderMember user = itr.next();
                // Null entries are also removed from the caller's list.
                if (user == null) {
                    itr.remove();
                    continue;
                }
                // A team is listed itself, followed by its members other than the current user.
                if (user.isTeam()) {
                    mentionedPeopleAdapter.add(user);
                    UserTeam team = user.getTeam();
                    if (team != null) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            Iterator<TeamMember> mitr = members.iterator();
                            while (mitr.hasNext()) {
                                TeamMember teamMember = mitr.next();
                                if (teamMember == null || teamMember.isMyself()) {
                                    continue;
                                }
                                mentionedPeopleAdapter.add(teamMember);
                            }
                        }
                    }
                } else {
                    // The current user is never offered as a mention.
                    if (user.isMyself()) {
                        continue;
                    }
                    mentionedPeopleAdapter.add(user);
                }
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "reloadBinderMembers(), mMentionedPeopleAdapter is null");
        }
    }

    /**
     * Adds bots to the mention list without clearing it, so they follow whatever
     * reloadBinderMembers left; null entries are dropped from the caller's list.
     */
    @Override
    public void reloadBots(List<Bot> bots) {
        if (mentionedPeopleAdapter != null) {
            if (bots == null || bots.isEmpty()) {
                return;
            }

            mentionedPeopleAdapter.setNotifyOnChange(false);
            Iterator<Bot> itr = bots.iterator();
            while (itr.hasNext()) {
                Bot bot = itr.next();
                if (bot == null) {
                    itr.remove();
                    continue;
                }
                mentionedPeopleAdapter.add(bot);
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "reloadBots(), mMentionedPeopleAdapter is null");
        }
    }

    /**
     * Sends the input text; empty text does nothing. The text first passes through the
     * controller's message filter when one is set. An edit updates editingFeed; otherwise chat
     * option 0 makes a to-do, and options 1 and 2 send either a web page file (text that is a
     * valid URL and not a meet link) or an ordinary comment. Afterwards the input is cleared,
     * message mode restored and the list scrolled to the bottom.
     */
    private void sendTextMessage(boolean isEdit) {
        if (inputEditText == null) {
            return;
        }
        String chatContent = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(chatContent)) {
            // The filter may rewrite the text before it is sent or saved.
            if (chatController != null && chatController.getChatMessageFilter() != null) {
                chatContent = chatController.getChatMessageFilter().filter(chatContent);
            }
            if (mPresenter != null) {
                if (isEdit) {
                    mPresenter.updateCommentOffline(editingFeed, chatContent);
                } else {
                    switch (chatOption) {
                        case 0:
                            mPresenter.createBinderTodoWithMessage(chatContent);
                            break;
                        case 1:
                        case 2:
                            // A message consisting of a URL alone becomes a web page file titled
                            // with the Web Page string, unless it is a meet link.
                            if (URLUtil.isValidUrl(chatContent) && !BinderUtil.isMeetLink(chatContent)) {
                                mPresenter.createUrlFile(chatContent, null, ApplicationDelegate.getString(R.string.Web_Page));
                            } else {
                                mPresenter.createCommentOffline(chatContent, null, 0L, null);
                            }
                            break;
                        default:
                            break;
                    }
                    // Only new messages reset silent mode; an edit keeps it.
                    setNotificationOff(false);
                }
            }
            if (inputEditText != null) {
                inputEditText.setText("");
            }
            chatOption = 2;
            updateInputHint();

            // Scrolling waits 50 ms so the list includes the row just added.
            chatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatListView.setSelection(chatListView.getCount() - 1);
                    }
                }
            }, 50L);
            // Lets the next keystroke send a typing indication immediately.
            lastTypingTime = 0;
        }
    }

    /**
     * Ends a recording and keeps the file: the recorder stops, rotation is unlocked unless audio
     * playback still needs it locked, the state resets, and finishRecording measures the file and
     * uploads it or discards it when too short.
     */
    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        AudioRecorder.getInstance().stop(false);
        // Playback also locks rotation, so rotation is released only when nothing is playing.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        isRecording = false;
        recordDuration = 0;
        finishRecording();
        setRecordingViews(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    /**
     * Ends a recording and drops the file, clears every recording and gesture flag and the pending
     * feed, and returns to text mode.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        AudioRecorder.getInstance().stop(true);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        isRecording = false;
        recordDuration = 0;
        recordingFeed = null;

        isHoldTalking = false;
        isRecordLocked = false;
        isSingleTapHandled = false;
        onTextOrVoiceButtonClicked(false);
        setRecordingViews(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    /**
     * User start to do the action of recording, so update the UI
     */
    @Override
    public void startRecording(BinderFeed recordingFeed) {
        Log.d(TAG, "startRecording");
        if (recordingFeed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }
        // The presenter calls this with the feed it made for prepareRecording; the recorder then
        // starts, rotation is locked, the 200 ms timer loop (message 0) begins and the default
        // style blinks the indicator. A null feed is rejected above.
        this.recordingFeed = recordingFeed;
        if (this.recordingFeed != null) {
            isRecording = true;
            // Any playing clip is stopped first so it does not overlap the recording.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopAudioPlayback();
            }
            AndroidUtils.lockScreenRotation(true, getActivity());
            AudioRecorder.getInstance().start();
            uiHandler.sendEmptyMessage(0);
            if (isDefaultInputStyle()) {
                startRecordBlink();
            }
        }
    }

    /**
     * The adapter keeps an audio state per feed; a full refresh redraws its row.
     */
    private void updateAudioState(BinderFeed feed, AudioFeedState audioState) {
        if (chatAdapter != null) {
            chatAdapter.updateFeedAudioState(feed, audioState);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops only when something is playing, and resets the player so it can take a new source.
     */
    private void stopAudioPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            updateAudioState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * User finished the recording and upload it to binder
     */
    private void finishRecording() {
        // Measures the recorded file's duration from its metadata and hands the file to the
        // presenter as a voice message; with no path, no feed or no activity it does nothing. Any
        // failure while reading returns without upload or discard.
        long duration = 0;
        String filePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (recordingFeed == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The retriever reads through a file descriptor, and both it and the stream are released
        // in finally, on failure as well.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            retriever.setDataSource(fis.getFD());
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmpty(sDuration)) {
                duration = Long.parseLong(sDuration);
            }
        } catch (Throwable e) {
            Log.e(TAG, "uploadRecording()", e);
            return;
        } finally {
            // Release resources
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                retriever.release();
            } catch (IOException e) {
                // the compile SDK declares release() as throwing (AutoCloseable)
                e.printStackTrace();
            }
        }
        // Whole seconds by integer division, so only recordings of at least one full second are
        // sent: 900 ms gives 0 and is discarded, 1500 ms gives 1 and is sent.
        long durationInSec = duration / 1000;
        if (durationInSec > 0.8) {
            if (mPresenter != null) {
                mPresenter.sendVoiceMessage(recordingFeed, filePath, duration, getActivity().getString(R.string.Audio));
            }
            updateAudioState(recordingFeed, AudioFeedState.NORMAL);
        } else {
            discardRecording();
        }
    }

    /**
     * For the host activity's back handling: closes the add panel first, or else the emoji panel,
     * and returns whether back was used up.
     */
    public boolean onBackPressed() {
        boolean handled = true;

        if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE
                && addButton != null && addButton.isChecked()) {
            addButton.performClick();
        } else if (emojiconLayout != null && emojiconLayout.getVisibility() == View.VISIBLE
                && emojiButton != null && emojiButton.isChecked()) {
            emojiButton.performClick();
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Saves unsent text under the binder's draft key. Nothing is written when the input is empty
     * or an edit is in progress, since edit text belongs to an existing message.
     */
    private void saveDraft() {
        String binderID = getCurrentBinderId();
        if (TextUtils.isEmpty(binderID)){
            return;
        }

        // Text in edit mode is not a draft.
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())
                && editingFeed == null) {
            GlobalSettings.write(String.format(DRAFT_FOR_CHAT_INPUT,binderID),inputEditText.getText().toString());
        }
    }

    /**
     * Binder id from the arguments, or null when there are none.
     */
    private String getCurrentBinderId() {
        UserBinder userBinder = getUserBinder();
        return userBinder != null ? userBinder.getBinderId() : null;
    }

    /**
     * Converts the "UserBinderVO" argument again on every call rather than caching it; returns
     * null when the fragment has no arguments.
     */
    private UserBinder getUserBinder() {
        UserBinderVO userBinderVO = null;
        if (getArguments() != null) {
            userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }
        return userBinderVO != null ? userBinderVO.toUserBinder() : null;
    }

    /**
     * Restores the saved draft into the input and deletes it from settings, so a draft is restored
     * at most once.
     */
    private void restoreDraft(){
        String binderID = getCurrentBinderId();
        if (TextUtils.isEmpty(binderID)){
            return;
        }
        String key= String.format(DRAFT_FOR_CHAT_INPUT,binderID);
        String val= GlobalSettings.read(key, null);
        if (inputEditText != null && !TextUtils.isEmpty(val)){
            inputEditText.setText(val);
        }
        // The key is deleted even when no text was restored.
        GlobalSettings.delete(key);
    }

    private void filterChatMessages() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void clearChatFilter() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only items in group Menu.FIRST, which contextMenuListener uses, are handled here; super
     * still runs and its result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == Menu.FIRST) {
            onContextMenuAction(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Performs the chosen context menu item on the row's original feed. Item 100 breaks out of the
     * switch to the shared copy code at the end; every other id returns from within.
     */
    private void onContextMenuAction(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        DecoratedFeed df = (DecoratedFeed) chatListView.getItemAtPosition(menuInfo.position);
        if (df == null) {
            return;
        }
        BinderFeed feed = df.getOriginalFeed();
        switch (item.getItemId()) {
            // Copy (100) falls through to the code after the switch.
            case 100:
                // Copy the chat.
                break;
            case 101:
                // Delete the chat.
                if (feed != null) {
                    if (mPresenter != null) {
                        mPresenter.deleteFeed(feed, false);
                    }
                }
                return;
            case 102:
                // Reply to this chat with tagging.
                insertMention(feed);
                return;
            // Forward passes the comment text, rich text when present, to the binder picker as
            // action 114, with the current binder hidden.
            case 103: {
                // Forward the chat.
                BinderComment comment = feed.getBinderComment();
                if (comment != null) {
                    String text;
                    if (!TextUtils.isEmpty(comment.getRichText())) {
                        text = comment.getRichText();
                    } else {
                        text = comment.getText();
                    }

                    Bundle bundle = new Bundle();
                    // The picker may offer creating a binder when the flag allows.
                    bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                    bundle.putBoolean("show_current_binder", false);
                    bundle.putString("data", text);
                    bundle.putInt("action_id", 114);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            ForwardBinderFragment.class.getName(),
                            bundle,
                            "forward_binder_fragment");
                }
                return;
            }
            // The new to-do title is the plain comment text, even when rich text exists; an empty
            // text creates nothing.
            case 104: {
                // Create a to-do from the chat.
                BinderComment comment = feed.getBinderComment();
                if (comment != null) {
                    String todoTitle = comment.getText();
                    if (!TextUtils.isEmpty(todoTitle)) {
                        if (mPresenter != null) {
                            mPresenter.createTodo(todoTitle, null);
                        }
                    }
                }
                return;
            }
            case 105:
                // Delete the comment.
                if (feed != null) {
                    if (mPresenter != null) {
                        mPresenter.deleteFeed(feed, false);
                    }
                }
                // Deleting a playing voice comment also stops its playback.
                if (feed == playingFeed) {
                    stopAudioPlayback();
                }
                return;
            // To-do items 106 to 108 act on the to-do attached to the feed and do nothing if there
            // is none.
            case 106: {
                if (feed != null) {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        String todoTitle = todo.getName();
                        ClipboardUtil.copyToClipboard(getActivity(), todoTitle);
                    }
                }
                return;
            }
            case 107: {
                if (feed != null) {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        onForwardTodo(todo);
                    }
                }
                return;
            }
            case 108: {
                if (feed != null) {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        if (mPresenter != null) {
                            mPresenter.deleteFeed(feed, false);
                        }
                    }
                }
                return;
            }
            case 110:
                // Make the chat as favorite.
                if (feed != null) {
                    toggleFavorite(feed);
                }
                return;
            // Starts editing: any other edit is cancelled first so only one row is hidden at a
            // time, the row is taken out of the list, to-do mode is left, the edit bar appears and
            // the input gets the comment's rich text or plain text.
            case 111:
                // Cancelling first restores the previous edited row and clears the input.
                cancelEdit();
                //Edit the comment.
                editingFeed = feed;
                if (chatAdapter != null) {
                    chatAdapter.removeEditFeedFromUI(df);
                }
                if (chatOption == 0) {
                    showSendMessageViews();
                }
                setEditMode(true);
                if (feed != null && inputEditText != null) {
                    BinderComment comment = feed.getBinderComment();
                    if (comment != null) {
                        if (!TextUtils.isEmpty(comment.getRichText())) {
                            inputEditText.setText(comment.getRichText());
                        } else {
                            String originalText = comment.getText();
                            if (originalText != null) {
                                inputEditText.setText(originalText);
                            }
                        }
                        // Recorded after setText so it equals exactly what the input now holds,
                        // which is what Save compares against.
                        editingText = inputEditText.getText().toString();
                    }
                }
                return;
            default:
                return;
        }
        // Copy the text of the chat to the clipboard.
        if (df.getFeedType() == 7) {
            // Web page feeds copy their URL; others copy rich text when present, else plain text.
            String url = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
            ClipboardUtil.copyToClipboard(getActivity(), url);
        } else {
            BinderComment comment = feed.getBinderComment();
            if (comment != null) {
                String text;
                if (!TextUtils.isEmpty(comment.getRichText())) {
                    text = comment.getRichText();
                } else {
                    text = comment.getText();
                }
                ClipboardUtil.copyToClipboard(getActivity(), text);
            }
        }
    }

    /**
     * Insert @ mention
     *
     * @param feed
     */
    private void insertMention(BinderFeed feed) {
        // Inserts "@name" for the feed's author at the cursor, with spacing chosen by position:
        // inside the text it gets a space on both sides, at or after the end a leading space, at
        // the very start a trailing space. "hi" with the cursor at 2 and author "Ann" becomes "hi
        // @Ann"; an empty input gives " @Ann", since 0 is not below the length 0.
        if (inputEditText != null) {
            if (feed != null) {
                if (!TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
                    cancelEdit();
                    String originText = inputEditText.getText().toString();
                    String atText = String.format("@%s", BinderFeedUtil.getActorName(feed).trim());
                    int index = inputEditText.getSelectionStart();
                    Editable editable = inputEditText.getText();

                    // Any edit in progress was cancelled above, so the mention goes into ordinary
                    // input.
                    if (index > 0 && index < originText.length()) {
                        editable.insert(index, " " + atText + " ");
                    } else if (index >= originText.length()) {
                        editable.insert(index, " " + atText);
                    } else {
                        editable.insert(index, atText + " ");
                    }
                    Editable text = inputEditText.getText();
                    if (!TextUtils.isEmpty(text)) {
                        Selection.setSelection(text, text.length());
                    }
                    // The cursor is moved to the end, then focus and keyboard follow after 200 ms.
                    inputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputEditText.requestFocus();
                            UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                        }
                    }, 200L);
                }
            }
        }
    }

    /**
     * Flips the favorite state through the presenter.
     */
    private void toggleFavorite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    /**
     * The adapter hands over a row's progress bar and time text while binding it; the fragment
     * keeps the latest pair for the handler loops. A recording row drives the timer loop (message
     * 0); any other drives the playback loop (message 1). hasMessages keeps a second loop of
     * either kind from starting.
     */
    @Override
    public void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean needConvert) {
        if (tv != null) {
            audioProgressBar = pb;
            audioTimeText = tv;

            // The bar's tag is the row's DecoratedFeed, which the playback loop later checks
            // against playingFeed.
            DecoratedFeed decoratedFeed = (DecoratedFeed) pb.getTag();
            AudioFeedState audioState = decoratedFeed.getAudioState();
            if (audioState == AudioFeedState.RECORDING) {
                if (!uiHandler.hasMessages(0)) {
                    uiHandler.sendEmptyMessage(0);
                }
            } else if (!uiHandler.hasMessages(1)) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Dispatches row events from the adapter by type. After most cases the keyboard is hidden at
     * the end; JOIN_MEET handed to the controller, and SIGN on a deleted file, return before that.
     */
    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type,
                            final DecoratedFeed feed,
                            final View view,
                            final Object object) {
        // object carries type-specific data: an attachment index for email cases, a to-do for
        // to-do cases, a description string for BEGINNING_EDIT.
        switch (type) {
            case AUDIO:
                toggleAudioPlayback(feed.getOriginalFeed());
                break;
            case AVATAR:
                showUserProfile(feed);
                break;
            case AVATAR_LONG:
                onAvatarLongClick(feed, view);
                break;
            case VIDEO:
                playMediaFeed(feed.getOriginalFeed());
                break;
            case EXTRA:
                showFeedPopupMenu(feed, view);
                break;
            case PAGE:
                openPage(feed.getOriginalFeed(), PageViewType.NORMAL_PAGE);
                break;
            case ANNOTATE:
                openPage(feed.getOriginalFeed(), PageViewType.ANNOTATE_PAGE);
                break;
            case EDIT:
                openPage(feed.getOriginalFeed(), PageViewType.EDIT_PAGE);
                break;
            case COMMENT:
                openPage(feed.getOriginalFeed(), PageViewType.COMMENT_PAGE);
                break;
            case SHARE:
                shareFeed(feed);
                break;
            case EMAIL_RESOURCE:
                openEmailResource(feed.getOriginalFeed(), (Integer) object);
                break;
            case EMAIL_RESOURCE_SHARE:
                onEmailResourceShareClick(feed.getOriginalFeed(), (Integer) object);
                break;
            case TODO:
                openTodo(object);
                break;
            case TODO_ACTIVITIES:
                openTodoActivities(object);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openRecordingPage(feed.getOriginalFeed());
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                getActivity().openContextMenu(view);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // Re-reads the binder from the arguments and passes its inner binder to the
                    // delegate.
                    UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    conversationDelegate.addTeamMembers(userBinderVO.toUserBinder().getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                URL url = null;
                try {
                    url = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), url);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                String description = (String) object;
                editDescription(description);

                break;
            case SHOW_MEET_INFO:
                UserBinder meetboard = feed.getOriginalFeed().getMeet();
                // Meet info opens only for a meet that still exists, passed as a UserBinderVO
                // argument.
                if (meetboard != null && !feed.getOriginalFeed().isMeetDeleted()) {
                    UserBinderVO value = new UserBinderVO();
                    value.copyFrom(meetboard);
                    Bundle args = new Bundle();
                    args.putParcelable("UserBinderVO", Parcels.wrap(value));
                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            MeetInfoFragment.class.getName(),
                            args,
                            "meet_info_fragment");
                }
                break;
            // Plays the meet recording's URL, logging which link in the chain was missing
            // otherwise.
            case PLAY_MEET_RECORDING:
                UserBinder mboard = feed.getOriginalFeed().getMeet();
                if (mboard != null) {
                    BinderResource recording = mboard.getMeetRecordResource();
                    if (recording != null) {
                        String uri = recording.getUrl();
                        if (uri != null) {
                            UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                        } else {
                            Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                        }
                    } else {
                        Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
                    }
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
                }
                break;
            // Joining a meet: a controller listener takes over completely; a meet already running
            // is brought to full screen; otherwise the join screen opens with the session key
            // filled in and not editable, meet type 2.
            case JOIN_MEET:
                if (feed == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder meetBoard = originalFeed.getMeet();
                // The controller listener receives the meet wrapped in MeetImpl, even when the
                // feed had no meet.
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meetBoard));
                    return;
                }
                // Without a meet nothing opens.
                if (meetBoard != null) {
                    if (LiveMeetManager.isMeetRunning(meetBoard.getSessionKey())) {
                        // if meet running show meet and return
                        MeetFloatingViewMgr.getInstance().switchToFullScreen();
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                    bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
                    bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meetBoard.getSessionKey());
                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            MeetJoinFragment.class.getName(),
                            bundle,
                            MeetJoinFragment.TAG);
                }
                break;
            case UNFAVORITE:
                if (feed != null) {
                    originalFeed = feed.getOriginalFeed();
                    if (originalFeed != null) {
                        if (originalFeed.isFavorite()) {
                            if (mPresenter != null) {
                                mPresenter.setFavorite(originalFeed, false);
                            }
                        }
                    }
                }
                break;
            case CANCEL_UPLOADING:
                if (feed != null) {
                    confirmCancelUpload(feed.getOriginalFeed());
                }
                break;
            // Bot button rows store event, key and button name in view tags; "bot_account_link"
            // asks the presenter for a web app token and "bot_postback" posts the key and name
            // back.
            case MXBUTTON:
                if (feed != null) {
                    Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                    String event = (String) view.getTag(R.id.tag_key_1);
                    String key = (String) view.getTag(R.id.tag_key_2);
                    String buttonName = (String) view.getTag(R.id.tag_key_3);
                    // The event name from tag_key_1 picks the action.
                    if ("bot_account_link".equals(event)) {
                        if (mPresenter != null) {
                            mPresenter.createWebAppToken(feed.getOriginalFeed());
                        }
                    } else if ("bot_postback".equals(event)) {
                        if (mPresenter != null) {
                            mPresenter.botPostBack(feed.getOriginalFeed(), buttonName, key);
                        }
                    } else if ("callback".equals(event)) {
                    }
                }
                break;
            // Opens the signature file for signing unless it is deleted; a deleted one returns,
            // leaving the keyboard as it is.
            case SIGN: {
                final SignatureFile signatureFile = feed.getOriginalFeed().getOriginalSignatureFile();
                if (!signatureFile.isDeleted()) {
                    BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                    Navigator.navigateToViewSignAtFile(getContext(), binderObject, signatureFile, false);
                } else {
                    return;
                }
                break;
            }
            default:
                break;
        }
        // Hides the keyboard after any action that did not return early.
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }


    /**
     * Asks before cancelling an upload. The dialog is kept in confirmDialog so notifyItemsUpdated
     * can close it once the upload finishes; the object and item ids ride in its extras, and
     * onClickPositive finds the dialog by its tag.
     */
    private void confirmCancelUpload(BinderFeed feed) {
        if (feed != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String message = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.Confirm, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("objectId", feed.getObjectId());
            extras.putString("itemId", feed.getId());
            builder.setExtras(extras);
            // Both buttons report to this fragment, and only the positive one is acted on.
            confirmDialog = builder.create();
            super.showDialog(confirmDialog, "cancel_uploading_dlg");
        }
    }

    /**
     * Starts or stops playback for a voice feed. Tapping the feed already playing stops it.
     * Otherwise any other clip is stopped, the player reset, the feed made current and a fresh
     * helper downloads its audio; playback itself starts in playAudio when the download completes
     * and the feed is still current.
     */
    private void toggleAudioPlayback(final BinderFeed feed) {
        if (feed != null) {
            // One player is created on first use and reused for every clip.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // Tapping the playing feed again acts as stop.
            if (isPlayingFeed(feed)) {
                mediaPlayer.reset();
                if (!isRecording) {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                }
                updateAudioState(feed, AudioFeedState.NORMAL);
                playingFeed = null;
            } else {
                // The previous clip's row returns to its normal look before the new one is chosen.
                if (isAudioPlaying()) {
                    if (!isRecording) {
                        AndroidUtils.lockScreenRotation(false, getActivity());
                    }
                    updateAudioState(playingFeed, AudioFeedState.NORMAL);
                }
                mediaPlayer.reset();
                playingFeed = feed;

                // Releasing the old helper keeps its late result from acting on this fragment.
                if (audioDownloadHelper != null) {
                    audioDownloadHelper.release();
                    audioDownloadHelper = null;
                }
                audioDownloadHelper = AudioDownloadHelper.create(this);
                audioDownloadHelper.download(playingFeed);
            }
        }
    }

    private boolean isPlayingFeed(BinderFeed feed) {
        return feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays a downloaded clip from a local path; an empty path shows a failure toast. Rotation is
     * locked while playing unless a recording already holds it. Any error clears playingFeed and
     * resets the row. The completion listener resets the player, stops the progress loop and moves
     * on to the next clip from the same author.
     */
    private void playAudio(final BinderFeed feed, String path) {
        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            // A recording has already locked rotation and will release it itself.
            if (!isRecording) {
                AndroidUtils.lockScreenRotation(true, getActivity());
            }
            mediaPlayer.start();
            updateAudioState(feed, AudioFeedState.PLAYING);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateAudioState(feed, AudioFeedState.NORMAL);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateAudioState(feed, AudioFeedState.NORMAL);
        } catch (SecurityException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateAudioState(feed, AudioFeedState.NORMAL);
        } catch (IllegalStateException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateAudioState(feed, AudioFeedState.NORMAL);
        } catch (IOException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateAudioState(feed, AudioFeedState.NORMAL);
        } finally {
            // Release resources
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Attached after prepare and start; on completion the row resets and playNextAudio decides
        // what follows.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                updateAudioState(feed, AudioFeedState.NORMAL);
                playingFeed = null;
                uiHandler.removeMessages(1);

                //play next audio of the same person
                playNextAudio(feed);
            }
        });
    }

    /**
     * Continues playback with the next feed only when the adapter has one and it is by the same
     * author; otherwise playback ends and rotation is unlocked unless recording. Three clips by A,
     * A, B stop after the second A.
     */
    private void playNextAudio(BinderFeed currentFeed) {
        BinderFeed nextFeed = chatAdapter.getNextFeed(currentFeed);
        // Authors are compared by actor id.
        if (nextFeed == null || currentFeed == null || !TextUtils.equals(nextFeed.getActorId(), currentFeed.getActorId())) {
            if (!isRecording) {
                AndroidUtils.lockScreenRotation(false, getActivity());
            }
            return;
        }

        toggleAudioPlayback(nextFeed);
    }

    /**
     * Long-pressing an avatar is ignored while recording. A controller listener receives the
     * member wrapped in UserImpl; otherwise another member's avatar inserts a mention, and the
     * input switches back to text.
     */
    private void onAvatarLongClick(DecoratedFeed feed, View v) {
        if (feed != null) {
            // Prevents a mention from changing the input in the middle of a recording.
            if (!isRecording) {
                if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
                    BinderMember user = feed.getOriginalFeed().getActor();
                    chatController.getMemberAvatarLongClickedActionListener().onAction(v, new UserImpl(user));
                } else {
                    if (!feed.isMyself()) {
                        insertMention(feed.getOriginalFeed());
                    }
                    sendTextLayout.setVisibility(View.VISIBLE);
                    if (!isDefaultInputStyle() && isVoiceEnabled()) {
                        inputTextLayout.setVisibility(View.VISIBLE);
                        holdToTalkButton.setVisibility(View.INVISIBLE);
                        voiceButton.setImageResource(R.drawable.chat_action_record);
                    }
                }
            }
        }
    }

    /**
     * Plays the first playable page of a feed of type 200 in the platform player; the page's local
     * path is preferred, wrapped with the file scheme, else its remote URL. Audio playback here is
     * stopped first.
     */
    private void playMediaFeed(BinderFeed feed) {
        if (feed != null && hasPlayableMedia(feed)
                && feed.getType() == 200) {
            BinderPage pageObj = getPlayablePage(feed);
            if (pageObj != null) {
                String path = pageObj.getVectorPath();
                if (TextUtils.isEmpty(path)) {
                    path = pageObj.getVectorUrl();
                } else {
                    // A local path must be turned into a file URI before handing it to the player.
                    path = Scheme.FILE.wrap(path);
                }
                if (!TextUtils.isEmpty(path)) {
                    // Only page types 30, 70 and 40 start a player; others do nothing.
                    stopAudioPlayback();
                    int pageType = pageObj.getType();
                    // 30 and 70: video, 40: audio
                    if (pageType == 30 || pageType == 70) {
                        UIDevice.playVideo(ApplicationDelegate.getContext(), path, pageObj.getVectorName());
                    } else if (pageType == 40) {
                        UIDevice.playAudio(ApplicationDelegate.getContext(), path);
                    }
                }
            }
        }
    }

    /**
     * Reports playable media: for type 200 any non-null page that is playable, for type 260 the
     * page comment when it has media with a positive duration.
     */
    private boolean hasPlayableMedia(BinderFeed feed) {
        boolean playable = false;
        if (feed != null) {
            int feedType = feed.getType();
            if (feedType == 200) {
                List<BinderPage> pages = feed.getPages();
                if (pages != null) {
                    for (BinderPage page : pages) {
                        if (page != null) {
                            if (page.isPlayable()) {
                                playable = true;
                                break;
                            }
                        }
                    }
                }
            } else if (feedType == 260) {
                // Type 260 relies on getPageComment returning a comment.
                BinderComment c = feed.getPageComment();
                if (c.hasMedia() && c.getMediaDuration() > 0) {
                    playable = true;
                }
            }
        }
        return playable;
    }

    private BinderPage getPlayablePage(BinderFeed feed) {
        BinderPage playablePage = null;
        if (feed != null) {
            if (feed.getType() == 200) {
                List<BinderPage> pages = feed.getPages();
                if (pages != null) {
                    for (BinderPage page : pages) {
                        if (page != null) {
                            if (page.isPlayable()) {
                                playablePage = page;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return playablePage;
    }

    /**
     * Opens a feed's content in the page view of the given kind: with no first page the feed's
     * file is opened; otherwise the first page that is not deleted.
     */
    private void openPage(BinderFeed feed, PageViewType type) {
        if (feed != null) {
            BinderPage pageObj = feed.getFirstPage();
            if (pageObj == null) {
                BinderFile fileObj = feed.getFile();
                openPageOrFile(feed, type, fileObj);
            } else {
                // Walks the pages in order and stops at the first non-null, non-deleted one.
                List<BinderPage> pages = feed.getPages();
                BinderPage nonDeletedPage = null;
                if (pages != null) {
                    for (int i = 0; i < pages.size(); i++) {
                        nonDeletedPage = pages.get(i);
                        if (nonDeletedPage != null && !nonDeletedPage.isDeleted()) {
                            break;
                        }
                    }
                }
                openPageOrFile(feed, type, nonDeletedPage);
            }
        }
    }

    /**
     * Open entity in binder
     *
     * @param feed, the feed that contains one or more page.
     * @param type, the entity type
     * @param entity, maybe it's BinderFile or BinderPage
     */
    private void openPageOrFile(BinderFeed feed, PageViewType type, EntityBase entity) {
        // Opens a page or file through Navigator according to type. Null feed or type, an entity
        // that is neither a page nor a file, or a feed with no binder object does nothing.
        if (feed == null || type == null) {
            return;
        }
        // instanceof is false for null, so this also covers a missing entity.
        if (entity == null || !(entity instanceof BinderPage || entity instanceof BinderFile)) {
            return;
        }
        BinderObject userBoard = feed.getBinderObject();
        if (entity == null || userBoard == null) {
            return;
        }
        // Audio stops before leaving the chat.
        stopAudioPlayback();
        switch (type) {
            case NORMAL_PAGE:
                Navigator.navigateToPageView(getActivity(), userBoard, entity);
                break;
            case COMMENT_PAGE:
                Navigator.navigateToCommentAtPageView(getActivity(), userBoard, null, entity);
                break;
            case ANNOTATE_PAGE:
                Navigator.navigateToAnnotationAtPageView(getActivity(), userBoard, entity, false);
                break;
            case EDIT_PAGE:
                Navigator.navigateToEditAtPageView(getActivity(), userBoard, entity, false);
                break;
            case RECORDING_PAGE:
                Navigator.navigateToAutoRecordingAtPageView(getActivity(), userBoard, entity);
                break;
            default:
                break;
        }
    }

    /**
     * Sharing starts by asking the presenter for a public view URL; the answer comes back in
     * onPageRequestPublicViewUrlSuccess or Failed.
     */
    private void shareFeed(DecoratedFeed feed) {
        if (feed != null) {
            BinderFeed originalFeed = feed.getOriginalFeed();
            if (this.mPresenter != null) {
                this.mPresenter.requestFilePublicViewUrlForShare(originalFeed);
            }
        }
    }

    /**
     * Public URL for a page feed arrived. The presenter may handle sharing itself (returns true),
     * which ends here. Otherwise the shared share-helper singleton is reset and pointed at this
     * presenter, activity and feed, then shows its options in page mode 1.
     */
    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFeed feed, String shareUrl, String twitterPicture, String downloadUrl) {

        // A missing presenter also ends here.
        if (mPresenter == null || mPresenter.handleShareResource(shareUrl, twitterPicture, downloadUrl)) return;

        // The helper is a singleton shared across screens, so leftover state is cleared first.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());

        // Annotation sharing is offered when the first page has any page elements.
        boolean hasAnnotation = false;
        BinderPage page = feed.getFirstPage();
        if (page != null) {
            if (((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0) {
                hasAnnotation = true;
            } else {
                hasAnnotation = false;
            }
        }

        PageFeedShareHelper.getInstance().setSource(feed);
        boolean canOpenIn = BinderPageUtil.canOpenIn(feed.getPages());
        // Open-in is offered only when the pages allow it.
        PageFeedShareHelper.getInstance().showShareOptions(canOpenIn, hasAnnotation, shareUrl, 1);
    }

    /**
     * The failure toast appears only if the presenter does not handle the error itself.
     */
    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Same flow as for pages, but for the feed's resource in mode 2, with open-in allowed and no
     * annotation.
     */
    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String shareUrl, String twitterPicture, String downloadUrl) {

        if (mPresenter == null || mPresenter.handleShareResource(shareUrl, twitterPicture, downloadUrl)) return;

        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        // The resource is shared rather than the feed.
        PageFeedShareHelper.getInstance().setSource(feed.getResource());
        PageFeedShareHelper.getInstance().showShareOptions(true, false, shareUrl, 2);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Opens an email attachment in the page view; an index out of range only logs.
     */
    private void openEmailResource(BinderFeed feed, Integer resourceIndex) {
        BinderResource res = getEmailResource(feed, resourceIndex);
        if (res == null){
            Log.e(TAG, "No resource");
        }else{
            BinderFile fileObj = res.getFile();
            if (fileObj != null) {
                Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), fileObj);
            }
        }
    }

    /**
     * Returns the attachment at the index, or null when the feed is null or the index is negative
     * or past the end: with 3 attachments, index 3 gives null.
     */
    private BinderResource getEmailResource(BinderFeed feed, int resourceIndex) {
        BinderResource res =  null;
        if (feed != null && resourceIndex >= 0 ){
            List<BinderResource> resList = feed.getEmailAttachments();
            // The attachments list is used without a null check.
            if(resourceIndex < resList.size()) {
                res = resList.get(resourceIndex);
            }
        }
        return res;
    }

    /**
     * Shares one email attachment through the public-URL flow; a null feed or no attachment list
     * does nothing.
     */
    private void onEmailResourceShareClick(BinderFeed feed, int resourceIndex) {

        if (feed == null) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }

        List<BinderResource> resources = feed.getEmailAttachments();
        if (resources != null) {
            BinderResource res = getEmailResource(feed, resourceIndex);
            shareResource(feed, res);
        }
    }

    private void shareResource(BinderFeed feed, BinderResource res) {
        if (this.mPresenter != null) {
            this.mPresenter.fetchPublicViewUrlForShare(feed, res);
        }
    }

    /**
     * Forwards a to-do: the presenter keeps it, and the binder picked in ForwardBinderFragment comes
     * back as action 115, on which the presenter copies the to-do there.
     */
    private void onForwardTodo(BinderTodo todo) {
        if (mPresenter != null) {
            mPresenter.setForwardTodo(todo);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 115);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ForwardBinderFragment.class.getName(),
                bundle,
                "forward_binder_fragment");
    }

    /**
     * The adapter passes the to-do as object; the delegate opens it.
     */
    private void openTodo(Object object) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((BinderTodo) object);
        }
    }

    /**
     * Same cast as openTodo, opening the to-do's activity list.
     */
    private void openTodoActivities(Object object) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) object);
        }
    }

    private void showAllPinnedItems() {
    }

    /**
     * Opens the recording page view for the feed and drops the popup menu reference.
     */
    private void openRecordingPage(BinderFeed feed) {
        if (feed != null) {
            openPage(feed, PageViewType.RECORDING_PAGE);
            chatPopupMenu = null;
        }
    }

    /**
     * Presenter callback with the binder's email address, shown on its own screen.
     */
    @Override
    public void showBinderEmail(String binderEmail) {
        Bundle params = new Bundle();
        params.putString("binder_email", binderEmail);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                BinderEmailFragment.class.getName(),
                params);
    }

    /**
     * Shows the button popup for a row. Only server feeds get one. The feed rides on the popup as
     * its tag and comes back in onButtonClick; getFeedButtonConfig picks the buttons.
     */
    private void showFeedPopupMenu(DecoratedFeed feed, View v) {
        // Feeds not yet stored on the server have no menu.
        if (feed == null || feed.getOriginalFeed() == null || !feed.getOriginalFeed().isServerFeed()) {
            return;
        }
        chatPopupMenu = new ChatPopupMenu(v);
        chatPopupMenu.setTag(feed);

        // -1 means no buttons.
        int buttons = getFeedButtonConfig(feed);
        chatPopupMenu.addButtons(buttons);
        chatPopupMenu.setListener(new ChatPopupMenu.OnPopupButtonsListener() {
            @Override
            public void onButtonClick(int id, Object tag) {
                DecoratedFeed feed = (DecoratedFeed) tag;
                if (feed == null) {
                    return;
                }
                switch (id) {
                    case BTN_SHARE:
                        if (feed.isFileFeed()) {
                            BinderFeed f = feed.getOriginalFeed();
                            if (f != null) {
                                BinderResource res = f.getResource();
                                shareResource(f, res);
                            }
                        } else {
                            shareFeed(feed);
                        }
                        break;
                    case BTN_COPY:
                        copyFeed(feed.getOriginalFeed());
                        break;
                    case BTN_DELETE:
                        confirmDeletePages(feed.getOriginalFeed());
                        break;
                    case BTN_ANNOTATE:
                        openAnnotation(feed.getOriginalFeed());
                        break;
                    case BTN_COMMENT:
                        openComment(feed.getOriginalFeed());
                        break;
                    case BTN_NOTE:
                        openRecordingPage(feed.getOriginalFeed());
                        break;
                    case 64:
                        // start or join the meet
                        startMeetFromFeed(feed.getOriginalFeed());
                        break;
                    case BTN_TODO:
                        addTodoFromFeed(feed.getOriginalFeed());
                        break;
                    case BTN_DOWNLOAD: {
                        // The feed is stored first so the non-SDK path can resume after a
                        // permission request. The SDK path looks for a resource on the feed, then
                        // on its file, then on its first page; with a resource a file download
                        // runs, and with only a first page a page download runs.
                        pendingDownloadFeed = feed;
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_download_with_sdk)) {
                            BinderFeed f = feed.getOriginalFeed();
                            BinderResource res = f.getOriginalResource();
                            BinderPage page = null;
                            // The page is kept only when the feed and its file both lack a
                            // resource.
                            if (res == null) {
                                if (f.getFile() != null) {
                                    res = f.getFile().getOriginalResource();
                                }
                                if (res == null && f.getFirstPage() != null) {
                                    page = f.getFirstPage();
                                    res = page.getOriginalResource();
                                }
                            }
                            if (res != null) {
                                fileDownloadTask = new FileDownloadTask(getContext(), res);
                                fileDownloadTask.execute(false);

                            } else if (page != null) {
                                // The page download takes the presenter as its page data provider.
                                pageDownloadTask = new PageDownloadTask(getContext(), (PageElementsDataProvider) mPresenter, page);
                                pageDownloadTask.execute(true);
                            }

                        } else {
                            // onDownloadRes checks the storage permission and uses
                            // pendingDownloadFeed.
                            onDownloadRes();
                        }
                        break;
                    }
                    case BTN_EDIT:
                        openEditPage(feed.getOriginalFeed());
                        break;
                    case BTN_SAVE_TO_ALBUM: {
                        saveToAlbum(feed);
                        break;
                    }
                    case 8192:
                        // favorite
                        toggleFavorite(feed.getOriginalFeed());
                        break;
                    case 32768:
                        // copy the location address
                        BinderPageUtil.onCopyAddress(feed.getOriginalFeed().getFirstPage());
                        break;
                    default:
                        break;
                }
            }
        });
        chatPopupMenu.show();
    }

    /**
     * Hands the feed to the shared share helper, reset first, which offers saving to the photo
     * album.
     */
    private void saveToAlbum(DecoratedFeed feed) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(feed.getOriginalFeed());
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    // Besides the BTN_* flags: 0x1000 pin, 0x2000 favorite, 0x4000, 0x8000 copy address
    private int getFeedButtonConfig(DecoratedFeed feed) {
        // Builds the popup's button bits from the feed type. With write access the writable set
        // applies, plus download when the pages can be saved to the album; otherwise a read-only
        // set. Writable type 4 with delete and download allowed but no share, to-do or pin gives
        // 0x02 | 0x04 | 0x200 | 0x2000 = 0x2206. Types not listed keep -1.
        int config = -1;
        // Write access is asked of the presenter.
        if (this.canWriteToBinder()) {
            boolean canSaveToAlbum = BinderPageUtil.canSaveToAlbum(feed.getOriginalFeed().getPages());
            boolean hasShare = Branding.getInstance().hasShareOption();
            if (this.chatConfig != null)
                hasShare = hasShare && this.chatConfig.isShareFileEnabled();

            boolean hasDeletePermission = true;
            // A controller callback can veto deleting a feed's file; it receives the file wrapped
            // as a one-element list. Feeds with no file keep delete allowed.
            if (this.chatController != null && this.chatController.getFileDeleteEnabledCallback() != null && feed.getOriginalFeed().getFile() != null) {
                hasDeletePermission = this.chatController.getFileDeleteEnabledCallback().isDeleteFileEnabled(Arrays.asList(new File[]{new FileImpl(feed.getOriginalFeed().getFile())}));
            }
            boolean hasTodo = Branding.getInstance().hasTodo();
            // Share needs the branding option and, with a config, share enabled; to-do needs
            // branding; download needs the feature config and, with a config, download enabled.
            switch (feed.getFeedType()) {
                case 2:
                case 15:
                    config = 0x2000;
                    canSaveToAlbum = false;
                    break;
                case 4:
                case 5:
                    config = BTN_COPY;
                    if (hasDeletePermission)
                        config |= BTN_DELETE;
                    if (MXUIFeatureConfig.hasDownload() && (this.chatConfig == null || this.chatConfig.isDownloadEnabled()))
                        config |= BTN_DOWNLOAD;
                    if (hasShare) {
                        config |= BTN_SHARE;
                    }
                    if (hasTodo) {
                        config |= BTN_TODO;
                    }
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;
                    break;
                case 7:
                case 10:
                    // Types 7 and 10 offer favorite and copy, plus delete when allowed, and never
                    // save to album.
                    config = 0x2000 | BTN_COPY;
                    if (hasDeletePermission)
                        config |= BTN_DELETE;
                    canSaveToAlbum = false;
                    break;
                case 8: {
                    config = BTN_COPY;
                    if (hasDeletePermission)
                        config |= BTN_DELETE;
                    if (hasShare) {
                        config |= BTN_SHARE;
                    }
                    if (hasTodo) {
                        config |= BTN_TODO;
                    }
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;
                    // Type 8 adds copy-address (0x8000) when the first page has a geo location
                    // address.
                    BinderPage firstPage = null;
                    if (feed.getOriginalFeed().getPages().size() > 0) {
                        firstPage = feed.getOriginalFeed().getPages().get(0);
                    }
                    String address = BinderPageUtil.getGeoLocationAddress(firstPage);
                    if (!TextUtils.isEmpty(address)) {
                        config |= 0x8000;
                    }
                    break;
                }
                case 9:
                    config = 0x4000;
                    if (MXUIFeatureConfig.hasDownload() && (this.chatConfig == null || this.chatConfig.isDownloadEnabled())) {
                        config |= BTN_DOWNLOAD;
                    }
                    if (hasShare) {
                        config |= BTN_SHARE;
                    }
                    break;
                case 12:
                    config = BTN_COPY;
                    if (hasDeletePermission)
                        config |= BTN_DELETE;
                    if (hasShare) {
                        config |= BTN_SHARE;
                    }
                    if (hasTodo) {
                        config |= BTN_TODO;
                    }
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;
                    break;
                default:
                    break;
            }
            // Album-capable pages add download under the same download rules.
            if (canSaveToAlbum) {
                if (MXUIFeatureConfig.hasDownload() && (this.chatConfig == null || this.chatConfig.isDownloadEnabled())) {
                    config |= BTN_DOWNLOAD;
                }
            }
        } else {
            // Read-only users get favorite or copy sets only, no delete, share, to-do or download.
            switch (feed.getFeedType()) {
                case 2:
                case 15:
                    config = 0x2000;
                    break;
                case 4:
                case 5:
                    config = BTN_COPY;
                    break;
                case 7:
                case 10:
                    config = 0x2000 | BTN_COPY;
                    break;
                case 8:
                case 12: {
                    config = BTN_COPY;
                    BinderPage firstPage = null;
                    if (feed.getOriginalFeed().getPages().size() > 0) {
                        firstPage = feed.getOriginalFeed().getPages().get(0);
                    }
                    // Here copy-address comes from the first page's type instead of its address.
                    int firstPageType = -1;
                    if (firstPage != null) {
                        firstPageType = firstPage.getType();
                    }
                    // 90: location page
                    if (firstPageType == 90) {
                        config |= 0x8000;
                    }
                    break;
                }
                case 9:
                    config = 0x4000;
                    break;
                default:
                    break;
            }
        }
        // Any result that is not positive is returned as -1, meaning no buttons.
        if (config <= 0) {
            config = -1;
        }
        return config;
    }

    /**
     * Stops audio, then starts or joins the feed's meet, and drops the popup reference.
     */
    private void startMeetFromFeed(BinderFeed feed) {
        if (feed != null) {
            stopAudioPlayback();
            startScheduledMeet(feed.getMeet());
            chatPopupMenu = null;
        }
    }

    /**
     * Refuses when another meet is already in progress or the argument is not a meet; a started
     * meet is joined, otherwise the scheduled meet is started, both through the presenter.
     */
    public void startScheduledMeet(UserBinder meet) {
        // Checked first, so an ongoing meet blocks both joining and starting.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (meet == null || !meet.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        // A meet already started is joined; one not yet started is started.
        if (meet.isMeetStarted()) {
            if (mPresenter != null) {
                mPresenter.joinMeet(meet);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.startScheduledMeet(meet);
            }
        }
    }

    private void addTodoFromFeed(BinderFeed originalFeed) {
        if (originalFeed != null) {
            showAddTodoDialog(originalFeed);
            chatPopupMenu = null;
        }
    }

    /**
     * Dialog asking for a to-do name, created from the feed's resource on Done; an empty name does
     * nothing. The keyboard opens with the dialog and is hidden on either button.
     */
    private void showAddTodoDialog(BinderFeed originalFeed) {
        if (originalFeed != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            builder.setTitle(R.string.Add_a_To_Do_item);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            final EditText etTodoName = (EditText) view.findViewById(R.id.editText);
            builder.setView(view);
            builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
                    String name = etTodoName.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        if (mPresenter != null) {
                            mPresenter.addToDoWithFeedResource(originalFeed, name);
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
                }
            });
            Dialog dlg = builder.create();
            // Makes the keyboard appear as soon as the dialog shows.
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dlg.show();
        }
    }

    /**
     * Downloads pendingDownloadFeed when storage write permission is held. checkSelfPermission's
     * true branch requests the permission (code 117, which onRequestPermissionsResult sends back
     * here), so true means it is still missing. The callbacks ask the presenter for the download
     * URL and clear pendingDownloadFeed.
     */
    public void onDownloadRes() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The same true-means-request pattern is used in checkRecordPermission and checkOpenIn.
        if (AndroidUtils.checkSelfPermission(getActivity(), permission)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{permission}, 117);
            }
        } else {
            if (pendingDownloadFeed != null) {
                DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter,
                        pendingDownloadFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadResource(String url, BinderResource res) {
                                if (ChatFragment.this.mPresenter != null) {
                                    ChatFragment.this.mPresenter.requestDownloadUrl(url, res);
                                }
                                pendingDownloadFeed = null;
                            }

                            @Override
                            public void onDownloadPages(String url, List<BinderPage> pages, boolean isOriginal) {
                                if (ChatFragment.this.mPresenter != null) {
                                    ChatFragment.this.mPresenter.requestDownloadUrl(url, pages, isOriginal);
                                }
                                pendingDownloadFeed = null;
                            }
                        });
            }
        }
    }

    /**
     * Starts a copy by choosing a destination. A feed with a resource is copied as that resource
     * (action 119), otherwise as its pages (action 118); the presenter keeps what is being copied.
     * The binder picker opens when branding allows copying to another binder, else a folder
     * picker; the current binder is offered only with write access.
     */
    private void copyFeed(BinderFeed feed) {
        chatPopupMenu = null;
        if (feed != null) {

            Bundle args = new Bundle();
            args.putString("sourceBoardId", getCurrentBinderId());

            // The action type tells the picker what kind of item is being copied.
            BinderResource resource = feed.getResource();
            if (resource != null) {
                args.putString("action_type", "action_copy_feed_resource");
                args.putInt("action_id", 119);
                if (mPresenter != null) {
                    mPresenter.setCopiedFeed(feed);
                }
            } else {
                args.putString("action_type", "action_copy_pages");
                args.putInt("action_id", 118);
                List<BinderPage> pages = feed.getPages();
                if (mPresenter != null) {
                    ((ChatPresenter) mPresenter).setCopiedPages(pages);
                }
            }

            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", canWriteToBinder());
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            // Without that option the folder picker opens directly.
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectBinderFragment.class.getName(),
                        args,
                        "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectFolderFragment.class.getName(),
                        args,
                        SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Copy result: the toast says forwarded when forwarding is on. For another binder, the
     * controller's copy listener is told, or, with the jump flag, the delegate opens that binder.
     */
    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean isCurrentBinder) {
        int resId = R.string.Copied_Successfully;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
            resId = R.string.Forwarded_successfully;
        }
        UIDevice.showShortToast(ApplicationDelegate.getContext(), resId);
        // Copying into the current binder only shows the toast.
        if (!isCurrentBinder) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                conversationDelegate.openTargetBinderAfterCopied(binder);
            }
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * The add panel closes after something was chosen from it.
     */
    @Override
    public void addPageButtonClicked() {
        addButton.setChecked(false);
        toggleAddPanel();
    }

    /**
     * Prepares a voice message: creates a new file path, shows the record layout and asks the
     * presenter to create the voice feed for that path. The recorder itself starts in
     * startRecording, a ChatView callback that receives a feed.
     */
    private void prepareRecording() {
        Log.d(TAG, "preStartRecording");
        AudioRecorder.getInstance().createFilePath();
        String filePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (filePath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setRecordingViews(true);

        // The path is passed even when null; only a log marks that case.
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(filePath);
        }
    }

    /**
     * Download URL arrived; the platform download runs into the given sub path.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int code, String msg) {
    }

    /**
     * If the feed is not null, scroll to it automatically.
     *
     * @param feed
     */
    @Override
    public void scrollToFeed(BinderFeed feed) {
        // Scrolls to a feed of this binder and ignores feeds of other binders or null. The adapter
        // position is turned into a row as count minus position, so 100 rows and position 10
        // select row 90. The selection waits 500 ms after showToPosition has made that feed's rows
        // available.
        if (feed == null || !feed.getBinderId().equals(getUserBinder().getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        // The adapter refreshes before being told how far to show.
        int position = chatAdapter.getPosition(feed.getId());
        chatAdapter.notifyDataSetChanged();
        chatAdapter.showToPosition(position);
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    // The position is read when the delayed selection runs, from the final count.
                    int start = chatAdapter.getCount() - position;
                    chatListView.setSelection(start);
                }
            }
        }, 500L);
    }

    /**
     * Returns true when recording may start. Otherwise it asks the delegate to request the
     * microphone permission (code 104) and returns false, so the caller does not begin.
     */
    private boolean checkRecordPermission() {
        String permission = Manifest.permission.RECORD_AUDIO;
        if (AndroidUtils.checkSelfPermission(getActivity(), permission)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{permission}, 104);
            }
            return false;
        }
        return true;
    }

    /**
     * Opens the meet screen with an empty argument bundle.
     */
    @Override
    public void navigateToMeet(String sessionKey) {
        Bundle args = new Bundle();

        Navigator.navigateToMeet(getContext(), args);
    }

    /**
     * Shows the spinner in the load-more footer.
     */
    @Override
    public void addLoadingFootView() {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeLoadingFootView() {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the list from the adapter's current feeds with the same unread rule, hint check and
     * scroll as setListItems, without the open-in check.
     */
    @Override
    public void updateListUI() {
        if (chatAdapter != null) {
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                boolean hashUnreadFeed = userBinder.getUnreadFeedCount() > 0;
                // The adapter is re-initialised with its own feeds so the unread separator uses
                // the latest last-accessed time.
                chatAdapter.initOriginalFeeds(chatAdapter.getFeeds(),
                        hashUnreadFeed ? userBinder.getLastAccessedTime() : 0L);
            }
            chatAdapter.notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShouldHideUnreadHint();
            }
        }, 1000);
        scrollToFeed(initialFeed);
    }

    /**
     * Without a presenter nothing is writable.
     */
    private boolean canWriteToBinder() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        } else {
            return false;
        }
    }

    /**
     * Uploads files shared into this binder from another app, once. It needs read storage
     * permission and requests it (code 127) otherwise. The "extra_open_in_binder" argument is
     * removed after reading so later calls do not upload twice.
     */
    public void checkOpenIn() {
        if (!isDetached()) {
            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (AndroidUtils.checkSelfPermission(getActivity(), permission)) {
                Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
                if (conversationDelegate != null) {
                    conversationDelegate.requestPermission(new String[]{permission}, 127);
                }
            } else {
                UserBinder openInBinder = null;
                // getArguments is used without a null check.
                if (getArguments().containsKey("extra_open_in_binder")) {
                    UserBinderVO openInBinderVO = Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
                    openInBinder = openInBinderVO.toUserBinder();
                    getArguments().remove("extra_open_in_binder");
                }

                if (mPresenter != null && openInBinder != null) {
                    mPresenter.uploadOpenInFiles(openInBinder);
                }
            }
        }
    }

    @Override
    public void notifyListDataChanged() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The banner shows only for a positive count; a count of 0 hides it and leaves the text as it
     * was.
     */
    @Override
    public void showPendingInvites(int invitesCount) {
        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility(invitesCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingInvitesText != null && invitesCount > 0) {
            pendingInvitesText.setText(ApplicationDelegate.getQuantityString(R.plurals.FR_pending_invites, invitesCount, invitesCount));
        }
    }

    /**
     * Same rule as showPendingInvites for documents awaiting signature.
     */
    @Override
    public void showPendingDocuments(int documentsCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", documentsCount);

        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(documentsCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText != null && documentsCount > 0) {
            pendingDocumentsText.setText(getResources().getQuantityString(
                    R.plurals.number_documents_need_your_signature,
                    documentsCount,
                    documentsCount));
        }
    }

    /**
     * Retries a download (117) or the open-in upload (127) when the first requested permission was
     * granted; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 117:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadRes();
                }
                break;
            case 127:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkOpenIn();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entering edit mode forces text mode and shows the edit bar instead of send and add. Leaving
     * restores the add button per branding and the send layout margin.
     */
    private void setEditMode(boolean editable) {
        if (editable) {
            // Editing always happens in text mode, even if voice mode was showing.
            onTextOrVoiceButtonClicked(false);
            editLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            this.addButton.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.GONE);
            // Margin rule on leaving: none with voice off, else 44 dp on the right in the default
            // style and on the left otherwise.
            this.addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
            // With voice on, leaving edit mode puts back the 44 dp margin, on the right in the
            // default layout and on the left otherwise.
            if (!isVoiceEnabled()) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                layoutParams.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44.0f), 0);
            } else {
                layoutParams.setMargins(UIDevice.dip2px(getActivity(), 44.0f), 0, 0, 0);
            }
            sendTextLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Leaves edit mode without saving: the hidden row returns, the edit state clears and the input
     * empties. Does nothing when no edit is active.
     */
    private void cancelEdit() {
        if (editingFeed != null) {
            setEditMode(false);
            if (chatAdapter != null) {
                chatAdapter.resumeEditFeedToUI(editingFeed);
            }
            editingFeed = null;
            editingText = null;
            if (inputEditText != null) {
                inputEditText.setText("");
            }
        }
    }

    @Override
    public void navigateToTimeLine() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    /**
     * While recording, the record layout replaces the hold hint text.
     */
    private void setRecordingViews(boolean showRecord) {
        if (recordHoldInfoText != null) {
            recordHoldInfoText.setVisibility(showRecord ? View.GONE : View.VISIBLE);
        }
        if (voiceRecordLayout != null) {
            voiceRecordLayout.setVisibility(showRecord ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the voice button's icon, background and tint for one of the RECORD_STATE values; other
     * values change nothing.
     */
    private void setVoiceButtonState(int recordState) {
        if (voiceButton != null) {
            switch (recordState) {
                case RECORD_STATE_NORMAL:
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(null);
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    break;
                case RECORD_STATE_PRE_RECORD:
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    break;
                // The hold look copies the floating icon: branding-tinted circle with a
                // foreground-tinted icon.
                case RECORD_STATE_HOLD:
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
                    bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    voiceButton.setBackgroundDrawable(bg);
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                    break;
                case RECORD_STATE_RECORDING:
                    voiceButton.setImageResource(R.drawable.chat_record_stop);
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Blinks the record indicator from opaque to clear over 500 ms and back, forever, a full cycle
     * per second, until stop or discard cancels it.
     */
    private void startRecordBlink() {
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicatorImage.startAnimation(blinkAnimation);
    }

    /**
     * Opens the URL from the presenter in the browser; an empty URL does nothing.
     */
    @Override
    public void navigateToBotAutoLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            URL webappLink = null;
            try {
                webappLink = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), webappLink);
        }
    }

    @Override
    public void showWebViewTokenErrorMsg() {
        showError(getString(R.string.warning_bot_unistalled));
    }

    /**
     * Show the binder description editor.
     *
     * @param description The description of the binder.
     */
    public void editDescription(String description) {
        // Shows the description editor as a dialog in one transaction that first removes any
        // previous editor and goes on the back stack; the editor gets the presenter so it can save
        // through it.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(TAG_DESCRIPTION_EDITOR);
        if (prev != null) {
            ft.remove(prev);
        }
        // Back then pops the transaction and closes the editor.
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        // The presenter is set before show so the editor has it from the start.
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, TAG_DESCRIPTION_EDITOR);
    }

    /**
     * Style from the config, or the default style when there is no config.
     */
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout inputLayout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            inputLayout = chatConfig.getInputLayout();
        }
        return inputLayout;
    }

    private boolean isDefaultInputStyle() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    /**
     * Asks before deleting a file feed and its pages; the object and item ids ride in the dialog
     * extras for onClickPositive. This dialog is not kept in confirmDialog, so feed updates do not
     * close it.
     */
    private void confirmDeletePages(BinderFeed feed) {
        if (feed != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String message = ApplicationDelegate.getString(R.string.Pages_related_with_this_file_also_will_be_deleted);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("objectId", feed.getObjectId());
            extras.putString("itemId", feed.getId());
            builder.setExtras(extras);
            // The dialog's tag is what onClickPositive uses to tell it from the upload dialog.
            super.showDialog(builder.create(), "delete_pages_dlg");
        }
        chatPopupMenu = null;
    }

    /**
     * Positive answer of either confirmation dialog, told apart by fragment tag; each builds a
     * BinderFeed holding only the object and item ids from the extras and passes it to the
     * presenter.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                // Only the ids are set; the presenter must find the feed by them.
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageFeed(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }
        }
    }

    /**
     * Opens the annotation view for the feed and drops the popup menu reference.
     */
    private void openAnnotation(BinderFeed feed) {
        if (feed != null) {
            openPage(feed, PageViewType.ANNOTATE_PAGE);
            chatPopupMenu = null;
        }
    }

    private void openEditPage(BinderFeed feed) {
        if (feed != null) {
            openPage(feed, PageViewType.EDIT_PAGE);
            chatPopupMenu = null;
        }
    }

    private void openComment(BinderFeed feed) {
        if (feed != null) {
            openPage(feed, PageViewType.COMMENT_PAGE);
            chatPopupMenu = null;
        }
    }

    /**
     * Downloads one voice clip and plays it if the user still wants it. Being a static nested
     * class, it holds the fragment only through its field, which release clears, after which
     * callbacks do nothing.
     */
    private static class AudioDownloadHelper implements EntityBase.OnDownloadListener {
        private ChatFragment fragment;
        private BinderFeed currentFeed;

        private AudioDownloadHelper(ChatFragment fragment) {
            this.fragment = fragment;
        }

        public static AudioDownloadHelper create(ChatFragment fragment) {
            return new AudioDownloadHelper(fragment);
        }

        /**
         * Clears both references; any callback after this finds fragment null and does nothing.
         */
        public void release() {
            fragment = null;
            currentFeed = null;
        }

        /**
         * Marks the row as downloading and starts the media download: the comment comes from feed
         * type 102, 260, or a pinned feed whose content type is 102. A feed without a media
         * comment stays marked as downloading.
         */
        public void download(BinderFeed feed) {
            if (feed != null) {
                if (fragment != null) {
                    fragment.updateAudioState(feed, AudioFeedState.DOWNLOAD);
                }
                this.currentFeed = feed;

                BinderComment audioComment = null;
                int feedType = feed.getType();
                // The type decides whether the audio lives in a free comment or a page comment.
                if (feedType == 102) {
                    audioComment = feed.getBinderComment();
                } else if (feedType == 260) {
                    audioComment = feed.getPageComment();
                } else {
                    //for pinned chat type is binder free comment
                    if (feed.getPinnedFeedContentType() == 102) {
                        audioComment = feed.getBinderComment();
                    }
                }
                // The download reports back through onComplete or onError.
                if (audioComment != null && audioComment.hasMedia()) {
                    audioComment.downloadMediaPath(this);
                }
            }
        }

        @Override
        public void onProgressUpdate(String requestId, long completedSize, long totalSize) {

        }

        /**
         * Plays the clip only if its feed is still the one the fragment wants playing, compared
         * with equals; then releases so nothing else happens.
         */
        @Override
        public void onComplete(String requestId, String path) {
            Log.d(TAG, "onComplete(), result = {}", path);
            // A clip the user moved away from is silently dropped.
            if (fragment != null && currentFeed != null && currentFeed.equals(fragment.playingFeed)) {
                fragment.playAudio(currentFeed, path);
                release();
            }
        }

        /**
         * On failure for the current feed, playback is abandoned, the row resets and a failure
         * toast shows; failures for stale feeds are only logged.
         */
        @Override
        public void onError(String requestId, int errorCode, String errorMessage) {
            Log.e(TAG, "onError(), code = {}, msg = {}", errorCode, errorMessage);
            if (fragment != null && currentFeed != null && currentFeed.equals(fragment.playingFeed)) {
                fragment.playingFeed = null;
                fragment.updateAudioState(currentFeed, AudioFeedState.NORMAL);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
                release();
            }
        }
    }
}
