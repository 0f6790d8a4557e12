/*
 * Callback that both contact adapters fire after a row click changes a user's checked state.
 */
package com.alritro.nest.contacts.adapter;

import com.alritro.model.User;

public interface CheckChangeListenerInterface {
	
	public void onChecked(User user ,boolean isCheck);
}
