/*
 * Plugin manager screen: a title bar whose back arrow finishes the activity through AppManager,
 * and a two-page ViewPager linked to a sliding tab strip. The pager adapter is a field, built when
 * the activity is constructed, and onCreate attaches it after the layout is set.
 */
package com.alritro.nest.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alritro.meap.widget.NSMeapPagerSlidingTabStrip;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 
 * @Description: 插件管理界面
 */
public class PluginManagerActivity extends BasicActivity {

	private static final String TAG = PluginManagerActivity.class.getSimpleName();
	private TitleView mTitleView;
	private ViewPager mViewPager;
	private NSMeapPagerSlidingTabStrip pagerTab;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin);
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setTitle(R.string.expand);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentStatePagerAdapter);

		pagerTab = (NSMeapPagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
		pagerTab.setViewPager(mViewPager);
	}

	/**
	 * getCount fixes the pager at two pages, so getItem is only asked for indexes 0 and 1.
	 */
	private FragmentStatePagerAdapter mFragmentStatePagerAdapter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 2;
		}

		// FragmentStatePagerAdapter can call this again after a page is destroyed, so each call
		// returns a new fragment: NetPluginFragment for index 0 and ToInstalledPluginFragment for
		// any other index.
		@Override
		public Fragment getItem(int i) {
			if (i == 0) {
				return new NetPluginFragment();
			} else {
				return new ToInstalledPluginFragment();
			}
		}
	};
}
