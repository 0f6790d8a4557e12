package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment;
import com.belrazo.binder.ui.conversation.settings.AbsBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * This fragment is used for displaying a binder instance (it might be a normal binder or a 1-on-1 conversation)
 * with chat, files, todo and meet tabs. It can also be hosted outside of {@link BinderActivity}, e.g. by the SDK.
 */
public class BinderFragment extends MvpFragment<BinderPresenter> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, OnSwipeActionListener, MXActivity.IBackPressedListener, BinderView,
        ConversationModelDelegate, FileImportFragment.OnFileImportEntryListener, PageSourceHelper.PageSourceCallback,
        TodoController.TodoDetailActionListener {
    /**
     * Tab constants are mapped to view-pager positions by container id in switchToTab before
     * setCurrentItem. TAB_NONE is returned by currentViewIndex when there is no pager, and
     * switchToTab ignores it.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_MEET = 3;

    public static final String TAG = "binder_fragment";

    private RadioGroup radioGroup;
    private RadioButton chatButton;
    private RadioButton filesButton;
    private RadioButton todoButton;
    private RadioButton meetButton;
    /**
     * viewPager and pagerAdapter are null until onViewCreated runs, which is why switchToTab,
     * pagerPositionOf, currentViewIndex and setViewPagerScrollEnable all check them before use.
     */
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private View meetContainer;
    /**
     * Each child fragment stays null until its tab is first selected in switchToTab, so permission
     * results, back presses and updateWithArgs can arrive while any of them is still null; every
     * use checks first.
     */
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private MeetOptionFragment meetOptionFragment;
    private FilesFragment filesFragment;
    private LinearLayout todoDetailsLayout;
    /**
     * The same tag is used to add the detail fragment and to find it again in onBack,
     * closeTodoDetail and onTaskClick, so all three must agree on it.
     */
    protected static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";
    /**
     * Created through the protected getTodoDetailFragment factory, so a subclass that overrides
     * that method gets its own detail type wired with the same listener and animation callbacks.
     */
    protected TodoDetailFragment mTodoDetailFragment;
    /**
     * Built in onCreate from the arguments' UserBinderVO; its binder id keys the chat-controller
     * lookup, notification clearing and every entity and navigation request made below.
     */
    protected UserBinder mUserBinder;
    private View contentView;
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    /**
     * The listener object doubles as the handle that dismissLargerFileAlertDialog passes to
     * dismissAlertByListener; it is reset to null on cancel so the next alert gets a fresh one.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;
    /**
     * Holds the number whose call waits on the audio-record permission asked for under request
     * code 123; onRequestPermissionsResult dials it on a grant and then clears it.
     */
    protected String mLastCallNum;
    /**
     * Holds a tab constant, not a pager position; it is saved and restored by the generated
     * Icepick injector, which is why it is package-visible and not private.
     */
    @State
    int mSelectedTab = TAB_CHAT; //default tab is chat
    private BinderTodo pendingTodo = null;
    /**
     * Ids asked for before the binder has loaded; scrollToFeed, openPage and openTodo(String)
     * store them here, and onBinderLoaded replays and clears each one.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    /**
     * Set once in onBinderLoaded and never reset in this class, so after the first load all
     * requests run at once.
     */
    private boolean binderLoaded = false;

    @Override
    public void onSwipe(int dir) {
        switch (dir) {
            case 1:
                if (getCurrentTabItem() == TAB_MEET) {
                    switchToTab(TAB_TODO);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether to open the binder a copy went to. The target is wrapped as a UserBinderVO in
     * the dialog extras, so onClickPositive can rebuild it from the dialog tagged
     * "jump_to_target_binder"; this fragment is the listener for both buttons.
     */
    @Override
    public void openTargetBinderAfterCopied(UserBinder targetBinder) {
        if (targetBinder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(R.string.NO, this);
        Bundle bundle = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(targetBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    /**
     * Sends the view's permission request through Fragment.requestPermissions, so the result comes
     * back to onRequestPermissionsResult below instead of going to the activity.
     */
    @Override
    public void requestPermission(@NonNull String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
    }

    /**
     * Every result is first passed on to the chat and files children, whatever the code, because
     * they make their own requests. Then, for the codes this fragment handles, a grant of the
     * first permission runs again the action that needed it. Only grantResults[0] is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            // A grant under 104 starts nothing here; the chat and files children have already been
            // given the result above.
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Now user should be able to use camera
                }
                break;
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Now user should be able to use camera
                    takePhoto();
                }
                break;
            case 106:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Now user should be able to use camera
                    takeVideo();
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            case 115:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideos();
                }
                break;
            case 120:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos(false);
                }
                break;
            case 123:
                // Dials only if a number is still waiting, then clears it so a later grant under
                // the same code does not place the call again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(mLastCallNum)) {
                        callPhoneNumber(mLastCallNum);
                        mLastCallNum = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the "jump_to_target_binder" dialog is handled; positive clicks from dialogs with other
     * tags are ignored. The target is read back from the dialog's arguments, and a missing value
     * is logged and dropped.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(dialog.getArguments().
                    getParcelable("UserBinderVO"));
            if (userBinderVO == null) {
                Log.e(TAG, "Jump to the target binder, target binder is null");
                return;
            }
            Navigator.navigateToBinder(getActivity(), userBinderVO.toUserBinder());
        }
    }

    /**
     * Order matters here. Icepick restores mSelectedTab before the tab is chosen, and the
     * arguments must hold a UserBinderVO, because mUserBinder is dereferenced right after it is
     * built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        Bundle args = getArguments();

        UserBinderVO vo = getUserBinderVO();
        // Later methods use mUserBinder without checking it, so it must be set here before the
        // presenter is initialized.
        mUserBinder = vo.toUserBinder();

        Log.i(TAG, "Open binder: {}", mUserBinder.getBinderId());
        // Opened from here on: the chat's first feeds (and its open-in upload) can come before onStart.
        ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);

        // The presenter is created and initialized here but gets its view only in onViewCreated,
        // after all widgets have been found.
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);

        // Select the initial tab
        if (savedInstanceState == null) {
            // Only on a fresh start: an explicit "arg_jump_to_tab" wins, then the target-view
            // argument, then chat. After recreation the value restored by Icepick is kept instead.
            if (args.containsKey("arg_jump_to_tab")) {
                mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getTargetTab();
            }
            // Tells an SDK meet callback, if one is registered, that the meet tab is not selected;
            // onMeetTabUnselected does nothing when the chosen tab is meet.
            onMeetTabUnselected();
        }

        // An unwrap that yields null leaves pendingTodo null, so initView then opens nothing.
        if (args.containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if(todoVO != null)
                pendingTodo = todoVO.toBinderTodo();
        }
        // Clears any shown notifications for this binder once it is opened.
        MXNotificationHelper.clearNotificationByBinderId(mUserBinder.getBinderId());

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(mUserBinder.getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
    }

    /**
     * Returns null when the fragment has no arguments; otherwise it unwraps whatever is stored
     * under "UserBinderVO".
     */
    public UserBinderVO getUserBinderVO() {
        return (getArguments() == null) ? null :
                (UserBinderVO)Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: after onCreate the binder counts as opened only while this fragment
        // is started. onStop clears it unconditionally.
        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
        todoHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * True for any host other than BinderActivity, and also while detached, because a null
     * activity fails the instanceof test.
     */
    protected boolean isFragmentUsedBySDK() {
        return !(getActivity() instanceof BinderActivity);
    }

    /**
     * On tablets or SDK hosts the inflater is cloned with MXTheme wrapped around the activity, so
     * the layout gets that theme whatever the host activity uses; phones inside BinderActivity
     * inflate with the plain inflater.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_binder;
        if (AndroidUtils.isTablet(getActivity()) || isFragmentUsedBySDK()) {
            Context contextTheme = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater themeInflater = inflater.cloneInContext(contextTheme);
            mRootView = themeInflater.inflate(layoutId, container, false);
        } else {
            mRootView = inflater.inflate(layoutId, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesButton = (RadioButton) view.findViewById(R.id.btn_files);
        filesButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);
        todoButton = (RadioButton) view.findViewById(R.id.btn_todo);
        todoButton.setVisibility(Branding.getInstance().hasTodo() ? View.VISIBLE : View.GONE);
        meetButton = (RadioButton) view.findViewById(R.id.btn_meet);
        meetButton.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(this);

        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPager.setBackgroundColor(Color.WHITE);
        // A limit of 3 keeps up to three pages on each side of the current one attached, which
        // with the at most three pages built below keeps every page in place.
        viewPager.setOffscreenPageLimit(3);

        meetContainer = view.findViewById(R.id.meet_container);

        List<View> views = new ArrayList<>();
        views.add(view.findViewById(R.id.chat_container));
        if (Flaggr.getInstance().isEnabled(R.bool.reverse_files_todo)) {
            // Todo first, files last
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
            if (isAddFileEnabled()) {
                views.add(view.findViewById(R.id.files_container));
            }
        } else {
            if (isAddFileEnabled()) {
                views.add(view.findViewById(R.id.files_container));
            }
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
        }
        pagerAdapter = new TabPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        //synchronize tab and viewpager
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private boolean userDragging = false;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // Returns early while either field is still unset.
                    if (pagerAdapter == null || radioGroup == null) {
                        return;
                    }
                    View view = pagerAdapter.getViewAt(position);
                    if (view == null) {
                        return;
                    }
                    int containerId = view.getId();
                    if (containerId == R.id.chat_container) {
                        chatButton.setChecked(true);
                        // Removes the meet button's re-tap listener that onMeetTabSelected
                        // installs, so taps only fire the meet callback again while the meet page
                        // is showing.
                        meetButton.setOnClickListener(null);
                    } else if (containerId == R.id.files_container) {
                        filesButton.setChecked(true);
                        meetButton.setOnClickListener(null);
                    } else if (containerId == R.id.todo_container) {
                        todoButton.setChecked(true);
                        meetButton.setOnClickListener(null);
                    } else if (containerId == R.id.meet_container) {
                        meetButton.setChecked(true);
                        onMeetTabSelected();
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    // The flag is cleared when a drag starts and set once settling begins. The
                    // idle check therefore re-fires onMeetTabSelected only when the pager, at
                    // position TAB_MEET, goes idle without having settled since the last drag.
                    switch (state){
                        case ViewPager.SCROLL_STATE_IDLE: // 0  没有任何操作
                            if (viewPager.getCurrentItem() == TAB_MEET && !userDragging) {
                                onMeetTabSelected();
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING: // 1 正在滑动
                            userDragging = false;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING: // 2 滑动动画开始了 这个状态包括点击下一页的滑动和，滑动到下一页的后续动画
                            userDragging = true;
                            break;
                        default:
                            break;
                    }
                }
            });

        // The detail fragment is created hidden as soon as the view exists, so onTaskClick only
        // needs to show it.
        todoDetailsLayout = (LinearLayout) view.findViewById(R.id.todo_details);
        initTodoDetailFragment();

        // Whenever the content view's top edge moves, the SDK header-height callback, if set, gets
        // the new top inside the parent and the view's y position on screen.
        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop) {
                    if (MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                        int[] loc = new int[2];
                        contentView.getLocationOnScreen(loc);
                        MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, loc[1]);
                    }

                }
            }
        });

        // When the SDK chat config turns tabs off, the buttons are hidden and the pager is locked
        // on its current page; setViewPagerScrollEnable keeps it locked later as well.
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            radioGroup.setVisibility(View.GONE);
            setViewPagerScrollEnable(false);
        }

        // Comes last, so anything the presenter calls back on this view finds all the widgets, the
        // pager and the detail fragment already set up.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void initView() {
        syncTabCheckedState();
        if (pendingTodo != null) {
            onTaskClick(pendingTodo);
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * Maps each button id to its tab constant; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchToTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            switchToTab(TAB_FILES);
        } else if (checkedId == R.id.btn_todo) {
            switchToTab(TAB_TODO);
        } else if (checkedId == R.id.btn_meet) {
            switchToTab(TAB_MEET);
        }
    }

    /**
     * The order of steps matters: the keyboard is hidden, the pager moved, mSelectedTab recorded
     * and the meet callback told; only then are children created and shown. Each existing child
     * gets setUserVisibleHint true only when its own tab is the one selected. TAB_NONE is ignored.
     */
    private void switchToTab(int viewIndex) {
        if(viewIndex == TAB_NONE) {
            return;
        }

        // hide the soft keyboard
        UIDevice.hideSoftKeyboard(getActivity());
        // make the tab visible
        if(viewPager != null) {
            int oldItem = viewPager.getCurrentItem();
            // Tab constants are not pager positions once a page is missing or the order is
            // reversed, so the position is looked up by container id.
            int position = pagerPositionOf(viewIndex);
            if (oldItem != position) {
                viewPager.setCurrentItem(position);
            }
        }

        // mSelectedTab must be updated before onMeetTabUnselected, because that method reads it:
        // switching to meet sends no "unselected" callback, while switching away from meet does.
        mSelectedTab = viewIndex;
        onMeetTabUnselected();
        Log.i(TAG, "Switch to tab: {}", mSelectedTab);

        // initialize chat fragment if needed
        if(chatFragment == null && viewIndex == TAB_CHAT) {
            initChatFragment();
        }
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(viewIndex == TAB_CHAT);
            chatFragment.setDelegate(this);
        }

        // initialize files fragment if needed
        if(filesFragment == null && viewIndex == TAB_FILES) {
            initFilesFragment();
        }
        if (filesFragment != null) {
            filesFragment.setUserVisibleHint(viewIndex == TAB_FILES);
        }

        // initialize todo fragment if needed
        if(todoFragment == null && viewIndex == TAB_TODO) {
            initTodoFragment();
        }
        if (todoFragment != null) {
            todoFragment.setUserVisibleHint(viewIndex == TAB_TODO);
        }

        // Only when the meet child is first created: if the SDK handles the meet tab through its
        // callback, the option fragment is added but hidden.
        if(meetOptionFragment == null && viewIndex == TAB_MEET) {
            initMeetOptionFragment();
            // If the meet tab callback is set, hide the meet option fragment.
            if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
                getChildFragmentManager().beginTransaction().hide(meetOptionFragment).commit();
            }
        }
        if (meetOptionFragment != null) {
            meetOptionFragment.setUserVisibleHint(viewIndex == TAB_MEET);
        }
    }

    /**
     * Finds the page whose container id matches the tab's container; TAB_CHAT and any unknown
     * value map to the chat container. For example, with the order reversed TAB_FILES resolves to
     * files_container at index 2 and 2 is returned. When no page matches, as for TAB_MEET (3), the
     * tab value itself is returned.
     */
    private int pagerPositionOf(int tab) {
        int id = tab == TAB_FILES ? R.id.files_container : tab == TAB_TODO ? R.id.todo_container
                : tab == TAB_MEET ? R.id.meet_container : R.id.chat_container;
        for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
            View page = pagerAdapter.getViewAt(i);
            if (page != null && page.getId() == id) {
                return i;
            }
        }
        return tab;
    }

    /**
     * Any value other than the four tab constants, such as TAB_NONE, leaves every button as it
     * was.
     */
    private void syncTabCheckedState() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesButton.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatButton.setChecked(true);
        } else if (mSelectedTab == TAB_TODO) {
            todoButton.setChecked(true);
        } else if (mSelectedTab == TAB_MEET) {
            meetButton.setChecked(true);
        }
    }

    /**
     * A chat fragment already in the container, for example after recreation, is reused as is. A
     * new one receives this fragment's own arguments.
     */
    private void initChatFragment() {
        chatFragment = (ChatFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.chat_container);
        if(chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setDelegate(this);

            Bundle arguments = getArguments();
            // A pending non-numeric feed id is written into those arguments as a BinderFeedVO with
            // this binder's id and then cleared. Numeric ids stay pending, because they first need
            // a sequence lookup.
            if (pendingFeedId != null && !isNumericId(pendingFeedId)) {
                BinderFeedVO vo = new BinderFeedVO();
                vo.setItemId(pendingFeedId);
                vo.setObjectId(mUserBinder.getBinderId());
                arguments.putParcelable("BinderFeedVO", Parcels.wrap(vo));
                pendingFeedId = null;
            }

            Log.i(TAG, "First time to init chat fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), chatFragment, arguments, "chat_fragment", R.id.chat_container);
        }
    }

    private void initTodoDetailFragment() {
        mTodoDetailFragment = (TodoDetailFragment) FragmentUtil.findFragmentById(
                getChildFragmentManager(), R.id.todo_details);
        if (mTodoDetailFragment == null) {
            mTodoDetailFragment = getTodoDetailFragment();
            // This is the fragment's own arguments bundle, so putting "arg_start_from_tag" also
            // changes what the other children receive from it later.
            Bundle bundle = getArguments();
            bundle.putInt("arg_start_from_tag", 2);
            mTodoDetailFragment.setArguments(bundle);
            FragmentUtil.addAndHideFragment(getChildFragmentManager(),
                    mTodoDetailFragment, bundle, TODO_DETAIL_FRAGMENT_TAG, R.id.todo_details);
        }
        mTodoDetailFragment.setTodoDetailActionListener(this);
        mTodoDetailFragment.setOnAnimationActionCallback(new TodoDetailFragment.OnAnimationActionCallback() {
            @Override
            public void onEnterAnimationStarted() {
                todoDetailsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExitAnimationEnded() {
                todoDetailsLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected TodoDetailFragment getTodoDetailFragment() {
        return new TodoDetailFragment();
    }

    /**
     * A fragment that is found again keeps whatever delegate it already had; setDelegate runs only
     * on a new instance.
     */
    private void initFilesFragment() {
        filesFragment = (FilesFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.files_container);
        if(filesFragment == null) {
            filesFragment = FilesFragment.newInstance();
            filesFragment.setDelegate(this);
            FragmentUtil.addFragmentById(getChildFragmentManager(), filesFragment, getArguments(), "files_fragment", R.id.files_container);
        }
    }

    private void initTodoFragment() {
        todoFragment = (TodoFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_container);
        if(todoFragment == null) {
            todoFragment = new TodoFragment();
            Log.i(TAG, "First time to init todo fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoFragment, getArguments(), R.id.todo_container);
        }

        if (todoFragment.getTodoListFragment() == null) {
            todoHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
        }
    }

    // Retries every second until the todo list fragment exists, then registers this as its open listener
    private Handler todoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (todoFragment == null || todoFragment.getTodoListFragment() == null) {
                todoHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this);
            }
        }
    };

    /**
     * Same reuse-or-add pattern as the other tabs; the child gets this fragment's arguments.
     */
    private void initMeetOptionFragment() {
        meetOptionFragment = (MeetOptionFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.meet_container);
        if(meetOptionFragment == null) {
            meetOptionFragment = new MeetOptionFragment();
            Log.i(TAG, "First time to init meet option fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), meetOptionFragment, getArguments(), "meet_option_fragment", R.id.meet_container);
        }
    }

    /**
     * Branding decides both whether the files button is shown and whether the files page is added
     * to the pager.
     */
    private boolean isAddFileEnabled() {
        return Branding.getInstance().hasAddFile();
    }

    /**
     * The entry's bundle is merged into this fragment's own arguments first, so later result
     * handlers can read REQUEST_FROM and the folder from there through getUploadFrom and
     * getUploadFolder. The upload folder is resolved once, before the id picks which action to
     * start.
     */
    @Override
    public void onFileEntryClick(int id, View view, Bundle bundle) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        // An old folder is removed first, so an upload started from chat does not inherit the
        // folder of an earlier files-tab upload when the new bundle has none.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(bundle);
        BinderFolder folder = getUploadFolder();
        if (9 == id) {
            showSelectBinder();
        } else if (16 == id) {
            takePhoto();
        } else if (17 == id) {
            takeVideo();
        } else if (14 == id) {
            pickPhotos(!Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (15 == id) {
            pickVideos();
        } else if (3 == id) {
            // The whiteboard is named from the localized "Whiteboard" string and the local date
            // and time, and sized to the screen. A folder is used only for FILES; any other
            // REQUEST_FROM value creates nothing.
            String uploadFrom = bundle.getString("REQUEST_FROM");
            String fileName = ApplicationDelegate.getString(R.string.Whiteboard) + "-"
                    + DateFormatUtil.getLocalDateTimeString(getActivity(), false);
            int[] screenSize = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(uploadFrom)) {
                    mPresenter.createWhiteboardFile(null, screenSize[0], screenSize[1], fileName);
                } else if ("FILES".equals(uploadFrom)) {
                    mPresenter.createWhiteboardFile(folder, screenSize[0], screenSize[1], fileName);
                }
            }
        } else if (4 == id) {
            String uploadFrom = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                // Web notes follow the same rule: no folder from chat, the resolved folder from
                // files, and nothing for other sources.
                WEditorFragment.createWebNote(getActivity(), getCallerFragment(), 300, null, mUserBinder);
            } else if ("FILES".equals(uploadFrom)) {
                WEditorFragment.createWebNote(getActivity(), getCallerFragment(), 300, folder, mUserBinder);
            }
        } else if (8 == id) {
            // XeAgentManager gets this binder and an event id as static state before its login
            // screen opens, so the state must be set before the UI is shown.
            XeAgentManager.setUserBinder(mUserBinder);
            XeAgentManager.setEventId(145);

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY), XeAgentLoginFragment.class.getName(), null);
        } else if (2 == id) {
            openLocalStorage();
        } else if (7 == id) {
            String uploadFrom = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                WebClipFragment.show(mUserBinder, null);
            } else if ("FILES".equals(uploadFrom)) {
                WebClipFragment.show(mUserBinder, folder);
            }
        } else if (18 == id) {    //more repositories
            // The presenter may handle the "more" button itself; only when it returns false is the
            // repositories list opened, passing REQUEST_FROM along.
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                Bundle args = new Bundle();
                args.putString("REQUEST_FROM", bundle.getString("REQUEST_FROM"));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        RepositoriesFragment.class.getName(), args);
            }
        } else if (6 == id) {
            // An SDK location callback takes precedence over the built-in location picker, but
            // only when a binder is present.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && mUserBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(mUserBinder.getBinderId(), null);
            } else {
                openLocation();
            }
        } else if (5 == id) {
            if (chatFragment != null) {
                chatFragment.showSendTodoViews();
            }
        } else {
            // Ids not matched above go to the partner cloud-storage provider with the id passed
            // through unchanged; nothing happens without a factory or a provider.
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                // Try to use the predefined cloud storage service providers
                CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                if (provider != null) {
                    Bundle args = new Bundle();
                    args.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                    String uploadFrom = bundle.getString("REQUEST_FROM");
                    args.putString("REQUEST_FROM", uploadFrom);
                    args.putBoolean("flattened", false);
                    // The condition holds exactly when uploadFrom is "FILES", so only files-tab
                    // requests forward the folder.
                    if (!"CHAT".equals(uploadFrom) && "FILES".equals(uploadFrom)) {
                        // Files tab
                        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.startFileChooser(getActivity(), id, args);
                }
            }
        }
    }

    /**
     * Returning to the screen while the meet tab is selected fires the SDK meet callback again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mSelectedTab == TAB_MEET) {
            onMeetTabSelected();
        }
    }

    /**
     * Handle back button click event
     */
    @Override
    public boolean onBack() {
        boolean handled = false;
        if(mSelectedTab == TAB_CHAT) {
            if (chatFragment != null) {
                handled = chatFragment.onBackPressed();
            }
        } else if (mSelectedTab == TAB_FILES && filesFragment != null) {
            handled = filesFragment.onBackPressed();
        }
        Fragment todoDetail = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail != null && !todoDetail.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetail, R.anim.push_bottom_out);
            handled = true;
        }
        return handled;
    }

    /**
     * Only RESULT_OK is handled. PageSourceHelper sees every such result first, with this fragment
     * as its callback, before the request codes below are checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, intent);
            switch (requestCode) {
                // The result of the invite screen that addTeamMembers opens for result under 124.
                case 124:
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        InviteesVO invitees = intent.getParcelableExtra(InviteesVO.KEY);
                        if (mPresenter != null) {
                            mPresenter.invite(invitees);
                        }
                    }
                    break;
                case 132:
                    {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            String fileName = null;
                            if ("content".equals(uri.getScheme())) {
                                fileName = FileUriParser.getFileNameFromContentUri(uri, getContext().getContentResolver());
                                // Keeps only the last path segment, for example "a/b/report.pdf"
                                // becomes "report.pdf".
                                if (fileName != null && fileName.contains(File.separator)) {
                                    // keep only the last path segment
                                    String[] list = fileName.split(File.separator);
                                    fileName = list[list.length-1];
                                }
                            } else if ("file".equals(uri.getScheme())) {
                                fileName = uri.getLastPathSegment();
                            }
                            // Schemes other than content and file, or a name that could not be
                            // resolved, fall back to a random UUID name.
                            if (fileName == null) {
                                Log.d("binder_fragment", "use UUID as file name");
                                fileName = UUID.randomUUID().toString();
                            }
                            File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                            CoreFileUtil.copyFile(getContext(), uri, file);
                            Log.d("binder_fragment", "pick file, uri=" + uri + ", name=" + file.getName());
                            mPresenter.uploadResourceFile(getUploadFolder(), file.getPath(), file.getName());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Protected hook that starts an audio call through the presenter; nothing happens before the
     * presenter exists.
     */
    protected void clickOnCall(View v) {
        if (mPresenter != null) {
            mPresenter.startAudioCall();
        }
    }

    /**
     * When the permission helper returns false the number is remembered, and
     * onRequestPermissionsResult retries the call under code 123; otherwise it is dialled at once.
     */
    private void callPhoneNumber(String phoneNumber) {
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 123)) {
            mLastCallNum = phoneNumber;
            return;
        }
        mPresenter.makeCall(phoneNumber);
    }

    /**
     * An SDK settings callback takes precedence; otherwise conversations open the conversation
     * settings screen and other binders the binder settings screen, each with its own tag.
     */
    protected void openBinderSettings() {
        if (mUserBinder != null) {
            if (MXUICustomizer.getOnBinderSettingsClickedCallback() != null) {
                MXUICustomizer.getOnBinderSettingsClickedCallback().OnBinderSettingsClicked(mUserBinder.getBinderId());
            } else {
                Bundle args = AbsBinderSettingsFragment.getStartArgumentsForTimeline(mUserBinder);
                if (mUserBinder.isConversation()) {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            ConversationSettingsFragment.class.getName(), args, "conversation_settings");
                } else {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            BinderSettingsFragment.class.getName(), args, "binder_settings");
                }
            }
        }
    }

    /**
     * Search needs only the binder id, so a bare BinderObject holding just that id is passed.
     */
    protected void openBinderSearch() {
        if (mUserBinder == null) {
            Log.w(TAG, "openBinderSearch: <mUserBinder> must not be null!");
            return;
        }
        BinderObject binder = new BinderObject();
        binder.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToBinderSearch(getActivity(), binder);
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    /**
     * Returns true only when a visible detail fragment was found and hidden; an absent or already
     * hidden one gives false.
     */
    public boolean closeTodoDetail() {
        boolean result = false;
        Fragment todoDetail = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if(todoDetail != null && !todoDetail.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetail,R.anim.push_bottom_out);
            result = true;
        }
        return result;
    }

    /**
     * A two-member conversation with binder creation enabled opens the invite flow with
     * invite_type 1 and the binder object, without waiting for a result. Every other case opens
     * the invite screen for result under 124 (invite_type 10 for conversations, 4 otherwise),
     * restricted to organization members when the binder is restricted.
     */
    @Override
    public void addTeamMembers(BinderObject binderObject) {
        if (binderObject.isConversation() && binderObject.getMemberCount() == 2
                && Flaggr.getInstance().isEnabled(R.bool.enable_create_binder)) {
            Bundle args = new Bundle();
            args.putInt("invite_type", 1);

            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(binderObject);

            args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        } else {
            Bundle args = new Bundle();
            args.putInt("invite_type", binderObject.isConversation() ? 10 : 4);
            args.putBoolean("org_member_only", mUserBinder != null ? mUserBinder.isRestricted() : false);
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 124,
                    Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args);
        }
    }

    /**
     * Screen rotation stays locked until handleCapturedPhoto unlocks it. The request goes through
     * getCallerFragment, so a parent fragment receives the result.
     */
    private void takePhoto() {
        Log.d("binder_fragment", "takePhoto()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takePhoto(getCallerFragment(), 3);
    }

    /**
     * Same as takePhoto, but for video: the lock is undone in handleRecordedVideo.
     */
    private void takeVideo() {
        Log.d("binder_fragment", "takeVideo()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takeVideo(getCallerFragment(), 6);
    }

    /**
     * true starts the multi-photo picker under code 7, false the single-photo picker under code 2.
     * The file entry passes the inverse of the container flag, while the retry after a permission
     * grant always passes false.
     */
    private void pickPhotos(boolean useBelrazoGallery) {
        Log.d("binder_fragment", "pickPhotos()");
        if (useBelrazoGallery) {
            GalleryUtil.pickPhotos(getActivity(), getCallerFragment(), 7);
        } else {
            GalleryUtil.pickPhoto(getCallerFragment(), 2);
        }
    }

    private void pickVideos() {
        Log.d("binder_fragment", "pickVideos()");
        GalleryUtil.pickVideos(getCallerFragment(), 5);
    }

    /**
     * Opens a binder chooser that shows files but hides the current binder and binder creation,
     * passing this binder's VO and the folder from the arguments, which may be absent.
     */
    private void showSelectBinder() {
        if (mUserBinder != null) {
            Bundle args = new Bundle();
            args.putString("sourceBoardId", mUserBinder.getBinderId());
            args.putBoolean("show_files", true);
            args.putBoolean("show_create_binder", false);
            args.putBoolean("show_current_binder", false);
            args.putInt("action_id", 121);
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(),
                    args, "select_binder_fragment");
        }
    }

    /**
     * Opens the page view only when the created file's first page has type 0; any other file is
     * left closed.
     */
    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        if (file != null && file.getFirstPage() != null &&
                file.getFirstPage().getType() == 0) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binder, file);
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int code, String message) {
    }

    /**
     * The same listener object is reused while it exists, so dismissLargerFileAlertDialog can
     * always find the alert that is showing.
     */
    @Override
    public void showLargerFileUploadAlert() {
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), largerFileAlertListener);
    }

    /**
     * Callback from PageSourceHelper after it has processed a picked or captured item.
     */
    @Override
    public void onPostExecute(Message msg) {
        dispatchMessage(msg);
    }

    /**
     * Only message 1012 with a data bundle is handled; arg1 selects how msg.obj is cast, and
     * values not listed are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1012:
                Bundle data = msg.getData();
                if (data != null) {
                    if (msg.arg1 == 4) {
                        ImageProcessor.VideoInfo clip = (ImageProcessor.VideoInfo) msg.obj;
                        handlePickedVideo(clip);
                    } else if (msg.arg1 == 5) {
                        ImageProcessor.VideoInfo clip = (ImageProcessor.VideoInfo) msg.obj;
                        handleRecordedVideo(clip);
                    } else if (msg.arg1 == 1 ||
                            msg.arg1 == 6) {
                        ImageProcessor.BitmapInfo pic = (ImageProcessor.BitmapInfo) msg.obj;
                        handleCapturedPhoto(pic);
                    } else if (msg.arg1 == 2) {
                        @SuppressWarnings("unchecked")
                        List<ImageProcessor.BitmapInfo> pics = (List<ImageProcessor.BitmapInfo>) msg.obj;
                        handlePickedPhotos(pics);
                    } else if (msg.arg1 == 8) {
                        ImageProcessor.BitmapInfo location = (ImageProcessor.BitmapInfo) msg.obj;
                        handleGeoLocation(location);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The folder is used only for files-tab uploads. When the picker gave only a URI, the content
     * is copied into the SDK temp folder and the path replaces the URI, so the presenter receives
     * a path.
     */
    private void handlePickedVideo(ImageProcessor.VideoInfo info) {
        if (info != null) {
            Log.d("binder_fragment", "onPickVideos() - succeed");
            String uploadFrom = getUploadFrom();
            BinderFolder folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }
            if (TextUtils.isEmpty(info.path) && info.uri != null) {
                // Copy the file content
                File file = CoreFileUtil.copyFileToDirectory(getContext(), info.uri,
                        SdkFactory.getBinderSdk().getResourceTempFolder());
                info.path = file.getAbsolutePath();
                info.uri = null;
            }
            if (mPresenter != null) {
                mPresenter.createVideoFile(info, folder);
            }
        }
    }

    /**
     * Folder rule as for picked videos.
     */
    private void handleRecordedVideo(ImageProcessor.VideoInfo info) {
        // Undoes the rotation lock set by takeVideo, even when info is null.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (info != null) {
            Log.d("binder_fragment", "onTakeVideo() succeed");
            String uploadFrom = getUploadFrom();
            BinderFolder folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }

            if (TextUtils.isEmpty(info.path) && info.uri != null) {
                // Copy the file content
                File file = CoreFileUtil.copyFileToDirectory(getContext(), info.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
                // With the custom recorder flag on, the path becomes the URI string even though a
                // copy was made; otherwise it is the copy's absolute path.
                info.path = Flaggr.getInstance().isEnabled(R.bool.enable_customize_video_recorder) ? info.uri.toString() : file.getAbsolutePath();
                info.uri = null;
            }

            if (mPresenter != null) {
                mPresenter.createVideoFile(info, folder);
            }
        }
    }

    /**
     * The image goes to the presenter with the files-tab folder, or no folder when the upload came
     * from chat.
     */
    private void handleCapturedPhoto(ImageProcessor.BitmapInfo info) {
        // Undoes the rotation lock set by takePhoto, even when info is null.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (info != null) {
            Log.d("binder_fragment", "onTakePhoto() succeed");
            String uploadFrom = getUploadFrom();
            BinderFolder folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }
            if (mPresenter != null) {
                mPresenter.createImageFile(info, folder);
            }
        }
    }

    /**
     * A single picture goes to createImageFile; any other count, including an empty list, goes to
     * createImageFiles. A null list is only logged.
     */
    private void handlePickedPhotos(List<ImageProcessor.BitmapInfo> pics) {
        Log.d("binder_fragment", "onPickPhotos()");
        if (pics == null) {
            Log.e("binder_fragment", "Invalid parameters pics=" + pics);
        } else {
            BinderFolder folder = null;
            String uploadFrom = getUploadFrom();
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }
            if (pics.size() == 1) {
                ImageProcessor.BitmapInfo info = pics.get(0);
                if (mPresenter != null) {
                    mPresenter.createImageFile(info, folder);
                }
            } else {
                if (mPresenter != null) {
                    mPresenter.createImageFiles(pics, folder);
                }
            }
        }
    }

    /**
     * Returns null when there are no arguments; otherwise the REQUEST_FROM value that
     * onFileEntryClick merged in.
     */
    private String getUploadFrom() {
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Requires non-null arguments. Returns null unless a "BinderFolderVO" key is present, which
     * onFileEntryClick clears before each new upload.
     */
    private BinderFolder getUploadFolder() {
        BinderFolder folder = null;
        if (super.getArguments().containsKey("BinderFolderVO")) {
            BinderFolderVO vo = (BinderFolderVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            folder = vo.toBinderFolder();
        }
        return folder;
    }

    @Override
    public void showBinderSetting(boolean visible) {

    }

    @Override
    public void openTodo(BinderTodo todo) {
        if (chatController != null &&
                chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            onTaskClick(todo);
        }
    }

    /**
     * Posts an open-detail event carrying the task on the event bus, makes the overlay visible,
     * then adds the detail fragment with an animation if it cannot be found by tag, or shows it if
     * it can. It always returns false.
     */
    public boolean onTaskClick(BinderTodo task) {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        actionEvent.setTag(task);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
        todoDetailsLayout.setVisibility(View.VISIBLE);
        Fragment todoDetail = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail == null) {
            FragmentUtil.addFragmentByIdWithAnimation(getChildFragmentManager(), mTodoDetailFragment, null,
                    TODO_DETAIL_FRAGMENT_TAG, R.id.todo_details, R.anim.push_bottom_in);
        } else {
            FragmentUtil.showFragmentWithAnimation(getChildFragmentManager(), mTodoDetailFragment, R.anim.push_bottom_in);
        }
        return false;
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoCommentsFragment.class.getName(), bundle);
    }

    @Override
    public void switchToTodo(BinderTodo task) {
        if (task != null && mUserBinder != null && task.getBinderId().equals(mUserBinder.getBinderId())) {
            onTaskClick(task);
        } else {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
        }
    }

    /**
     * Finishes the activity on phones; on other devices nothing happens here.
     */
    @Override
    public void onBinderClosed() {
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    public int getCurrentTabItem() {
        return currentViewIndex();
    }

    // index of the current page in the view pager
    protected int currentViewIndex() {
        return (viewPager == null) ? TAB_NONE : viewPager.getCurrentItem();
    }

    /**
     * Falls back to chat when there are no arguments or no target-view key.
     */
    private int getTargetTab() {
        return getArguments() != null ?
                getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_CHAT) : TAB_CHAT;
    }

    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }

        int viewIndex = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        switchToTab(viewIndex);

        BinderFeedVO feedVO = (BinderFeedVO)Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            ActionEvent evt = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(evt);
        }

        BinderTodoVO todoVO = (BinderTodoVO)Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo mCurrentTodo = todoVO.toBinderTodo();
            if (mCurrentTodo != null) {
                onTaskClick(mCurrentTodo);
            }
        }
        // The open-in extra is copied into this fragment's own arguments before checkOpenIn runs,
        // and only when the chat fragment already exists.
        if (chatFragment != null) {
            if (extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }
    }

    /**
     * The location's default file name comes from BinderPageUtil; the folder is used only for
     * files-tab uploads.
     */
    private void handleGeoLocation(ImageProcessor.BitmapInfo location) {
        Log.d("binder_fragment", "onGeoLocation()");
        if (location == null) {
            Log.e("binder_fragment", "Invalid parameters location=" + location);
        } else {
            String uploadFrom = getUploadFrom();
            BinderFolder folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }

            String defaultName = BinderPageUtil.getGeoLocationFileDefaultName(location,  getActivity());
            if (mPresenter != null) {
                mPresenter.createLocationFile(location, folder, defaultName);
            }
        }
    }

    /**
     * When the helper returns true, ACCESS_FINE_LOCATION is requested under 111, and a grant calls
     * this method again from onRequestPermissionsResult. Otherwise the location picker opens for
     * result under 10 on the caller fragment.
     */
    private void openLocation() {
        Log.d("binder_fragment", "openLocation()");
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i("binder_fragment", "Request <ACCESS_FINE_LOCATION> permission");
            super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
        } else {
            UIDevice.showAdaptiveUIForResult(getActivity(), getCallerFragment(), 10,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
        }
    }

    /**
     * Acts only when the SDK has a meet callback. It notifies the callback, then posts to the
     * current thread's handler the setup of a meet-button listener that fires the callback again
     * on re-taps while the meet tab is selected; onPageSelected clears that listener on the other
     * pages.
     */
    private void onMeetTabSelected() {
        if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
            String binderId = null;
            if (mUserBinder != null) {
                binderId = mUserBinder.getBinderId();
            }
            MXUICustomizer.getMeetTabSelectedCallback().onMeetTabSelectedCallback(binderId, this);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    meetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mSelectedTab == TAB_MEET) {
                                onMeetTabSelected();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the "unselected" callback only when the selected tab is not meet, which is why callers
     * update mSelectedTab first.
     */
    private void onMeetTabUnselected() {
        if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
            if (mSelectedTab != TAB_MEET) {
                String binderId = null;
                if (mUserBinder != null) {
                    binderId = mUserBinder.getBinderId();
                }
                MXUICustomizer.getMeetTabSelectedCallback().onMeetTabUnSelectedCallback(binderId);
            }
        }
    }

    /**
     * Follows the same permission pattern under 107. With the container flag on, the system picker
     * for any openable local file is started under 132; otherwise the built-in explorer opens with
     * REQUEST_FROM, plus the folder for files-tab requests.
     */
    protected void openLocalStorage() {
        Log.d("binder_fragment", "openLocalStorage()");
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("binder_fragment", "Request <READ_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
        } else {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                // to pick all files
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 132);
            } else {
                Bundle args = new Bundle();
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String uploadFrom = bundle.getString("REQUEST_FROM");
                args.putString("REQUEST_FROM", uploadFrom);
                if (!"CHAT".equals(uploadFrom) && "FILES".equals(uploadFrom)) {
                    // Files tab
                    args.putParcelable("BinderFolderVO", bundle.getParcelable("BinderFolderVO"));
                }
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        LocalFileExplorerFragment.class.getName(), args);
            }
        }
    }

    /**
     * Works by checking the chat button, so the switch itself happens in onCheckedChanged and
     * switchToTab.
     */
    @Override
    public void switchToChatTab() {
        radioGroup.check(R.id.btn_chat);
    }

    @Override
    public void onInviteSentSuccess() {

    }

    @Override
    public void onInviteSentFailed(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Opens the audio call only when checkMeetPreconditions reports no error; otherwise nothing is
     * shown here.
     */
    @Override
    public void navigateToAudioCall(BinderMember member) {
        if (member == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        SessionError err = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (err == null) {
            Bundle args = new Bundle();
            User peer = new UserImpl(member);
            args.putParcelable("call_peer_user", peer);
            Navigator.navigateToAudioCall(getActivity(), null, args);
        }
    }

    /**
     * Passes the invitees and a copy of this binder's VO to the meet screen under its own tag.
     */
    @Override
    public void navigateToMeet(ArrayList<EntityVO> invitees) {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        args.putInt("arg_start_meet_from", 1);
        args.putParcelable("invitees", Parcels.wrap(invitees));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(mUserBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    /**
     * Returns the parent fragment when this one is nested, so results from camera, gallery,
     * location and web-note screens go to the parent; otherwise returns this fragment.
     */
    private Fragment getCallerFragment() {
        Fragment callee = this;
        Fragment parent = getParentFragment();
        if (parent != null) {
            callee = parent;
        }
        return callee;
    }

    /**
     * Focuses on a feed. The request is kept until the binder is loaded.
     *
     * @param feedId the feed id or its sequence number
     */
    public void scrollToFeed(String feedId) {
        // A digits-only id is taken as a sequence number and resolved by the presenter, with
        // queryEntityDone finishing the job; for example "42" becomes a "feed" query for 42. Any
        // other id is posted at once as a feed event 128.
        if (!binderLoaded) {
            pendingFeedId = feedId;
            return;
        }

        pendingFeedId = null;

        if (isNumericId(feedId)) {
            queryItemIdFromSequenceId("feed", Long.valueOf(feedId));
        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(feedId);
            feed.setObjectId(mUserBinder.getBinderId());
            ActionEvent evt = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(evt);
        }
    }

    /**
     * Same deferral and sequence rule as scrollToFeed; a non-numeric id opens the page view
     * directly.
     */
    public void openPage(String pageId) {
        if (!binderLoaded) {
            pendingPageId = pageId;
            return;
        }

        pendingPageId = null;
        if (isNumericId(pageId)) {
            queryItemIdFromSequenceId("page", Long.valueOf(pageId));
        } else {
            BinderPage entity = new BinderPage();
            entity.setId(pageId);
            entity.setObjectId(mUserBinder.getBinderId());

            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, entity);
        }
    }

    public void openTodo(String todoId) {
        if (!binderLoaded) {
            pendingTodoId = todoId;
            return;
        }

        pendingTodoId = null;
        if (isNumericId(todoId)) {
            queryItemIdFromSequenceId("todo", Long.valueOf(todoId));
        } else {
            BinderTodo entity = new BinderTodo();
            entity.setId(todoId);
            entity.setObjectId(mUserBinder.getBinderId());
            openTodo(entity);
        }
    }

    /**
     * Null or empty gives false; "0042" gives true and "-1" or "4a" false. Digits beyond the long
     * range also pass here, and Long.valueOf then throws NumberFormatException in the callers.
     */
    private boolean isNumericId(String id) {
        if (StringUtils.isEmpty(id)) return false;
        return id.matches("[0-9]+");
    }

    /**
     * Forwards the schedule request to the presenter, which answers through
     * navigatorToScheduleMeet.
     */
    public void onScheduleMeetPressed() {
        if (mPresenter != null) {
            mPresenter.preScheduleMeet();
        }
    }

    @Override
    public void updateViews() {

    }

    @Override
    public void setBinderCover(String coverPath) {
    }

    @Override
    public void updateCallButton(boolean visible) {

    }

    /**
     * Each member becomes a VO holding only its object and item ids. The topic is the binder's
     * display title, and in-screen invitations are turned off.
     */
    @Override
    public void navigatorToScheduleMeet(List<BinderMember> members) {
        if (mUserBinder != null) {
            ArrayList<EntityVO> invitees = new ArrayList<>();
            for (BinderMember member : members) {
                BinderMemberVO binderMemberVO = new BinderMemberVO();
                binderMemberVO.setObjectId(member.getObjectId());
                binderMemberVO.setItemId(member.getId());
                invitees.add(binderMemberVO);
            }

            Bundle args = new Bundle();
            args.putInt("schedule_type", 1);
            args.putString("original_binder_id", mUserBinder.getBinderId());
            args.putBoolean("invitation_feature_enabled", false);
            args.putParcelable("invitees", Parcels.wrap(invitees));
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(mUserBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            args.putString("input_topic", BinderUtil.getDisplayTitle(mUserBinder));
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ScheduleMeetFragment.class, args);
        }
    }

    @Override
    public void updateMembersCount(int count) {
    }

    /**
     * While the SDK config disables tabs, enable requests are turned into disable; disabling
     * always goes through.
     */
    @Override
    public void setViewPagerScrollEnable(boolean isEnable) {
        if (isEnable && chatConfig != null && !chatConfig.isTabsEnabled()) {
            isEnable = false;
        }
        if (viewPager != null) {
            viewPager.setScrollEnable(isEnable);
        }
    }

    /**
     * Does nothing when no alert listener exists, including after the alert was cancelled.
     */
    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    /**
     * An SDK delete listener takes precedence; otherwise the activity is finished on phones only.
     */
    @Override
    public void onBinderDeleted() {
        if (chatController != null &&
                chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * The flag is set first, so the replayed calls run instead of queueing again, and each one
     * clears its own pending field.
     */
    @Override
    public void onBinderLoaded() {
        binderLoaded = true;
        if (pendingFeedId != null) {
            scrollToFeed(pendingFeedId);
        }

        if (pendingPageId != null) {
            openPage(pendingPageId);
        }

        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    @Override
    public void queryEntityDone(EntityBase entity) {
        if (entity != null) {
            if (entity instanceof BinderPage) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(mUserBinder.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, entity);
            } else if (entity instanceof BinderTodo) {
                openTodo((BinderTodo)entity);
            } else if (entity instanceof BinderFeed) {
                ActionEvent evt = new ActionEvent(entity, 128);
                BusProvider.getInstance().post(evt);
            }
        }
    }

    private void queryItemIdFromSequenceId(String type, long sequenceId) {
        if (mPresenter != null) {
            mPresenter.queryItemIdFromSequenceId(type, sequenceId);
        }
    }

    /**
     * Serves a fixed list of container views that already exist. instantiateItem returns the view
     * itself as the page key without adding it to the container, destroyItem removes nothing, and
     * isViewFromObject compares by identity. getViewAt returns null for an empty list, while a
     * position out of range throws.
     */
    private static class TabPagerAdapter extends PagerAdapter {
        private List<View> views;

        public TabPagerAdapter(List<View> views) {
            this.views = views;
        }

        public View getViewAt(int position) {
            if (views == null || views.isEmpty()) {
                return null;
            }
            return views.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
