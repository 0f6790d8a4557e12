/*
 * Classifies incoming intents by the query parameters of their data URI and acts on meet-join
 * links. getUriAction maps a URI to a URIAction; process reacts only to JOIN_MEET, showing a
 * progress HUD and calling joinMeet. joinMeet joins as the signed-in user, or anonymously when
 * nobody is logged in. If the SDK user is not yet online, it re-posts itself every second through
 * the shared handler. The static handler and retryCount hold this retry state across calls.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

/**
 * belrazo scheme uri parser
 */
public class MXSchemeHandler {
    private static final String TAG = MXSchemeHandler.class.getSimpleName();

    public static final String EXTRA_SRC_INTENT = "srcIntent";
    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, so the
     * HUD and the retries run on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * This counter is shared by every pending join. It resets to zero on an online attempt or when
     * retries run out.
     */
    private static int retryCount = 0;

    public enum URIAction {
        NONE,
        VIEW,
        JOIN_BINDER,
        JOIN_MEET,
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL, // binder id
        MEET_SCHEDULE,
    }

    public static final String EXTRA_USER_NAME = "username";

    public static String scheme = "belrazo";

    private MXSchemeHandler() {
    }

    /**
     * Returns true only when a meet join was started. Every other action, including ones
     * getUriAction recognizes, yields false and is left to the caller.
     */
    public static boolean process(Context context, Intent intent) {
        boolean res = false;

        if (null == intent) {
            Log.w(TAG, "process(), intent is empty");
            return res;
        }

        URIAction action = getUriAction(intent);
        switch (action) {
            case JOIN_MEET:
                // The HUD is posted, so it appears after the current message. joinMeet dismisses
                // it on join success, join failure or when retries run out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MXProgressHUD.show(context, ApplicationDelegate.getString(R.string.Joining));
                    }
                });

                // The username may be null; it is used only by the anonymous join path.
                String username = intent.getStringExtra(EXTRA_USER_NAME);
                joinMeet(context, username, intent);

                res = true;
                break;
            default:
                break;
        }

        return res;

    }

    private static void joinMeet(final Context context, final String username, final Intent intent) {
        if (context == null || intent == null) {
            Log.w(TAG, "joinMeet(), <context> or <intent> cannot be null!");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String session_key = uri.getQueryParameter("sessioncode");
        Log.i(TAG, "joinMeet(), session_key = {}", session_key);

        if (ApplicationDelegate.isLoggedIn()) {
            // Retry trace: each offline check increments the count, and counts 1 to 5 schedule
            // another check one second later. The sixth consecutive offline check makes the count
            // 6, which is over 5, so it gives up with an alert after about five seconds.
            if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {//<State error>, try again.
                retryCount++;
                if (retryCount > 5) {
                    Log.w(TAG, "joinMeet: try 5 times, failed!");
                    retryCount = 0;
                    MXProgressHUD.dismiss();
                    MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Err_User_Not_Online), null);
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MXSchemeHandler.joinMeet(context, username, intent);
                    }
                }, 1000);
            } else {
                retryCount = 0;

                // A failed signed-in join dismisses the HUD and shows an alert asking the user to
                // check the meet ID.
                LiveMeetManager.getInst().joinMeet(session_key, new LiveMeetManager.OnMeetJoinCallback() {
                    @Override
                    public void onMeetJoined(String meetId) {
                        Log.i(TAG, "onMeetJoined(), meetId={}", meetId);

                        MXProgressHUD.dismiss();
                        Navigator.navigateToMeet(context, null);
                    }

                    @Override
                    public void onMeetJoinFailed(int errCode, String errMsg) {
                        Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);

                        MXProgressHUD.dismiss();
                        MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                    }
                }, null);
            }
        } else {
            // An anonymous join needs no online check. On failure it only dismisses the HUD,
            // without an alert.
            LiveMeetManager.getInst().joinSessionAsAnonymousForApp(session_key, username, new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String meetId) {
                    Log.i(TAG, "onMeetJoined(), meetId={}", meetId);

                    MXProgressHUD.dismiss();
                    Navigator.navigateToMeet(context, null);
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);

                    MXProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * The checks run in a fixed order, so the first match wins. For example,
     * action=view&token=a&sessioncode=b gives VIEW, not JOIN_MEET, while action=view without a
     * token falls through to the sessioncode check. "view" and "join" match in any case, but
     * "add_contact" and "meetschedule" must match exactly.
     */
    public static URIAction getUriAction(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return URIAction.NONE;
        }

        String action = uri.getQueryParameter("action");

        Log.i(TAG, "getUriAction(), action = " + action);

        if ("view".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return URIAction.VIEW;
            }
        }

        if ("join".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return URIAction.JOIN_BINDER;
            }
        }

        if ("add_contact".equals(action)) {
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return URIAction.ADD_CONTACT;
            }
        }

        // Unlike the other actions, meetschedule needs no token.
        if ("meetschedule".equals(action)) {
            return URIAction.MEET_SCHEDULE;
        }

        String session_key = uri.getQueryParameter("sessioncode");
        if (!TextUtils.isEmpty(session_key)) {
            return URIAction.JOIN_MEET;
        }

        String binder_id = uri.getQueryParameter("binderid");
        if (!TextUtils.isEmpty(binder_id)) {
            return URIAction.VIEW_FROM_DIGEST_EMAIL;
        }

        return URIAction.NONE;
    }
}
