package com.alritro.meap.widget.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class Eraser extends OnDraw {
	/**
	 * 贝赛尔曲线绘制类
	 */
	Path path = null;
	/**
	 * 上一个点的坐标，作为贝赛尔曲线的控制点
	 */
	float _x;
	float _y; 
	Paint pen;
	
	public Eraser() {
		path = new Path();
		//此处绘图使用白色的画笔清除图形
		pen = new Paint();
		// The eraser is fixed at white with width 5. The global pen's width and colour never
		// affect erasing.
		pen.setColor(Color.WHITE);
		pen.setStrokeWidth(5.0f);
		pen.setStyle(Paint.Style.STROKE);
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, pen);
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
		_x = x;
		_y = y;
		// The whole path is redrawn onto the cache canvas on every move, so erasing is already
		// permanent before touch up.
		draw(canvas);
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
		// The path is reset after the final draw so the next touch down starts a new path.
		path.reset();
	}
	
}
