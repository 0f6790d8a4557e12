/*
 * Turns an extension name into one shared implementation of an @SPI interface. getExtensionLoader
 * keeps one loader per interface, and each loader starts from the built-in name-to-class table for
 * that interface. The first getExtension call with a non-null Context reads the assets properties
 * file once and may add or replace entries. Classes are loaded and instantiated lazily and cached
 * by name, so later calls with the same name return the same object.
 */
package com.alritro.meap.core.spi;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 扩展点加载器：接口须带 @SPI（其值为默认扩展名），扩展名到实现类的对应取自内置表，
 * 可由 assets 下 META-INF/services/&lt;接口全名&gt;（name=class 的属性文件）补充或覆盖；实现按名单例
 */
public class ExtensionLoader<T> {

	/**
	 * One loader per interface class, shared by every thread.
	 */
	private static final ConcurrentMap<Class<?>, ExtensionLoader<?>> LOADERS = new ConcurrentHashMap<Class<?>, ExtensionLoader<?>>();

	/** 平台自带的扩展实现 */
	private static final Map<String, Map<String, String>> BUILT_IN = new HashMap<String, Map<String, String>>();

	static {
		// Only IDataBeanParser has built-in entries, "json" and "xml"; other interfaces start with
		// an empty table.
		Map<String, String> parsers = new HashMap<String, String>();
		parsers.put("json", "com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser");
		parsers.put("xml", "com.alritro.meap.core.dmo.support.xml.Dom4jDataBeanParser");
		BUILT_IN.put("com.alritro.meap.core.dmo.IDataBeanParser", parsers);
	}

	private static final String SERVICES_DIR = "META-INF/services/";

	private final Class<T> type;
	private final String defaultName;
	/**
	 * Reads and writes of classNames are synchronized on the map itself, because loadAssets may
	 * change it while getExtension reads it.
	 */
	private final Map<String, String> classNames = new HashMap<String, String>();
	/**
	 * Cache of created implementations, keyed by extension name.
	 */
	private final ConcurrentMap<String, T> instances = new ConcurrentHashMap<String, T>();
	/**
	 * Guarded by the classNames lock; once true, assets are never read again for this loader.
	 */
	private boolean assetsLoaded;

	private ExtensionLoader(Class<T> type) {
		this.type = type;
		// Never null here, because getExtensionLoader rejects types without @SPI before
		// constructing.
		this.defaultName = type.getAnnotation(SPI.class).value();
		Map<String, String> builtIn = BUILT_IN.get(type.getName());
		if (builtIn != null) {
			classNames.putAll(builtIn);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> ExtensionLoader<T> getExtensionLoader(Class<T> type) {
		if (type == null || !type.isInterface() || type.getAnnotation(SPI.class) == null) {
			throw new IllegalArgumentException("Extension type (" + type + ") is not an interface annotated with @SPI");
		}
		// Two threads may each build a loader here; putIfAbsent keeps only the first one stored,
		// and both threads then read that same one.
		ExtensionLoader<T> loader = (ExtensionLoader<T>) LOADERS.get(type);
		if (loader == null) {
			LOADERS.putIfAbsent(type, new ExtensionLoader<T>(type));
			loader = (ExtensionLoader<T>) LOADERS.get(type);
		}
		return loader;
	}

	/**
	 * 取 @SPI 声明的默认扩展
	 */
	public T getDefaultExtension() {
		try {
			return getExtension(defaultName);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to load default extension " + defaultName + " of " + type.getName(), e);
		}
	}

	public T getExtension(String name) throws FileNotFoundException, InstantiationException,
			IllegalAccessException, ClassNotFoundException, IOException {
		return getExtension(name, null);
	}

	/**
	 * 按名取扩展，context 不为空时先读入 assets 中的扩展配置
	 */
	public T getExtension(String name, Context context) throws FileNotFoundException, InstantiationException,
			IllegalAccessException, ClassNotFoundException, IOException {
		// A null or empty name falls back to the @SPI default.
		if (name == null || name.length() == 0) {
			name = defaultName;
		}
		if (context != null) {
			// Must run before the cache lookup, so an entry overridden by the assets file is
			// cleared before it could be returned.
			loadAssets(context);
		}
		T instance = instances.get(name);
		if (instance != null) {
			return instance;
		}
		String className;
		synchronized (classNames) {
			className = classNames.get(name);
		}
		if (className == null) {
			throw new ClassNotFoundException("No extension named " + name + " for " + type.getName());
		}
		// Loaded and initialized with the interface's own class loader.
		Class<?> clazz = Class.forName(className, true, type.getClassLoader());
		// A configured class that does not implement the interface is reported as
		// ClassNotFoundException, not ClassCastException.
		if (!type.isAssignableFrom(clazz)) {
			throw new ClassNotFoundException(className + " does not implement " + type.getName());
		}
		// Two threads may both create an instance; putIfAbsent keeps the first, and both callers
		// get that one back from the map.
		instances.putIfAbsent(name, type.cast(clazz.newInstance()));
		return instances.get(name);
	}

	private void loadAssets(Context context) throws IOException {
		synchronized (classNames) {
			if (assetsLoaded) {
				return;
			}
			// Set before opening the file, so a missing file is not looked for again on later
			// calls.
			assetsLoaded = true;
			InputStream in;
			try {
				in = context.getAssets().open(SERVICES_DIR + type.getName());
			} catch (IOException e) {
				// 没有扩展配置文件时只用内置表
				return;
			}
			try {
				Properties properties = new Properties();
				properties.load(in);
				for (String key : properties.stringPropertyNames()) {
					// Keys and values are trimmed, and the cached instance for that name is
					// removed, so the next getExtension builds the class from the file.
					classNames.put(key.trim(), properties.getProperty(key).trim());
					instances.remove(key.trim());
				}
			} finally {
				// Closed in finally, so the stream is released even when properties.load throws.
				in.close();
			}
		}
	}
}
