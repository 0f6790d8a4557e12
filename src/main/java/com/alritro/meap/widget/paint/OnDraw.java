package com.alritro.meap.widget.paint;

import android.graphics.Canvas;

/**
 * 形状绘制基类
 *
 */
public abstract class OnDraw {
	/**
	 * 画笔起始位置
	 */
	public float startX, startY;
	/**
	 * 画笔停止位置
	 */
	public float stopX, stopY;

	public void reset() {
		 this.startX = 0;
		 this.startY = 0; 
		 this.stopX = 0; 
		 this.stopY = 0;
	}
	/**
	 * 由子类继承实现draw功能
	 * @param canvas 绘图画布
	 */
	public abstract void draw(Canvas canvas);
	
	/**
	 * 画笔点按下
	 * <br> 按下时复位起始位置 
	 * @param x 当前x坐标值
	 * @param y 当前y坐标值
	 * @param canvas 缓冲画布
	 */
	public void touchDown(float x, float y, Canvas canvas) {
		// The last stop point is cleared so the preview doesn't draw to an old position before the
		// first move.
		reset();
		startX = x;
		startY = y;
	}
	
	/**
	 * 画笔移动
	 * <br> 移动时更新当前位置坐标
	 * @param x 当前x坐标值
	 * @param y 当前y坐标值
	 * @param canvas 缓冲画布
	 */
	public void touchMove(float x, float y, Canvas canvas) {
		stopX = x;
		stopY = y;
	}
	
	/**
	 * 画笔点抬起时调用
	 * <br>抬起时回调执行定义的draw功能，并复位
	 * @param x 当前x坐标值
	 * @param y 当前y坐标值
	 * @param canvas 缓冲画布
	 */
	public void touchUp(float x, float y, Canvas canvas) {
		stopX = x;
		stopY = y;
		// This commits the shape to the cache canvas, then zeroes the coordinates for the next
		// gesture.
		draw(canvas);
		reset();
	}
}
