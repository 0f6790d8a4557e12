/*
 * Hosts ContactsFragment under an action bar built in code and collects the checked contacts into
 * invitees. ACTION_ADD_INVITEE and ACTION_REMOVE_INVITEE events on the bus keep that list in step,
 * and onClick turns it into an InviteesVO when Done is pressed. The bus registration lasts from
 * onCreate to onDestroy. In the conversation case, createBinder chains two asynchronous calls,
 * creating the binder and then inviting into it, and only the second call's success closes the
 * screen.
 */
package com.belrazo.binder.ui.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigator's INVITE_ACTIVITY: the contacts list in invite mode (the caller's "invite_type"); Done
 * hands the checked contacts back as an InviteesVO under InviteesVO.KEY (an e-mail address where
 * the contact has one, else the user's id), Cancel hands back nothing. For invite type 1 with
 * "invite_add_existing_members_by_binder_object_vo" (a one-to-one conversation's Invite), Done makes
 * a new binder of the conversation's members and the checked contacts and opens it.
 */
public class InviteActivity extends com.belrazo.binder.ui.base.MXActivity implements View.OnClickListener {

    private static final String TAG = "InviteActivity";
    private static final String CONTACTS_TAG = "invite_contacts";
    /**
     * Checked contacts in the order they were added, without duplicates; read only when Done is
     * pressed.
     */
    private final List<ContactInfo<?>> invitees = new ArrayList<>();
    /**
     * Set as soon as the binder exists, so pressing Done again after a failed invite reuses it
     * instead of creating a second binder.
     */
    private UserBinder createdBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ActionBarView actionBar = new ActionBarView(this);
        actionBar.setActionBarConfiguration(new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Invite);
                bar.showLeftButtonAsNormal(R.string.Cancel);
                bar.showRightButtonAsNormal(R.string.Done);
            }
        });
        actionBar.setOnClickListener(this);
        FrameLayout content = new FrameLayout(this);
        // The contacts fragment is added into this container below, by this id.
        content.setId(android.R.id.primary);
        root.addView(actionBar);
        // Zero height with weight 1 lets the content take all the height the action bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Registered before the fragment is added, so any ActionEvent posted while it attaches
        // already reaches onSubscribeEvent; Otto delivers only to registered subscribers.
        BusProvider.getInstance().register(this);
        // After a recreation the fragment manager restores the tagged fragment, so adding another
        // would stack two contacts lists.
        if (getSupportFragmentManager().findFragmentByTag(CONTACTS_TAG) == null) {
            Bundle extras = getIntent().getExtras();
            ContactsFragment contacts = (ContactsFragment) ContactsFragment.newInstance(
                    extras == null ? 0 : extras.getInt("invite_type", 0));
            if (extras != null) {
                // An absent flag reads as false.
                contacts.getArguments().putBoolean("org_member_only", extras.getBoolean("org_member_only"));
            }
            // commitNow attaches the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.primary, contacts, CONTACTS_TAG).commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_ADD_INVITEE: // invitee added
                // contains relies on ContactInfo's equals, so the same contact checked twice keeps
                // a single entry.
                if (!invitees.contains(event.getSource())) {
                    invitees.add((ContactInfo<?>) event.getSource());
                }
                break;
            case ActionEvent.ACTION_REMOVE_INVITEE: // invitee removed
                // Removing a contact that is not in the list changes nothing.
                invitees.remove(event.getSource());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            // Each contact lands in one list: its e-mail if non-empty, else the id of a
            // UserObject, else the id of a UserTeam; a contact with none of these is left out.
            for (ContactInfo<?> contact : invitees) {
                if (!TextUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                } else if (contact.getUserObject() instanceof UserObject) {
                    userIds.add(((UserObject) contact.getUserObject()).getUserId());
                } else if (contact.getUserObject() instanceof UserTeam) {
                    teamIds.add(((UserTeam) contact.getUserObject()).getTeamId());
                }
            }
            // This local shadows the field of the same name for the rest of the method.
            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);
            BinderObjectVO existing = Parcels.unwrap(getIntent().getParcelableExtra("invite_add_existing_members_by_binder_object_vo"));
            // Both the type and a conversation object are needed; otherwise Done just returns the
            // result.
            if (getIntent().getIntExtra("invite_type", 0) == 1 && existing != null) {
                for (BinderMember member : existing.toBinderObject().getMembers()) {
                    // Adds the other members unless they are already among the checked user ids or
                    // e-mails; the user's own membership is skipped.
                    if (!member.isMyself() && !userIds.contains(member.getUserId()) && !emails.contains(member.getEmail())) {
                        userIds.add(member.getUserId());
                    }
                }
                // No result is set here; the screen closes only once the invite succeeds.
                createBinder(invitees);
                return;
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra(InviteesVO.KEY, invitees));
            finish();
        } else if (id == R.id.btn_left_text || id == R.id.btn_left_image) {
            // Both the text form and the image form of the left button cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /** A new binder of the invitees, which opens once they are invited. */
    private void createBinder(final InviteesVO invitees) {
        // Both error paths log, then toast the message (or the error code when the message is
        // empty), and leave the screen open so Done can be pressed again.
        final Interactor.Callback<UserBinder> callback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                // Stored before inviting, so a retry skips creation.
                createdBinder = binder;
                // Invites everyone in the VO into the new binder, found by its id.
                new BinderInteractorImpl(new BinderObject(binder.getBinderId())).inviteMembers(invitees, 200, null, true,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                // The chat opens on the created binder and this screen finishes
                                // without returning a result to the caller.
                                Navigator.navigateToChat(InviteActivity.this, new UserBinderVO().copyFrom(binder));
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.w(TAG, "invite: errorCode={}, message={}", errorCode, message);
                                Toast.makeText(InviteActivity.this, TextUtils.isEmpty(message) ? String.valueOf(errorCode) : message, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "createBinder: errorCode={}, message={}", errorCode, message);
                Toast.makeText(InviteActivity.this, TextUtils.isEmpty(message) ? String.valueOf(errorCode) : message, Toast.LENGTH_SHORT).show();
            }
        };
        // A binder from an earlier attempt goes straight to the invite step.
        if (createdBinder != null) {
            callback.onCompleted(createdBinder);
        } else {
            // The new binder is created with an empty name.
            new UserBindersInteractorImpl().createBinder("", callback);
        }
    }
}
