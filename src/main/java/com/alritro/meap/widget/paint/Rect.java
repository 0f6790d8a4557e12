/*
 * Draws a rectangle with the touch start and stop points as opposite corners.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Canvas;

public class Rect extends OnDraw {
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(startX,  startY,  stopX, stopY, NSMeapPaint.getPaint());
	}
}
