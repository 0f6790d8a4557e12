/*
 * Shows one image with a horizontal scroll strip placed over it, and the strip's scroll offset
 * chooses which of a list of images is shown. The images come from a Drawable array or from
 * resource ids. setDrawables and setDrawableIds store them and call init, which rebuilds the strip
 * and sizes it from the first image. When both are set, drawables take precedence in init and in
 * scrolling. The inner scroll view reads the outer fields CURPIX, drawables, drawableIds and
 * isLoop on every scroll, so setLoop takes effect without another init.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @name NSMeapScrollMotionView
 * @function可滑动幻灯片
 * @主要步骤：1,setDrawables(Drawable[] drawables) 或 setDrawableIds(int[] drawableIds)
 * @2,setLoop(boolean isLoop) isLoop true 可循环滑动, isLoop 非true，无操作
 */

public class NSMeapScrollMotionView extends RelativeLayout {

	/**
	 * This view's per-image step, set by each init. It starts at 1 so that the division in
	 * onScrollChanged never divides by zero before init.
	 */
	private int CURPIX = 1;
	/**
	 * The single image view, created in every constructor; init and onScrollChanged change only
	 * what it shows.
	 */
	private ImageView im;
	private int[] drawableIds;
	private Drawable[] drawables;
	private MyHorizontalScrollView scrollview;
	private boolean isLoop;
	
	public boolean isLoop() {
		return isLoop;
	}

	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}
	
	public NSMeapScrollMotionView(Context context) {
		super(context);
		im = new ImageView(this.getContext());
		setGravity(Gravity.CENTER);
	}

	public NSMeapScrollMotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		im = new ImageView(this.getContext());
		setGravity(Gravity.CENTER);
	}

	public NSMeapScrollMotionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		im = new ImageView(this.getContext());
		setGravity(Gravity.CENTER);
	}

	public int[] getDrawableIds() {
		return drawableIds;
	}

	public void setDrawableIds(int[] drawableIds) {
		this.drawableIds = drawableIds;
		this.init();

	}

	/**
	 * init view from drawables or drawableIds (one of the two)
	 */
	public void init() {
		// An empty TextView whose width sets the scroll range: CURPIX times the number of images.
		TextView view = new TextView(getContext());
		// A second call replaces the image and the strip that the first one added.
		removeView(im);
		removeView(scrollview);
		scrollview = new MyHorizontalScrollView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (null != drawables) {
			// Example: a first image 200 pixels wide gives lp.width 250 and CURPIX 250, and with 4
			// images the TextView is 1000 wide.
			lp.height = drawables[0].getMinimumHeight() + 50;
			lp.width = drawables[0].getMinimumWidth() + 50;
			CURPIX = lp.width;
			view.setWidth(CURPIX * drawables.length);
			// Drawables are set as the image while ids are set as the background; onScrollChanged
			// uses the same call for each mode so the two never mix.
			im.setImageDrawable(drawables[0]);
		} else if (null != drawableIds) {
			// The first resource is decoded only to measure its size for the strip.
			Drawable drawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), drawableIds[0]));
			 lp.height = drawable.getMinimumHeight() + 50;
			lp.width = drawable.getMinimumWidth() + 50;
			CURPIX = lp.width;
			view.setWidth(CURPIX * drawableIds.length);
			im.setBackgroundResource(drawableIds[0]);
		}

		scrollview.addView(view);
		// The image is added before the strip so the strip is drawn over it.
		addView(im);
		addView(scrollview, lp);
	}

	/**
	 * HScrollView that switches the image in onScrollChanged
	 * 
	 */
	private class MyHorizontalScrollView extends HorizontalScrollView {

		public MyHorizontalScrollView(Context context) {
			super(context);
			this.setHorizontalScrollBarEnabled(false);
		}

		public MyHorizontalScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setHorizontalScrollBarEnabled(false);
		}

		public MyHorizontalScrollView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			this.setHorizontalScrollBarEnabled(false);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Maps the offset to an image index by integer division: with CURPIX 250, an offset of
			// 25 gives 25*20/250 = 2, so each image spans 12.5 pixels of scrolling.
			int k = (l * 20 / CURPIX);

			if (null != drawables) { // 第一种加载方式
				// Past the last index, looping scrolls back to 0, which calls this method again
				// and shows the first image; without looping the last image shown stays.
				if (k >= drawables.length) {
					if (isLoop) { // 循环播放的话
						this.scrollTo(0, 0);

					}

				} else {

					Drawable drawable = drawables[k];

					// A null entry leaves the previous image in place.
					if (null != drawable) {
						im.setImageDrawable(drawable);
					}
				}
			} else if (null != drawableIds) { // 第二种加载方式
				if (k >= drawableIds.length) {
					if (isLoop) { // 循环播放的话
						this.scrollTo(0, 0);

					}
				} else {
					int id = drawableIds[k];
					// An id of 0 is skipped in the same way, keeping the previous background.
					if (id != 0) {
						im.setBackgroundResource(id);
					}
				}
			}
		}
	}

	public Drawable[] getDrawables() {
		return drawables;
	}

	public void setDrawables(Drawable[] drawables) {
		this.drawables = drawables;
		init();
	}

}
