/*
 * Converts Chinese characters to toneless lowercase pinyin for sorting, using the ICU
 * transliterator available from API 29; below that, text is only lowercased.
 */
package com.alritro.nest.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音(用于排序)
 */
public class PingYinUtil {

	/**
	 * Created on first use and reused; it is only reached through the synchronized toPinyinWords.
	 */
	private static Transliterator transliterator;

	/**
	 * 将字符串中的汉字转为不带声调的小写拼音, 其它字符保持不变, 例如 "张三a" 得到 "zhangsana"
	 */
	public static String getPingYin(String input) {
		if (input == null) {
			return "";
		}
		return toPinyinWords(input).replace(" ", "");
	}

	/**
	 * 逐字转换, 每个汉字的拼音之间以空格分隔
	 */
	static synchronized String toPinyinWords(String input) {
		if (Build.VERSION.SDK_INT < 29) {
			return input.toLowerCase();
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
		}
		return transliterator.transliterate(input);
	}
}
