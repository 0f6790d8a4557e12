/*
 * Callback that receives an NqService once its security server is ready.
 */
package com.nq.enterprise.sdk;

public abstract class NqServiceListener {
	public abstract void onServiceAvailableListenser(NqService service);

}
