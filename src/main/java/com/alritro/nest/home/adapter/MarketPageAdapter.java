/*
 * Feeds a fixed list of fragments to a ViewPager and titles each page with the category name at
 * the same index of a parallel list. The two lists are matched by position, so the category list
 * must be at least as long as the fragment list, or getPageTitle fails with an index error.
 */
package com.alritro.nest.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alritro.nest.market.bean.AppTypeBean;

import java.util.List;

/**
 * 应用商城界面ViewPager 适配器
 */
public class MarketPageAdapter extends FragmentPagerAdapter {

    List<Fragment> list;
    private List<AppTypeBean> appTypeBeanList;

    public MarketPageAdapter(FragmentManager fm, List<Fragment> list, List<AppTypeBean> appTypeBeanList) {
        super(fm);
        this.list = list;
        this.appTypeBeanList = appTypeBeanList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return appTypeBeanList.get(position).categoryName;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

}
