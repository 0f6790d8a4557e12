/*
 * Shows one user's profile (avatar, name, organization and title, email, phone numbers, presence
 * and shared binders) and offers chat, meet, audio call and phone dialing. onCreate builds a
 * UserObject from the parcelled "vo" argument and initializes a MemberProfilePresenterImpl with
 * it. onViewCreated binds every view and then calls the presenter's onViewCreate, and the
 * presenter pushes data back through the MemberProfileView methods here. Chat and meet clicks go
 * to the presenter, while phone-row taps call makeCall directly, which may park the call until the
 * audio-record permission result arrives. The presenter releases the view in onDestroyView and is
 * cleaned up and nulled in onDestroy, so each use checks it for null.
 */
package com.belrazo.binder.ui.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.UCCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

public abstract class MemberProfileFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, MemberProfileView {
    public final static String TAG = "member_profile_fragment";

    private View actionLayout;
    private View callContainer;
    private View chatContainer;
    private View meetContainer;
    private MXAvatarImageView avatarImage;
    private TextView nameText;
    private TextView statusText;

    private TextView emailText;
    private TextView phoneText;
    private TextView workPhoneText;
    private TextView extPhoneText;

    private LinearLayout binderContainer;

    private View sharedBinderTitleView;

    private FancyButton callButton;
    private TextView callText;

    private FancyButton messageButton;
    private TextView messageText;

    private FancyButton meetButton;
    private TextView meetText;

    private View phoneHolder;
    private View workPhoneHolder;
    private View extPhoneHolder;
    private View emailHolder;

    private TextView removeFromContactsText;

    /**
     * The profile subject built in onCreate. It is null when no "vo" argument was given, which the
     * click and call paths check before acting.
     */
    private UserObject userObject;

    /**
     * Created in onCreate and set to null in onDestroy. Subclasses call it directly, so they must
     * null-check it too.
     */
    protected MemberProfilePresenter mPresenter;
    /**
     * This field and pendingPeer hold a call that makeCall parked while the audio-record
     * permission is requested. onRequestPermissionsResult replays the call on a grant.
     */
    private String pendingPhoneNumber;
    private UserObject pendingPeer;

    /**
     * Holds the shared binders and, when there are more than five, a trailing show-all marker.
     * binderContainer is filled from it row by row rather than through a list view.
     */
    protected SharedBinderListAdapter mSharedListAdapter;
    /**
     * One listener shared by every shared-binder row, including the show-all row.
     */
    private View.OnClickListener sharedBinderClickListener;

    public MemberProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EntityVO vo = null;
        if (super.getArguments() != null) {
            // The EntityVO is Parceler-wrapped under "vo", and its object id and item id identify
            // the user.
            vo = Parcels.unwrap(super.getArguments().getParcelable("vo"));
        }
        userObject = createUserObject(vo);

        mPresenter = new MemberProfilePresenterImpl();
        mPresenter.initialize(userObject);
        // The adapter is told whether the remove entry is visible, and subclasses answer that from
        // their arguments.
        mSharedListAdapter = new SharedBinderListAdapter(getContext(), isRemoveFromContactsVisible());
    }

    /**
     * Subclasses may override this to build the user differently. A null vo yields a null user,
     * and the presenter is initialized with it as is.
     */
    protected UserObject createUserObject(EntityVO vo) {
        UserObject userObject = null;
        if (vo != null) {
            userObject = new UserObject(vo.getObjectId(), vo.getItemId());
        }
        return userObject;
    }

    /**
     * The default hides the remove-from-contacts entry. ContactProfileFragment overrides this from
     * its arguments.
     */
    protected boolean isRemoveFromContactsVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored because onViewCreated looks up every child through mRootView rather than through
        // its view parameter.
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callContainer = mRootView.findViewById(R.id.call_container);
        chatContainer = mRootView.findViewById(R.id.chat_container);
        meetContainer = mRootView.findViewById(R.id.meet_container);

        avatarImage = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);

        nameText = (TextView) mRootView.findViewById(R.id.tv_name);

        statusText = (TextView) mRootView.findViewById(R.id.tv_status);

        emailText = (TextView) mRootView.findViewById(R.id.tv_email);
        // Checks whether any app handles a mailto view intent. Only then are addresses in the
        // email text auto-linked and made clickable.
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:" + "xxxxxxxxxx@xxxxxxx.xxx"));
        if (UIDevice.isIntentAvailable(getActivity(), emailIntent)) {
            emailText.setLinksClickable(true);
            emailText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailText.setLinksClickable(false);
        }
        emailHolder = mRootView.findViewById(R.id.email_holder);

        phoneHolder = mRootView.findViewById(R.id.phone_holder);
        phoneHolder.setOnClickListener(this);
        workPhoneHolder = mRootView.findViewById(R.id.work_phone_holder);
        workPhoneHolder.setOnClickListener(this);
        extPhoneHolder = mRootView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setOnClickListener(this);

        // Work and extension rows are tappable only when SIP calling is enabled for this user. The
        // personal phone row stays clickable, and makePhoneCall checks SIP configuration itself
        // when tapped.
        boolean isSIPCall = UCCallManager.getInstance().isSIPCallEnabled(userObject);
        workPhoneHolder.setClickable(isSIPCall);
        extPhoneHolder.setClickable(isSIPCall);

        phoneText = (TextView) mRootView.findViewById(R.id.tv_phone);
        workPhoneText = (TextView) mRootView.findViewById(R.id.tv_work_phone);
        extPhoneText = (TextView) mRootView.findViewById(R.id.tv_ext_phone);

        binderContainer = (LinearLayout) mRootView.findViewById(R.id.binder_container);
        removeFromContactsText = (TextView) mRootView.findViewById(R.id.tv_remove_from_contacts);
        // Hidden by default, and a subclass shows it again after calling super.onViewCreated.
        removeFromContactsText.setVisibility(View.GONE);
        sharedBinderTitleView = mRootView.findViewById(R.id.shared_binder_title);
        initSharedBinderClickListener();

        callButton = (FancyButton) mRootView.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);
        callText = (TextView) mRootView.findViewById(R.id.tv_call);
        callText.setTextColor(ApplicationDelegate.getColor(R.color.fab_green));

        messageButton = (FancyButton) mRootView.findViewById(R.id.btn_message);
        messageButton.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
        messageButton.setOnClickListener(this);
        messageText = (TextView) mRootView.findViewById(R.id.tv_message);
        messageText.setTextColor(OrgBranding.getInstance().getBrandingColor());

        meetButton = (FancyButton) mRootView.findViewById(R.id.btn_meet);
        meetButton.setBackgroundColor(OrgBranding.getInstance().getMeetColor());
        meetButton.setOnClickListener(this);
        meetText = (TextView) mRootView.findViewById(R.id.tv_meet);
        meetText.setTextColor(OrgBranding.getInstance().getMeetColor());

        actionLayout = mRootView.findViewById(R.id.contact_profile_action_layout);
        // On your own profile the whole call, chat and meet action row is hidden.
        if (userObject != null && userObject.isMyself()) {
            actionLayout.setVisibility(View.GONE);
        }
        // Runs last, so every view field above is bound before the presenter can push data into
        // them.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The presenter detaches from the view before the views go away, but the presenter itself
        // stays alive until onDestroy.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Nulling it here makes every later click, dialog or subclass call a no-op instead of
            // reaching a cleaned-up presenter.
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Handles both this fragment's own buttons and rows and the action bar ids. All three
        // action bar ids close the screen.
        int id = view.getId();

        if (R.id.btn_left_image == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_message == id) {
            if (mPresenter != null) {
                mPresenter.startChat();
            }
            return;
        } else if (R.id.btn_meet == id) {
            if (mPresenter != null) {
                mPresenter.startMeet(false);
            }
        } else if (R.id.phone_holder == id) {
            // Tapping a number on your own profile does nothing. The same guard applies to the
            // work and extension rows.
            if (userObject != null && !userObject.isMyself()) {
                makePhoneCall();
            }
        } else if (R.id.btn_call == id) {
            // The call button starts an audio-only meet through the presenter, not a phone call.
            startCall(view);
            return;
        } else if (R.id.work_phone_holder == id) {
            if (userObject != null && !userObject.isMyself()) {
                // Work and extension numbers are dialed with the user attached as the peer, unlike
                // the personal number.
                makeCall(userObject, userObject.getWorkPhoneNum());
            }
        } else if (R.id.ext_phone_holder == id) {
            if (userObject != null && !userObject.isMyself()) {
                makeCall(userObject, userObject.getExtPhoneNum());
            }
        }
    }

    private void startCall(View view) {
        if (userObject == null) {
            Log.w(TAG, "clickOnCall: mUserObject is null!");
            return;
        }
        startAudioMeet();
    }

    private void startAudioMeet() {
        if (mPresenter != null) {
            mPresenter.startMeet(true);
        }
    }

    /**
     * Meant for subclasses after onViewCreated. Before that the view is null and the call is
     * ignored.
     */
    public void setDeleteFromContantsVisibility(int vis) {
        if (removeFromContactsText != null) {
            removeFromContactsText.setVisibility(vis);
        }
    }

    /**
     * A null listener is ignored rather than clearing an existing one.
     */
    public void setDeleteFromContactsClickListener(View.OnClickListener l) {
        if (removeFromContactsText != null && l != null) {
            removeFromContactsText.setOnClickListener(l);
        }
    }

    @Override
    public void showMemberProfile(UserObject userObject) {
        // The parameter shadows the field of the same name. Its getters are called directly, so it
        // must not be null.
        updateAvatar(userObject);

        setName(UserNameUtil.getDisplayName(userObject));
        updateOrgAndTitle(userObject.getOrgName(), userObject.getJobTitle());

        boolean isMySelf = userObject.isMyself();
        setSelfVisibility(isMySelf);
        // Calling needs a non-empty user id. Without one, the call button is disabled and its
        // label turns the common grey color instead of green.
        boolean isCallEnable = !TextUtils.isEmpty(userObject.getUserId());
        if (callButton != null) {
            callButton.setEnabled(isCallEnable);
        }
        if (callText != null) {
            int color = isCallEnable ? R.color.fab_green : R.color.mxCommon5;
            callText.setTextColor(ApplicationDelegate.getColor(color));
        }

        showEmail(userObject.getEmail());
        updatePhone(userObject.getPhoneNum());
        updateWorkPhone(userObject.getWorkPhoneNum());
        // Only the user belongs to the same organization can see the extension phone number,
        // and SIP must be configured as well.
        if (!TextUtils.isEmpty(userObject.getOrgId()) &&
                TextUtils.equals(userObject.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())
                && MyProfileInteractorImpl.getInstance().isSIPConfigured()) {
            // The extension row needs a non-empty org id equal to the signed-in user's org id plus
            // SIP configuration. An empty org id never matches, so the row is hidden.
            updateExtPhone(userObject.getExtPhoneNum());
        } else if (extPhoneHolder != null) {
            extPhoneHolder.setVisibility(View.GONE);
        }

        // The presence indicator needs both the user online and the online-indicator feature
        // enabled.
        boolean bPresenceVisible = userObject.isOnline()
                && MXUIFeatureConfig.hasOnLineIndicator();
        updatePresence(bPresenceVisible);

        updateContactType(userObject.getType());
    }

    private void updateContactType(int type) {

    }

    @Override
    public void onRemoveSuccess() {
        // Close the profile fragment
        onClose();
    }

    @Override
    public void onLookupEmailSuccess(boolean isVerified) {
        setEmailVerified(isVerified);
    }

    @Override
    public void onLookupEmailFailed(int errorCode) {
        setEmailVerified(true);
    }

    private void setEmailVerified(boolean isVerified) {
    }

    /**
     * At most this many shared binders are inflated until the show-all row is tapped.
     */
    private static final int max_to_show_shared_numbers = 5;
    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        // A null or empty list hides only the section title. Rows already in binderContainer are
        // left as they are.
        if (null == binders || binders.isEmpty()) {
            if (sharedBinderTitleView != null) {
                sharedBinderTitleView.setVisibility(View.GONE);
            }
            return;
        }
        if (sharedBinderTitleView != null) {
            sharedBinderTitleView.setVisibility(View.VISIBLE);
        }
        if (mSharedListAdapter != null) {
            mSharedListAdapter.setSharedBinders(binders);
            // The marker is appended after the real binders, so it is the adapter's last item,
            // which showSharedBinderItems relies on.
            if (binders.size() > max_to_show_shared_numbers) {
                mSharedListAdapter.add(SharedBinderListAdapter.mock_show_all);
            }
        }
        showSharedBinderItems(binders.size() <= max_to_show_shared_numbers ? binders.size() : max_to_show_shared_numbers);
    }

    /**
     * Rebuilds the rows from scratch with the first max_show adapter items, then the last item if
     * it lies beyond them. For example, max_show 5 with a count of 9 adds rows 0 to 4 and then row
     * 8. After show-all, max_show 8 with a count of 9 adds rows 0 to 7 only, so the show-all row
     * disappears.
     */
    private void showSharedBinderItems(int max_show) {
        if (null != mSharedListAdapter && null != binderContainer) {
            binderContainer.removeAllViews();
            int all = mSharedListAdapter.getCount();
            for (int i = 0; i < max_show; i++) {
                addSharedBinderView(i);
            }
            // When all items fit, as with 3 binders (count 3, max_show 3), 3 < 2 is false and
            // nothing extra is added.
            if (max_show < all - 1) {
                addSharedBinderView(all - 1);
            }
        }
    }

    private void addSharedBinderView(int index) {
        if (null == mSharedListAdapter) {
            return;
        }
        int all = mSharedListAdapter.getCount();
        // Out-of-range indexes are skipped, so a max_show larger than the adapter count is
        // harmless.
        if (index >= 0 && index < all) {
            View itemView = mSharedListAdapter.getView(index, null, binderContainer);
            itemView.setOnClickListener(sharedBinderClickListener);
            // Appends at the end, so rows keep the order in which they were added.
            binderContainer.addView(itemView, binderContainer.getChildCount());
        }
    }

    private void initSharedBinderClickListener() {
        sharedBinderClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSharedListAdapter != null) {
                    // Relies on the adapter storing its ViewHolder as the row's tag, with the item
                    // in mUserBinderTag.
                    SharedBinderListAdapter.ViewHolder holder = (SharedBinderListAdapter.ViewHolder) v.getTag();
                    Object tag = holder.mUserBinderTag;
                    if (tag instanceof UserBinder) {
                        // The show-all marker is matched by identity. Tapping it shows every item
                        // except the marker itself.
                        if (tag == SharedBinderListAdapter.mock_show_all) {
                            showSharedBinderItems(mSharedListAdapter.getCount() - 1);
                        } else if (!TextUtils.isEmpty(((UserBinder) tag).getBinderId())) {
                            // A binder opens only when an open-chat listener is registered. The
                            // listener receives the binder id and a bundle holding the target view
                            // value 0 and a copy of the binder. This screen is then torn down.
                            if (MXUICustomizer.getOpenChatEventListener() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                                UserBinderVO binderVO = new UserBinderVO();
                                binderVO.copyFrom((UserBinder) tag);
                                bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(((UserBinder) tag).getBinderId(), bundle);
                                UIDevice.destroyAdaptiveUI(getActivity());
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 114 retries the personal phone call after a grant. Only the first grant result
            // is checked.
            case 114: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoneCall();
                }
            }
            break;

            case 104: {
                // Audio record permission requested by makeCall()
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays the call that makeCall deferred, then clears it so a later grant
                    // does not dial again. On denial the pending values stay.
                    if (!TextUtils.isEmpty(pendingPhoneNumber)) {
                        makeCall(pendingPeer, pendingPhoneNumber);
                        pendingPhoneNumber = null;
                        pendingPeer = null;
                    }
                }
            }
            break;
        }
    }

    private void setSelfVisibility(boolean mySelf) {
        // Meet stays visible on your own profile, and only the call and chat containers are
        // hidden. Both must be bound, so onViewCreated must have run first.
        callContainer.setVisibility(mySelf ? View.GONE : View.VISIBLE);
        chatContainer.setVisibility(mySelf ? View.GONE : View.VISIBLE);
    }

    /**
     * Dials the personal number with no peer attached, and only when SIP is configured for the
     * signed-in user. Otherwise it only logs.
     */
    private void makePhoneCall() {
        if (MyProfileInteractorImpl.getInstance().isSIPConfigured()) {
            makeCall(null, userObject.getPhoneNum());
        } else {
            Log.w(TAG, "onMakeAPhoneCall: SIP disabled!");
        }
    }

    /**
     * The single close path: remove success and every action bar close id end here. Subclasses may
     * override it.
     */
    protected void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void updateAvatar(UserObject user) {

        if (avatarImage == null) {
            return;
        }

        // A null user clears both picture and initials. A user with no picture URL still gets
        // initials.
        if (user == null) {
            avatarImage.setAvatarPicture2x(null, null);
            return;
        }

        String picture_url = user.getPicture4x();
        if (TextUtils.isEmpty(picture_url)) {
            avatarImage.setAvatarPicture2x(null, UserNameUtil.getInitials(user));
        } else {
            avatarImage.setAvatarPicture2x(picture_url, UserNameUtil.getInitials(user));
        }
    }

    private void setName(String name) {
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    private void updateOrgAndTitle(String orgName, String jobTitle) {
        if (statusText == null) {
            return;
        }

        // Builds "org | title" when both are set, otherwise whichever one is present. For example,
        // org "Sales" and title "Lead" give "Sales | Lead", while an empty title gives "Sales".
        // The view is hidden when both are empty.
        if (TextUtils.isEmpty(orgName) && TextUtils.isEmpty(jobTitle)) {
            statusText.setVisibility(View.GONE);
        } else {

            String statusStr = "";
            if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                statusStr = String.format("%s | %s", orgName, jobTitle);
            } else if (!TextUtils.isEmpty(orgName)) {
                statusStr = String.format("%s", orgName);
            } else {
                statusStr = String.format("%s", jobTitle);
            }

            statusText.setText(statusStr);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Protected so subclasses can change how the email shows. The holder is hidden when the
     * address is empty.
     */
    protected void showEmail(String email) {
        if (emailHolder != null) {
            if (TextUtils.isEmpty(email)) {
                emailHolder.setVisibility(View.GONE);
            } else {
                emailHolder.setVisibility(View.VISIBLE);
                emailText.setText(email);
            }
        }
    }

    private void updatePhone(String phone) {
        // All three phone rows follow the same rule: hidden when empty, shown again when a later
        // profile supplies a number.
        if (phoneHolder != null) {
            if (TextUtils.isEmpty(phone)) {
                phoneHolder.setVisibility(View.GONE);
            } else {
                phoneHolder.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            }
        }
    }

    private void updateWorkPhone(String workPhone) {
        if (workPhoneHolder != null) {
            if (TextUtils.isEmpty(workPhone)) {
                workPhoneHolder.setVisibility(View.GONE);
            } else {
                workPhoneHolder.setVisibility(View.VISIBLE);
                workPhoneText.setText(workPhone);
            }
        }
    }

    private void updateExtPhone(String extPhone) {
        if (extPhoneHolder != null) {
            if (TextUtils.isEmpty(extPhone)) {
                extPhoneHolder.setVisibility(View.GONE);
            } else {
                extPhoneHolder.setVisibility(View.VISIBLE);
                extPhoneText.setText(extPhone);
            }
        }
    }

    private void updatePresence(boolean isOnline) {
        if (avatarImage == null) {
            return;
        }

        avatarImage.showPresence(isOnline);
    }

    @Override
    public void navigateToChat(InviteesVO invitees, UserObject userObject) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    @Override
    public void navigateToMeet(UserObject peer) {
        // A non-null peer opens an audio call to that user, but only when meet preconditions pass,
        // and does nothing otherwise. A null peer opens the general meet screen without that
        // check.
        if (peer != null) {
            SessionError error = LiveMeetManager.getInst().checkMeetPreconditions(null);
            if (error == null) {
                Bundle args = new Bundle();
                args.putParcelable("call_peer_user", new UserImpl(peer));
                Navigator.navigateToAudioCall(getContext(), null, args);
            }
        } else {
            Navigator.navigateToMeet(getContext(), null);
        }
    }

    private void makeCall(UserObject peer, String number) {
        // Does nothing unless meet preconditions pass. If requestAudioRecordPermission returns
        // false, the call is parked in the pending fields. Otherwise it navigates at once with the
        // number and, when known, the peer.
        SessionError error = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (error == null) {
            if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 104)) {
                // Remember the call until the permission result arrives
                pendingPeer = peer;
                pendingPhoneNumber = number;
            } else {
                Log.i(TAG, "makeCall(), peer={}, number={}", peer, number);
                Bundle args = new Bundle();
                if (peer != null) {
                    args.putParcelable("call_peer_user", new UserImpl(peer));
                }
                args.putString("call_peer_number", number);
                Navigator.navigateToCall(getContext(), null, args);
            }
        }
    }
}
