/*
 * Draws a straight segment from the touch start point to the stop point.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Canvas;

public class StraightLine extends OnDraw {
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(startX, startY, stopX, stopY, NSMeapPaint.getPaint());
	}
}
