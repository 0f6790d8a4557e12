package com.alritro.meap.core.dmo.support.json;

import com.google.gson.Gson;

public class GsonDataBeanParser {
	private Gson gson = new Gson();
	
	public <T> T doParse(String data, Class<T> clazz){
		return gson.fromJson(clearJsonKeyType(data), clazz);
	}
	
	/**
	 * <pre>
	 * 解决 Gson 无法解析 
	 * {"orderId.g":5.0,"pay.s":1,"files[]:[{"fileName.s":"hello","content.base64":"SGVsbG8gV29ybGQh"}]}
	 * 这类的Json
	 * 通过将 Json 中带 点号 的 key 类型字符串清除，来解决。
	 * <pre>
	 * 
	 * @param jsonStr
	 * @return <pre>
	 * 将 {"orderId.g":5.0,"pay.s":1,"files[]:[{"fileName.s":"hello","content.base64":"SGVsbG8gV29ybGQh"}]}
	 * 转为
	 * {"orderId":5.0,"pay":1,"files[]:[{"fileName":"hello","content.base64":"SGVsbG8gV29ybGQh"}]}
	 * <pre>
	 */
	public static String clearJsonKeyType(final String jsonStr){
		// [a-z]+ excludes digits, so a suffix like .base64 stays; the pattern is applied to the
		// whole text, string values included.
		return jsonStr.replaceAll("\\.[a-z]+\"", "\"");
	}
}
