/*
 * Keeps one process-wide list of ContactChangedListener and tells each registered listener, in
 * registration order, about every contact that is added or deleted. A listener that is already
 * registered is not added again.
 */
package com.alritro.nest.contacts;

import com.alritro.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人变更监听
 */
public class ContactManage {
	/**
	 * The list is static, so a listener stays referenced across instances until
	 * removeContactChangedListener is called.
	 */
	private static List<ContactChangedListener> contactChangedListeners = new ArrayList<ContactChangedListener>();

	public ContactManage() {
	}

	/**
	 * 添加changedlistener
	 * 
	 * @param contactChangedListener
	 */
	public static void setContactChangedListener(
			ContactChangedListener contactChangedListener) {
		if (!contactChangedListeners.contains(contactChangedListener))
			contactChangedListeners.add(contactChangedListener);
	}

	/**
	 * 移除changedlistener
	 * 
	 * @param contactChangedListener
	 */
	public static void removeContactChangedListener(
			ContactChangedListener contactChangedListener) {
		if (contactChangedListeners.contains(contactChangedListener))
			contactChangedListeners.remove(contactChangedListener);
	}

	/**
	 * 通知变更增加联系人
	 * 
	 * @param concreteUser
	 */
	public static void notifyAddContact(User concreteUser) {
		// Each listener is called in turn on the caller's thread with the same user object.
		for (ContactChangedListener contactChangedListener : contactChangedListeners) {
			contactChangedListener.add(concreteUser);
		}
	}

	/**
	 * 通知变更删除联系人
	 * 
	 * @param concreteUser
	 */
	public static void notifyDeleteContact(User concreteUser) {
		for (ContactChangedListener contactChangedListener : contactChangedListeners) {
			contactChangedListener.delete(concreteUser);
		}
	}

}
