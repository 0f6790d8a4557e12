/*
 * Hosts one meeting session in a single fragment container and turns the meeting controller's UI
 * actions into app navigation. It reads the session from the launching intent and creates a
 * controller for it. It registers callbacks for the floating view, the normal view, member
 * profiles, invites, and ending the meet, and then shows the fragment the controller builds. If
 * there is no session, no controller or no fragment, the screen finishes. Invited users come back
 * through onActivityResult under the request code used by startSelectUser. The controller is
 * cleaned up when the screen is destroyed.
 */
package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.ContextWrapper;
import com.obvivex.betalksdk.common.EventListener;
import com.obvivex.betalksdk.meet.controller.MeetSessionConfig;
import com.obvivex.betalksdk.meet.controller.MeetSessionController;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.activity.ContactDetailActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.R;

import java.util.ArrayList;

public class MeetSessionActivity extends BasicActivity {
    private static final String TAG = MeetSessionActivity.class.getSimpleName();
    private static final String EXTRA_MEET_SESSION = "meetSession";

    /**
     * Null until showMeetFragment builds it, and set back to null in onDestroy; onActivityResult
     * skips its work while it is null.
     */
    private MeetSessionController mMeetSessionController = null;

    /**
     * The session travels in the intent as a parcelable, so onCreate gets its own copy back under
     * the same key.
     */
    public static void launch(Activity activity, MeetSession meetSession) {
        Intent intent = new Intent(activity, MeetSessionActivity.class);
        intent.putExtra(EXTRA_MEET_SESSION, meetSession);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the meeting library's wrapper before the activity uses
        // it.
        super.attachBaseContext(ContextWrapper.wrap(newBase, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_only);

        Intent intent = getIntent();
        // Without a session extra there is nothing to show, so the screen closes at once.
        if (intent.hasExtra(EXTRA_MEET_SESSION)) {
            MeetSession meetSession = intent.getParcelableExtra(EXTRA_MEET_SESSION);
            showMeetFragment(meetSession);
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Meeting hints are turned off while this screen is in front and turned back on in
        // onPause, so the flag follows visibility.
        ImUtils.getInstance().setIsMeetHintAllowed(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImUtils.getInstance().setIsMeetHintAllowed(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMeetSessionController != null) {
            // Releases the controller's resources; nulling it makes later result callbacks return
            // early.
            mMeetSessionController.cleanup();
            mMeetSessionController = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is ignored if there is no data, if the controller is gone, or if it holds no
        // session.
        if (data == null || mMeetSessionController == null || mMeetSessionController.getMeetSession() == null) {
            return;
        }

        switch (requestCode) {
            // 2000 is the request code that startSelectUser passes when it opens the user picker.
            case 2000:
                if (resultCode == RESULT_OK) {
                    ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("users");
                    // Maps each picked user to their id; three picked users give a list of three
                    // ids, in the same order.
                    ArrayList<String> uniqueIds = new ArrayList<String>(users.size());
                    for (User user : users) {
                        uniqueIds.add(user.getUserNID());
                    }

                    // Invites go to the current organisation. The outcome is only logged, and a
                    // failure does not tell the user.
                    mMeetSessionController.getMeetSession().inviteParticipants(ImUtils.getInstance().getOrgId(), uniqueIds, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            NSMeapLogger.i(TAG, "Invite members successfully");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            NSMeapLogger.w(TAG, "Failed to invite members, errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    private void showMeetFragment(final MeetSession meetSession) {
        Fragment fragment = null;
        // A null session skips every setup step, so fragment stays null and the screen finishes
        // below.
        if (meetSession != null) {
            // Registered before the controller is created, so a meeting that ends closes this
            // screen through onMeetEnded.
            meetSession.setOnMeetEndedEventListener(new EventListener<Void>() {
                @Override
                public void onEvent(Void event) {
                    onMeetEnded(meetSession);
                }
            });

            mMeetSessionController = ImUtils.getInstance().createMeetSessionController(meetSession);

            if (mMeetSessionController != null) {
                MeetSessionConfig config = new MeetSessionConfig();
                // Recording is turned off for sessions started from this screen.
                config.setRecordingEnabled(false);
                mMeetSessionController.setMeetSessionConfig(config);

                // Each action listener sends one controller button to a private method of this
                // activity; the view argument is not used.
                mMeetSessionController.setSwitchToFloatingViewActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View actionView, Void action) {
                        MeetSessionActivity.this.switchToFloating();
                    }
                });
                mMeetSessionController.setSwitchToNormalViewActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View actionView, Void action) {
                        MeetSessionActivity.this.switchToNormal(meetSession);
                    }
                });
                mMeetSessionController.setMemberProfileActionListener(new ActionListener<com.obvivex.betalksdk.common.model.User>() {
                    @Override
                    public void onAction(View actionView, com.obvivex.betalksdk.common.model.User user) {
                        MeetSessionActivity.this.openMemberProfile(user);
                    }
                });
                mMeetSessionController.setInviteMemberActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View actionView, Void action) {
                        MeetSessionActivity.this.startSelectUser();
                    }
                });
                mMeetSessionController.setEndOrLeaveMeetActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View actionView, Void action) {
                        MeetSessionActivity.this.endOrLeaveMeet(meetSession);
                    }
                });

                fragment = mMeetSessionController.createMeetFragment();
            }
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    private void onMeetEnded(MeetSession meetSession) {
        // Only participants who are not the host see the "meeting ended" toast; the host is
        // already the one ending it.
        if (!meetSession.getMeet().getHost().isMyself()) {
            NSMeapToast.showToast(this, R.string.meet_ended);
        }
        // Finishes this particular instance, not whatever activity is on top.
        AppManager.getAppManager().finishActivity(MeetSessionActivity.this);
    }

    private void switchToFloating() {
        // Switching to the floating view closes this screen; the meeting itself is not ended here.
        AppManager.getAppManager().finishActivity();
    }

    private void switchToNormal(MeetSession meetSession) {
        // Returning to the normal view opens a new instance of this screen with the same session.
        MeetSessionActivity.launch(MeetSessionActivity.this, meetSession);
    }

    private void openMemberProfile(com.obvivex.betalksdk.common.model.User user) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        // The contact screen receives the meeting member's unique id under the "nid" key.
        intent.putExtra("nid", user.getUniqueId());
        AppManager.getAppManager().startActivity(this, intent, "");
    }

    private void endOrLeaveMeet(final MeetSession meetSession) {
        // The host is asked to confirm ending the meet, while any other member is asked to confirm
        // leaving it.
        int resId = meetSession.getMeet().getHost().isMyself() ? R.string.end_meet_confirm : R.string.leave_meet_confirm;
        createAlertDialog(this, resId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is sent until the user confirms. Cancelling, or tapping outside
                        // the dialog, leaves the meeting as it is.
                        meetSession.endOrLeaveMeet(new ApiCallback<String>() {
                            @Override
                            public void onCompleted(String result) {
                                NSMeapLogger.i(TAG, "End or leave meet successfully");
                                // The local meet record is deleted only after the server call
                                // succeeds. On error it is only logged and the screen stays open.
                                ImUtils.getInstance().deleteMeet(meetSession.getMeet());
                                AppManager.getAppManager().finishActivity(MeetSessionActivity.this);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                NSMeapLogger.w(TAG, "Failed to end or leave meet, errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show();
    }

    private void startSelectUser() {
        try {
            // Any failure while loading the current user is caught below, so the picker is not
            // opened and the error is only logged.
            User currentUser = UcLibrayDBUtils.getInstance(this).getUser(UcManager.getInstance(this).getUserNid());
            Intent intent = new Intent(this, SelectUserActivity.class);
            // Executives can be picked only when the current user is an executive. For a
            // non-executive user, disableExecutive is true.
            intent.putExtra("disableExecutive", currentUser.isExecutive() ? false : true);
            AppManager.getAppManager().startActivityForResult(this, intent, 2000, "");
        } catch (Exception e) {
            e.printStackTrace();
            NSMeapLogger.e("Load current user failed. " + e.toString());
        }
    }
}
