/*
 * Binds a meet presenter to views from one layout and keeps the two in step. onCreate makes the
 * presenter, registers on the meet bus and sets up the file-share helper, whose callbacks forward
 * each pick to a presenter share call. onCreateView finds the views and wires each control to a
 * presenter call, and onViewCreated attaches this view so the presenter can report state back
 * through the LiveMeetView methods. The participant list is rebuilt from LiveMeetManager on each
 * change, as two parallel lists: participants for taps and labels for display. Teardown runs in
 * reverse: the view is detached first, then the bus, helper and presenter are released.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.hardware.MXAudioManager;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.fileshare.MeetPagerPresenterImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a running meet, handed to the host by MeetSessionController.createMeetFragment:
 * the meet's topic, number and link, its participants (the host hands the host role to one by
 * tapping him, and ends the share of the one presenting), and the invite, mute, speaker, share (a
 * whiteboard, the screen, the files panel of ShareFileHelper: a conversation's file, a photo, ...,
 * or the meet's own files; stop; one's own screen share paused and resumed), camera and leave (the
 * host: end) controls, and the host's mute all and recording (whose state every participant sees).
 * Invite, leave and
 * the floating view go to the host program's listeners set on the controller, else to the meet
 * itself (LiveMeetPresenterImpl). The engine's media shows nothing here: what is shared is named;
 * a shared file's pages show in a pager that follows the shared page.
 */
public class LiveMeetFragment extends MXFragment implements LiveMeetView {

    private LiveMeetPresenter presenter;
    private TextView topicView;
    private TextView numberView;
    private TextView linkView;
    private Button muteButton;
    private CheckBox speakerBox;
    private Button leaveButton;
    private Button shareButton;
    private TextView sharingView;
    /**
     * Mirrors the share button's stop state as set by setSharingButtonSelected; while true, a tap
     * stops the current share instead of opening the share menu.
     */
    private boolean sharingSelected;
    private TextView rosterTitle;
    private ArrayAdapter<String> rosterAdapter;
    /**
     * Kept in the same order and length as the adapter's labels, so a tapped row's position
     * indexes its participant.
     */
    private final List<Participant> roster = new ArrayList<>();
    /**
     * Last audio state reported by setMyAudioStatus; it decides whether the mute button mutes or
     * unmutes.
     */
    private boolean muted;
    private ShareFileHelper shareFileHelper;
    private FrameLayout sharedPagesView;
    private BinderPager sharedPager;
    private Button muteAllButton;
    private Button recordButton;
    private CheckBox cameraBox;
    private TextView recordingView;
    /**
     * Tracked only here: set and cleared by the pause/resume menu, and reset when the screen share
     * ends.
     */
    private boolean screenSharePaused;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LiveMeetPresenterImpl();
        presenter.initialize(null);
        // Registered for the fragment's whole life, not just the view's, so events can arrive with
        // no view; onRosterEvent checks for that.
        MxMeetBusProvider.register(this);
        // Each callback passes the chosen item to the matching presenter start call; the
        // whiteboard is named by the localized Whiteboard string.
        shareFileHelper = new ShareFileHelper(this, new ShareFileHelper.OnShareFileCallback() {
            @Override
            public void onShareWebNote(String path, String name) {
                presenter.startShareWebNote(path, name);
            }

            @Override
            public void onShareWebUrl(String url, String title) {
                presenter.startShareUrlFile(url, title);
            }

            @Override
            public void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String name) {
                presenter.startShareGeoLocation(bitmapInfo, name);
            }

            @Override
            public void onShareVideoFile(ImageProcessor.VideoInfo vi) {
                presenter.startShareVideoFile(vi);
            }

            @Override
            public void onShareFile(String path) {
                presenter.startShareFile(path);
            }

            @Override
            public void onShareWhiteboard() {
                presenter.startWhiteBoard(getString(R.string.Whiteboard));
            }

            @Override
            public void onShareBinderFiles(String binderId, List<BinderFile> files) {
                presenter.startShareBinderFiles(binderId, files);
            }

            @Override
            public void onShareRemoteDesktopFile(XeAgent xeAgent, Entry entry, UserBinder binder) {
                presenter.startShareAgentFiles(xeAgent, entry, binder);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        topicView = (TextView) mRootView.findViewById(R.id.live_meet_topic);
        numberView = (TextView) mRootView.findViewById(R.id.live_meet_number);
        linkView = (TextView) mRootView.findViewById(R.id.live_meet_link);
        muteButton = (Button) mRootView.findViewById(R.id.live_meet_mute);
        speakerBox = (CheckBox) mRootView.findViewById(R.id.live_meet_speaker);
        leaveButton = (Button) mRootView.findViewById(R.id.live_meet_leave);
        shareButton = (Button) mRootView.findViewById(R.id.live_meet_share);
        sharingView = (TextView) mRootView.findViewById(R.id.live_meet_sharing);
        sharedPagesView = (FrameLayout) mRootView.findViewById(R.id.live_meet_shared_pages);
        rosterTitle = (TextView) mRootView.findViewById(R.id.live_meet_roster_title);
        muteAllButton = (Button) mRootView.findViewById(R.id.live_meet_mute_all);
        recordButton = (Button) mRootView.findViewById(R.id.live_meet_record);
        cameraBox = (CheckBox) mRootView.findViewById(R.id.live_meet_camera);
        recordingView = (TextView) mRootView.findViewById(R.id.live_meet_recording);
        ListView rosterList = (ListView) mRootView.findViewById(R.id.live_meet_roster);
        // Starts empty; refreshRoster fills it once the presenter is attached.
        rosterAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        rosterList.setAdapter(rosterAdapter);

        mRootView.findViewById(R.id.live_meet_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is null outside a meet, and without a host-set invite listener
                // the tap does nothing.
                MeetSessionControllerImpl controller = controller();
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(v, null);
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: not yet in audio joins the conference, passing the opposite of the
                // last known mute state; otherwise the mute state flips. The label changes only
                // when setMyAudioStatus reports back.
                if (!presenter.isInAudio()) {
                    presenter.joinAudioConf(!muted);
                } else if (muted) {
                    presenter.unmuteMyself();
                } else {
                    presenter.muteMyself();
                }
            }
        });
        muteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.muteAll();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopped: start; started: pause or stop; paused: resume (the presenter's start) or stop
                final MxSessionProvider.MxRecordingStatus status = presenter.getRecordingStatus();
                // Example: PAUSED gives the items Resume recording and Stop recording, where item
                // 0 calls startRecording and item 1 stopRecording; STOPPED offers only Start
                // recording, so item 1 can't be picked then.
                final boolean stopped = status == MxSessionProvider.MxRecordingStatus.STOPPED;
                final boolean paused = status == MxSessionProvider.MxRecordingStatus.PAUSED;
                String[] items = stopped ? new String[]{getString(R.string.Start_recording)}
                        : new String[]{getString(paused ? R.string.Resume_recording : R.string.Pause_recording),
                        getString(R.string.Stop_recording)};
                new AlertDialog.Builder(getActivity())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    presenter.stopRecording();
                                } else if (stopped || paused) {
                                    presenter.startRecording();
                                } else {
                                    presenter.pauseRecording();
                                }
                            }
                        })
                        .show();
            }
        });
        cameraBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the box shows the camera as it is until it opens or closes
                boolean on = cameraBox.isChecked();
                // The click has already toggled the box, so on is the state asked for. Example:
                // tapping an unchecked box gives on = true; the box is set back to unchecked and
                // the front camera is asked to open.
                cameraBox.setChecked(!on);
                if (on) {
                    // The front camera is passed as its enum ordinal.
                    presenter.turnOnCamera(CameraCapture.VideoCaptureSource.Front.ordinal());
                } else {
                    presenter.turnoffCamera();
                }
            }
        });
        // Set before the listener is added, so this first sync sends no speaker call to the
        // presenter.
        speakerBox.setChecked(MXAudioManager.getInstance().isSpeakerphoneOn());
        speakerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.turnonSpeaker(isChecked);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before sharingSelected, so one's own running screen share gets the
                // pause/resume/stop menu rather than a one-tap stop.
                if (presenter.isPresenter() && presenter.isScreenShareStarted()) {
                    // one's own screen share: paused or resumed (the others are told), or stopped
                    new AlertDialog.Builder(getActivity())
                            .setItems(new String[]{getString(screenSharePaused ? R.string.Resume_sharing : R.string.Pause_sharing),
                                            getString(R.string.Stop_sharing)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 1) {
                                                // true marks the share being stopped as a screen
                                                // share; the one-tap stop below passes whether a
                                                // screen share is running.
                                                presenter.stopSharing(true);
                                            } else if (screenSharePaused) {
                                                presenter.resumeScreenShare(true);
                                                screenSharePaused = false;
                                            } else {
                                                presenter.pauseScreenShare(true);
                                                screenSharePaused = true;
                                            }
                                        }
                                    })
                            .show();
                    return;
                }
                // Otherwise a share that this user presents is stopped in one tap.
                if (sharingSelected) {
                    presenter.stopSharing(presenter.isScreenShareStarted());
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{getString(R.string.Whiteboard), getString(R.string.Screen),
                                        getString(R.string.Files), getString(R.string.Meet_files)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item indexes must match the label order: 0
                                        // whiteboard, 1 screen, 2 files panel, 3 the meet's
                                        // existing files.
                                        if (which == 0) {
                                            presenter.startWhiteBoard(getString(R.string.Whiteboard));
                                        } else if (which == 1) {
                                            presenter.startScreenSharing();
                                        } else if (which == 2) {
                                            // Shown through the child fragment manager; its
                                            // activity and permission results come back through
                                            // the two forwarding methods below.
                                            shareFileHelper.showFileSelector(getChildFragmentManager());
                                        } else {
                                            presenter.startShareExistFiles();
                                        }
                                    }
                                })
                        .show();
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetSessionControllerImpl controller = controller();
                // A host-set listener takes over leaving entirely; presenter.leaveMeet runs only
                // when none is set.
                if (controller != null && controller.getEndOrLeaveMeetActionListener() != null) {
                    controller.getEndOrLeaveMeetActionListener().onAction(v, null);
                } else {
                    presenter.leaveMeet();
                }
            }
        });
        rosterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because refreshRoster fills roster and the adapter together.
                final Participant p = roster.get(position);
                // Only the host acting on someone else gets a menu; other taps do nothing.
                if (!presenter.isHost() || p.isMyself()) {
                    return;
                }
                // the host also ends the share of the one presenting
                final boolean screen = presenter.isScreenShareStarted();
                boolean sharing = p instanceof SessionRoster && ((SessionRoster) p).isPresenter()
                        && (screen || presenter.isFileShareStarted());
                new AlertDialog.Builder(getActivity())
                        .setTitle(p.getName())
                        .setItems(sharing ? new String[]{getString(R.string.Make_Host), getString(R.string.Stop_sharing)}
                                : new String[]{getString(R.string.Make_Host)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is Make Host in both menus; item 1 exists only when that
                                // participant is sharing.
                                if (which == 0) {
                                    LiveMeetManager.getInst().setHostTo(p);
                                } else if (screen) {
                                    presenter.forceEndScreenSharing(null);
                                } else {
                                    presenter.forceEndFilePresenting(null);
                                }
                            }
                        })
                        .show();
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The topic is set only when a meet is in progress and has a binder; otherwise the
        // layout's text stays.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().getUserBinder() != null) {
            topicView.setText(LiveMeetManager.getInst().getUserBinder().getName());
        }
        // Attaching lets the presenter push the meet id, link, audio and sharing state through the
        // LiveMeetView methods; refreshRoster then fills the list.
        presenter.onViewCreate(this);
        refreshRoster();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Has the presenter recheck video on each return to the foreground.
        presenter.checkVideoStatus();
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the views it writes to are released.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops bus events from reaching a fragment whose helper and presenter
        // are already released.
        MxMeetBusProvider.unregister(this);
        shareFileHelper.cleanup();
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share helper gets every activity result after the base class; it matches its own
        // request codes.
        shareFileHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // All permission results go only to the share helper.
        shareFileHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private MeetSessionControllerImpl controller() {
        if (!LiveMeetManager.isMeetInProgress()) {
            return null;
        }
        // Looked up by meet id under the key "MeetSessionController" and cast; the host program's
        // listeners are read from it.
        return (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
    }

    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent event) {
        if (mRootView != null) {
            // Posting to the root view runs the refresh on the UI thread; with no view the event
            // is dropped.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    refreshRoster();
                }
            });
        }
    }

    private void refreshRoster() {
        // Skips the refresh before onCreateView has run and once the fragment has no activity.
        if (rosterAdapter == null || getActivity() == null) {
            return;
        }
        // Both lists are cleared together; outside a meet they stay empty and the title shows 0.
        roster.clear();
        rosterAdapter.clear();
        if (LiveMeetManager.isMeetInProgress()) {
            for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
                String label = p.getName();
                if (p instanceof SessionRoster) {
                    SessionRoster r = (SessionRoster) p;
                    // Example: a muted host gets the name wrapped by _Host first and then by
                    // _Muted, so the muted marker is the outer one.
                    if (r.isHost()) {
                        label = getString(R.string._Host, label);
                    }
                    if (r.isVoipMuted()) {
                        label = getString(R.string._Muted, label);
                    }
                }
                roster.add(p);
                rosterAdapter.add(label);
            }
            // The leave label and host controls are recomputed on each refresh.
            setLeaveButton(presenter.isHost());
        }
        // The count comes from roster; three participants format Participants_ with 3.
        rosterTitle.setText(getString(R.string.Participants_, roster.size()));
    }

    // ---------------------------------------------------------------- LiveMeetView

    @Override
    public void setMeetId(String meetId) {
        numberView.setText(getString(R.string.Meet_ID_, meetId));
    }

    @Override
    public void setMeetLink(String meetLink) {
        linkView.setText(meetLink);
    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus status) {
        // Only Started and Paused show the label; any other status hides it.
        boolean shown = status == MxSession.RecordingStatus.Started || status == MxSession.RecordingStatus.Paused;
        recordingView.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            recordingView.setText(status == MxSession.RecordingStatus.Started ? R.string.Recording : R.string.Recording_paused);
        }
    }

    @Override
    public void setLeaveButton(boolean isHost) {
        leaveButton.setText(isHost ? R.string.End_Meet : R.string.Leave);
        // the host's own controls follow the role too
        muteAllButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        // The record button needs both the host role and the meet recording feature.
        recordButton.setVisibility(isHost && MXUIFeatureConfig.hasMeetRecording() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMyAudioStatus(SessionRoster myself) {
        // A null myself counts as unmuted.
        muted = myself != null && myself.isVoipMuted();
        muteButton.setText(muted ? R.string.Unmute : R.string.Mute);
        // Rebuilds the roster so its muted markers match.
        refreshRoster();
    }

    @Override
    public void setChatBadge(int count) throws ChatWindowAlreadyShownException {
        // The badge is looked up on each call rather than kept in a field.
        TextView badge = (TextView) mRootView.findViewById(R.id.live_meet_chat_badge);
        badge.setText(getString(R.string.Meet_chat_unread, count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSharingButton(boolean visible) {
        shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        sharingSelected = selected;
        shareButton.setText(selected ? R.string.Stop_sharing : R.string.Share);
    }

    private void showSharing(int text) {
        // text is a string resource id, with 0 meaning no share: the label is hidden and the
        // button goes back to Share.
        sharingView.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) {
            sharingView.setText(text);
        }
        // The button turns to Stop only for the user presenting; others see only the label.
        setSharingButtonSelected(text != 0 && presenter.isPresenter());
    }

    @Override
    public void setSpeakerButtonChecked(boolean checked) {
        speakerBox.setChecked(checked);
    }

    @Override
    public void toggleAutoScreenOff(boolean on) {
        if (getActivity() == null) {
            return;
        }
        // on lets the screen turn off by clearing keep-on; off keeps the screen lit.
        if (on) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void enableVoice(boolean enabled) {
        muteButton.setEnabled(enabled);
    }

    @Override
    public void showVoiceOptionDialog(boolean cancelable) {
        // No dialog is shown: audio is joined at once with false, and cancelable is not used.
        presenter.joinAudioConf(false);
    }

    @Override
    public void switchToFloating() {
        MeetSessionControllerImpl controller = controller();
        // Floating needs the host's floating listener; the manager gets the listener for switching
        // back, then the host is told. Without it nothing happens.
        if (controller != null && controller.getSwitchToFloatingViewActionListener() != null) {
            MeetFloatingViewMgr.getInstance().switchToFloating(controller.getSwitchToNormalViewActionListener());
            controller.getSwitchToFloatingViewActionListener().onAction(getView(), null);
        }
    }

    @Override
    public void switchToPanel(int panel) {
        // panel 1: the shared pages (the other panel, the participants, always shows)
        if (panel == 1 && sharedPager == null) {
            showSharedPages(true);
        }
    }

    @Override
    public void onMeetLeft() {
        // Finishing the activity closes the meet screen; onMeetEnded takes the same path.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onMeetLeftFailed(int errorCode, String message) {
        showError(message);
    }

    @Override
    public void onMeetEnded() {
        onMeetLeft();
    }

    @Override
    public void onHostChanged(boolean isHost) {
        setLeaveButton(isHost);
        refreshRoster();
    }

    @Override
    public void onPresenterChanged(SessionRoster presenter) {
        // The share button shows when the meet is flexible or this user presents.
        setSharingButton(LiveMeetManager.getInst().isFlexible() || LiveMeetManager.getInst().isPresenter());
        refreshRoster();
    }

    @Override
    public void onReclaimHostSuccess() {
        refreshRoster();
    }

    @Override
    public void onInviteDone() {
        Toast.makeText(getActivity(), R.string.Invitation_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInviteFailed(int errorCode, String message) {
        Toast.makeText(getActivity(), R.string.Invitation_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraOpened() {
        cameraBox.setChecked(true);
    }

    @Override
    public void onCameraClosed() {
        cameraBox.setChecked(false);
    }

    @Override
    public void onVideoSessionJoinSuccess() {
    }

    @Override
    public void onVideoSessionJoinFailed(int errorCode, String message) {
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        // leaving the video closes one's camera
        onCameraClosed();
    }

    @Override
    public void onScreenShareStarted() {
        showSharing(R.string.Sharing_the_screen);
    }

    @Override
    public void onScreenShareEnded() {
        // Reset so a later screen share first offers Pause.
        screenSharePaused = false;
        showSharing(0);
    }

    @Override
    public void onFileShareStarted() {
        showSharing(R.string.Sharing_a_page);
        showSharedPages(true);
    }

    @Override
    public void onFileShareEnded() {
        showSharing(0);
        showSharedPages(false);
    }

    /**
     * The shared file's pages in a pager on MeetPagerPresenterImpl, which follows the page shared;
     * the presenter's turn of a page shares that page.
     */
    private void showSharedPages(boolean show) {
        // Any existing pager is removed first, so each call either rebuilds it or only hides the
        // area.
        if (sharedPager != null) {
            sharedPager.setAdapter(null); // its page fragments go with it
            sharedPagesView.removeView(sharedPager);
            sharedPager = null;
        }
        sharedPagesView.setVisibility(show ? View.VISIBLE : View.GONE);
        // With show true but no binder object, the area stays visible and empty.
        if (!show || LiveMeetManager.getInst().getBinderObject() == null) {
            return;
        }
        // The subclass swaps in MeetPagerPresenterImpl through initPresenter.
        sharedPager = new BinderPager(getActivity()) {
            @Override
            protected void initPresenter() {
                mPresenter = new MeetPagerPresenterImpl();
            }
        };
        sharedPager.setId(R.id.live_meet_shared_pager);
        final CorePagerAdapter adapter = new CorePagerAdapter(getChildFragmentManager());
        // The tag holds a CorePagerVO built from the meet's binder object, with the other two
        // fields null.
        sharedPager.setTag(new CorePagerVO(LiveMeetManager.getInst().getBinderObject(), null, null));
        sharedPager.setAdapter(adapter);
        sharedPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EntityBase page = adapter.getPage(position);
                MxFilePresentingProvider provider = LiveMeetManager.getInst().getFilePresentingProvider();
                // Only the presenter's page turns are sent, and only for a BinderPage when the
                // provider takes sharing-view events.
                if (presenter.isPresenter() && page instanceof BinderPage && provider instanceof OnSharingViewEventListener) {
                    ((OnSharingViewEventListener) provider).onPageSelected((BinderPage) page);
                }
            }
        });
        sharedPagesView.addView(sharedPager);
    }

    @Override
    public void showFileConvertFailed() {
    }

    @Override
    public void onSharingPageSwitched() {
    }

    @Override
    public void onPickImage() {
    }

    @Override
    public void onEditSignature() {
    }

    @Override
    public void onShowAnnotContextMenu(RectF focusRect, ShapeDrawStyle drawStyle, Boolean isSupportEdit) {
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
    }

    @Override
    public void onCreateBubble(Object tag) {
    }

    @Override
    public void onEditBubble(Object tag) {
    }

    @Override
    public void onShowBubblePlayIndicator(Boolean show, RectF focusRect) {
    }

    @Override
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
    }

    @Override
    public void copyCurrentPageTo(EntityBase current) {
    }

    @Override
    public void copyCurrentScreenTo(String path, String thumbnailPath) {
    }

    @Override
    public void onSnapSuccess() {
    }

    @Override
    public void onSnapFailed(int errorCode, String message) {
    }
}
