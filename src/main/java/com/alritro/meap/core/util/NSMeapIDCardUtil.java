/*
 * Checks the format of an ID card number in three steps: length and digits, then the birth date,
 * then, for 18-digit numbers only, the checksum. The first failing step returns its message, so
 * one call reports at most one problem.
 */
package com.alritro.meap.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：15位(全数字)或18位(前17位数字，末位校验码)，出生日期须有效且不晚于今天；
 * 通过时返回 "YES"，否则返回原因
 */
public class NSMeapIDCardUtil {

	/**
	 * Weight of each of the first 17 digits; CHECK maps the weighted sum mod 11 to the expected
	 * last character.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static String IDCardValidate(String idCard) {
		if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		String body = idCard.length() == 18 ? idCard.substring(0, 17) : idCard;
		if (!body.matches("[0-9]+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
		}
		// 18-digit numbers hold an 8-digit date at positions 6 to 13; 15-digit ones hold a 6-digit
		// date, taken as 19xx.
		String birthday = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
		// March.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			if (date.after(new Date())) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// e.g. a weighted sum of 100 gives 100 % 11 = 1, so the last character must be '0'; a
			// lowercase 'x' is accepted because of toUpperCase.
			if (Character.toUpperCase(idCard.charAt(17)) != CHECK[sum % 11]) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "YES";
	}
}
