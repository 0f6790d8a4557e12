/*
 * Shows one page of a TIFF file at a time through static TiffDecoder calls, which hold the open
 * file and the current page for the whole process. setImagePath must run before any paging,
 * because it creates the first bitmap that every later page change recycles. Each page change has
 * the same steps: set the decoder page, read its pixels as ARGB ints, recycle the old bitmap and
 * display a new one. All touches go to a gesture detector whose swipe directions move forward or
 * back, and destory closes the decoder.
 */
package com.alritro.meap.widget.tiff;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.gesture.BuileGestureExt;

@SuppressLint("ClickableViewAccessibility")
public class NSMeapTiffImageView extends ImageView
{
	private Bitmap mBitmap;
	private GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector's answer is returned directly, so ImageView's own touch handling never
		// runs.
		return gestureDetector.onTouchEvent(event);
	}

	public NSMeapTiffImageView(Context context)
	{
		super(context);
		init(context);
	}

	public NSMeapTiffImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public NSMeapTiffImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public void destory()
	{
		TiffDecoder.nativeTiffClose();
	}

	public void nextPage(Context context, int dest)
	{
		// dest is a zero-based page index. Example: with 5 pages the last valid index is 4, so
		// dest 5 only shows a toast.
		if (dest > TiffDecoder.nativeTiffTotal() - 1)
		{
			NSMeapToast.showToast(context, "超过了页面数");
		}
		else
		{
			TiffDecoder.nativeTiffSetPage(dest);
			int[] data = TiffDecoder.nativeTiffGetBytes();
			// Frees the pixels of the page being replaced; mBitmap must already exist from
			// setImagePath.
			mBitmap.recycle();
			// The decoder's int array is used as ARGB_8888 pixels of the decoder's current width
			// and height.
			mBitmap = Bitmap.createBitmap(data,
					TiffDecoder.nativeTiffGetWidth(),
					TiffDecoder.nativeTiffGetHeight(), Config.ARGB_8888);
			setImageBitmap(mBitmap);
		}
	}

	public void setImagePath(String filename)
	{
		// getTif opens the file, and the decoder's current page is what gets drawn here.
		TiffDecoder.getTif(filename);
		int[] data = TiffDecoder.nativeTiffGetBytes();
		mBitmap = Bitmap.createBitmap(data, TiffDecoder.nativeTiffGetWidth(),
				TiffDecoder.nativeTiffGetHeight(), Config.ARGB_8888);
		setImageBitmap(mBitmap);
	}

	/**
	 * Gestures 0 and 2 go to the next page, 1 and 3 to the previous page.
	 */
	@SuppressWarnings("deprecation")
	private void init(final Context context)
	{
		// Buile turns the builder into the GestureDetector used by onTouchEvent; the callback gets
		// an int direction.
		gestureDetector = new BuileGestureExt(context,
				new BuileGestureExt.OnGestureResult()
				{
					@Override
					public void onGestureResult(int direction)
					{
						switch (direction)
						{
						case 0:
							// The current page is compared with total - 1 so that a swipe on the
							// last page shows a toast instead of moving past the end.
							if (TiffDecoder.nativeTiffNowPage() == TiffDecoder.nativeTiffTotal() - 1)
							{
								NSMeapToast.showToast(context, "已是最后一页面");
							}
							else
							{
								TiffDecoder.nativeTiffSetPage(TiffDecoder
										.nativeTiffNowPage() + 1);
								int[] data = TiffDecoder.nativeTiffGetBytes();
								mBitmap.recycle();
								mBitmap = Bitmap.createBitmap(data,
										TiffDecoder.nativeTiffGetWidth(),
										TiffDecoder.nativeTiffGetHeight(),
										Config.ARGB_8888);
								setImageBitmap(mBitmap);
							}
							break;
						// Same forward step as direction 0.
						case 2:
							if (TiffDecoder.nativeTiffNowPage() == TiffDecoder.nativeTiffTotal() - 1)
							{
								NSMeapToast.showToast(context, "已是最后一页面");
							}
							else
							{
								TiffDecoder.nativeTiffSetPage(TiffDecoder
										.nativeTiffNowPage() + 1);
								int[] data = TiffDecoder.nativeTiffGetBytes();
								mBitmap.recycle();
								mBitmap = Bitmap.createBitmap(data,
										TiffDecoder.nativeTiffGetWidth(),
										TiffDecoder.nativeTiffGetHeight(),
										Config.ARGB_8888);
								setImageBitmap(mBitmap);
							}
							break;
						case 1:
							// At page 0 there is nothing before it, so only a toast is shown.
							if (TiffDecoder.nativeTiffNowPage() == 0)
							{
								NSMeapToast.showToast(context, "已是第一页面");
							}
							else
							{
								TiffDecoder.nativeTiffSetPage(TiffDecoder
										.nativeTiffNowPage() - 1);
								int[] data = TiffDecoder.nativeTiffGetBytes();
								mBitmap.recycle();
								mBitmap = Bitmap.createBitmap(data,
										TiffDecoder.nativeTiffGetWidth(),
										TiffDecoder.nativeTiffGetHeight(),
										Config.ARGB_8888);
								setImageBitmap(mBitmap);
							}
							break;
						// Same backward step as direction 1.
						case 3:
							if (TiffDecoder.nativeTiffNowPage() == 0)
							{
								NSMeapToast.showToast(context, "已是第一页面");
							}
							else
							{
								TiffDecoder.nativeTiffSetPage(TiffDecoder
										.nativeTiffNowPage() - 1);
								int[] data = TiffDecoder.nativeTiffGetBytes();
								mBitmap.recycle();
								mBitmap = Bitmap.createBitmap(data,
										TiffDecoder.nativeTiffGetWidth(),
										TiffDecoder.nativeTiffGetHeight(),
										Config.ARGB_8888);
								setImageBitmap(mBitmap);
							}
							break;
						}
					}
				}).Buile();
	}
}
