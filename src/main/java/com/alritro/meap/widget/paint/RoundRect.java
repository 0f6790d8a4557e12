/*
 * Draws a rectangle spanning the touch start and stop points, with corners rounded by radius 10.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Canvas;
import android.graphics.RectF;

public class RoundRect extends OnDraw {
	@Override
	public void draw(Canvas canvas) {
		RectF rectf = new RectF(startX, startY, stopX, stopY);
		canvas.drawRoundRect(rectf, 10, 10, NSMeapPaint.getPaint());
	}
}
