/*
 * Draws an ellipse inside the box spanned by the touch start and stop points.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Canvas;
import android.graphics.RectF;

public class Oval extends OnDraw {

	@Override
	public void draw(Canvas canvas) {
		RectF rectf = new RectF(startX, startY, stopX, stopY);
		canvas.drawOval(rectf, NSMeapPaint.getPaint());
	}
}
