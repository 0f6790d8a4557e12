/*
 * Loads a native library when the class first loads, records success in isload, and exposes a
 * native init that takes two paths.
 */
package com.alritro.meap.core.uninstall;

public class NSMeapUnInstallUtils {

	public static boolean isload = false;

	static {
		try {
			System.loadLibrary("NSMeapUninstallListener");
			isload = true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public native static void init(String path, String observeFilePath);
}
