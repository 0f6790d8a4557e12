/*
 * Serializable QR-code parameters; codeType starts at 0 and needResult at false until set.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 二维码参数
 */
public class QRCodeBean implements Serializable {
	private int codeType;
	private boolean needResult;

	public int getCodeType() {
		return codeType;
	}

	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}

	/**
	 * Uses the is-prefix form for the boolean, so JavaBeans-style tools see a property named
	 * needResult.
	 */
	public boolean isNeedResult() {
		return needResult;
	}

	public void setNeedResult(boolean needResult) {
		this.needResult = needResult;
	}

}
