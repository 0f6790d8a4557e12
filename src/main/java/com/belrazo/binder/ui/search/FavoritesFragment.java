/*
 * Shows the favorited feeds of a user or a binder, leaving data loading to a
 * FavoritesPresenterImpl that onCreate builds and initializes from the parcelled "entity"
 * argument. onViewCreated creates the PinFavoriteAdapter with the presenter as its provider and
 * then calls presenter.onViewCreate, which later hands the feeds back through setListItems. Before
 * they are shown, feeds that are not newer than the favorites controller's start timestamp are
 * dropped. A tap goes to an open-feed listener taken from a named controller, chosen by whether
 * the parent is a GlobalSearchFragment, or falls back to the presenter's jumpToFeed. The row
 * indicator and the context menu both remove an item through removeFavorite.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class FavoritesFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
                                                                 SimpleBarConfigurationFactory, FavoritesView,
                                                                 PinFavoriteAdapter.OnPinFavoriteListener {
    private static final String logTag = FavoritesFragment.class.getSimpleName();
    protected PinFavoriteAdapter mAdapter;
    protected FavoritesPresenter mPresenter;
    protected MyFavoritesControllerImpl mMyFavoritesController;
    protected GlobalSearchControllerImpl mGlobalSearchController;

    /**
     * The only menu entry uses group 10 and item 100, which is the pair that onContextItemSelected
     * tests for.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created even without arguments. If arguments are null, or the entity is
        // neither VO type, initialize is never called, so no interactor exists and onViewCreate
        // subscribes to nothing.
        mPresenter = new FavoritesPresenterImpl();

        Bundle arguments = super.getArguments();
        if (arguments != null) {
            Object value = Parcels.unwrap(arguments.getParcelable("entity"));
            if (value instanceof UserObjectVO) {
                UserObjectVO userVO = (UserObjectVO) value;
                mPresenter.initialize(userVO.toUserObject());
            } else if (value instanceof BinderObjectVO) {
                BinderObjectVO binderVO = (BinderObjectVO) value;
                BinderObject binder = binderVO.toBinderObject();
                mPresenter.initialize(binder);
            }

            ActionListenerManager manager = ActionListenerManager.getInstance();
            // Both controllers are looked up by string key in the shared ActionListenerManager.
            // They stay null when arguments are missing, and either lookup may return null, which
            // is why onItemClick and isOlderThanFavoritesStart check for null.
            mMyFavoritesController = (MyFavoritesControllerImpl) manager.getObject(null, "MyFavoritesController");
            mGlobalSearchController = (GlobalSearchControllerImpl) manager.getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The cast requires the presenter to also implement OnPinFavoriteProvider, as
        // FavoritesPresenterImpl does. The adapter must exist before mPresenter.onViewCreate runs,
        // because results go straight into mAdapter.
        mAdapter = new PinFavoriteAdapter(getActivity(), 1, this,
                (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        // The empty view is hidden while loading, so "empty" does not flash before data arrives.
        // setListItems sets its final state.
        getListView().getEmptyView().setVisibility(View.GONE);

        // This call comes last because it starts the subscription whose callback fills mAdapter
        // and the empty view set up above.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onIndicatorClick(DecoratedFeed feedVO) {
        removeFavorite(feedVO);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the action bar's right button, labelled Close in getBarConfiguration, is handled,
        // and it tears down the adaptive UI through UIDevice.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Favorited_Items);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);

                actionbar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(-1);
                actionbar.setRightButtonTextColor(-1);
            }
        };
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        // Results that arrive after the fragment is detached are ignored. Change notification is
        // turned off before the bulk add and the sort.
        if (isAdded()) {
            mAdapter.setNotifyOnChange(false);
            mAdapter.addAll(removeOlderFeeds(DecoratedFeed.wrap(feeds)));
            mAdapter.sort();
            // Visibility follows what the adapter holds after removeOlderFeeds filters the list.
            getListView().getEmptyView().setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void close() {
        FragmentActivity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override
    public void openBinder(BinderFeed feed) {
        // A null feed is ignored. Otherwise navigation targets the feed's binder with 0 as the
        // position argument and passes the feed itself along.
        if (feed != null)
            Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item is handled only when both group 10 and item 100 match the entry added by
        // contextMenuListener. super is still called afterwards, and its result is returned in
        // every case.
        if ((menuItem.getGroupId() == 10) && (menuItem.getItemId() == 100)) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            // The long-pressed row is read back from the list view at the position recorded in the
            // menu info.
            DecoratedFeed feedVO = (DecoratedFeed) getListView().getItemAtPosition(menuInfo.position);
            removeFavorite(feedVO);
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DecoratedFeed feedVO = (DecoratedFeed) parent.getAdapter().getItem(position);
        BinderFeed feed = feedVO.getOriginalFeed();

        ActionListener<FeedData> listener = null;
        EventListener<Long> evListener = null;
        // The parent fragment decides which controller supplies the listeners. If that controller
        // is null, both listeners stay null.
        if (isInGlobalSearch()) {
            if (mGlobalSearchController != null) {
                evListener = mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                listener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (mMyFavoritesController != null) {
                evListener = mMyFavoritesController.getMessageHistoryBeyondPermissionEventListener();
                listener = mMyFavoritesController.getOpenFeedActionListener();
            }
        }

        // The feed opens only when the limitation check returns false. The check receives the
        // beyond-permission listener, which may be null.
        if (!UserCapUtil.checkCObjectFeedLimitation(feed, evListener)) {
            if (listener != null) {
                // The binder may not be known locally. In that case FeedData is built with a null
                // chat and carries only the feed id.
                UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
                listener.onAction(view, new FeedData(userBinder == null ? null : new ChatImpl(userBinder), feed.getId()));
            } else if (getActivity() instanceof MXActivity) {
                if (mPresenter != null) {
                    mPresenter.jumpToFeed(feed);
                }
            }
        }
    }

    /**
     * The row leaves the adapter at once, before the server call. The presenter's unfavorite
     * callbacks are empty, so a failure does not bring the row back.
     */
    private void removeFavorite(DecoratedFeed decoratedFeed) {
        if (mAdapter != null) {
            mAdapter.remove(decoratedFeed);
            mAdapter.notifyDataSetChanged();
        }

        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(decoratedFeed.getOriginalFeed());
        }
    }

    /**
     * The filter applies only outside global search and only when the favorites controller is
     * present. A tie counts as older: with a start timestamp of 1000, a feed stamped 1000 is
     * dropped and one stamped 1001 is kept.
     */
    private boolean isOlderThanFavoritesStart(DecoratedFeed decoratedFeed) {
        if (decoratedFeed != null && !isInGlobalSearch() && mMyFavoritesController != null) {
            if (mMyFavoritesController.getStartTimeStamp() >= decoratedFeed.getOriginalFeed().getTimestamp()) {
                return true;
            }
        }
        return false;
    }

    private List<DecoratedFeed> removeOlderFeeds(List<DecoratedFeed> feedList) {
        // The list is filtered in place through its iterator and the same list is returned. A null
        // or empty input comes back unchanged.
        if (feedList != null && !feedList.isEmpty()) {
            Iterator<DecoratedFeed> iterator = feedList.iterator();
            while (iterator.hasNext()) {
                DecoratedFeed decoratedFeed = iterator.next();
                if (isOlderThanFavoritesStart(decoratedFeed)) {
                    iterator.remove();
                }
            }
        }
        return feedList;
    }

    private boolean isInGlobalSearch() {
        Fragment parent = getParentFragment();
        // Only the direct parent fragment is checked, not ancestors further up.
        if (parent != null && parent instanceof GlobalSearchFragment) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is cleaned up and nulled, so later calls from removeFavorite or
        // onItemClick skip it through their null checks.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }
}
