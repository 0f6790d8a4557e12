/*
 * Serializable holder for one title color string, stored and returned without parsing or
 * validation.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 标题文字颜色
 */
public class TitleColorBean implements Serializable {
	private String titleColor;

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
}
