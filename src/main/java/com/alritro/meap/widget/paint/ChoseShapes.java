/*
 * Maps a ShapesId value to a newly created drawing object and keeps it in a field, so each call
 * returns either a fresh drawer or the one kept from an earlier call.
 */
package com.alritro.meap.widget.paint;

public class ChoseShapes {

	OnDraw drawer = null;

	/**
	 * 选择绘图类型
	 * @param id 传入ShapeId中的绘图类型
	 * @return 绘图类
	 */
	public OnDraw choseShapesToDraw(int id) {
		switch (id) {
		case ShapesId.PATHLINE:
			drawer = new PathLine();
			break;
		case ShapesId.STRAITLINE:
			drawer = new StraightLine();
			break;
		case ShapesId.CIRCLE:
			drawer = new Circle();
			break;
		case ShapesId.RECT:
			drawer = new Rect();
			break;
		case ShapesId.ROUNDRECT:
			drawer = new RoundRect();
			break;
		case ShapesId.OVAL:
			drawer = new Oval();
			break;
		case ShapesId.DOT:
			drawer = new Dot();
			break;
		case ShapesId.ERASER:
			drawer = new Eraser();
			break;
		// Unknown ids leave drawer unchanged, so the previous object comes back, or null if no
		// valid id was ever given.
		default:
			break;
		}
		return drawer;
	}
}
