/*
 * Hosts tab items inside a horizontal scroll view. init inflates a layout looked up by name and
 * keeps the RadioGroup inside it as the tab container. add and remove change that group and then
 * resize every child, so up to five tabs share the screen width and any more overflow and scroll.
 * The constructors cast the context to Activity, so one of these views can only be built from an
 * Activity context.
 */
package com.alritro.meap.widget.tab_bar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class NSMeapTabBarView extends HorizontalScrollView
{
	private WindowManager wm;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	private RadioGroup mRadioGroup;
	private Context mContext;

	public NSMeapTabBarView(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public NSMeapTabBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * init
	 */
	private void init()
	{
		// 获取屏幕宽度
		wm = ((Activity) mContext).getWindowManager();
		// The width is read once here, so every later width calculation uses the display width as
		// it was at construction.
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		int layout = mContext.getResources().getIdentifier(
				"nsmeap_tab_bar_view", "layout", mContext.getPackageName());
		// inflate attaches the layout to this view, so the RadioGroup found next is already part
		// of the scroll view's hierarchy.
		View mView = inflate(mContext, layout, this);
		int containerId = mContext.getResources().getIdentifier(
				"tab_bar_container", "id", mContext.getPackageName());
		mRadioGroup = (RadioGroup) mView.findViewById(containerId);
	}

	/**
	 * 添加选项卡
	 * 
	 * @param button
	 *            选项卡项
	 */
	public void add(NSMeapTabBarItem button)
	{
		mRadioGroup.addView(button);
		// The first tab added becomes the checked one, so a non-empty bar starts with one
		// selection.
		if (mRadioGroup.getChildCount() == 1)
		{
			button.setChecked(true);
		}
		changeChildWidth();
	}

	/**
	 * 删除指定选项卡
	 * 
	 * @param button
	 *            选项卡项
	 */
	public void remove(NSMeapTabBarItem button)
	{
		if (mRadioGroup.getChildCount() > 0)
		{
			mRadioGroup.removeView(button);
			changeChildWidth();
		}
	}

	/**
	 * 删除MeapTabBarView的最后一个选项卡
	 */
	public void remove()
	{
		if (mRadioGroup.getChildCount() > 0)
		{
			// Removes the last tab by index; an empty group is left alone.
			mRadioGroup.removeViewAt(mRadioGroup.getChildCount()-1);
			changeChildWidth();
		}
	}

	/**
	 * adjust the tab width
	 */
	private void changeChildWidth()
	{
		// The divisor is capped at five. Example: screen 1080, left 0, three tabs gives 360 each;
		// eight tabs gives 1080 / 5 = 216 each, 1728 in all, so the scroll view scrolls.
		int childCount = (mRadioGroup.getChildCount() > 5 ? 5
				: mRadioGroup.getChildCount());
		if (childCount != 0)
		{
			int left = mRadioGroup.getLeft();
			int right = mRadioGroup.getRight();
			// getLeft is 0 before the group has been laid out, so early calls divide the whole
			// screen width.
			int childWidth = (screenWidth - (2 * left)) / childCount;
			for (int i = 0; i < mRadioGroup.getChildCount(); i++)
			{
				// RadioGroup is a LinearLayout, so each child gets new LinearLayout params with
				// the fixed width and a wrap-content height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						childWidth, LayoutParams.WRAP_CONTENT);
				mRadioGroup.getChildAt(i).setLayoutParams(params);
			}
		}
	}
}
