/*
 * Shows requests to invite members to a binder or to remove them, and lets the user approve or
 * deny them one at a time or all at once. onCreate builds the presenter and initializes it from
 * the parcelled binder in the arguments. onViewCreated sets up the list adapter before handing the
 * fragment to the presenter as its view; the MemberRequestsView callbacks then fill and refresh
 * the list. Row buttons and the action bar menu send decisions to the presenter. The list methods
 * and the bulk actions are synchronized on the fragment, so collecting rows for a bulk decision
 * cannot interleave with list updates.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, MemberRequestsView {

    private String binderTitle;
    private MemberRequestsAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the arguments are read, so mPresenter is non-null for
        // every later step.
        mPresenter = new MemberRequestsPresenterImpl();

        UserBinderVO binderVO = null;
        if (super.getArguments() != null) {
            binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }
        // Without the UserBinderVO argument the presenter stays uninitialized, and the title below
        // comes from whatever getBinder returns at that point.
        if (binderVO != null) {
            mPresenter.initialize(binderVO);
        }

        binderTitle = BinderUtil.getDisplayTitle(mPresenter.getBinder());

        // An empty title keeps the row messages from formatting a null title into their text as
        // the word null.
        if (binderTitle == null) {
            binderTitle = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);

        // The adapter must exist before onViewCreate hands this fragment to the presenter. The
        // list callbacks return early while adapter is null, so any rows delivered before that
        // would be lost.
        adapter = new MemberRequestsAdapter(getContext());
        listView.setAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rootFragment) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.FR_Member_Requests);
                actionBar.showDefaultBackButton(R.string.Back);
                // onClick opens the approve all / deny all menu for btn_right_image and closes the
                // screen for btn_left_text.
                actionBar.showRightButtonAsImage(R.drawable.button_more);
            }
        };
    }

    @Override
    public synchronized void setListItems(List<BinderFeed> binderFeeds) {
        if (adapter == null || binderFeeds == null) {
            return;
        }

        adapter.setNotifyOnChange(false);
        for (BinderFeed item : binderFeeds) {
            if (item.getStatus() == 10) {
                adapter.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void notifyItemsCreated(List<BinderFeed> binderFeeds) {
        if (adapter == null) {
            return;
        }
        adapter.addAll(binderFeeds);
    }

    @Override
    public synchronized void notifyItemsUpdated(List<BinderFeed> binderFeeds) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            close();
        } else if (id == R.id.btn_right_image) {
            showPopupMenu(view);
        }
    }

    private void showPopupMenu(View anchor) {
        // Item ids 0 and 1 are the keys the click listener switches on, so the add calls below
        // must stay in step with it.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                switch (itemId) {
                    case 0:
                        approveAll();
                        break;
                    case 1:
                        denyAll();
                        break;
                }
                // Returns false after running the action, so the click is not reported as
                // consumed.
                return false;
            }
        });

        menu.getMenu().add(0, 0, 0, R.string.FR_Approve_All);
        menu.getMenu().add(0, 1, 0, R.string.FR_Deny_All);

        menu.show();
    }

    /**
     * Collects every pending (status 10) row, skipping null items, and passes the list to the
     * presenter in one call. With no pending rows the presenter still receives an empty list.
     * approveAll below does the same for approval.
     */
    private synchronized void denyAll() {
        List<BinderFeed> feedList = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0, total = adapter.getCount(); i < total; i++) {
                BinderFeed item = adapter.getItem(i);
                if (item != null && item.getStatus() == 10) {
                    feedList.add(item);
                }
            }
        }

        if (mPresenter != null) {
            mPresenter.denyAllRequests(feedList);
        }
    }

    private synchronized void approveAll() {
        List<BinderFeed> feedList = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0, total = adapter.getCount(); i < total; i++) {
                BinderFeed item = adapter.getItem(i);
                if (item != null && item.getStatus() == 10) {
                    feedList.add(item);
                }
            }
        }

        if (mPresenter != null) {
            mPresenter.approveAllRequests(feedList);
        }
    }

    /**
     * Single-row decisions go to the presenter one feed at a time; row buttons reach these methods
     * through ViewHolder.onClick.
     */
    private void denyRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.denyInviteRequest(feed);
        }
    }

    private void approveRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.approveInviteRequest(feed);
        }
    }

    private class MemberRequestsAdapter extends EnhancedArrayAdapter<BinderFeed> {

        public MemberRequestsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderFeed binderFeed = super.getItem(position);
            // The holder comes from the tag set in newView, so every row view must be created
            // there.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(binderFeed);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent,
                               final int layout) {
            ViewHolder holder = new ViewHolder();
            // The row is inflated with a null parent, so the inflater does not apply the root's
            // XML layout parameters. The holder keeps the three child views so they are not looked
            // up again on each bind.
            View view = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);
            holder.messageView = (TextView) view.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);

            view.setTag(holder);
            return view;
        }

        private class ViewHolder implements View.OnClickListener {

            TextView messageView;
            BrandingButton approveButton;
            Button denyButton;

            void bind(BinderFeed binderFeed) {
                // A null feed leaves the row's previous text and buttons unchanged.
                if (binderFeed == null) {
                    return;
                }

                String actorName = BinderFeedUtil.getActorName(binderFeed);
                // The affected users' full names are joined as "A, B". A missing delegate or an
                // empty name becomes an empty string, so it formats as nothing.
                String delegateNames = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(binderFeed), ", ");
                BinderMember binderMember = binderFeed.getDelegate();
                String effectName = null;

                if (binderMember != null) {
                    effectName = UserNameUtil.getActorFullName(binderMember);
                }

                if (StringUtils.isEmpty(effectName)) {
                    effectName = "";
                }

                // feed type 1100: invite request, 1110: member removal request
                // status 10: pending, 20: approved, 30: rejected
                switch (binderFeed.getType()) {
                    // A resolved request (status 20 or 30) formats its message with four
                    // arguments, the last being the delegate's name, and hides both buttons. A
                    // pending request (status 10) formats three arguments and shows both buttons.
                    // Any other type or status leaves the row as it was.
                    case 1100: {
                        switch (binderFeed.getStatus()) {
                            case 20:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_invite_approved, actorName, delegateNames, binderTitle, effectName));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_invite_rejected, actorName, delegateNames, binderTitle, effectName));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 10:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_invite_approve_request, actorName, delegateNames, binderTitle));

                                approveButton.setVisibility(View.VISIBLE);
                                // The tag carries the feed to onClick, and the holder itself
                                // listens to both buttons.
                                approveButton.setTag(binderFeed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(binderFeed);
                                denyButton.setOnClickListener(this);
                                break;
                        }
                    }
                    break;

                    case 1110: {
                        switch (binderFeed.getStatus()) {
                            case 20:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_remove_approved, actorName, delegateNames, binderTitle, effectName));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_remove_rejected, actorName, delegateNames, binderTitle, effectName));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 10:
                                messageView.setText(ApplicationDelegate.getString(
                                        R.string.FR_Msg_remove_approval, actorName, delegateNames, binderTitle));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(binderFeed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(binderFeed);
                                denyButton.setOnClickListener(this);
                                break;
                        }
                    }
                    break;
                }
            }

            @Override
            public void onClick(View view) {
                // Decisions use the feed stored in the button's tag at bind time, so a recycled
                // row acts on the feed it currently shows.
                int id = view.getId();
                if (id == R.id.btn_approve) {
                    approveRequest((BinderFeed) view.getTag());
                } else if (id == R.id.btn_deny) {
                    denyRequest((BinderFeed) view.getTag());
                }
            }
        }
    }
}
