/*
 * Draws a pie from the values passed to drawChartView. To its right is a legend with one row per
 * slice, showing a color swatch, the matching key and the share as a percentage.
 */
package com.alritro.meap.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：各扇区按数值占比绘制，图例为名称与百分比
 */
public class NSMeapPieChartBuilder extends View {

	/**
	 * Slice colors cycle, so the ninth slice (index 8) reuses the first color.
	 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00,
			0xFF00ACC1, 0xFF6D4C41 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] keys = new String[0];
	private double[] values = new double[0];

	public NSMeapPieChartBuilder(Context context) {
		super(context);
	}

	public NSMeapPieChartBuilder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does not redraw; call it before drawChartView, which invalidates.
	 */
	public void setKeys(String[] keys) {
		this.keys = keys == null ? new String[0] : keys;
	}

	public void drawChartView(double[] values) {
		// The array is kept, not copied, so later changes to it show on the next draw.
		this.values = values == null ? new double[0] : values;
		invalidate();
	}

	/** 第 i 个扇区的占比(0~1)，总数为0时为0 */
	public double getPercent(int i) {
		double total = 0;
		for (double v : values) {
			total += v;
		}
		// Sums all values on every call, so drawing n slices costs about n squared additions.
		return total == 0 ? 0 : values[i] / total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pie fills a square in the left half of the view, capped by the height.
		float size = Math.min(getWidth() / 2f, getHeight());
		RectF oval = new RectF(0, 0, size, size);
		// -90 starts the first slice at twelve o'clock, and later slices follow clockwise.
		float start = -90;
		paint.setTextSize(getResources().getDisplayMetrics().density * 12);
		for (int i = 0; i < values.length; i++) {
			float sweep = (float) (getPercent(i) * 360);
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
			float y = (i + 1) * paint.getTextSize() * 1.5f;
			canvas.drawRect(size + 8, y - paint.getTextSize(), size + 8 + paint.getTextSize(), y, paint);
			paint.setColor(Color.BLACK);
			String name = i < keys.length ? keys[i] : "";
			// Rounds to one decimal: 0.12345 becomes 123 after rounding, then 12.3; a missing key
			// shows an empty name.
			canvas.drawText(name + " " + Math.round(getPercent(i) * 1000) / 10.0 + "%", size + 16 + paint.getTextSize(), y, paint);
		}
	}
}
