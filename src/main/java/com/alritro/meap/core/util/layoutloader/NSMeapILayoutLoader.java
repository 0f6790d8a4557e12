/*
 * Declares one lookup that turns a layout name into an integer layout ID, reporting reflection,
 * package and unknown-name failures as checked exceptions.
 */
package com.alritro.meap.core.util.layoutloader;

import android.content.pm.PackageManager;

import com.alritro.meap.core.exception.NSMeapNoSuchNameLayoutException;

public interface NSMeapILayoutLoader {
	int getLayoutID(String layoutName) 
			throws ClassNotFoundException, IllegalArgumentException, IllegalAccessException, 
			PackageManager.NameNotFoundException, NSMeapNoSuchNameLayoutException;
}
