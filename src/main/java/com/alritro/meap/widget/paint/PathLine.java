package com.alritro.meap.widget.paint;

import android.graphics.Canvas;
import android.graphics.Path;

public class PathLine extends OnDraw {
	/**
	 * 贝赛尔曲线绘制类
	 */
	Path path = null;
	/**
	 * 画笔经过两个点之时的控制点，起始点坐标
	 */
	float _x;
	float _y; 
	
	public PathLine() {
		path = new Path();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// This uses the shared paint, so width, colour and style settings apply to free lines.
		canvas.drawPath(path, NSMeapPaint.getPaint());
		
	}
	
	/**
	 * 画笔点按下时调用
	 * <br>设置贝赛尔曲线的起始点位置
	 * @param x touch down 时候当前一点x方向值
	 * @param y touch down 时候当前一点y方向值
	 * @param canvas 缓冲画布
	 */
	@Override
	public void touchDown(float x, float y, Canvas canvas) {
		path.reset();
		path.moveTo(x, y);
		_x = x;
		_y = y;
	}
	
	/**
	 * 点移动过程中调用
	 * 计算贝赛尔曲线的控制点和终点值
	 * @param x touch move 时候当前一点x方向值
	 * @param y touch move 时候当前一点y方向值
	 * @param canvas 缓冲画布
	 */
	@Override
	public void touchMove(float x, float y, Canvas canvas) {
		//控制点设置为上一点的x，y值，终点设置为
		//当前点x，y值
		path.quadTo(_x, _y, x, y);
		// The stored point becomes the next segment's start and control point, so each segment
		// runs straight between samples.
		_x = x;
		_y = y;
	}
	
	/**
	 * 手指移开后调用
	 * 复位path，以便开始新的曲线绘制
	 * @param x touch up 时候当前一点x方向值
	 * @param y touch up 时候当前一点y方向值
	 * @param canvas 缓冲画布
	 */
	@Override
	public void touchUp(float x, float y, Canvas canvas) {
		path.lineTo(x, y);
		draw(canvas);
		// The path is reset after committing, so a later onDraw draws nothing from it.
		path.reset();
	}
	
}
