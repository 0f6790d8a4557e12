/*
 * Fills an Activity's fields by name through reflection, so a field called title gets
 * R.string.title or R.id.title without lookup code. Only non-static, non-final fields declared in
 * the app's own classes are considered. A field is set only while it is still null.
 */
package com.alritro.meap.core.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 界面字段注入：View 字段按字段名取同名id的控件，String 字段按字段名取同名字符串资源；已有值的字段不变
 */
public class NSMeapInjector {

	public void inject(Activity activity) {
		injectResource(activity);
		injectView(activity);
	}

	public void injectResource(Activity activity) {
		for (Field field : fields(activity)) {
			if (field.getType() == String.class) {
				// getIdentifier returns 0 when no resource has this name, and the field is then
				// left alone.
				int id = activity.getResources().getIdentifier(field.getName(), "string", activity.getPackageName());
				if (id != 0) {
					set(activity, field, activity.getString(id));
				}
			}
		}
	}

	public void injectView(Activity activity) {
		for (Field field : fields(activity)) {
			if (View.class.isAssignableFrom(field.getType())) {
				int id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
				// findViewById finds only views in the current layout, so views are injected only
				// when this runs after the layout is set.
				View view = id == 0 ? null : activity.findViewById(id);
				// The type check skips a view whose class does not fit the field, e.g. a TextView
				// found for an ImageView field.
				if (view != null && field.getType().isInstance(view)) {
					set(activity, field, view);
				}
			}
		}
	}

	/** 界面自身类(到平台基类之前)声明的非静态字段 */
	private static java.util.List<Field> fields(Activity activity) {
		java.util.List<Field> list = new java.util.ArrayList<Field>();
		// Walks up the class chain and stops at the first class in the android. or
		// com.alritro.meap.core. packages, so fields of platform base classes are never touched.
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("com.alritro.meap.core."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					list.add(f);
				}
			}
		}
		return list;
	}

	private static void set(Activity activity, Field field, Object value) {
		try {
			field.setAccessible(true);
			// An existing non-null value is kept, so calling inject twice does not overwrite
			// fields.
			if (field.get(activity) == null) {
				field.set(activity, value);
			}
		} catch (IllegalAccessException e) {
			NSMeapLogger.e("注入失败: " + field.getName());
		}
	}
}
