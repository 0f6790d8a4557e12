/*
 * Pages through views supplied by the caller in a ViewPager found in a layout that is looked up by
 * name. The constructors find the pager, and initData adds the views to a list and attaches a new
 * adapter and a page-change listener. The listener's methods are empty.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class NSMeapUseGuideView extends RelativeLayout {
	private Context mContext;
	private ViewPager viewPager;

	private MyPagerAdapter adapter;
	private List<View> guideViews;

	public NSMeapUseGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NSMeapUseGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NSMeapUseGuideView(Context context) {
		super(context);
		initView(context);
	}

	public void initData(Context context, View[] guideViews) {
		// The list is created once and never cleared, so a second call appends its views after the
		// earlier ones.
		if (this.guideViews == null) {
			this.guideViews = new ArrayList<View>();
		}
		for (int i = 0; i < guideViews.length; i++) {
			this.guideViews.add(guideViews[i]);
		}
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initView(Context context) {
		this.mContext = context;
		int id = context.getResources().getIdentifier("nsmeap_useguide",
				"layout", context.getPackageName());
		View view = View.inflate(context, id, this);
		int vp_id = context.getResources().getIdentifier("viewpager_of_use_guide",
				"id", context.getPackageName());
		viewPager = (ViewPager) view.findViewById(vp_id);
	}

	/**
	 * Each page object is the caller's view itself, so isViewFromObject only compares references.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup viewpager, int position, Object object) {
			// Detaches the view but keeps it in guideViews so it can be added again when the page
			// returns.
			viewpager.removeView(guideViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup viewpager, int position) {
			viewpager.addView(guideViews.get(position));
			return guideViews.get(position);

		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}
}
