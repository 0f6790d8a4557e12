/*
 * Drives the member profile screen. initialize stores the member and builds an interactor bound to
 * the SDK. onViewCreate then attaches the view, shows the member and starts two asynchronous
 * loads: an email-status lookup and the list of shared binders. User actions start a chat, an
 * audio or video meeting, or removal of the contact, and each reports back through the view. The
 * view reference is nulled on destroy and every callback checks it, so late results are dropped.
 * initialize must run before onViewCreate, and after cleanup the actions that check the interactor
 * throw IllegalStateException.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder Member Profile Presenter
 *
 */
public class MemberProfilePresenterImpl implements MemberProfilePresenter {
    private static final String className = MemberProfilePresenterImpl.class.getSimpleName();
    private MemberProfileView view;
    private MemberProfileInteractor interactor;
    private UserObject user;

    @Override
    public void initialize(UserObject data) {
        user = data;
        // Created here rather than in a constructor, so checkAccountType and loadSharedBinders,
        // reached from onViewCreate, throw unless this ran first.
        interactor = new MemberProfileInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), user);
    }

    @Override
    public void onViewCreate(MemberProfileView v) {
        view = v;
        // The profile is shown from the member passed to initialize before either lookup returns;
        // each lookup then updates the view on its own.
        view.showMemberProfile(user);
        checkAccountType();
        loadSharedBinders();
    }

    @Override
    public void onViewDestroy() {
        // Only the view is released; the interactor lives until cleanup, so pending callbacks
        // still fire but find a null view and do nothing.
        view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            // Nulling after cleanup makes later startChat, removeContact or lookup calls fail fast
            // with IllegalStateException instead of using a cleaned-up interactor.
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void startChat() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }

        // Invitees carry the email when it is non-empty, otherwise the user id. For example, a
        // member whose email is null or "" yields an empty email list and a one-element user id
        // list holding getUserId().
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (user.getEmail() != null && !user.getEmail().isEmpty()) {
            emails.add(user.getEmail());
        }
        invitees.setEmails(emails);

        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(user.getUserId());
            invitees.setUserIds(userIds);
        }

        if (view != null) {
            view.navigateToChat(invitees, user);
        }
    }

    @Override
    public void startMeet(boolean isAudioCall) {
        if (user == null) {
            Log.w(className, "startMeet: mUserObject is null!");
            return;
        }

        // Audio calls only hand the member to the view to navigate; no meeting is started here and
        // no progress is shown.
        if (isAudioCall) {
            if(view != null){
                view.navigateToMeet(user);
            }
        } else {
            if (view != null) {
                view.showProgress();
            }

            // The topic is the _Meet string resource formatted with the name of the current user
            // from MyProfileInteractorImpl, not the member's name.
            String meetTopic = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            LiveMeetManager.getInst().startMeet(meetTopic, null, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    // The member is invited only after the meeting exists, using the same
                    // email-else-user-id rule as startChat.
                    InviteesVO invitees = new InviteesVO();
                    List<String> emails = new ArrayList<>();
                    if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                        emails.add(user.getEmail());
                    }
                    invitees.setEmails(emails);

                    if (emails.isEmpty()) {
                        List<String> userIds = new ArrayList<>();
                        userIds.add(user.getUserId());
                        invitees.setUserIds(userIds);
                    }

                    LiveMeetManager.getInst().invite(invitees, null, null);

                    if (view != null) {
                        // Null is passed here because the meeting is already running, whereas the
                        // audio path passes the member.
                        view.navigateToMeet(null);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    // Failure only clears the progress indicator; the error code and message are
                    // not passed to the view.
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void removeContact() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        interactor.removeContact(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                handleRemoveCompleted((UserObject) object);
            }

            public void handleRemoveCompleted(UserObject response) {
                Log.i(className, "onCompleted()");
                // Completion alone triggers onRemoveSuccess after the progress is hidden.
                if (view != null) {
                    view.hideProgress();
                    view.onRemoveSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(className, "onError(), errorCode={}, message={}", errorCode, message);
                // On error only the progress is hidden, so no removal is reported and the profile
                // stays shown.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    private void checkAccountType() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        Log.i(className, "checkAccountType()");
        interactor.lookupEmailStatus(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                handleLookupResult((Integer) object);
            }

            public void handleLookupResult(Integer verified) {
                if (view != null) {
                    // The view gets true only when the looked-up status is exactly 300; every
                    // other value gives false.
                    view.onLookupEmailSuccess(verified == 300);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(className, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    // The error code is passed through, so the view can tell a failed lookup apart
                    // from a false result.
                    view.onLookupEmailFailed(errorCode);
                }
            }
        });
    }

    private void loadSharedBinders() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.retrieveSharedBinders(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                handleSharedBinders((List<UserBinder>) object);
            }

            public void handleSharedBinders(List<UserBinder> binders) {
                Log.i(className, "onCompleted()");
                if (view != null) {
                    view.showSharedBinders(binders);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(className, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    // Null tells the view the load failed; the success path passes the
                    // interactor's list as returned.
                    view.showSharedBinders(null);
                }
            }
        });
    }
}
