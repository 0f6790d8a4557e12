/*
 * Draws a circle centred midway between the start and stop points, with a radius of half the
 * horizontal distance only; for example, x from 10 to 50 gives radius 20.
 */
package com.alritro.meap.widget.paint;

import android.graphics.Canvas;

public class Circle extends OnDraw {

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(startX + (stopX - startX) / 2,//圆心坐标
				startY + (stopY - startY) / 2, //圆心坐标
				Math.abs(startX - stopX)/2, //半径长度
				NSMeapPaint.getPaint());  //画笔
	}
}
