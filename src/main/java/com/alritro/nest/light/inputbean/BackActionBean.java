/*
 * Serializable holder for one customBackAction string, kept unchanged, null until set.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

public class BackActionBean implements Serializable {

	private String customBackAction;

	public String getCustomBackAction() {
		return customBackAction;
	}

	public void setCustomBackAction(String customBackAction) {
		this.customBackAction = customBackAction;
	}

}
