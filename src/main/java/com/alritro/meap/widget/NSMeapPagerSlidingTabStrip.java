/*
 * Horizontal strip of tabs that draws a block under the current tab and keeps it in step with a
 * ViewPager. The tabs are the children of the strip's first child ViewGroup, and
 * notifyDataSetChanged wires their clicks and selected state. currentPosition and
 * currentPositionOffset are the shared state: PageListener updates them while the pager scrolls,
 * selectTab updates them when no pager drives the strip, and onDraw reads them to place the block
 * between the current and next tab. An optional outside listener receives the same page events.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滑动的页签条：页签为第一个子布局中的各个子视图，滑块（slidingBlock）随 ViewPager 滑动移到当前页签下
 */
public class NSMeapPagerSlidingTabStrip extends HorizontalScrollView {

	/** 当前页签下绘制的滑块 */
	private Drawable slidingBlock;
	/** 页签总宽度不足时是否平分占满整条 */
	private boolean allowWidthFull;
	/** 点击页签时不切换 ViewPager，只移动滑块 */
	private boolean disableViewPager;
	/** 滑动过程中滑块不随相邻页签拉伸，只平移 */
	private boolean disableTensileSlidingBlock;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private final PageListener pageListener = new PageListener();

	private int currentPosition;
	private float currentPositionOffset;

	public NSMeapPagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public NSMeapPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default; without this call the sliding block would
		// never be drawn.
		setWillNotDraw(false);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NSMeapPagerSlidingTabStrip);
			slidingBlock = a.getDrawable(R.styleable.NSMeapPagerSlidingTabStrip_slidingBlock);
			allowWidthFull = a.getBoolean(R.styleable.NSMeapPagerSlidingTabStrip_allowWidthFull, false);
			disableViewPager = a.getBoolean(R.styleable.NSMeapPagerSlidingTabStrip_disableViewPager, false);
			disableTensileSlidingBlock = a.getBoolean(
					R.styleable.NSMeapPagerSlidingTabStrip_disableTensileSlidingBlock, false);
			a.recycle();
		}
	}

	/**
	 * 页签所在的布局（第一个子视图）
	 */
	private ViewGroup getTabsLayout() {
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			return (ViewGroup) getChildAt(0);
		}
		return null;
	}

	/**
	 * 绑定 ViewPager，并为当前的每个页签设置点击切换
	 */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			// Detaches from the previous pager so it no longer moves this strip.
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			currentPosition = viewPager.getCurrentItem();
		}
		// Resets the partial offset so the block starts exactly under the pager's current tab.
		currentPositionOffset = 0;
		notifyDataSetChanged();
	}

	/**
	 * 页签增减后重新设置点击与选中状态
	 */
	public void notifyDataSetChanged() {
		ViewGroup tabs = getTabsLayout();
		if (tabs != null) {
			// Only tabs present now get click handlers; call this again after adding tabs.
			for (int i = 0; i < tabs.getChildCount(); i++) {
				final int position = i;
				tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(position);
					}
				});
			}
		}
		updateSelected();
		requestLayout();
		invalidate();
	}

	private void selectTab(int position) {
		// With a pager bound and enabled, the pager makes the change and PageListener updates the
		// strip. Otherwise the strip updates itself, and a click on the already selected tab does
		// nothing.
		if (!disableViewPager && viewPager != null) {
			viewPager.setCurrentItem(position);
		} else if (position != currentPosition) {
			currentPosition = position;
			currentPositionOffset = 0;
			updateSelected();
			scrollToTab(position);
			invalidate();
			if (onPageChangeListener != null) {
				// Informs the outside listener in pager-less mode too, so it gets onPageSelected
				// either way.
				onPageChangeListener.onPageSelected(position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	public void setSlidingBlockDrawable(Drawable drawable) {
		this.slidingBlock = drawable;
		invalidate();
	}

	public void setAllowWidthFull(boolean allowWidthFull) {
		this.allowWidthFull = allowWidthFull;
		requestLayout();
	}

	public void setDisableViewPager(boolean disableViewPager) {
		this.disableViewPager = disableViewPager;
	}

	public void setDisableTensileSlidingBlock(boolean disableTensileSlidingBlock) {
		this.disableTensileSlidingBlock = disableTensileSlidingBlock;
		invalidate();
	}

	private void updateSelected() {
		ViewGroup tabs = getTabsLayout();
		if (tabs != null) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).setSelected(i == currentPosition);
			}
		}
	}

	/**
	 * 滚动到让页签居中的位置
	 */
	private void scrollToTab(int position) {
		ViewGroup tabs = getTabsLayout();
		if (tabs == null || position < 0 || position >= tabs.getChildCount()) {
			return;
		}
		View tab = tabs.getChildAt(position);
		// Centers the tab. With strip width 400, tab left 300, tab width 100 and the tabs layout
		// at 0, x = 300 - 150 = 150; negative values are clamped to 0 on the next line.
		int x = tabs.getLeft() + tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
		smoothScrollTo(Math.max(0, x), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup tabs = getTabsLayout();
		// Nothing to stretch unless full width is allowed and the tabs sit in a LinearLayout with
		// at least one child.
		if (!allowWidthFull || !(tabs instanceof LinearLayout) || tabs.getChildCount() == 0) {
			return;
		}
		int available = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// Tabs that are already as wide as the content area keep their own widths.
		if (tabs.getMeasuredWidth() >= available) {
			return;
		}
		// 页签总宽不足时平分整条宽度
		for (int i = 0; i < tabs.getChildCount(); i++) {
			ViewGroup.LayoutParams lp = tabs.getChildAt(i).getLayoutParams();
			if (lp instanceof LinearLayout.LayoutParams) {
				// Width 0 with weight 1 splits the space evenly, so 3 tabs in 300 pixels get 100
				// each. The change stays on the tabs, so later passes see them filling the width
				// and return early above.
				lp.width = 0;
				((LinearLayout.LayoutParams) lp).weight = 1;
			}
		}
		// Fill viewport stretches the tabs layout to the strip's width, and the second measure
		// applies the weights.
		setFillViewport(true);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ViewGroup tabs = getTabsLayout();
		if (slidingBlock == null || tabs == null || currentPosition < 0
				|| currentPosition >= tabs.getChildCount()) {
			return;
		}
		View current = tabs.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// During a scroll the block moves toward the next tab by the offset fraction.
		if (currentPositionOffset > 0 && currentPosition + 1 < tabs.getChildCount()) {
			View next = tabs.getChildAt(currentPosition + 1);
			if (disableTensileSlidingBlock) {
				// Translate only: with current 0..100, next 100..250 and offset 0.5, the block
				// spans 50..150 and keeps the current tab's width.
				float dx = (next.getLeft() - current.getLeft()) * currentPositionOffset;
				left += dx;
				right += dx;
			} else {
				// Stretch: the edges move separately, so the same example gives 50..175, with the
				// width changing from 100 toward 150.
				left += (next.getLeft() - current.getLeft()) * currentPositionOffset;
				right += (next.getRight() - current.getRight()) * currentPositionOffset;
			}
		}
		// Tab coordinates are relative to the tabs layout, so its left edge is added to reach the
		// strip's content coordinates.
		int offsetX = tabs.getLeft();
		int height = getHeight();
		int blockHeight = slidingBlock.getIntrinsicHeight();
		// The block sits at the bottom at its intrinsic height; a height of 0 or less, or one not
		// smaller than the strip, fills the full height.
		int top = blockHeight > 0 && blockHeight < height ? height - blockHeight : 0;
		slidingBlock.setBounds((int) left + offsetX, top, (int) right + offsetX, height);
		slidingBlock.draw(canvas);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the visible area and positionOffset is the
			// fraction scrolled toward the next page, the pair onDraw interpolates with.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection also centers the new tab by scrolling the strip.
			currentPosition = position;
			currentPositionOffset = 0;
			updateSelected();
			scrollToTab(position);
			invalidate();
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
				// On idle, resyncs with the pager's current item so a leftover offset does not
				// keep the block between tabs.
				currentPosition = viewPager.getCurrentItem();
				currentPositionOffset = 0;
				invalidate();
			}
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}
}
