/*
 * Shows the user's contacts as a searchable list topped by optional entries for teams, the
 * organisation directory, device contacts and Google contacts, and changes what a row tap does
 * according to the fragment arguments: browsing opens a profile, direct-message mode starts a
 * chat, callee selection returns a phone number as the activity result, and a non-zero invite type
 * makes rows checkable. A ContactsPresenter is built in onCreate, attached with onViewCreate once
 * the list and adapter exist, feeds rows back through setListItems and the notifyItems callbacks,
 * and is cleaned up in onDestroy. Typing in the search box swaps the entry header for an
 * invite-by-email row and filters the adapter. For invite type 15 the preselected invitees are
 * read from the arguments, kept in step with each check change and written back. Navigation goes
 * to an OnContactsListener when one is set, otherwise the fragment pushes its own screens.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.ContactsHeadViewProvider;
import com.belrazo.binder.ui.teams.TeamsFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts as the list's click handlers, the adapter's chat and call button callback, the presenter's
 * view and, through onClickPositive and getView, the host for its invite dialog.
 */
public class ContactsFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ContactsListAdapter.OnContactProfileListener, ContactsView {
    private final static String logTag = ContactsFragment.class.getSimpleName();

    private ClearableEditText searchEditText;
    private ListView listView;
    private ContactsListAdapter adapter;
    private ContactsPresenter presenter;
    private IndexFastScrollSectionView sectionScrollView;
    private TextView filterLabel;
    private ImageView filterArrow;
    /**
     * When set, the host receives every navigation and profile request instead of this fragment
     * pushing screens itself.
     */
    private OnContactsListener contactsListener;
    /**
     * Read from the arguments in onCreate; 0 means plain browsing, and any other value turns on
     * invite mode, where rows toggle a checked state.
     */
    private int inviteType;
    /**
     * Row holding the typed search text and an invite button; it is inflated once but only added
     * to the list while the search text is non-empty and add-contact is enabled.
     */
    private View inviteHeader;
    /**
     * Tracks whether inviteHeader is currently a list header, so it is added or removed only once
     * per change.
     */
    private boolean inviteHeaderShown;
    private View deviceContactsView;
    private View teamsView;
    private View orgView;
    private View googleContactsView;

    private View addContactsButton;

    private ViewGroup headerView;

    private ViewGroup filterLayout;

    private boolean isOrgMemberFlag;

    private ContactServiceProvider googleContactsProvider;

    private ContactServiceProvider deviceContactsProvider;

    private ContactsHeadViewProvider headViewProvider;

    /**
     * Set to the most recently checked contact by toggleSelection.
     */
    private ContactInfo lastAddedContact;

    /**
     * Preselected invitees taken from the arguments; stays null unless the invite type is 15, and
     * while null the mark and sync methods return early.
     */
    private List<Object> invitees = null;

    /**
     * Number and callee kept aside while the record-audio permission request is pending, so the
     * call can be placed once the result arrives.
     */
    private String pendingPhoneNumber;
    private UserObject pendingCallee;

    /**
     * Vertical container that groups the teams, org, device and Google entries so they can be
     * attached to or removed from the list as one header.
     */
    private LinearLayout headerContainer = null;

    /**
     * Tracks whether headerContainer is attached to the list; checked before each add or remove,
     * so the container is never added twice or removed when it is absent.
     */
    private boolean headerAttached;

    /**
     * Creates the fragment with invite type 0, which is plain browsing.
     */
    public static Fragment newInstance() {
        return newInstance(0);
    }

    /**
     * Takes a snapshot of org membership and org name from the profile interactor into the
     * arguments at creation time; later changes reach the fragment through onUserOrgUpdated
     * instead.
     */
    public static Fragment newInstance(int inviteType) {
        Fragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        args.putBoolean("is_org_member", profileInteractor.isOrgMember());
        args.putString("org_name", profileInteractor.getOrgName());
        args.putInt("invite_type", inviteType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        if (inviteType == 15) {
            // Only invite type 15 unwraps the preselected members; any other type leaves invitees
            // null.
            invitees = Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        isOrgMemberFlag = isOrgMember();
        presenter = new ContactsPresenterImpl();
        ApplicationDelegate appDelegate = ApplicationDelegate.getInstance();
        PartnerServiceFactory factory = appDelegate.getPartnerServiceFactory();
        presenter.initialize(null);
        if (factory != null) {
            googleContactsProvider = factory.getGoogleContactsProvider();
            deviceContactsProvider = factory.getDeviceContactsProvider();
            headViewProvider = factory.getContactsHeadViewProvider();
        }
    }

    @Override
    public void onChatButtonClick(ContactInfo contact) {
        if (contact != null) {
            Object obj = contact.getUserObject();
            if (obj instanceof UserObject) {
                // Start chat with peer
                if (presenter != null) {
                    presenter.startChat((UserObject) obj);
                }
            }
        }
    }

    @Override
    public void onCallButtonClick(ContactInfo contact) {
        if (contact != null) {
            Object obj = contact.getUserObject();
            if (obj instanceof UserObject) {
                startMeet((UserObject) obj);
            }
        }
    }

    public void setOnContactsListener(OnContactsListener l) {
        this.contactsListener = l;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_people_list);

        headerContainer = new LinearLayout(getActivity());
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        if (deviceContactsProvider != null) {
            deviceContactsView = deviceContactsProvider.onCreateView(this, mInflater);
        }

        if (googleContactsProvider != null) {
            googleContactsView = googleContactsProvider.onCreateView(this, mInflater);
        }

        inviteHeader = mInflater.inflate(R.layout.row_type_email, null);
        BrandingTextView inviteTV = (BrandingTextView) inviteHeader.findViewById(R.id.invite_text);
        inviteTV.setText("+ " + ApplicationDelegate.getString(R.string.INVITE));

        // The teams entry is left out for invite types 13, 14 and 15, in callee selection, and
        // when the teams feature is off.
        if (inviteType != 13
                && inviteType != 14
                && inviteType != 15 && !isSelectCallee()) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_teams)) {
                teamsView = mInflater.inflate(R.layout.item_other_contact_list, null);
            }
        }

        // The org entry needs both org membership in the creation-time arguments and the org
        // feature; it shows the org name, or the generic directory title when the name is empty.
        if (isOrgMemberFlag && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            orgView = mInflater.inflate(R.layout.item_other_contact_list, null);
            RoundedImageView ivLogo = (RoundedImageView) orgView.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
            TextView tvTitle = (TextView) orgView.findViewById(R.id.tv_title);
            String orgName = getOrgName();
            if (!TextUtils.isEmpty(orgName)) {
                tvTitle.setText(orgName);
            } else {
                tvTitle.setText(R.string.Business_Directory);
            }
        }
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.presenter != null) {
            this.presenter.cleanup();
            this.presenter = null;
        }
    }

    /**
     * Reads the adapter built in setupViews, so it can only be called after the lazy view has been
     * created.
     */
    public List<ContactInfo> getSelectedContacts() {
        return this.adapter.getSelectedItems();
    }

    /**
     * Wires every view after the layout is set. The header container goes onto the list before
     * setAdapter, which older ListView versions require. The presenter is attached last because
     * its callbacks use the adapter without a null check.
     */
    private void setupViews() {
        if (deviceContactsProvider != null) {
            deviceContactsProvider.onViewCreated();
        }

        if (googleContactsProvider != null) {
            googleContactsProvider.onViewCreated();
        }

        searchEditText = (ClearableEditText) super.findViewById(R.id.search_query);
        // The hint mentions email invites only when adding contacts is enabled, matching the
        // invite row that onSearchTextChanged shows.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchEditText.setHint(getString(R.string.Search));
        }
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(String newText) {
                onSearchTextChanged(newText);
            }
        });

        listView = (ListView) super.findViewById(android.R.id.list);
        // Lets focusable children such as the row buttons take focus while row clicks still reach
        // onItemClick.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);

        if (teamsView != null) {
            RoundedImageView ivLogo = (RoundedImageView) teamsView.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_team);
            TextView tvTitle = (TextView) teamsView.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.Teams);

            // Hides the keyboard before leaving the screen, then passes the fragment's own
            // arguments on so the teams screen keeps the same mode.
            teamsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                    if (contactsListener != null) {
                        contactsListener.navigateToTeams(getArguments());
                    } else {
                        navigateToTeamView(getArguments());
                    }
                }
            });

            headerContainer.addView(teamsView);
        }
        if (orgView != null) {
            orgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                    if (contactsListener != null) {
                        contactsListener.navigateToBizView(getArguments());
                    } else {
                        navigateToBizView(getArguments());
                    }
                }
            });
            headerContainer.addView(orgView);
        }

        // The device-contacts entry gets its click handler here, while the Google entry is added
        // as its provider built it, with no handler set by this fragment.
        if (deviceContactsView != null) {
            deviceContactsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactsListener != null) {
                        contactsListener.navigateToMobile(getArguments());
                    } else {
                        navigateToMobileView(getArguments());
                    }
                }
            });
            headerContainer.addView(deviceContactsView);
        }

        if (googleContactsView != null) {
            headerContainer.addView(googleContactsView);
        }
        listView.addHeaderView(headerContainer);

        // Extra header groups from the provider are added as separate list headers after the
        // container, so the filter and search code never remove them.
        if (headViewProvider != null) {
            ViewGroup[] headViews = headViewProvider.createHeadViews(getContext());
            if (headViews != null) {
                for (ViewGroup headView : headViews)
                    listView.addHeaderView(headView);
            }
        }
        headerAttached = true;
        // In callee selection the adapter starts with the PHONE filter type, and row selection is
        // enabled only in invite mode.
        adapter = new ContactsListAdapter(getActivity(),
                this.isSelectCallee() ? ContactsListAdapter.FilterType.PHONE
                        : ContactsListAdapter.FilterType.NONE, this);
        adapter.setItemSelectable(isInviteMode());
        listView.setAdapter(adapter);

        sectionScrollView = (IndexFastScrollSectionView) super.findViewById(R.id.fast_scroll_section_view);
        sectionScrollView.setListview(listView);
        sectionScrollView.setAdapter(adapter);

        // The header bar takes the org's branding color and stays hidden until showActionBar makes
        // it visible.
        headerView = (ViewGroup) findViewById(R.id.header_view);
        headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        headerView.setVisibility(View.GONE);

        addContactsButton = findViewById(R.id.add_contacts);
        addContactsButton.setOnClickListener(this);

        filterLayout = (ViewGroup) findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);

        filterLabel = (TextView) findViewById(R.id.binder_filter);
        filterArrow = (ImageView) findViewById(R.id.iv_binder_dropdown);
        filterArrow.setVisibility(View.GONE);

        // Both filter choices, all contacts and teams, are handled by onClick.
        final int[] ids = new int[] { R.id.filtertype_all, R.id.filtertype_team };
        for (int id : ids) {
            View view = findViewById(id);
            view.setOnClickListener(this);
        }

        presenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pressing the label or the arrow shows the filter panel when it is hidden and hides it
        // when it is shown, then redraws the arrow.
        if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                refreshFilterState();
            } else {
                if (filterLayout != null) {
                    filterLayout.setVisibility(
                            (filterLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                }
                refreshFilterState();
            }
        } else if (id == R.id.filter_layout) {
            // A tap on the panel background closes it; turning the arrow back by 180 degrees
            // undoes the 180 degrees that updateFilterArrow applies while the panel is open.
            filterLayout.setVisibility(View.GONE);
            if (filterArrow != null) {
                filterArrow.animate().rotationBy(-180f).start();
            }
        } else if (id == R.id.filtertype_team) {
            if (headerContainer != null && headerAttached) {
                listView.removeHeaderView(headerContainer);
                headerAttached = false;
            }
            adapter.setFilterType(ContactsListAdapter.FilterType.TEAM);
            if (filterLabel != null) {
                filterLabel.setText(R.string.Teams);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (id == R.id.filtertype_all) {
            if (headerContainer != null && !headerAttached) {
                listView.addHeaderView(headerContainer);
                headerAttached = true;
            }
            adapter.setFilterType(ContactsListAdapter.FilterType.NONE);
            if (filterLabel != null) {
                filterLabel.setText(R.string.All_Contacts);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (id == R.id.add_contacts) {
            showInviteDialog();
        }

    }

    /**
     * Shows or hides the branded header bar; before the view exists the call does nothing.
     */
    protected void showActionBar(boolean show) {
        if (headerView != null)
            headerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes any compound drawable from the filter label and then brings the arrow in line with
     * the panel state.
     */
    private void refreshFilterState() {
        adapter.getFilterType();
        filterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        updateFilterArrow();
    }

    /**
     * Shows the arrow and turns it to 180 degrees while the filter panel is open and back to 0
     * while it is closed.
     */
    private void updateFilterArrow() {
        boolean bExpanded = false;
        if (filterLayout != null) {
            bExpanded = (filterLayout.getVisibility() == View.VISIBLE);
        }
        if (filterArrow != null) {
            filterArrow.setVisibility(View.VISIBLE);
            filterArrow.animate().rotation(bExpanded ? 180 : 0).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), view);
        if (adapter != null) {
            // The invite row is recognised by its view, and only while it is shown. The typed text is
            // copied into the tag because addEmailAsInvitee reads the address from there.
            if (inviteHeader != null && view == inviteHeader && inviteHeaderShown) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                String text = tvTitle.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    tvTitle.setTag(text);
                    addEmailAsInvitee(tvTitle);
                }
            } else {
                // Position is mapped through the list's own adapter, which counts the header rows,
                // so getItem returns header-row data or null for them, and the instanceof check
                // skips such rows.
                Object item = adapterView.getAdapter().getItem(position);
                if (item instanceof ContactInfo) {
                    if (isInviteMode()) {
                        toggleSelection((ContactInfo) item);
                    } else if (isStartDirectMessage()) {
                        Object obj = ((ContactInfo) item).getUserObject();
                        if (obj instanceof UserContact) {
                            startChatWith((ContactInfo) item);
                        } else if (obj instanceof UserTeam) {
                            showTeamProfile((ContactInfo) item);
                        }
                    } else {
                        Object obj = ((ContactInfo) item).getUserObject();
                        if (obj instanceof UserContact) {
                            if (isSelectCallee()) {
                                showPhoneNumberMenu((ContactInfo) item, view);
                            } else {
                                showContactProfile((ContactInfo) item);
                            }
                        } else if (obj instanceof UserTeam) {
                            showTeamProfile((ContactInfo) item);
                        }
                    }
                }
            }

        }
    }

    /**
     * Passes the team's ids and owner flag, plus the direct-message and callee-selection flags, so
     * the team profile keeps the same mode.
     */
    private void showTeamProfile(ContactInfo contactInfo) {
        UserTeam userTeam = (UserTeam) contactInfo.getUserObject();
        EntityVO entityVO = new EntityVO();
        entityVO.setObjectId(userTeam.getObjectId());
        entityVO.setItemId(userTeam.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(entityVO));
        args.putBoolean("is_team_owner", userTeam.isOwner());
        args.putString("team_name", userTeam.getName());
        args.putBoolean("start_direct_message",
                getArguments().getBoolean("start_direct_message"));
        args.putBoolean("select_callee", isSelectCallee());
        if (contactsListener != null)
            contactsListener.showTeamProfile(args);
        else
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
    }

    /**
     * Collects distinct non-empty numbers in the order mobile, work, extension, adding the
     * extension only when the contact's org id equals the user's. For example, mobile 555 and work
     * 555 with no extension give one entry, so 555 is returned at once; mobile 555 and work 777
     * give two, so a popup asks.
     */
    private void showPhoneNumberMenu(ContactInfo contact, View selectedView) {
        if (contact != null) {
            String phoneNum = contact.getPhoneNum();
            String workPhoneNum = contact.getWorkPhoneNum();
            String extPhoneNum = contact.getExtPhoneNum();
            List<String> PhoneNumberList = new ArrayList<String>();
            if (!TextUtils.isEmpty(phoneNum) && !PhoneNumberList.contains(phoneNum)) {
                PhoneNumberList.add(phoneNum);
            }
            if (!TextUtils.isEmpty(workPhoneNum) && !PhoneNumberList.contains(workPhoneNum)) {
                PhoneNumberList.add(workPhoneNum);
            }
            boolean isSameOrg = false;
            if (!TextUtils.isEmpty(contact.getOrgId())
                    && TextUtils.equals(contact.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())) {
                isSameOrg = true;
            }
            if (!TextUtils.isEmpty(extPhoneNum) && !PhoneNumberList.contains(extPhoneNum) && isSameOrg) {
                PhoneNumberList.add(extPhoneNum);
            }

            if (PhoneNumberList.size() > 1) {
                PopupMenu popup = new PopupMenu(getContext(), selectedView);
                for (String phone : PhoneNumberList) {
                    // Every menu item has id 0, so the click handler uses the item's title, which
                    // is the number itself.
                    popup.getMenu().add(0, 0, 0, phone);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        returnPhoneNumber(item.getTitle().toString());
                        return true;
                    }
                });
                popup.show();
            } else {
                // Mobile number first
                if (!StringUtils.isEmpty(phoneNum)) {
                    returnPhoneNumber(phoneNum);
                } else if (!StringUtils.isEmpty(workPhoneNum)) {
                    returnPhoneNumber(workPhoneNum);
                } else if (!StringUtils.isEmpty(extPhoneNum) && isSameOrg) {
                    returnPhoneNumber(extPhoneNum);
                } else {
                    returnPhoneNumber((String) null);
                }
            }
        }

    }

    /**
     * Closes the adaptive UI with the chosen number as the result; an empty or null number closes
     * it with RESULT_CANCELED and no data.
     */
    private void returnPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent retData = new Intent();
            retData.putExtra("selected_contact_number", phoneNumber);
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, retData);
        } else {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Opens the start-chat screen for the contact's user, identified by object id and item id; a
     * contact that yields no UserObject is ignored.
     */
    private void startChatWith(ContactInfo contact) {
        UserObject user = contact.toUserObject();
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(user.getObjectId());
            entityVO.setItemId(user.getId());
            args.putParcelable("vo", Parcels.wrap(entityVO));
            UIDevice.pushFragment(getActivity(), StartChatFragment.class, args,
                    false, "start_chat_fragment");
        }
    }

    @Override
    public void setListItems(List<EntityBase> contacts) {
        synchronized (this) {
            if (contacts != null) {
                adapter.setNotifyOnChange(false);

                for (EntityBase item : contacts) {
                    if (!(item instanceof UserObject) || ((UserObject) item).isMyself()) {
                        // only users, and skip myself
                        continue;
                    }
                    ContactInfo contactInfo = ContactInfo.wrap(item);
                    if (contactInfo != null) {
                        markPreselectedInvitee(item, contactInfo);
                        adapter.add(contactInfo);
                    }
                }

                adapter.sort();

                if (isSelectCallee()) {
                    adapter.filter();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<EntityBase> contacts) {
        synchronized (this) {
            adapter.setNotifyOnChange(false);
            if (contacts != null) {
                for (EntityBase item : contacts) {
                    ContactInfo ci = ContactInfo.wrap(item);
                    if (ci != null) {
                        adapter.add(ci);
                    }
                }
                adapter.sort();
            }
            if (TextUtils.isEmpty(adapter.getFilterString()) && !isSelectCallee()) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.filter();
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<EntityBase> contacts) {
        if (contacts != null && adapter != null) {
            if (TextUtils.isEmpty(adapter.getFilterString()) && !isSelectCallee()) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.filter();
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<EntityBase> contacts) {
        synchronized (this) {
            if (adapter != null) {
                if (contacts != null) {
                    for (EntityBase item : contacts) {
                        adapter.remove(item);
                    }
                    adapter.sort();
                }
                if (TextUtils.isEmpty(adapter.getFilterString()) && !isSelectCallee()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.filter();
                }

                if (contactsListener != null) {
                    contactsListener.onContactsDeleted(contacts);
                }
            }
        }
    }

    @Override
    public void onAddContactSuccess(UserContact contact) {
        String newContactEmail = contact.getEmail();
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(newContactEmail);
        invitees.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    @Override
    public void onAddContactFailed(int resCode) {
    }

    @Override
    public void onInviteeStateChanged(ContactInfo contact) {
        if (inviteType != 0 && adapter != null) {
            if (inviteType == 15) {
                int adapterCount = adapter.getCount();
                for (int i = 0; i < adapterCount; i++) {
                    Object objAdd = contact.getUserObject();
                    Object objInAdapter = ((ContactInfo) adapter.getItem(i)).getUserObject();
                    if (!(objAdd instanceof UserObject) || !(objInAdapter instanceof UserObject)) {
                        continue;
                    } else {
                        if (((UserObject) objAdd).getId().equals(((UserObject) objInAdapter).getId())) {
                            ((ContactInfo) adapter.getItem(i)).setChecked(contact.isChecked());
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        if (contact != null)
            updateExistingList(contact.isChecked(), contact);
    }

    /**
     * Pushes the device-contacts screen with the arguments passed by the caller.
     */
    protected void navigateToMobileView(Bundle data) {
        UIDevice.pushFragment(getActivity(), LocalContactsFragment.class, data, true);
    }

    protected void navigateToTeamView(Bundle data) {
        Fragment fragment = Fragment.instantiate(getActivity(), TeamsFragment.class.getName());
        UIDevice.pushFragment(getActivity(), fragment, data, true);
    }

    protected void navigateToBizView(Bundle data) {
        Fragment fragment = Fragment.instantiate(getActivity(), BizDirectoryFragment.class.getName());
        UIDevice.pushFragment(getActivity(), fragment, data, true);
    }

    /**
     * Opens the contact's profile with the remove-from-contacts option turned on, through the
     * listener when one is set.
     */
    private void showContactProfile(ContactInfo contact) {
        UserObject user = contact.toUserObject();
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(user.getObjectId());
            entityVO.setItemId(user.getId());
            args.putParcelable("vo", Parcels.wrap(entityVO));
            args.putBoolean("show_remove_from_contacts", true);
            if (contactsListener != null)
                contactsListener.showContactProfile(args);
            else {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        ContactProfileFragment.class.getName(), args,
                        "member_profile_fragment");
            }
        }
    }

    /**
     * Reads the mode flags from the arguments; with no arguments each falls back to 0, false or
     * null.
     */
    private int getInviteType() {
        return getArguments() != null ? getArguments().getInt("invite_type",
                0) : 0;
    }

    private boolean isStartDirectMessage() {
        return getArguments() != null ? getArguments().getBoolean("start_direct_message",
                false) : false;
    }

    private boolean isSelectCallee() {
        return getArguments() != null ? getArguments().getBoolean("select_callee", false)
                : false;
    }

    private boolean isOrgMember() {
        return getArguments() != null ? getArguments().getBoolean("is_org_member", false)
                : false;
    }

    private String getOrgName() {
        return getArguments() != null ? getArguments().getString("org_name") : null;
    }

    /**
     * Empty text removes the invite row and reattaches the header container unless the teams
     * filter is active. Non-empty text detaches the container and shows the invite row with the
     * text. Its button is enabled only when the text is a valid email and carries the text in its
     * tag. Each case then filters the adapter by the text.
     */
    private void onSearchTextChanged(String newText) {
        if (listView == null) {
            Log.i(logTag, "mListView is destroyed");
        } else {
            if (TextUtils.isEmpty(newText)) {
                if (inviteHeader != null && inviteHeaderShown) {
                    listView.removeHeaderView(inviteHeader);
                    inviteHeaderShown = false;
                }
                if (adapter.getFilterType() != ContactsListAdapter.FilterType.TEAM) {
                    if (headerContainer != null && !headerAttached) {
                        listView.addHeaderView(headerContainer);
                        headerAttached = true;
                    }

                }
            } else {
                if (headerContainer != null && headerAttached) {
                    listView.removeHeaderView(headerContainer);
                    headerAttached = false;
                }
                if (inviteHeader != null && Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                    TextView tvTitle = (TextView) inviteHeader.findViewById(R.id.tv_title);
                    tvTitle.setText(newText);
                    TextView tvInvite = (TextView) inviteHeader.findViewById(R.id.invite_text);
                    tvInvite.setEnabled(Patterns.EMAIL_ADDRESS.matcher(newText).matches());
                    tvInvite.setTag(newText);
                    // The click listener is set only when the row is about to be added, not again
                    // on each keystroke; it reads the address from the tag, which is updated on
                    // every change.
                    if (!inviteHeaderShown) {
                        tvInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In invite mode the address becomes a selected invitee; otherwise
                                // it is sent to the presenter as a new contact.
                                if (isInviteMode()) {
                                    addEmailAsInvitee(v);
                                } else {
                                    inviteByEmail(v);
                                }
                            }
                        });
                    }
                    if (!inviteHeaderShown) {
                        listView.addHeaderView(inviteHeader);
                        inviteHeaderShown = true;
                    }
                }
            }
            if (adapter != null) {
                adapter.setFilterString(newText.toString());
                adapter.filter();
            }
            if (isInviteMode()) {
            }
        }
    }

    /**
     * Invite mode is any non-zero invite type.
     */
    private boolean isInviteMode() {
        return inviteType != 0;
    }

    /**
     * Reads the address from the view's tag, clears the search box, and tells the presenter about
     * a local contact whose name and email are both that address.
     */
    private void addEmailAsInvitee(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            searchEditText.setText("");
        }
        if (presenter != null) {
            LocalContact localContact = new LocalContact();
            localContact.setName(email.toString());
            localContact.setEmail(email.toString());
            ContactInfo<LocalContact> wrapper = ContactInfo.wrap(localContact);
            presenter.notifyInviteeAdded(wrapper);
        }
    }

    /**
     * Asks the presenter to add the tagged address as a contact; a success later reaches
     * onAddContactSuccess.
     */
    private void inviteByEmail(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            if (presenter != null) {
                presenter.addContact(email.toString());
            }
        }
    }

    /**
     * Flips the row's check and reports it to the presenter as an added or removed invitee,
     * remembering the last contact added.
     */
    private void toggleSelection(ContactInfo item) {
        toggleCheckedState(item);
        if (presenter != null) {
            boolean checked = item.isChecked();
            if (checked) {
                presenter.notifyInviteeAdded(item);
                lastAddedContact = item;
            } else {
                presenter.notifyInviteeRemoved(item);
            }
        }
    }

    /**
     * Flips the checked flag and redraws; a missing adapter or contact leaves it unchanged.
     */
    private void toggleCheckedState(ContactInfo<?> child) {
        if (adapter == null || child == null) {
            return;
        }
        boolean checked = child.isChecked();
        child.setChecked(!checked);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the row when its entity id equals the item id of an EntityVO invitee; LocalContact
     * and GoogleContact invitees are not matched here.
     */
    private void markPreselectedInvitee(EntityBase item, ContactInfo<?> it) {
        if (invitees == null) {
            return;
        }
        for (Object invitee : invitees) {
            if (invitee instanceof EntityVO) {
                if (item.getId().equals(((EntityVO) invitee).getItemId())) {
                    it.setChecked(true);
                }
            }
        }
    }

    @Override
    public void updateExistingList(boolean isChecked, ContactInfo<?> info) {
        if (invitees == null) {
            return;
        }
        if (!isChecked) {
            for (Object invitee : invitees) {
                Object obj = info.getUserObject();
                if (invitee instanceof EntityVO && obj instanceof UserObject) {
                    if (((UserObject) obj).getId().equals(((EntityVO) invitee).getItemId())) {
                        invitees.remove(invitee);
                        break;
                    }
                } else if (invitee instanceof LocalContact && obj instanceof LocalContact) {
                    if (((LocalContact) obj).getEmail().equals(((LocalContact) invitee).getEmail())) {
                        invitees.remove(invitee);
                        break;
                    }
                } else if (invitee instanceof GoogleContact && obj instanceof GoogleContact) {
                    if (((GoogleContact) obj).getEmail().equals(((GoogleContact) invitee).getEmail())) {
                        invitees.remove(invitee);
                        break;
                    }
                }
            }
        } else {
            Object obj = info.getUserObject();
            if (obj instanceof UserObject) {
                EntityVO newInvitee = new EntityVO();
                newInvitee.setObjectId(((UserObject) obj).getObjectId());
                newInvitee.setItemId(((UserObject) obj).getId());
                invitees.add(newInvitee);
            } else if (obj instanceof LocalContact || obj instanceof GoogleContact) {
                invitees.add(obj);
            }

        }
        getArguments().remove("extra_invited_members");
        getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitees));
    }

    @Override
    public void onUserOrgUpdated(final boolean isOrgMember, final String orgName) {
        if (isOrgMember && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            if (orgView == null && mInflater != null) {
                orgView = mInflater.inflate(R.layout.item_other_contact_list, null);
                if (headerContainer != null && orgView != null) {
                    orgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                            if (contactsListener != null) {
                                contactsListener.navigateToBizView(getArguments());
                            } else {
                                navigateToBizView(getArguments());
                            }
                        }
                    });
                    headerContainer.addView(orgView, 0);
                }
            }
            if (orgView != null) {
                RoundedImageView ivLogo = (RoundedImageView) orgView.findViewById(R.id.iv_logo);
                ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
                TextView tvTitle = (TextView) orgView.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(orgName)) {
                    tvTitle.setText(orgName);
                } else {
                    tvTitle.setText(R.string.Business_Directory);
                }
            }
        } else {
            if (headerContainer != null && orgView != null) {
                headerContainer.removeView(orgView);
            }
            orgView = null;
        }
    }

    @Override
    public void navigateToChat(InviteesVO vo, UserObject newContact) {
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    @Override
    public void navigateToMeet(UserObject peer) {
        SessionError ret = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (ret == null) {
            Bundle data = new Bundle();
            data.putParcelable("call_peer_user", new UserImpl(peer));
            Navigator.navigateToAudioCall(getContext(), null, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(pendingPhoneNumber)) {
                        placeCall(pendingCallee, pendingPhoneNumber);
                        pendingPhoneNumber = null;
                        pendingCallee = null;
                    }
                }
                break;
        }
    }

    /**
     * The permission helper returns whether record-audio is already granted; if not, the number
     * and callee are kept until onRequestPermissionsResult runs.
     */
    private void placeCall(UserObject callee, String phoneNumber) {
        boolean granted = AndroidUtils.requestAudioRecordPermission(getActivity(), this,
                123);
        if (!granted) {
            pendingPhoneNumber = phoneNumber;
            pendingCallee = callee;
        } else {
            presenter.makeCall(callee, phoneNumber);
        }
    }

    private void startMeet(UserObject callee) {
        if (presenter != null) {
            presenter.startMeet(callee);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("invite_contacts_dialog".equals(tag)) {
            EditText etEmail = (EditText) dialog.getDialog().findViewById(R.id.edit_email);
            String email = etEmail.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showInvalidEmailDialog(email);
                } else if (!TextUtils.isEmpty(email)) {
                    if (presenter != null) {
                        presenter.addContact(email.toString());
                    }
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), etEmail);
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("invite_contacts_dialog".equals(tag)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.invite_contacts_by_email, null, false);
            return view;
        }
        return null;
    }

    /**
     * The fragment is both the content provider and the button listener, and the tag it uses here
     * is the one that getView and onClickPositive check.
     */
    private void showInviteDialog() {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "invite_contacts_dialog");
    }

    /**
     * Reports the rejected address, which is put into the message text, in a single-button dialog.
     */
    private void showInvalidEmailDialog(String email) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Invite_contacts_with_email_to_start_chat);
        builder.setMessage(getString(R.string.Invite_with_invalid_email, email));
        builder.setPositiveButton(R.string.OK);
        super.showDialog(builder.create(), "invalid_invite_email_dialog");
    }

    /**
     * Lets a host take over navigation; each method gets the bundle that the fragment would
     * otherwise use for its own screen.
     */
    public interface OnContactsListener {

        void onContactsDeleted(List<EntityBase> list);

        void navigateToBizView(Bundle data);

        void navigateToMobile(Bundle data);

        void navigateToTeams(Bundle data);

        void showTeamProfile(Bundle data);

        void showContactProfile(Bundle data);
    }
}
