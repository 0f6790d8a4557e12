/*
 * Builds a single text field in code: a topic prefilled from the current user's name when
 * starting, the meet id when joining. The right button trims the input, ignores it when empty,
 * shows progress and asks the live meet manager to start or join. On success openMeet hides the
 * progress, opens the meet screen and closes this one; on failure the progress is hidden and an
 * error shown.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Meet now, or join a meet. With ARG_MEET_TYPE 1 (BinderFragment's "Meet now") the right button
 * starts a meet on the topic shown, attached to the binder of "UserBinderVO", and invites the
 * members of "invitees"; with 2 (a meet feed's Join, BinderUtil.joinNormalMeet) it joins the meet
 * of ARG_JOIN_MEET_ID, which can be changed unless ARG_MEET_ID_EDIT_ENALBE is false. Then the meet
 * screen opens and this one closes.
 */
public class MeetJoinFragment extends com.belrazo.binder.ui.base.MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory {

    public static final String ARG_MEET_TYPE = "arg_meet_type";

    public static final String ARG_MEET_ID_EDIT_ENALBE = "arg_meet_id_edit_enable";

    public static final String ARG_JOIN_MEET_ID = "arg_join_meet_id";

    public static final String TAG = "MeetJoinFragment";

    /**
     * The one input, read by onClick: the topic when starting, the meet id when joining.
     */
    private EditText mInputView;

    private boolean isStartMeet() {
        // Missing arguments or any type other than 1 mean join mode.
        return getArguments() != null && getArguments().getInt(ARG_MEET_TYPE) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to an empty bundle, so in join mode the field then starts empty and, with the
        // flag absent, stays editable.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mInputView = new EditText(getActivity());
        mInputView.setSingleLine();
        if (isStartMeet()) {
            mInputView.setHint(R.string.Topic);
            mInputView.setText(getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName()));
        } else {
            mInputView.setHint(R.string.Meet_ID);
            mInputView.setText(args.getString(ARG_JOIN_MEET_ID));
            mInputView.setEnabled(args.getBoolean(ARG_MEET_ID_EDIT_ENALBE, true));
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mInputView);
        return root;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Title and right button follow the same mode check as the field.
                actionbar.setTitle(isStartMeet() ? R.string.Meet_Now : R.string.Join_Meet);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(isStartMeet() ? R.string.Start_Meet : R.string.Meet_join);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            // Cancel closes the screen without any request.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == id) {
            String input = mInputView.getText().toString().trim();
            // A blank or whitespace-only entry does nothing: no progress and no request.
            if (input.isEmpty()) {
                return;
            }
            showProgress();
            if (isStartMeet()) {
                startMeet(input);
            } else {
                joinMeet(input);
            }
        }
    }

    private void startMeet(String topic) {
        UserBinderVO binder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // Without a "UserBinderVO" argument the meet starts with no binder id.
        LiveMeetManager.getInst().startMeet(topic, null, binder == null ? null : binder.toUserBinder().getBinderId(),
                new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        List<String> userIds = new ArrayList<>();
                        // Each entry of "invitees" must be a BinderMemberVO, or the cast below
                        // throws; the current user is skipped, so the user plus two others invites
                        // just the two.
                        List<EntityVO> members = Parcels.unwrap(getArguments().getParcelable("invitees"));
                        for (int i = 0; members != null && i < members.size(); i++) {
                            BinderMember member = ((BinderMemberVO) members.get(i)).toBinderMember();
                            if (!member.isMyself()) {
                                userIds.add(member.getUserId());
                            }
                        }
                        // No invitation goes out when only the current user was listed; the invite
                        // passes no callback, so the meet opens without waiting for it.
                        if (!userIds.isEmpty()) {
                            InviteesVO invitees = new InviteesVO();
                            invitees.setUserIds(userIds);
                            LiveMeetManager.getInst().invite(invitees, null, null);
                        }
                        openMeet();
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String message) {
                        // A failed start hides the progress and shows the manager's message; the
                        // screen stays open.
                        hideProgress();
                        showError(message);
                    }
                });
    }

    private void joinMeet(String meetId) {
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String id) {
                openMeet();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                hideProgress();
                // A failed join shows a fixed message asking to check the meet id, not the message
                // the manager reports.
                MXAlertDialog.showAlert(getActivity(),
                        getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
            }
        }, null);
    }

    private void openMeet() {
        // Both start and join end here; the progress is hidden before the screen closes.
        hideProgress();
        Navigator.navigateToMeet(getActivity(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
