/*
 * Paged view that shows caller-supplied pages in a ViewPager, with a caption and up to five
 * indicator dots from the "nsmeap_combopager" layout. The constructors only inflate and look up
 * views, and initData must follow before the pager has an adapter. Selecting a page updates the
 * caption and moves the focused dot. Tapping a page toggles the caption between empty and the
 * current page's description.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NSMeapComboPagerView extends RelativeLayout implements android.view.View.OnClickListener{

	/**
	 * There are always exactly five entries, dot_0 to dot_4, so pages past index 4 get no
	 * indicator.
	 */
	private List<View> dots;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	private TextView tv_description;
	private List<View> comboViews;
	private String[] descriptions;
	
	/**
	 * currentPosition chooses the caption that a tap restores, and oldPosition records which dot
	 * to reset on the next page change.
	 */
	private int currentPosition=0,oldPosition=0;
	private Context mContext;
	
	public NSMeapComboPagerView(Context context) {
		super(context);
		initView(context);
	}

	public NSMeapComboPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NSMeapComboPagerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Each call appends to comboViews instead of replacing them, so a second call repeats pages.
	 * descriptions is indexed by page position, so it needs at least one entry and one per page,
	 * or [0] here or a later page selection goes out of range.
	 */
	public void initData(Context context,View[] comboViews,String[] descriptions){
		if(this.comboViews==null)
			this.comboViews = new ArrayList<View>();
		for(int i=0;i<comboViews.length;i++){
			this.comboViews.add(comboViews[i]);
		}
		this.descriptions = descriptions;
		tv_description.setText(this.descriptions[0]);
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initView(Context context){
		mContext = context;
		int layout = context.getResources().getIdentifier("nsmeap_combopager", "layout", context.getPackageName());
		View view = View.inflate(context, layout, this);
		if(dots==null){
			dots = new ArrayList<View>();
		}
		int dot_0 = context.getResources().getIdentifier("dot_0", "id", context.getPackageName());
		dots.add(view.findViewById(dot_0));
		int dot_1 = context.getResources().getIdentifier("dot_1", "id", context.getPackageName());
		dots.add(view.findViewById(dot_1));
		int dot_2 = context.getResources().getIdentifier("dot_2", "id", context.getPackageName());
		dots.add(view.findViewById(dot_2));
		int dot_3 = context.getResources().getIdentifier("dot_3", "id", context.getPackageName());
		dots.add(view.findViewById(dot_3));
		int dot_4 = context.getResources().getIdentifier("dot_4", "id", context.getPackageName());
		dots.add(view.findViewById(dot_4));
		int vp = context.getResources().getIdentifier("viewpager_of_comboPagerView", "id", context.getPackageName());
		viewPager = (ViewPager) view.findViewById(vp);
		int title = context.getResources().getIdentifier("tv_title_of_comboView", "id", context.getPackageName());
		tv_description = (TextView)view.findViewById(title);
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Taking page 1 to page 3 sets dot 3 to focused, resets dot 1 to normal, and sets
			// oldPosition to 3. The size checks skip dots for pages 5 and above.
			currentPosition = arg0;
			tv_description.setText(descriptions[arg0]);
			int dot_focus = mContext.getResources().getIdentifier("dot_focus", "drawable", mContext.getPackageName());
			if(arg0<dots.size())
				dots.get(arg0).setBackgroundResource(dot_focus);
			int dot_normal = mContext.getResources().getIdentifier("dot_normal", "drawable", mContext.getPackageName());
			// The old dot is reset after the new one is focused, so if arg0 equals oldPosition,
			// that dot ends up normal.
			if(oldPosition<dots.size())
				dots.get(oldPosition).setBackgroundResource(dot_normal);
			oldPosition = arg0;
		}
		
	}
	
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return comboViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison is enough to
			// match a page to its key.
			return arg0==arg1;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 container.removeView(comboViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page shares this view as its click listener, which drives the caption toggle
			// in onClick.
			comboViews.get(position).setOnClickListener(NSMeapComboPagerView.this);
			container.addView(comboViews.get(position));
			return comboViews.get(position);
		}
		
	}

	@Override
	public void onClick(View v) {
		// A tap hides a shown caption and restores a hidden one from
		// descriptions[currentPosition]. For example, on page 2 with the caption cleared, a tap
		// shows descriptions[2] again.
		if(TextUtils.isEmpty(tv_description.getText()))
			tv_description.setText(descriptions[currentPosition]);
		else
			tv_description.setText("");
	}

}
