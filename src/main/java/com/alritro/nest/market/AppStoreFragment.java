/*
 * Hosts a two-page pager with a store page and an update page, linked to a custom tab strip. When
 * the view is created, onViewCreated builds the adapter on the child fragment manager, links the
 * tab strip to the pager and opens the store page. The pager's items build each page fragment on
 * demand. The update page is given this fragment as its red-dot listener, so its version checks
 * switch the dot on its tab through onRedDotDisplay.
 */
package com.alritro.nest.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.nest.BaseFragment;
import com.alritro.nest.market.view.AppStoreTabLayout;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * home page {@link MarketFragment}、updateFragment{@link UpdateAppFragment} .
 */
public class AppStoreFragment extends BaseFragment implements UpdateAppFragment.OnRedDotDisplayListener {

  private ViewPager mViewPager;

  private AppStoreTabLayout mTabLayout;

  public static AppStoreFragment newInstance() {
    return new AppStoreFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.app_store_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
    // The child fragment manager keeps the pages inside this fragment's lifecycle. The adapter's
    // constructor calls getString, which needs the fragment to be attached, as it is by this
    // point.
    mViewPager.setAdapter(new AppStorePagerAdapter(getChildFragmentManager()));
    mTabLayout = (AppStoreTabLayout) view.findViewById(R.id.app_store_tabs);
    mTabLayout.setViewPager(mViewPager);
    mViewPager.setCurrentItem(AppStorePagerAdapter.TAB_INDEX_STORE);
  }

  @Override
  public void onRedDotDisplay(int position, boolean display) {
    // UpdateAppFragment calls this with TAB_INDEX_UPDATE. mTabLayout is assigned only in
    // onViewCreated.
    mTabLayout.setRedDotDisplay(position, display);
  }

  class AppStorePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These are pager positions and follow the order in which the constructor adds items to mTabs.
     * They are not the TYPE_ values of AppStorePagerItem, which start at 1.
     */
    public static final int TAB_INDEX_STORE = 0;

    public static final int TAB_INDEX_UPDATE = 1;

    private List<AppStorePagerItem> mTabs = new ArrayList<>();

    public AppStorePagerAdapter(FragmentManager fm) {
      super(fm);
      mTabs.add(new AppStorePagerItem(getString(R.string.app_store_tab_store),
          AppStorePagerItem.TYPE_TAB_STORE));
      mTabs.add(new AppStorePagerItem(getString(R.string.app_store_tab_update),
          AppStorePagerItem.TYPE_TAB_UPDATE));
    }

    @Override
    public int getCount() {
      return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTabs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
      // Builds a new fragment each time the adapter asks for a page, so the listener wiring in
      // createFragment runs again for every new update page.
      return mTabs.get(position).createFragment();
    }

  }

  class AppStorePagerItem {
    public static final int TYPE_TAB_STORE = 1;

    public static final int TYPE_TAB_UPDATE = 2;

    private final CharSequence mTitle;

    private final int mType;

    AppStorePagerItem(CharSequence title, int type) {
      mTitle = title;
      mType = type;
    }

    /**
     * Returns null for any type other than the two TYPE_ constants. The update page is wired to
     * the outer fragment so that its red dot reaches mTabLayout.
     */
    Fragment createFragment() {
      BaseFragment fragment = null;
      if (mType == TYPE_TAB_STORE) {
        fragment = new MarketFragment();
      } else if (mType == TYPE_TAB_UPDATE) {
        UpdateAppFragment updateFragment = new UpdateAppFragment();
        fragment = updateFragment;
        updateFragment.setOnRedDotDisplayListener(AppStoreFragment.this);
      }
      return fragment;
    }

    CharSequence getTitle() {
      return mTitle;
    }
  }

}
