/*
 * Launches the app's screens from anywhere through static helpers, and keeps a registry that maps
 * integer activity codes to activity classes. The static initializer fills the registry at class
 * load, and putActivity can replace or add entries later; navigateToStack, navigateToCategories
 * and both callee pickers resolve their target through it. Most navigate methods return early on a
 * null context, obtain the intent from the target activity's own static factory, merge any caller
 * extras, and call startActivity. The call and ring entry points first ask LiveMeetManager whether
 * a meet, ring or call is already active, and start nothing if one is.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.AbsWebBrowserActivity;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallActivity;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.call.uc.dialpad.MobileContactsFragment;
import com.belrazo.binder.ui.contacts.CallContactsFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * This class provides several static method that navigate to first level screens.
 * E.g. BinderActiviy from MainActivity.
 *
 */
public class Navigator {

    /**
     * Integer keys into activityClasses; they are also the codes callers pass to getActivity and
     * putActivity.
     */
    public static final int BINDER_ACTIVITY = 0;
    public static final int BINDER_SEARCH_ACTIVITY = 1;
    public static final int FILE_BROWSER_ACTIVITY = 2;
    public static final int INVITE_ACTIVITY = 3;
    public static final int LIVE_MEET_ACTIVITY = 4;
    public static final int MEET_RING_ACTIVITY = 5;
    public static final int MULTI_IMAGE_PICKER_ACTIVITY = 6;
    public static final int PAGER_ACTIVITY = 7;
    public static final int STACK_ACTIVITY = 8;
    public static final int WEB_CLIP_ACTIVITY = 9;
    public static final int WEB_NOTE_ACTIVITY = 10;
    public static final int SPLASH_ACTIVITY = 11;
    public static final int SIP_CALL_ACTIVITY = 12;
    public static final int SIP_INCOMING_CALL_ACTIVITY = 13;
    public static final int CATEGORIES_ACTIVITY = 15;
    public static final int CALL_ACTIVITY = 16;
    public static final int INCOMING_CALL_ACTIVITY = 17;
    public static final int TODO_DETAIL_ACTIVITY = 18;
    public static final int AUDIO_CALL_ACTIVITY = 19;
    public static final int LOGIN_ACTIVITY = 20;
    public static final int WEB_BROWSER_ACTIVITY = 21;

    /**
     * Shared, mutable registry read by several navigate methods; a put with a code already present
     * replaces the earlier class, so a later putActivity(STACK_ACTIVITY, X) makes navigateToStack
     * and the callee pickers launch X.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<>();
    private static final String tag = Navigator.class.getSimpleName();

    static {
        // SPLASH_ACTIVITY, SIP_CALL_ACTIVITY, SIP_INCOMING_CALL_ACTIVITY and WEB_BROWSER_ACTIVITY
        // are given no class here, so getActivity returns null for them until putActivity
        // registers one.
        activityClasses.put(BINDER_ACTIVITY, BinderActivity.class);
        activityClasses.put(BINDER_SEARCH_ACTIVITY, BinderSearchActivity.class);
        activityClasses.put(FILE_BROWSER_ACTIVITY, MXFileBrowserActivity.class);
        activityClasses.put(INVITE_ACTIVITY, InviteActivity.class);
        activityClasses.put(LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
        activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
        activityClasses.put(MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
        activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
        activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
        activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
        activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);

        activityClasses.put(CATEGORIES_ACTIVITY, CategoriesActivity.class);
        activityClasses.put(CALL_ACTIVITY, UCCallActivity.class);
        activityClasses.put(AUDIO_CALL_ACTIVITY, AudioCallActivity.class);
        activityClasses.put(INCOMING_CALL_ACTIVITY, IncomingCallActivity.class);
        activityClasses.put(TODO_DETAIL_ACTIVITY, TodoDetailActivity.class);
        activityClasses.put(LOGIN_ACTIVITY, LoginActivity.class);
    }

    /**
     * Returns the registered class, or null for a code with no entry, because SparseArray.get
     * yields null for a missing key; callers such as navigateToCategories check for that.
     */
    public static Class getActivity(int activityCode) {
        return activityClasses.get(activityCode);
    }

    /**
     * Registers or overrides the class for a code; because the map is static, the change affects
     * every later navigation in the process.
     */
    public static void putActivity(int activityCode, Class theClass) {
        activityClasses.put(activityCode, theClass);
    }

    /**
     * Navigates to BinderActivity for the given Binder.
     *
     * @param context  the context
     * @param oneBinder the Binder object
     */
    public static void navigateToChat(Context context, UserBinderVO oneBinder) {
        Log.i(tag, "navigateToBinder, context = {}, value = {}", context, oneBinder);
        // Delegates with null extras, so only the wrapped binder is added to the intent; the
        // delegate logs the same message again.
        navigateToChat(context, oneBinder, null);
    }

    /**
     * Navigates to BinderActivity for the given Binder.
     *
     * @param context the context
     * @param oneBinder the Binder object
     * @param extras extras added to the start intent, may be null
     */
    public static void navigateToChat(Context context, UserBinderVO oneBinder, Bundle extras) {
        Log.i(tag, "navigateToBinder, context = {}, value = {}", context, oneBinder);
        // A null context cannot start an activity, so the call is silently dropped after logging.
        if (context == null) {
            return;
        }
        Intent intent = BinderActivity.getStartIntent(context);
        // The binder is wrapped with Parceler under the simple class name as key, which is the key
        // BinderActivity is expected to unwrap.
        intent.putExtra(UserBinderVO.class.getSimpleName(), Parcels.wrap(oneBinder));
        if (extras != null) {
            // Caller extras are merged after the binder, so an extra with the same key would
            // replace the wrapped binder.
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Navigates to BinderActivity for the given Binder.
     *
     * @param context the context
     * @param oneBinder the Binder object
     * @param tab the tab that the activity will go to
     * @param extras extras added to the start intent, may be null
     */
    public static void navigateToChat(Context context, UserBinderVO oneBinder, int tab, Bundle extras) {
        Log.i(tag, "navigateToBinder, context = {}, value = {}", context, oneBinder);
        if (context == null) {
            return;
        }
        Intent intent = BinderActivity.getStartIntent(context);
        intent.putExtra(UserBinderVO.class.getSimpleName(), Parcels.wrap(oneBinder));

        // The tab is stored before the caller extras are merged, so an "arg_jump_to_tab" entry in
        // extras overrides the tab argument; for example tab 2 with extras holding 3 opens tab 3.
        intent.putExtra("arg_jump_to_tab", tab);
        if (extras != null) {
            intent.putExtras(extras);
        }
            context.startActivity(intent);
    }


    /**
     * Same as navigateToNewPrivateChatWithCategory with a category sequence of 0.
     */
    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        Log.i(tag, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForPrivateChat(context, inviteesVO, 0);
        context.startActivity(intent);
    }

    public static void navigateToNewPrivateChatWithCategory(Context context, InviteesVO inviteesVO, long categorySequence) {
        Log.i(tag, "navigateToNewPrivateChatWithCategory, context = {}, inviteesVO = {}, categorySequence = {}", context, inviteesVO, categorySequence);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForPrivateChat(context, inviteesVO, categorySequence);
        context.startActivity(intent);
    }

    /**
     * Passes extras into the factory instead of merging them afterwards, and adds the call under
     * "call_item" only when one is given, so a null callItem leaves that key unset.
     */
    public static void navigateToAudioCall(Context context, Meet callItem, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = AudioCallActivity.getStartIntent(context, extras);
        if (callItem != null) {
            intent.putExtra("call_item", callItem);
        }
        context.startActivity(intent);
    }

    public static void navigateToCall(Context context, Call callItem, Bundle extras) {
        if (context == null) {
            return;
        }
        // The call is handed to the factory, and extras are merged afterwards, so they can
        // override keys the factory set.
        Intent intent = UCCallActivity.getStartIntent(context, callItem);
        if (extras != null)
            intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void navigateToIncomingCall(Context context, Call callItem, Bundle extras) {
        // The busy check runs before the context check, so while a meet, ring or call is active
        // the incoming-call screen is never shown and only a warning is logged.
        if (LiveMeetManager.isMeetInProgress() || LiveMeetManager.isAlreadyRinging() || LiveMeetManager.isCallActive()) {
            Log.w(tag, "navigateToIncomingCall: meet existing");
            return;
        }

        Log.i(tag, "navigateToIncomingCall");
        if (context == null) {
            return;
        }

        // Starts from the given context without adding FLAG_ACTIVITY_NEW_TASK here, so any such
        // flag must come from IncomingCallActivity.getStartIntent.
        Intent intent = IncomingCallActivity.getStartIntent(context, callItem);
        if (extras != null)
            intent.putExtras(extras);

        context.startActivity(intent);
    }

    public static void navigateToRing(Context context, UserBinder binderVO, RingManager.RingType type) {
        if (LiveMeetManager.isMeetInProgress() || LiveMeetManager.isAlreadyRinging() || LiveMeetManager.isCallActive()) {
            Log.w(tag, "navigateToRing: meet existing");
            // When already busy, the binder's session key is handed to
            // LiveMeetManager.checkReceivedCall instead of opening a second ring screen; this
            // happens even if the context is null.
            LiveMeetManager.checkReceivedCall(binderVO.getSessionKey());
            return;
        }

        Log.i(tag, "navigateToRing");
        if (context == null) {
            return;
        }

        Intent intent = MeetRingActivity.getStartIntent(context);
        // setFlags replaces any flags the factory set, leaving only NEW_TASK, which Android
        // requires when starting an activity from a non-Activity context such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The UserBinder entity is copied into a UserBinderVO, because the ring screen reads a
        // Parceler-wrapped UserBinderVO under its simple class name.
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binderVO);
        intent.putExtra(UserBinderVO.class.getSimpleName(), Parcels.wrap(userBinderVO));
        // The ring type enum travels as a plain extra under "ring_type".
        intent.putExtra("ring_type", type);
        context.startActivity(intent);
    }

    public static void navigateToSearchResult(Context context, UserBinder binder, String folderId, int jumpToTab, BinderFeed feed, BinderTodo todo) {
        Log.i(tag, "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}", context, binder, folderId, jumpToTab, todo);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForSearch(context, binder, folderId, jumpToTab, feed, todo);
        context.startActivity(intent);
    }

    public static void navigateToBinder(Context context, UserBinder binder) {
        Log.i(tag, "navigateToBinder, context = {}", context);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForOpenBinder(context, binder);
        context.startActivity(intent);
    }

    public static void navigateToCreateBinder(Context context) {
        Log.i(tag, "navigateToCreateBinder, context = {}", context);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForCreateBinder(context);
        context.startActivity(intent);
    }

    public static void navigateToFirstUserExperience(Context context) {
        Log.i(tag, "navigateToFirstUserExperience, context = {}", context);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForFirstUserExperience(context);
        context.startActivity(intent);
    }

    public static void navigateToTimeline(Context context, Intent srcIntent) {
        Log.i(tag, "navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);
        if (context == null) {
            return;
        }
        Intent intent = MainActivity.getStartIntentForTimeline(context, srcIntent);
        context.startActivity(intent);
    }

    public static void navigateToLogin(Context context, Intent srcIntent) {
        Log.i(tag, "navigateToLogin, context = {}, srcIntent = {}", context, srcIntent);
        if (context == null) {
            return;
        }
        Intent intent = LoginActivity.getStartIntent(context, srcIntent);
        context.startActivity(intent);
    }

    public static void navigateToLoginAfterSignedOut(Context context, Intent srcIntent) {
        Log.i(tag, "navigateToLoginAfterSignedOut, context = {}", context);
        if (context == null) {
            return;
        }
        // Picks the factory overload by srcIntent: with null only the signed-out start intent is
        // built, otherwise the source intent is passed along as well.
        Intent intent = srcIntent == null ? LoginActivity.getStartIntentForSignedOut(context) : LoginActivity.getStartIntentForSignedOut(context, srcIntent);
        context.startActivity(intent);
    }

    public static void navigateToGlobalSearch(Context context) {
        Log.i(tag, "navigateToGlobalSearch, context = {}", context);
        if (context == null) {
            return;
        }
        Intent intent = GlobalSearchActivity.getStartIntent(context);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param binder
     * @param entity  the entity need instanceof BinderPage or BinderFile.
     */
    public static void navigateToPageView(Context context, BinderObject binder, EntityBase entity) {
        Log.i(tag, "navigateToPageView()");
        // Only pages and files can be shown in the pager; any other entity, and also null because
        // instanceof is false for null, logs a warning and returns before the context is even
        // checked.
        if ((entity instanceof BinderPage || entity instanceof BinderFile) == false) {
            Log.w(tag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = PagerActivity.getStartIntent(context, binder, entity);
        context.startActivity(intent);
    }

    public static void navigateToCommentAtPageView(Context context,
                                                   BinderObject binder,
                                                   BinderFolder folder,
                                                   EntityBase entity) {
        Log.i(tag, "navigateToCommentAtPageView()");
        if ((entity instanceof BinderPage || entity instanceof BinderFile) == false) {
            Log.w(tag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context == null) {
            return;
        }
        // Same checks as navigateToPageView, but the pager opens the comment view and also
        // receives the folder.
        Intent intent = PagerActivity.getCommentAtPageStartIntent(context, binder, folder, entity);
        context.startActivity(intent);
    }

    public static void navigateToAnnotationAtPageView(Context context, BinderObject binder, EntityBase entity, boolean callFromAnnotationSDK) {
        Log.i(tag, "navigateToAnnotationAtPageView()");
        if ((entity instanceof BinderPage || entity instanceof BinderFile) == false) {
            Log.w(tag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context == null) {
            return;
        }
        // The flag tells PagerActivity whether the request came through the annotation SDK; it is
        // passed through unchanged.
        Intent intent = PagerActivity.getAnnotationAtPageStartIntent(context, binder, entity, callFromAnnotationSDK);
        context.startActivity(intent);
    }

    public static void navigateToSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(tag, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context == null) {
            return;
        }
        // The three signature helpers differ only in the stage passed: SIGN here, VIEW and
        // PREPARING below; none of them checks the entity type, since a SignatureFile is always
        // passed.
        Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                signatureFile, PagerActivity.ViewSignStage.SIGN, callFromAnnotationSDK);
        context.startActivity(intent);
    }

    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(tag, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context == null) {
            return;
        }
        Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                signatureFile, PagerActivity.ViewSignStage.VIEW, callFromAnnotationSDK);
        context.startActivity(intent);
    }

    public static void navigateToContinuePrepareSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(tag, "navigateToContinuePrepareSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context == null) {
            return;
        }
        Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                signatureFile, PagerActivity.ViewSignStage.PREPARING, callFromAnnotationSDK);
        context.startActivity(intent);
    }

    public static void navigateToEditAtPageView(Context context, BinderObject binder, EntityBase entity, boolean callFromAnnotationSDK) {
        Log.i(tag, "navigateToEditAtPageView()");
        if ((entity instanceof BinderPage || entity instanceof BinderFile) == false) {
            Log.w(tag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context == null) {
            return;
        }
        // Opens the pager in edit mode after the same page-or-file and null-context checks as the
        // other pager entries.
        Intent intent = PagerActivity.getEditAtPageStartIntent(context, binder, entity, callFromAnnotationSDK);
        context.startActivity(intent);
    }

    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binder, EntityBase entity) {
        Log.i(tag, "navigateToAutoRecordingAtPageView()");
        if ((entity instanceof BinderPage || entity instanceof BinderFile) == false) {
            Log.w(tag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context == null) {
            return;
        }
        // Same guards as the other pager entries; this one opens the page with auto recording.
        Intent intent = PagerActivity.getAutoRecordingAtPageStartIntent(context, binder, entity);
        context.startActivity(intent);
    }

    public static void navigateToMeet(Context context, Bundle bundle) {
        if (context == null) {
            return;
        }
        // The bundle goes directly to LiveMeetActivity's factory; nothing is merged afterwards.
        Intent intent = LiveMeetActivity.getStartIntent(context, bundle);
        context.startActivity(intent);
    }

    /**
     * Clear top activities belong to meet flow.
     */
    public static void clearTopActivitiesInMeet() {
        // Uses the application context, so no activity reference is needed and the method can be
        // called from anywhere.
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(context, LiveMeetActivity.class);
        // NEW_TASK is required because the application context is not an Activity; CLEAR_TOP
        // closes every activity above an existing LiveMeetActivity in its task and brings that
        // instance forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Exits and removes the task from the recent tasks.
     *
     * @param context
     */
    public static void finishAndClearTask(Context context) {
        // The exit and the removal from recent tasks are carried out by ExitActivity; this method
        // only forwards the context.
        ExitActivity.exitAndClearFromRecentTasks(context);
    }

    /**
     * Navigates to LiveMeetActivity with specific panel id and orientation.
     */
    public static void navigateToMeet(Context context, int panelId, int orientation) {
        if (context == null) {
            return;
        }
        // Unlike the bundle overload, the factory builds the meet intent from a panel id and an
        // orientation.
        Intent intent = LiveMeetActivity.getStartIntent(context, panelId, orientation);
        context.startActivity(intent);
    }

    public static void navigateToBinderSearch(Context context, BinderObject binder) {
        Log.i(tag, "navigateToBinderSearch()");
        if (context == null) {
            return;
        }
        // Opens search scoped to the given binder object.
        Intent intent = BinderSearchActivity.getStartIntent(context, binder);
        context.startActivity(intent);
    }

    public static void navigateToBilling(Context context) {
        Log.i(tag, "navigateToBilling()");
        if (context == null) {
            return;
        }
        // No intent is built here; launching BillingActivity is left to UIDevice.showAdaptiveUI.
        UIDevice.showAdaptiveUI(context, BillingActivity.class);
    }

    public static void navigateToStack(Context context, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        // Resolves the stack activity through the registry, so a class swapped in by putActivity
        // is honored here.
        Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));
        // Always requests full screen for the hosted fragment.
        intent.putExtra("force_fullscreen", true);
        String clazzName = fragmentClazz.getName();
        // The fragment class is passed by name, not instance, so the stack activity can create the
        // fragment itself.
        if (!TextUtils.isEmpty(clazzName)) {
            intent.putExtra("primary_fragment_clazz", clazzName);
        }
        if (bundle != null) {
            // Arguments meant for the hosted fragment travel as one nested bundle under
            // "primary_fragment_args".
            intent.putExtra("primary_fragment_args", bundle);
        }
        context.startActivity(intent);
    }

    public static void navigateToDialpad(Context context, Bundle args) {
        // Passes MXStackActivity directly rather than reading the registry, so a class registered
        // for STACK_ACTIVITY is not used for the dial pad.
        UIDevice.showAdaptiveUI(context, MXStackActivity.class, DialpadFragment.class, args);
    }

    public static void navigateToCategories(Context context, boolean showBack) {
        Log.i(tag, "navigateToCategories()");
        // The categories screen is looked up in the registry, so an app can replace it with
        // putActivity; a missing entry logs a warning and returns.
        Class cl = getActivity(CATEGORIES_ACTIVITY);
        if (cl == null) {
            Log.w(tag, "navigateToCategories(), cannot find CATEGORIES_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, cl);
        intent.putExtra("showBack", showBack);
        // NEW_TASK is added with addFlags, so the flags already on the intent are kept, and the
        // screen can also be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void selectCallee(Context context, Fragment fragment) {
        Log.i(tag, "selectCallee");
        Bundle args = new Bundle();
        args.putBoolean("select_callee", true);
        // The contacts picker is started for a result on behalf of the given fragment with request
        // code 121, the same code selectBelrazoCallee uses; "select_callee" puts the picker in
        // selection mode.
        UIDevice.showAdaptiveUIForResult(context, fragment, 121, getActivity(STACK_ACTIVITY), MobileContactsFragment.class.getName(), args);
    }

    public static void selectBelrazoCallee(Context context, Fragment fragment) {
        Log.i(tag, "selectBelrazoCallee");
        Bundle args = new Bundle();
        args.putBoolean("select_callee", true);
        // Organization membership and name are read from the profile singleton at call time, so
        // the picker sees the profile as it is when the method runs.
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        args.putBoolean("is_org_member", myProfileInteractor.isOrgMember());
        args.putString("org_name", myProfileInteractor.getOrgName());

        // Hosts CallContactsFragment rather than MobileContactsFragment, inside the registered
        // stack activity.
        UIDevice.showAdaptiveUIForResult(context, fragment, 121, getActivity(STACK_ACTIVITY), CallContactsFragment.class.getName(), args);
    }

    public static void navigateToWebBrowser(Context context, String url) {
        Log.i(tag, "navigateToWebBrowser");
        // The intent comes from AbsWebBrowserActivity's factory; the WEB_BROWSER_ACTIVITY code is
        // not consulted.
        Intent intent = AbsWebBrowserActivity.getStartIntent(context, url);
        context.startActivity(intent);
    }
}
