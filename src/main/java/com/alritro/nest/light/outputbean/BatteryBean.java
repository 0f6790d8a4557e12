/*
 * Serializable battery status output; the plug flag starts false and the float level starts at 0
 * until set.
 */
package com.alritro.nest.light.outputbean;

import java.io.Serializable;

public class BatteryBean implements Serializable {

	private boolean isPlugged;

	private float level;

	public boolean isPlugged() {
		return isPlugged;
	}

	public void setIsPlugged(boolean isPlugged) {
		this.isPlugged = isPlugged;
	}

	public float getLevel() {
		return level;
	}

	public void setLevel(float level) {
		this.level = level;
	}
}
