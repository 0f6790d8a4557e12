/*
 * Serializable holder for a maximum selection count, which stays 0 until setMaxSelectNum is
 * called.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

public class SelectPeopleBean implements Serializable {

	private int maxSelectNum;

	public int getMaxSelectNum() {
		return maxSelectNum;
	}

	public void setMaxSelectNum(int maxSelectNum) {
		this.maxSelectNum = maxSelectNum;
	}
}
