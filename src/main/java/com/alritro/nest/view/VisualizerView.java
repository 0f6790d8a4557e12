/*
 * Draws one vertical bar per sample of the last byte array given to updateVisualizer, each bar
 * rising from the bottom edge in proportion to the sample's magnitude. updateVisualizer only
 * stores the array and asks for a redraw, and onDraw does all the scaling.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音频可视化控件: 以竖线绘制 Visualizer 采集到的波形或频谱数据
 */
public class VisualizerView extends View {

	private byte[] mBytes;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.rgb(0x2b, 0x8c, 0xe6));
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		// postInvalidate can be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null || mBytes.length == 0) {
			return;
		}
		int height = getHeight();
		float step = (float) getWidth() / mBytes.length;
		for (int i = 0; i < mBytes.length; i++) {
			// 取绝对值作为幅度, 最大 128
			float amplitude = Math.abs((int) mBytes[i]) / 128f * height;
			// Bars are centred in equal slots: with width 400 and 100 bytes, step is 4 and bar i
			// sits at x = 4i + 2.
			float x = i * step + step / 2;
			canvas.drawLine(x, height, x, height - amplitude, mPaint);
		}
	}
}
