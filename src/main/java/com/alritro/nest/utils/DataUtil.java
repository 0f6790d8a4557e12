/*
 * Converts lists to and from Base64 text through Java serialization so they can be stored as
 * strings, and removes duplicates from a list. String2SceneList can only read text produced by
 * List2String. List2String succeeds only if every element is Serializable.
 */
package com.alritro.nest.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据转换工具: 列表与字符串(序列化+Base64)互转, 列表去重
 */
public class DataUtil {

	/**
	 * 将可序列化对象的列表转为 Base64 字符串, 便于存入 SharedPreferences
	 */
	public static <T> String List2String(List<T> list) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
		try {
			objectOut.writeObject(list);
		} finally {
			// Closing before toByteArray flushes the object stream's buffered bytes into byteOut;
			// reading the array first could give incomplete data.
			objectOut.close();
		}
		return Base64.encodeToString(byteOut.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 由 List2String 生成的字符串还原列表
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> String2SceneList(String listString)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		// The cast below is unchecked, so a wrong element type shows up only when the caller reads
		// an element.
		byte[] bytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
		ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (List<T>) objectIn.readObject();
		} finally {
			objectIn.close();
		}
	}

	/**
	 * 按 equals 去除重复项, 保留首次出现的顺序
	 */
	public static <T> List<T> removeDuplicate(List<T> list) {
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<T>();
		for (T item : list) {
			// contains is a linear scan, so the loop costs O(n²). For example, [a, b, a, c] gives
			// [a, b, c].
			if (!result.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
