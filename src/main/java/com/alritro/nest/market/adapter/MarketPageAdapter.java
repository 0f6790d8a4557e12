/*
 * Backs a ViewPager with a fixed list of Fragment pages; FragmentStatePagerAdapter asks getItem
 * for a page only when it must build one and saves and restores page state as pages leave and
 * return.
 */
package com.alritro.nest.market.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 应用界面分类页 ViewPager 适配器（分类标题由 MarketFragment 自行加入标签栏）；
 * 分类刷新时 MarketFragment 换上新的页面实例，旧页面随旧适配器移除
 */
public class MarketPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> list;

    public MarketPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of an exception.
        return list == null ? 0 : list.size();
    }
}
