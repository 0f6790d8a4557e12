/*
 * Connects a team-profile screen to a TeamProfileInteractor and the shared event bus. initialize
 * must run first: it builds a UserTeam from the EntityVO ids, creates and subscribes the
 * interactor, and registers for ActionEvents; cleanup undoes both. The view is attached in
 * onViewCreate and cleared in onViewDestroy, and async callbacks can arrive outside that window,
 * so every UI call is null-guarded. User actions show progress, delegate to the interactor, and
 * hide progress on either completion or error, while member-list changes pushed by the interactor
 * are forwarded to the view as incremental updates.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TeamProfilePresenterImpl implements TeamProfileInteractor.OnTeamProfileCallback, TeamProfilePresenter {

    private static final String logTag = TeamProfilePresenterImpl.class.getSimpleName();

    private TeamProfileView view;
    /**
     * Carries only the object id and item id set in initialize, and the interactor is given this
     * same instance, so both sides share one team object.
     */
    private UserTeam team = new UserTeam();
    private TeamProfileInteractor interactor;

    @Override
    public void initialize(EntityVO entityVO) {
        // Registration is what routes ActionEvents to onSubscribeEvent; cleanup unregisters to
        // stop delivery.
        BusProvider.getInstance().register(this);
        team.setObjectId(entityVO.getObjectId());
        team.setId(entityVO.getItemId());
        interactor = new TeamProfileInteractorImpl();
        // Passing this makes the presenter receive the member-added, updated, removed, owner and
        // team callbacks below.
        interactor.init(team, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // Requires initialize to have run first, since interactor is dereferenced without a check.
        interactor.unsubscribe();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(TeamProfileView v) {
        this.view = v;
        if (this.view != null) {
            this.view.showProgress();
        }
        // If initialize has not run yet, no member subscription is made and the list is never
        // loaded for this view.
        if (interactor != null) {
            interactor.subscribeTeamMembers(new Interactor.Callback<List<TeamMember>>() {
                @Override
                public void onCompleted(List<TeamMember> response) {
                    // A non-null result replaces the whole list in the view, while later changes
                    // come through the incremental callbacks.
                    if (response != null && view != null) {
                        view.setListItems(response);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewResume() {
        if (view != null) {
            view.updateActionBar(team);
        }
    }

    @Override
    public void changeTeamName(String name) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // On success the view gets the team object returned by the interactor, and on failure
            // it gets only the error code.
            interactor.updateTeamName(name, new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam response) {
                    Log.i(logTag, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void deleteTeam() {
        // Deletion is blocked while more than one member remains: a count of 2 shows the not-empty
        // error, while 1 or 0 leads to the confirmation dialog.
        if (team.getMemberCount() > 1) {
            if (view != null) {
                view.showTeamNotEmptyError();
            }
        } else {
            if (view != null) {
                view.showDeleteTeamConfirm(team);
            }
        }
    }

    /**
     * Expected after the user accepts the dialog from deleteTeam, and the member count is not
     * checked again here.
     */
    @Override
    public void deleteTeamConfirmed() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.deleteTeam(new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam userTeam) {
                    Log.i(logTag, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void leaveTeam() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.leaveTeam(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(logTag, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Dropping the reference turns any still-pending callbacks into UI no-ops.
        view = null;
    }

    @Override
    public void onTeamMembersAdded(List<TeamMember> users) {
        // Pushed by the interactor after subscribe, independent of any user action in progress.
        Log.d(logTag, "onTeamMembersAdded");
        if (view != null) {
            view.notifyItemsAdded(users);
        }
    }

    @Override
    public void onTeamMembersUpdated(List<TeamMember> members) {
        Log.d(logTag, "onTeamMembersUpdated");
        if (view != null) {
            view.notifyItemsUpdated(members);
        }
    }

    @Override
    public void onTeamMembersRemoved(List<TeamMember> members) {
        Log.d(logTag, "onTeamMembersRemoved");
        if (view != null) {
            view.notifyItemsDeleted(members);
        }
    }

    /**
     * Owner changes and team updates are only logged, so the view is not refreshed by them.
     */
    @Override
    public void onTeamOwnerChanged(TeamMember member) {
        Log.d(logTag, "onTeamOwnerChanged");
    }

    @Override
    public void onTeamUpdated() {
        Log.d(logTag, "onTeamUpdated");
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the invite action is handled and any other event id is ignored, and the event
        // source must be a List of ContactInfo for the unchecked cast to hold.
        switch (event.getId()) {
            // invite selected contacts to the team
            case ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM: {
                List<ContactInfo<?>> invitees = (List<ContactInfo<?>>) event.getSource();
                inviteMembers(invitees);
                break;
            }
        }
    }

    /**
     * Sorts the invitees into email invites and user-id invites and sends both lists in one
     * addMembers request, so an empty or null list returns before any progress is shown.
     */
    public void inviteMembers(List<ContactInfo<?>> invitees) {
        if (invitees == null || invitees.isEmpty()) {
            Log.w(logTag, "inviteMembers(), no invitees");
            return;
        }

        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        for (ContactInfo<?> inviteeInfo : invitees) {
            // A non-empty email wins over a user object, so a contact carrying both is invited by
            // email only. A contact with no email and no UserObject is skipped. For contacts A
            // (email), B (no email, UserObject) and C (neither), the result is one email and one
            // user id.
            if (!StringUtils.isEmpty(inviteeInfo.getEmail())) {
                emails.add(inviteeInfo.getEmail());
            } else {
                Object obj = inviteeInfo.getUserObject();
                if (obj instanceof UserObject) {
                    userIds.add(((UserObject)obj).getUserId());
                }
            }
        }

        if (view != null) {
            view.showProgress();
        }

        // The callback only clears progress, and the response is not passed to the view.
        interactor.addMembers(inviteesVO, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void removeMember(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // The result is discarded apart from hiding progress, so any list change reaches the
            // view through the interactor's member callbacks if at all.
            interactor.removeMember(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setAsTeamOwner(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // As with removeMember, only progress is toggled and owner-change notifications are
            // only logged.
            interactor.setAsTeamOwner(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void startMeet(TeamMember item) {
        // A null item is logged and ignored rather than navigated to.
        if (item == null) {
            Log.w(logTag, "startMeet: obj is null!");
            return;
        }
        view.navigateToMeet(item);
    }

}
