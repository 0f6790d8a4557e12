/*
 * Presenter for a binder's settings screen. initialize turns the incoming UserBinderVO ids into a
 * UserBinder, creates the binder interactor with a callback and joins the event bus. onViewCreate
 * then attaches the view, starts the load and caches the loaded BinderObject, so initialize must
 * run first or onViewCreate throws. Interactor callbacks and bus events feed members, bots, binder
 * info, names and covers back to the view. User actions such as invite, remove, role changes,
 * mute, category, delete and duplicate go out through interactors and report back through
 * callbacks, each of which checks mView because cleanup nulls it along with the interactor.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BinderSettingsPresenterImpl extends MvpPresenterBase<BinderSettingsView, UserBinderVO> implements BinderSettingsPresenter, BinderSettingsProvider {
    private static final String TAG = BinderSettingsPresenterImpl.class.getSimpleName();
    /**
     * Created in initialize and set to null in cleanup; most public methods check it for null
     * first and quietly do nothing once cleanup has run.
     */
    private com.belrazo.binder.model.interactor.BinderInteractor interactor;
    private boolean categorySelected = false;
    private UserCategory category = null;
    /**
     * Created eagerly but holds only the item id and object id until the interactor loads it; the
     * getters below read whatever state the load has filled in.
     */
    private UserBinder userBinder = new UserBinder();
    /**
     * Cached in onViewCreate right after load is requested; getBinder returns it, and invite and
     * removeMember pass it to BinderUtil.requestNeedApproval.
     */
    private BinderObject binder;

    /*package*/BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(final UserBinderVO data) {
        // With no data the interactor is never created, so a later onViewCreate throws
        // IllegalStateException.
        if (data == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        userBinder.setId(data.getItemId());
        userBinder.setObjectId(data.getObjectId());
        interactor = createInteractor();
        interactor.init(new com.belrazo.binder.model.interactor.BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean newBinder) {
                if (mView != null) {
                    mView.onBinderLoadSuccess();
                    showMembers();
                    loadBots();
                    mView.updateChildItems(userBinder);
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
                // Created, updated and deleted member events all take the same path and re-read
                // the member list from the interactor's binder.
                refreshMembers();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                refreshMembers();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                refreshMembers();
            }

            @Override
            public void onBinderUpdated() {
                if (mView != null) {
                    mView.updateBinderInfo(userBinder);
                }
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long expiringTime) {

            }

            @Override
            public void onBinderUpToDateFailed(int errCode, String errMsg) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {

            }

            @Override
            public void onBinderThumbnailUpdated() {
                if (mView != null) {
                    mView.updateBinderInfo(userBinder);
                }
            }
        });
        // Registration lets onSubscribeEvent receive ActionEvents; cleanup unregisters the same
        // instance.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(final BinderSettingsView view) {
        // The view is assigned before the checks, so a null view is stored and then rejected with
        // an exception.
        mView = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // getBinder is read straight after load is called, so binder holds whatever the interactor
        // returns at that moment.
        interactor.load(userBinder, null);
        binder = interactor.getBinder();
    }

    @Override
    public void cleanup() {
        // Nulling mView makes the callbacks still in flight skip their view updates, and nulling
        // the interactor makes the guarded methods return early.
        mView = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    @Override
    public boolean hasSDKUserProfileCallback() {
        return false;
    }

    @Override
    public boolean handleClickOnProfile(BinderMember member) {
        return false;
    }

    @Override
    public boolean isBinderOwner() {
        return userBinder.isOwner();
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public boolean isTeamBinder() {
        return false;
    }

    @Override
    public boolean canWrite() {
        // Uses the interactor directly, so it may only be called between initialize and cleanup.
        return interactor.canWrite();
    }

    @Override
    public boolean hasBinderDescription() {
        return true;
    }

    @Override
    public String getTitle() {
        return BinderUtil.getDisplayTitle(userBinder);
    }

    @Override
    public String getDescription() {
        // Reads the description from the interactor's current binder rather than the cached binder
        // field.
        return interactor.getBinder().getDescription();
    }

    @Override
    public boolean isNotificationOff() {
        return userBinder.isNotificationOff();
    }

    @Override
    public boolean isConversation() {
        return userBinder.isConversation();
    }

    @Override
    public boolean isIndividualConversation() {
        // A conversation counts as individual only with exactly two members; for example, a
        // conversation with three members returns false.
        return userBinder.isConversation() && userBinder.getMemberCount() == 2;
    }

    /**
     * Returns false when there is no interactor or binder, or when the current user appears among
     * the members as a team member; otherwise it returns true, and an empty member list also gives
     * true.
     */
    @Override
    public boolean hasLeave() {
        if(interactor != null) {
            BinderObject binderObject = interactor.getBinder();
            if (binderObject != null) {
                List<BinderMember> members = binderObject.getMembers();
                for (BinderMember member : members) {
                    if (member.isTeam() && member.isMyself()) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBinderEmail() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // The email comes back from the interactor synchronously and is passed straight to the
        // view.
        String email = interactor.getBinderEmail();
        mView.showBinderEmail(email);
    }

    @Override
    public void updateDescription(String newDescription) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // No callback is passed, so this method reports neither success nor failure.
        interactor.updateDescription(newDescription, null);
    }

    /**
     * Runs only when the binder interactor exists and a category has been chosen through the bus.
     * A separate UserCategoriesInteractor does the work, and the local variable shadows the field
     * inside this block. Progress is hidden on both outcomes, and the view gets the new category
     * only on success.
     */
    private void assignCategory() {
        if (interactor != null) {
            if (category != null) {
                if (userBinder != null) {
                    showProgress();
                    UserCategoriesInteractor interactor = new UserCategoriesInteractorImpl();
                    interactor.init(null);
                    interactor.assignToCategory(userBinder, category, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            hideProgress();
                            if (mView != null) {
                                mView.updateCategory(category);
                            }
                        }
                        @Override
                        public void onError(int errorCode, String message) {
                            hideProgress();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDeleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Only shows the confirmation, passing userBinder along; the actual deletion is done in
        // deleteBinder.
        mView.showDeleteBinderConfirmation(userBinder);
    }

    @Override
    public void deleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        mView.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // On success the view closes and an ActionEvent with id 132 and userBinder as its source
        // is posted; the event is posted even if the view has already detached.
        interactor.deleteBinder(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.close();
                }
                ActionEvent event = new ActionEvent(userBinder, 132);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure only the progress is hidden and the screen stays open.
                Log.e(TAG, "Error when delete binder with error code: " + errorCode + ", message: " + message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void done() {
        if (mView != null) {
            mView.close();
        }
    }

    @Override
    public void setSendNotificationOff(final boolean off) {
        // A new UserBindersInteractor is created on each call, and progress is hidden on both
        // outcomes; the view gets no other result from this method.
        showProgress();
        UserBindersInteractor userBindersinteractor = new UserBindersInteractorImpl();
        userBindersinteractor.mute(userBinder, off, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when setSendNotificationOff: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public boolean isEmailVerified() {
        // Always true here, so the fragment's email check before inviting always passes with this
        // presenter.
        return true;
    }

    @Override
    public void reinvite(BinderMember member) {
        // Sends one InviteesVO holding only this member's email. It uses the same 200 value that
        // makeAsEditor passes as a role, a false flag where invite passes true, and no callback.
        if (member == null || interactor == null) {
            return;
        }
        InviteesVO vo = new InviteesVO();
        vo.setEmails(Arrays.asList(member.getEmail()));
        interactor.inviteMembers(vo, 200, null, false, null);
    }

    @Override
    public void makeAsEditor(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }
        // 200 is the same value that invite and reinvite pass to inviteMembers.
        interactor.changeMemberRole(member, 200, null);
    }

    @Override
    public void makeAsViewer(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }
        interactor.changeMemberRole(member, 100, null);
    }

    @Override
    public void makeAsDelegate(BinderMember member, boolean asDelegate) {
        // A null member is logged and ignored, while a missing interactor is ignored silently;
        // with a null callback, the outcome is not reported.
        if (member == null) {
            Log.w(TAG, "makeAsDelegate(), <member> cannot be null!");
            return;
        }
        if (interactor != null) {
            interactor.setMemberAsDelegate(member, asDelegate, null);
        }
    }

    @Override
    public void invite(InviteesVO invitees) {
        if (interactor != null) {
            // On success the result depends on the cached binder. If
            // BinderUtil.requestNeedApproval says no, the view gets onInviteSentSuccess. If it
            // says yes, the owner capabilities are fetched, and the pending tip is shown only when
            // has_board_owner_delegate is present and true; a false value, a missing key or a
            // failed fetch all report success.
            interactor.inviteMembers(invitees, 200, null, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    if (interactor != null && BinderUtil.requestNeedApproval(binder)) {
                        interactor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> data) {
                                if (data.containsKey("has_board_owner_delegate")) {
                                    // The value is cast to Boolean and unboxed, so it must be a
                                    // non-null Boolean.
                                    boolean hasBoardOwnerDelegate = (Boolean) data.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}", hasBoardOwnerDelegate);
                                    if (mView != null) {
                                        if (hasBoardOwnerDelegate) {
                                            mView.showPendingInviteTip();
                                        } else {
                                            mView.onInviteSentSuccess();
                                        }
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.onInviteSentSuccess();
                                    }
                                }
                            }
                            @Override
                            public void onError(int ec, String em) {
                                if (mView != null) {
                                    mView.onInviteSentSuccess();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.onInviteSentSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    // The error code goes to UserCapUtil before the view is told that the invite
                    // failed.
                    UserCapUtil.checkBinderLimitationErrorCode(errorCode);
                    if (mView != null) {
                        mView.onInviteSentFailed(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void removeMember(final BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }
        // After a successful removal the owner capabilities are fetched only when the cached
        // binder needs approval, and the pending tip appears only when has_board_owner_delegate is
        // true. All other outcomes, including both error paths, change nothing in the view.
        interactor.removeMember(member, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "removeMember: completed");
                if (interactor != null && BinderUtil.requestNeedApproval(binder)) {
                    interactor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> data) {
                            if (data.containsKey("has_board_owner_delegate")) {
                                boolean hasBoardOwnerDelegate = (Boolean) data.get("has_board_owner_delegate");
                                Log.i(TAG, "fetchOwnerCap: value={}", hasBoardOwnerDelegate);
                                if (mView != null && hasBoardOwnerDelegate) {
                                    mView.showPendingInviteTip();
                                }
                            }
                        }
                        @Override
                        public void onError(int ec, String em) {
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "removeMember: errorCode={}, message={}",
                        errorCode, message);
            }
        });
    }

    private void showMembers() {
        if (interactor != null) {
            // The subscription callback passes the current canWrite value along with each member
            // list it delivers to the view.
            interactor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.showMemberList(members, interactor.canWrite());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeMembers(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void loadBots() {
        if (interactor != null) {
            interactor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.showBotsList(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchBots(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Reads the members of the interactor's current binder and shows them, then checks whether the
     * current user is still among them. For example, once the user's own member entry is gone, or
     * the list is empty, no member is isMyself and the view is sent to the timeline.
     */
    private void refreshMembers() {
        if (interactor != null) {
            List<BinderMember> members = interactor.getBinder().getMembers();
            if (mView != null) {
                mView.showMemberList(members, interactor.canWrite());
            }
            boolean isContains = false;
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                if (mView != null) {
                    mView.navigateToTimeLine();
                }
            }
        }
    }

    @Override
    public void duplicateBinder(String newName) {
        if (interactor != null) {
            // Success shows the duplicate confirmation and closes this screen; failure is only
            // logged.
            interactor.duplicateBinder(newName, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder data) {
                    Log.d(TAG, "duplicateBinder onCompleted");
                    if (mView != null) {
                        mView.onDuplicateBinderSuccess();
                        mView.close();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Handles the ActionEvents posted on the bus while the presenter is registered; ids other than
     * those below are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int actionId = event.getId();
        switch (actionId) {
            case 130:
                // For id 130 the source is a UserCategory; it is stored before assignCategory
                // runs, because assignCategory reads the field.
                category = (UserCategory)event.getSource();
                categorySelected = true;
                assignCategory();
                break;
            case 135:
                // For id 135 the source is a list of UserBinders. The screen closes if any of them
                // has this binder's id, and a null or empty list is ignored.
                List<UserBinder> binders = (List<UserBinder>) event.getSource();
                if (binders == null || binders.isEmpty()) {
                    break;
                }

                boolean isBinderDelete = false;
                for(int i = 0; i < binders.size(); i++) {
                    UserBinder binder = binders.get(i);

                    if (binder.getBinderId().equals(userBinder.getBinderId())) {
                        isBinderDelete = true;
                        break;
                    }
                }

                if (isBinderDelete && mView != null) {
                    mView.close();
                }
                break;
            case 136:
                // For id 136 the source must match this userBinder according to
                // BinderUtil.isSameUserBinder, and the tag holds the new name.
                UserBinder updatedBinder = (UserBinder) event.getSource();
                if(updatedBinder == null || userBinder == null || !BinderUtil.isSameUserBinder(updatedBinder, userBinder)) {
                    break;
                }

                String newBinderName = (String)event.getTag();
                if (mView != null) {
                    mView.setBinderName(newBinderName);
                }
                break;
            case 165:
                // For id 165 the same matching rule applies, and the tag holds the new cover path.
                UserBinder binder = (UserBinder) event.getSource();
                if (binder == null || userBinder == null || !BinderUtil.isSameUserBinder(binder, userBinder)) {
                    break;
                }

                String coverPath = (String) event.getTag();
                if (mView != null) {
                    mView.setBinderCover(coverPath);
                }
                break;
        }
    }

}
