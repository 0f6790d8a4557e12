/*
 * Builds an uppercase initials string, taking pinyin from PingYinUtil for Han characters.
 */
package com.alritro.nest.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 取每个汉字拼音的首字母(大写), 非汉字字符原样保留(字母转大写), 例如 "张三" 得到 "ZS"
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String pinyin = PingYinUtil.toPinyinWords(String.valueOf(c)).trim();
				// Below API 29 the pinyin step returns the character unchanged, so the Han
				// character itself is appended. The fallback to c covers an empty result.
				result.append(pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : c);
			} else {
				result.append(Character.toUpperCase(c));
			}
		}
		return result.toString();
	}
}
