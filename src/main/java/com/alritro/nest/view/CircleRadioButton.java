/*
 * Draws the normal radio button first, then paints a small filled red circle near its top when the
 * dot flag is on; show() toggles the flag and isShow() reads it back.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部导航按钮: 可在右上角显示红点提示(如未读消息)
 */
public class CircleRadioButton extends RadioButton {

	private boolean mShowDot = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleRadioButton(Context context) {
		super(context);
		init();
	}

	public CircleRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this, so the paint is set up before the first draw.
	 */
	private void init() {
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 显示或隐藏红点
	 */
	public void show(boolean show) {
		// Redraws only when the state really changes, so repeated calls with the same value do
		// nothing.
		if (mShowDot != show) {
			mShowDot = show;
			invalidate();
		}
	}

	public boolean isShow() {
		return mShowDot;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowDot) {
			// The radius is 4dp in pixels: at density 2 it is 8px, so a 100px-wide button gets its
			// dot centred at x = 68 and y = paddingTop + 16.
			float radius = 4 * getResources().getDisplayMetrics().density;
			// 红点画在按钮宽度的 3/5 处, 靠近顶部图标的右上角
			float cx = getWidth() * 3f / 5f + radius;
			float cy = getPaddingTop() + radius * 2;
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
	}
}
