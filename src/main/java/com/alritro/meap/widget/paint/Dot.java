package com.alritro.meap.widget.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Dot extends OnDraw {
	/**
	 * 绘制点的画笔
	 * <br>此画笔有别于全局画笔
	 */
	Paint pen = new Paint();
	
	public Dot() {
		// The dot uses its own fill paint, so global style and colour changes don't apply. Only
		// the global stroke width is read, and it is used as the radius.
		pen.setStyle(Paint.Style.FILL);
	}
	/**
	 * 绘制点时的回调实现
	 * <br>在lift事件抬起时调用
	 * @param canvas 缓冲画布
	 */
	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(stopX, stopY, NSMeapPaint.getPaint().getStrokeWidth(),
				pen);  //画笔
	}
	
	/**
	 * 画笔点移动
	 * <br>每次移动事件调用一次此函数
	 * @param x 当前x坐标值
	 * @param y 当前y坐标值
	 * @param canvas  画布
	 */
	@Override
	public void touchMove(float x, float y, Canvas canvas) {
		// Each move stamps a dot straight onto the cache canvas, so a drag leaves one dot per
		// sampled point.
		canvas.drawCircle(x, y, NSMeapPaint.getPaint().getStrokeWidth(),
				pen);  //画笔
	}
	
	/**
	 * 画笔点按下
	 * <br>点第一次按下时调用
	 * @param x 当前x坐标值
	 * @param y 当前y坐标值
	 * @param canvas  画布
	 */
	@Override
	public void touchDown(float x, float y, Canvas canvas) {
		canvas.drawCircle(x, y, NSMeapPaint.getPaint().getStrokeWidth(),
				pen);  //画笔
	}
	
}
