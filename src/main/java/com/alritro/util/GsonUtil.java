package com.alritro.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Json 解析工具类
 */
public class GsonUtil {

	/**
	 * 创建不格式化输出的 Gson
	 * 
	 * @return Gson 实例
	 */
	public static Gson create() {
		return create(false);
	}

	/**
	 * 创建 Gson ，可以选择是否要格式化
	 * 
	 * @param isFormat 是否格式化输出
	 * @return Gson 实例
	 */
	public static Gson create(boolean isFormat) {
		// 不限于 expose 字段、不做复杂 MapKey 序列化、不改字段命名规则，
		// 序列化 null 值并使用固定的日期格式
		return create(false, false, "yyyy-MM-dd HH:mm:ss", false, isFormat, 1.0d);
	}

	private static Gson create(boolean isAnno, boolean isMapKey,
			String datePatt, boolean upperCase, boolean isFormat, double version) {
		GsonBuilder builder = new GsonBuilder();
		if (isAnno)
			builder.excludeFieldsWithoutExposeAnnotation(); // 不解析其他字段，只解析含有 expose 的字段
		if (isMapKey)
			builder.enableComplexMapKeySerialization(); // 支持 MapKey 为复杂对象的序列化
		// Null fields are written as JSON null instead of dropped. The pattern applies to Date
		// values.
		builder.serializeNulls().setDateFormat(datePatt); // 序列化 null 值并设置日期格式
		if (upperCase)
			builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
		if (isFormat)
			builder.setPrettyPrinting(); // 对json结果格式化.
		// With version 1.0, fields marked @Since above 1.0, or @Until at or below it, are skipped.
		builder.setVersion(version);
		Gson gson = builder.create();
		return gson;
	}
}
