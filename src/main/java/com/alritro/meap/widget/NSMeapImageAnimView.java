/*
 * Inflates a layout found by resource name into this view and plays an AnimationDrawable on its
 * image view through start and stop buttons. setImageAnimaitonResource stores the animation and
 * makes it the image view's background. Both buttons share one click listener that dispatches by
 * comparing the clicked view's id with the ids resolved in initView. Until an animation is set,
 * clicks do nothing.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 帧动画，首先需要一个xml加载动画，example<br>
 * 在资源文件下创建一个xml
 * <pre>
 * {@code
            <animation-list xmlns:android="http://schemas.android.com/apk/res/android" android:oneshot="false">
            	<item android:drawable="@drawable/gwjk_anima01" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima02" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima03" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima04" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima05" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima06" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima07" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima08" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima09" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima10" android:duration="100" />
            	<item android:drawable="@drawable/gwjk_anima11" android:duration="100" /> 
            </animation-list>
        }</pre>
 */

public class NSMeapImageAnimView extends RelativeLayout {

	private Button bt_start;

	private Button bt_stop;

	private ImageView iv;

	/**
	 * This stays null until setImageAnimaitonResource is called, and the click listener checks for
	 * that.
	 */
	private AnimationDrawable ad;

	/**
	 * The ids are kept so the shared listener can tell which button was clicked.
	 */
	private int bt_start_id;
	private int bt_stop_id;

	/**
	 * The animation is shown as the background of iv, which initView assigns during construction,
	 * so this can be called any time after the view exists.
	 */
	public void setImageAnimaitonResource(AnimationDrawable animationDrawable) {
		this.ad = animationDrawable;
		this.iv.setBackgroundDrawable(animationDrawable);
	}

	public NSMeapImageAnimView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NSMeapImageAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NSMeapImageAnimView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		int layout = context.getResources().getIdentifier(
				"nsmeap_imageanimation", "layout", context.getPackageName());
		// The host package must define nsmeap_imageanimation with bt_start, bt_stop and
		// iv_of_imageAnimView, because they are looked up by name at runtime.
		View view = View.inflate(context, layout, this);

		// 根据你的xml中的Button id获取实例
		bt_start_id = context.getResources().getIdentifier("bt_start", "id",
				context.getPackageName());
		bt_start = (Button) view.findViewById(bt_start_id);
		bt_stop_id = context.getResources().getIdentifier("bt_stop", "id",
				context.getPackageName());
		bt_stop = (Button) view.findViewById(bt_stop_id);

		int iv_id = context.getResources().getIdentifier(
				"iv_of_imageAnimView", "id", context.getPackageName());
		iv = (ImageView) view.findViewById(iv_id);

		// A single listener instance serves both buttons.
		View.OnClickListener myOnClickListener = new MyOnClickListener();

		bt_start.setOnClickListener(myOnClickListener);
		bt_stop.setOnClickListener(myOnClickListener);

	}

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (ad != null) {
				int id = v.getId();
				if (id == bt_start_id) {
					// start is called only when the animation is idle, and stop only when it is
					// running.
					if (!ad.isRunning()) {
						ad.start();
					}
				} else if (id == bt_stop_id) {
					if (ad.isRunning()) {
						ad.stop();
					}
				}
			}
		}
	}
}
