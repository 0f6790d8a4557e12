/*
 * Shows the mentions of a user or binder as a list with one section per calendar day, newest day
 * first and newest mention first within each day. onCreate unwraps the "entity" argument,
 * initializes a presenter with it and fetches the mentions and global-search controllers by name.
 * onViewCreated wires the expandable list and then attaches the presenter, which later calls
 * setListItems. setListItems regroups the feeds into feedsByDate and sectionDates, sorts them and
 * hands them to the adapter. When this fragment's direct parent is a GlobalSearchFragment, the
 * global-search controller supplies the click listeners and no feeds are filtered out; otherwise
 * the mentions controller does both.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.parceler.Parcels;

/**
 * 
 * 提醒我的（或我群组）列表
 *
 */
public class MentionsFragment extends MXListFragment
        implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        SimpleBarConfigurationFactory, MentionsView {

    /**
     * Tag for the warning logged when prepareData gets a null list.
     */
    private final String logTag = MentionsFragment.class.getSimpleName();

    protected MentionsAdapter mMentionsAdapter;

    /**
     * True only when the "entity" argument unwrapped to a UserObjectVO; openFeed uses it to choose
     * between navigating to a search result and finishing the activity. It stays false when there
     * are no arguments or the entity has another type.
     */
    private boolean isUserEntity;

    /**
     * Mentions per day, keyed by a Date truncated to midnight; prepareData rebuilds it from
     * scratch on every setListItems call.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<Date, List<DecoratedFeed>>();

    /**
     * Distinct day keys of feedsByDate, sorted newest first before being passed to the adapter
     * with the map.
     */
    private List<Date> sectionDates = new ArrayList<Date>();

    /**
     * Built once in onCreate by initComparators; it orders days newest first.
     */
    private Comparator<Date> dateComparator;

    /**
     * Also built in initComparators; it orders the feeds of one day by descending timestamp.
     */
    private Comparator<DecoratedFeed> feedComparator;

    /**
     * Fetched from ActionListenerManager under "MentionsController" and null when the fragment has
     * no arguments. Outside global search it supplies the click listeners and the start timestamp
     * used by shouldSkipFeed.
     */
    protected MentionsControllerImpl mMentionsController;

    /**
     * Fetched under "GlobalSearchController"; it is consulted only when the parent fragment is a
     * GlobalSearchFragment.
     */
    protected GlobalSearchControllerImpl mGlobalSearchController;

    protected MentionsPresenter mPresenter;

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Group 10 and item 100 must match the check in onContextItemSelected. Only a mention
            // row, not its day header, can be removed.
            long packed = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                menu.add(10, 100, 0, getString(R.string.Remove));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created even without arguments, but it is then never initialized and
        // has no interactor to subscribe to.
        mPresenter = new MentionsPresenterImpl();

        Bundle args = super.getArguments();
        if (args != null) {
            // The entity arrives as a Parceler wrapper, and Parcels.unwrap returns the wrapped VO
            // instance.
            Parcelable wrapper = args.getParcelable("entity");
            Object data = Parcels.unwrap(wrapper);
            if (data instanceof UserObjectVO) {
                isUserEntity = true;
                // The presenter picks its interactor by type: a BinderObject gets the binder
                // interactor and anything else gets the user interactor.
                mPresenter.initialize(((UserObjectVO) data).toUserObject());
            } else if (data instanceof BinderObjectVO) {
                isUserEntity = false;
                BinderObjectVO vo = (BinderObjectVO) data;
                BinderObject obj = vo.toBinderObject();
                mPresenter.initialize(obj);
            }

            // Each use of these controllers checks for null first, because they are looked up only
            // when arguments exist.
            mMentionsController = (MentionsControllerImpl) ActionListenerManager.getInstance()
                    .getObject(null, "MentionsController");
            mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager
                    .getInstance().getObject(null, "GlobalSearchController");
        }

        // Must run here, before the presenter can deliver feeds to setListItems, which sorts with
        // both comparators.
        initComparators();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The empty view is registered here but hidden at the end of this method, so it does not
        // show while loading; setListItems decides its visibility.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        mMentionsAdapter = new MentionsAdapter();
        ((ExpandableListView) getListView()).setAdapter(mMentionsAdapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);
        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        ((ExpandableListView) getListView()).setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                            long id) {
                        // Returning true consumes group clicks, so tapping a day header never
                        // collapses its section.
                        return true;
                    }
                });
        getListView().getEmptyView().setVisibility(View.GONE);

        if (mPresenter != null) {
            // Attached last because the presenter may call setListItems, which needs the adapter
            // and the empty view set up above.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Detached before super so that results arriving after this point find no view and
            // leave the destroyed list alone.
            mPresenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Releases the interactor created by initialize in onCreate.
            mPresenter.cleanup();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the view with id btn_right_text reacts here; any other click is ignored.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean selectionMode) {
        // selectionMode is ignored, so the same bar is built in both modes.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Mentions);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(ApplicationDelegate
                        .getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Matches the group and item ids that contextMenuListener adds; any other item goes
        // straight to super.
        if (item.getGroupId() == 10 && item.getItemId() == 100) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            // The packed position splits into indexes; for example, the second mention under the
            // first day gives groupPos 0 and childPos 1.
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            if (mMentionsAdapter != null) {
                Object obj = mMentionsAdapter.getChild(groupPos, childPos);
                if (obj instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) obj;
                    if (mMentionsAdapter != null) {
                        mMentionsAdapter.remove(feed);
                        // The list redraws without the removed row; nothing here informs the
                        // presenter or the controllers.
                        mMentionsAdapter.notifyDataSetChanged();
                    }
                    feed.getOriginalFeed();

                }
            }
        }
        // Returns whatever the base class decides, even after the removal was handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The cast relies on every child being a DecoratedFeed, as setListItems supplies them.
        DecoratedFeed dfeed = (DecoratedFeed) mMentionsAdapter.getChild(groupPosition, childPosition);
        BinderFeed feed = dfeed.getOriginalFeed();

        EventListener<Long> messageHistoryBeyondPermissionEventListener = null;
        ActionListener<FeedData> openFeedActionListener = null;
        // The source of both listeners follows where the fragment sits: the global-search
        // controller inside GlobalSearchFragment, the mentions controller elsewhere.
        if (isInGlobalSearch()) {
            if (mGlobalSearchController != null) {
                messageHistoryBeyondPermissionEventListener = mGlobalSearchController
                        .getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (mMentionsController != null) {
                messageHistoryBeyondPermissionEventListener = mMentionsController
                        .getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = mMentionsController.getOpenFeedActionListener();
            }
        }

        // Returns true when the feed lies beyond the permitted message history; the listener
        // passed in may be null when no controller was found.
        boolean ret = UserCapUtil.checkCObjectFeedLimitation(feed,
                messageHistoryBeyondPermissionEventListener);
        if (ret) {
            // Out of history, event has been sent out
            return false;
        }

        // A registered open listener takes precedence over the built-in navigation. It receives
        // the feed id and a ChatImpl for the feed's binder, or null when no local UserBinder
        // exists for it.
        if (openFeedActionListener != null) {
            UserBinder chat = UserBinderUtils.getUserBinder(feed.getBinderId());
            openFeedActionListener.onAction(v,
                    new FeedData(chat == null ? null : new ChatImpl(chat), feed.getId()));
            return true;
        }

        // Built-in opening is the fallback only inside an MXActivity; otherwise the click is still
        // reported as handled.
        if (getActivity() instanceof MXActivity) {
            openFeed(feed);
        }
        return true;
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        List<DecoratedFeed> decoratedFeeds = DecoratedFeed.wrap(feeds);
        // Caching is switched on for each feed only while grouping and sorting run below, and it
        // is switched off again right after.
        for (DecoratedFeed myFeed : decoratedFeeds) {
            myFeed.getOriginalFeed().setCacheEnabled(true);
        }

        prepareData(decoratedFeeds);

        // Newest day first; for example, today's key sorts before yesterday's.
        Collections.sort(sectionDates, dateComparator);

        Collection<List<DecoratedFeed>> feedListCollection = feedsByDate.values();
        for (List<DecoratedFeed> decoratedFeedList : feedListCollection) {
            // Within each day the newest mention comes first.
            Collections.sort(decoratedFeedList, feedComparator);
        }

        for (DecoratedFeed myFeed : decoratedFeeds) {
            myFeed.getOriginalFeed().setCacheEnabled(false);
        }

        // Before onViewCreated the adapter is null; the grouping is still done, but nothing is
        // displayed.
        if (mMentionsAdapter != null) {
            mMentionsAdapter.setAllFeeds(feedsByDate, sectionDates);
        }

        // The empty view appears when no feeds arrived or every feed was skipped by
        // shouldSkipFeed.
        getListView().getEmptyView()
                .setVisibility((feedsByDate == null || feedsByDate.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private void openFeed(BinderFeed feed) {
        FragmentActivity act = getActivity();

        // A user entity navigates to the search result for the feed's binder. A binder entity
        // closes the activity and posts an ActionEvent carrying the feed with code 128 on the bus.
        if (isUserEntity) {
            Navigator.navigateToSearchResult(act, null, feed.getBinderId(), 0, feed, null);
        } else {
            hideKeyboardAndFinish();
            ActionEvent evt = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(evt);
        }
    }

    private void hideKeyboardAndFinish() {
        FragmentActivity cur = getActivity();
        UIDevice.hideSoftKeyboard(cur);
        // Requires the fragment to still be attached, since getActivity is dereferenced without a
        // check.
        cur.finish();
    }

    private void prepareData(List<DecoratedFeed> feeds) {
        // A null list leaves the previous grouping untouched.
        if (feeds == null) {
            Log.w(logTag, "prepareData(), no feeds!!");
            return;
        }

        // Clearing both containers makes each call a full rebuild rather than a merge.
        sectionDates.clear();
        feedsByDate.clear();

        for (DecoratedFeed feed : feeds) {
            long timestamp = feed.getOriginalFeed().getTimestamp();

            // Mentions at or before the controller's start time are left out of every section.
            if (shouldSkipFeed(feed)) {
                continue;
            }

            // group feeds by day
            Date dateToShow = DateUtils.truncate(new Date(timestamp), Calendar.DATE);

            // Truncation zeroes the time of day, so a mention at 09:15 and one at 21:40 on the
            // same day share one key and one section.
            if (!sectionDates.contains(dateToShow)) {
                sectionDates.add(dateToShow);
            }

            // Gets the day's list or creates it on the first mention of that day.
            List<DecoratedFeed> feedByDate = feedsByDate.get(dateToShow);
            if (feedByDate == null) {
                feedByDate = new ArrayList<DecoratedFeed>();
                feedsByDate.put(dateToShow, feedByDate);
            }
            feedByDate.add(feed);
        }
    }

    // No need to show feeds(history) before last operated timestamp
    private boolean shouldSkipFeed(DecoratedFeed feed) {
        // A null feed is not skipped; the filter applies only outside global search with a known
        // mentions controller.
        if (feed == null) {
            return false;
        }

        if (isInGlobalSearch()) {
            return false;
        }

        if (mMentionsController == null) {
            return false;
        }

        // Feeds with a timestamp at or before the start are skipped; with a start of 1000, a feed
        // at 1000 is dropped and one at 1001 is kept.
        long start = mMentionsController.getStartTimeStamp();
        long feedTimeStamp = feed.getOriginalFeed().getTimestamp();
        if (start >= feedTimeStamp) {
            return true;
        }

        return false;
    }

    private void initComparators() {
        dateComparator = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareDates((Date) o, (Date) o1);
            }

            public int compareDates(Date lhs, Date rhs) {
                // Reversing the arguments gives descending order, so later days come first.
                return rhs.compareTo(lhs);
            }
        };

        feedComparator = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareFeeds((DecoratedFeed) o, (DecoratedFeed) o1);
            }

            public int compareFeeds(DecoratedFeed lhs, DecoratedFeed rhs) {

                BinderFeed lh = lhs.getOriginalFeed();
                BinderFeed rh = rhs.getOriginalFeed();

                long l = lh.getTimestamp();
                long r = rh.getTimestamp();

                // Explicit comparisons yield descending order without subtracting longs; with l=5
                // and r=9 it returns 1, so the feed at 9 sorts first.
                return l > r ? -1 : l < r ? 1 : 0;
            }
        };
    }

    private boolean isInGlobalSearch() {
        boolean isInGlobalSearch = false;
        // Only the direct parent counts; a GlobalSearchFragment further up the hierarchy does not.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof GlobalSearchFragment) {
            isInGlobalSearch = true;
        }
        return isInGlobalSearch;
    }
}
