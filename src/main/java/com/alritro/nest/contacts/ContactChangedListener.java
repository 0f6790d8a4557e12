/*
 * Callback contract told when a contact User is added or removed.
 */
package com.alritro.nest.contacts;

import com.alritro.model.User;

/**
 * 联系人增删的监听
 */
public interface ContactChangedListener {

	void delete(User contact);

	void add(User contact);

}
