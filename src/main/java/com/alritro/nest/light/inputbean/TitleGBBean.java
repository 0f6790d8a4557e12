/*
 * Holds the color as a raw string, and the accessors neither parse nor check its format.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 标题背景颜色
 */
public class TitleGBBean implements Serializable {

	private String BGColor;

	public String getBGColor() {
		return BGColor;
	}

	public void setBGColor(String BGColor) {
		this.BGColor = BGColor;
	}
}
