/*
 * Lazily creates one manager and, inside it, one scan implementation, each under a class lock with
 * a recheck so that concurrent first calls share one instance.
 */
package com.alritro.nest.qrcode;

/**
 * 扫描服务管理类
 *
 */
public class IERCodeManager {
	private IERCodeCI ci;
	private static IERCodeManager manager;
	
	private IERCodeManager() {
		
	}
	
	public IERCodeCI getIERCodeCI() {
		if (ci != null) {
			return ci;
		} else {
			synchronized (IERCodeCIImpl.class) {
				if (ci == null) {
					ci = new IERCodeCIImpl();
				}
				return ci;
			}
		}
	}
	
	public static IERCodeManager getIntance() {
		if (manager != null) {
			return manager;
		} else {
			synchronized (IERCodeManager.class) {
				if (manager == null) {
					manager = new IERCodeManager();
				}
				return manager;
			}
		}
	}
}
