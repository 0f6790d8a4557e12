/*
 * Serves a fixed list of search fragments to a ViewPager, one page per fragment in list order,
 * with each tab title read from that fragment's arguments.
 */
package com.alritro.nest.search.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alritro.nest.search.activity.fragment.SearchBaseFragment;

import java.util.List;

/**
 * 分类搜索结果页(联系人、公告、应用)的 ViewPager 适配器
 */
public class SearchPageAdapter extends FragmentPagerAdapter {

	private List<SearchBaseFragment> mFragments;

	public SearchPageAdapter(FragmentManager fm, List<SearchBaseFragment> fragments) {
		super(fm);
		// The list is kept, not copied; changes made to it later reach the pager only through
		// notifyDataSetChanged.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/** 页标题为创建页面时传入的类型名称 */
	@Override
	public CharSequence getPageTitle(int position) {
		Bundle args = mFragments.get(position).getArguments();
		// null when the fragment has no arguments or they hold no "type" entry.
		return args == null ? null : args.getString("type");
	}
}
