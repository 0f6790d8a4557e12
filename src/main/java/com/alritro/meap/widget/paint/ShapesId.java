package com.alritro.meap.widget.paint;

/**
 * 绘图类型id
 */
public class ShapesId {
	/**自由曲线，连续画笔效果*/
	public final static int PATHLINE = 0;
	/**直线*/
	public final static int STRAITLINE = 1;
	/**圆形*/
	public final static int CIRCLE = 2;
	/**矩形*/
	public final static int RECT = 3;
	/**圆角矩形*/
	public final static int ROUNDRECT = 4;
	/**椭圆*/
	public final static int OVAL = 5;
	/**点*/
	public final static int DOT = 6;
	/**擦除*/
	public final static int ERASER = 7;

}
