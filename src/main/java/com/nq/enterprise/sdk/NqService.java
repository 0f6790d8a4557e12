/*
 * Holds the SecurityServer handed to listeners; the setter is protected, so only this package or
 * subclasses can fill it.
 */
package com.nq.enterprise.sdk;

public class NqService {

	private SecurityServer mScurityServer = null;

	protected void setSecurityServer(SecurityServer scurityServer) {
		mScurityServer = scurityServer;
	}

	public SecurityServer getSecurityServer() {
		return mScurityServer;
	}

}
