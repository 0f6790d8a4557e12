/*
 * Creates DexClassLoader instances for plugin dex or APK paths and caches one per path in a static
 * map, so that repeated lookups of a path share one loader and its classes.
 */
package com.alritro.plugin.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class NSClassLoader extends DexClassLoader {

	private static final String TAG = "NSClassLoader";

	private static final HashMap<String, NSClassLoader> mPluginClassLoaders = new HashMap<String, NSClassLoader>();

	protected NSClassLoader(String dexPath, String optimizedDirectory,
			String libraryPath, ClassLoader parent) {
		super(dexPath, optimizedDirectory, libraryPath, parent);
	}

	public static NSClassLoader getClassLoader(String path, Context context,
			ClassLoader parent) {
		// On a cache hit, the context and parent passed in are ignored.
		NSClassLoader pluginClassLoader = mPluginClassLoaders.get(path);
		if (pluginClassLoader != null) {
			return pluginClassLoader;
		}
		// Optimized dex output goes to the app-private "dex" directory; mode 0 is MODE_PRIVATE.
		final File optDir = context.getDir("dex", 0);
		final String optimizedPath = optDir.getAbsolutePath();
		final String libPath = null;
		pluginClassLoader = new NSClassLoader(path, optimizedPath, libPath,
				parent);
		mPluginClassLoaders.put(path, pluginClassLoader);
		return pluginClassLoader;
	}
}
