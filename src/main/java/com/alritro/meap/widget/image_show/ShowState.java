/*
 * Holds two pan offsets. Each setter marks the object changed only when the value actually
 * differs, so a later notifyObservers reaches observers only after a real move.
 */
package com.alritro.meap.widget.image_show;

import java.util.Observable;

/**
 * 图片显示状态：平移位置；变化后由调用方 notifyObservers 通知显示控件
 */
public class ShowState extends Observable {

	private float panX;
	private float panY;

	public float getPanX() {
		return panX;
	}

	public void setPanX(float panX) {
		// Setting the same value leaves the changed flag as it was.
		if (this.panX != panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return panY;
	}

	public void setPanY(float panY) {
		if (this.panY != panY) {
			this.panY = panY;
			setChanged();
		}
	}
}
