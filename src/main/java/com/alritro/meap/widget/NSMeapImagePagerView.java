/*
 * Shows a row of images in a ViewPager, with a text line holding the current page's description
 * and a row of dot indicators, all from a layout and ids looked up by name at runtime. Each
 * constructor runs initView to find those child views. initData must be called after that to build
 * one ImageView per resource id and attach the adapter and the page-change listener. On each page
 * change the listener updates currentPosition and the text, and moves the focus drawable from the
 * old dot to the new one. Clicking an image uses currentPosition to show or hide that page's
 * description.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NSMeapImagePagerView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private ViewPager viewPager;
	private TextView tv_description;

	private MyPagerAdapter adapter;
	private List<ImageView> imageViews;
	private int[] imageIds;
	private String[] descriptions;
	private List<View> dots;
	/**
	 * Index of the dot that now has the focus drawable; onPageSelected resets that dot to normal
	 * and then stores the new page here.
	 */
	private int oldPosition=0;
	/**
	 * Page last reported by onPageSelected, read by onClick to choose a description; it starts at
	 * 0 to match the text initData sets.
	 */
	private int currentPosition = 0;

	public NSMeapImagePagerView(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public NSMeapImagePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public NSMeapImagePagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(context);
	}

	/**
	 * 传递图片数组
	 * 
	 * @param imageIds
	 *            ： 图片资源id数组
	 * @param descriptions
	 *            : 描述，对应的描述字符串数组
	 */
	public void initData(Context context, int[] imageIds, String[] descriptions) {
		// An empty array leaves the view as it was, so no adapter is set if this is the first
		// call.
		if (imageIds.length == 0) {
			return;
		}
		this.imageIds = imageIds;
		
		// The list is created once and emptied on each call, so a second call replaces the images
		// from the first call.
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
		}
		imageViews.clear();
		for (int i = 0; i < imageIds.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(imageIds[i]);
			imageViews.add(imageView);
		}
		
		this.descriptions = descriptions;
		// The page-change listener is attached only below, so the first page's text is set here
		// directly.
		tv_description.setText(this.descriptions[0]);
		// getCount and the item methods read the shared imageViews list, so the adapter always
		// sees the list as initData last filled it.
		adapter =new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());	
	}

	private void initView(Context context) {
		// 加载布局
		int id = context.getResources().getIdentifier("nsmeap_imagepager",
				"layout", context.getPackageName());
		// With this view passed as root, the layout's children are attached to this view and the
		// returned view is this view, so later lookups search it.
		View view = View.inflate(context, id, this);

		// 通过资源文件找到id
		int layout_dot_id = context.getResources().getIdentifier("layout_dot",
				"id", context.getPackageName());
		LinearLayout layout = (LinearLayout) view.findViewById(layout_dot_id);

		// Exactly five dots are collected. onPageSelected indexes this list by page position; a
		// page past the fifth has no dot.
		if (dots == null) {
			dots = new ArrayList<View>();
		}
		// 找到小圆点
		int dot_0_id = context.getResources().getIdentifier("dot_0", "id",
				context.getPackageName());
		dots.add(view.findViewById(dot_0_id));

		int dot_1_id = context.getResources().getIdentifier("dot_1", "id",
				context.getPackageName());
		dots.add(view.findViewById(dot_1_id));

		int dot_2_id = context.getResources().getIdentifier("dot_2", "id",
				context.getPackageName());
		dots.add(view.findViewById(dot_2_id));

		int dot_3_id = context.getResources().getIdentifier("dot_3", "id",
				context.getPackageName());
		dots.add(view.findViewById(dot_3_id));

		int dot_4_id = context.getResources().getIdentifier("dot_4", "id",
				context.getPackageName());
		dots.add(view.findViewById(dot_4_id));

		// viewpager
		int viewpager_id = context.getResources().getIdentifier(
				"viewpager_of_imagePagerView", "id",
				context.getPackageName());
		viewPager = (ViewPager) view.findViewById(viewpager_id);

		// textview用来加载描述
		int tv_description_id = context.getResources().getIdentifier(
				"tv_description_of_imagePagerView", "id",
				context.getPackageName());
		tv_description = (TextView) view.findViewById(tv_description_id);

	}

	/**
	 * Pageview点击事件
	 */
	@Override
    public void onClick(View v) {
		
		// Toggles the description: blank text is refilled for the current page and any other text
		// is cleared, so on page 2 one click hides it and the next shows descriptions[2] again.
		if (TextUtils.isEmpty(tv_description.getText())) {
			tv_description.setText(descriptions[currentPosition]);
        } else {
        	tv_description.setText("");
        }
		
    }

	/**
	 * Each page object is the ImageView itself, so isViewFromObject only compares references.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(
				ViewGroup viewpager,
				int position,
				Object object) {
			// Only detaches the view; it stays in imageViews so instantiateItem can add the same
			// instance again later.
			viewpager.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(
				ViewGroup viewpager,
				int position) {
			//初始化之前设置监听
			imageViews.get(position).setOnClickListener(NSMeapImagePagerView.this);
			// The listener is set each time a page is created, routing image clicks to this view's
			// onClick.
			viewpager.addView(imageViews.get(position));
			return imageViews.get(position);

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
			// Stored before the text changes so a later click picks the description of this page.
			currentPosition=position;
			tv_description.setText(descriptions[position]);

			int dot_focus_drawable_id = mContext.getResources()
					.getIdentifier("dot_focus", "drawable",
							mContext.getPackageName());
			if (position < dots.size())
				dots.get(position).setBackgroundResource(dot_focus_drawable_id);
			
	
			int dot_normal_drawable_id = mContext.getResources()
					.getIdentifier("dot_normal", "drawable",
							mContext.getPackageName());
			if (oldPosition < dots.size())
				dots.get(oldPosition).setBackgroundResource(dot_normal_drawable_id);


			// Example: moving from page 1 to page 2 gives dot 2 the focus drawable, resets dot 1
			// to normal and leaves oldPosition at 2 for the next change.
			oldPosition = position;

		}

	}
}
