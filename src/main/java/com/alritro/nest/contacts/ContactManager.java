/*
 * Lazily creates one shared ContactManager and, through it, one IContactsCIImp; both getters check
 * without a lock first, then re-check inside a synchronized block so that concurrent first calls
 * create a single instance.
 */
package com.alritro.nest.contacts;

/**
 * 通讯录管理器类(提供通讯录对外接口)
 * 
 */
public class ContactManager {

	/* 通讯录管理器实例 */
	private static ContactManager manager;
	/* 通讯录对外接口实例 */
	private IContactsCI ci;

	/**
	 * 私有化构造方法
	 */
	private ContactManager() {
	}

	/**
	 * 获取通讯录对外接口实例
	 * 
	 * @return
	 */
	public IContactsCI getContactCI() {
		if (this.ci != null) {
			return this.ci;
		}
		synchronized (IContactsCIImp.class) {
			if (this.ci == null) {
				this.ci = new IContactsCIImp();
			}
			return this.ci;
		}
	}

	/**
	 * 获取通讯录管理器实例
	 * 
	 * @return
	 */
	public static ContactManager getIntance() {
		if (manager != null) {
			return manager;
		}
		synchronized (ContactManager.class) {
			if (manager == null) {
				manager = new ContactManager();
			}
			return manager;
		}
	}

}
