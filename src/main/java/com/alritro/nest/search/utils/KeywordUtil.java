/*
 * Colors each case-insensitive match of a keyword inside a text and returns the result as a
 * SpannableString.
 */
package com.alritro.nest.search.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alritro.meap.core.NSMeapApplication;

import java.util.Locale;

/**
 * 搜索关键字高亮
 */
public class KeywordUtil {

	/**
	 * 将文本中出现的关键字(不区分大小写)标为指定颜色
	 *
	 * @param colorRes 颜色资源id
	 * @param text     原文本, 为 null 时返回 null
	 * @param keyword  关键字, 为空时原样返回文本
	 */
	public static SpannableString matcherSearchTitle(int colorRes, String text, String keyword) {
		if (text == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		if (TextUtils.isEmpty(keyword)) {
			return spannable;
		}
		int color = NSMeapApplication.getAppContext().getResources().getColor(colorRes);
		// Both strings are lowercased with the default locale, and the match offsets found in the
		// lowercased text are applied to the original text.
		String lowerText = text.toLowerCase(Locale.getDefault());
		String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
		int start = lowerText.indexOf(lowerKeyword);
		while (start >= 0) {
			int end = start + lowerKeyword.length();
			spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Searching resumes at the end of the last match, so matches never overlap. "aaa" with
			// "aa" gives one span, 0-2; "Hello hello" with "HELLO" gives 0-5 and 6-11.
			start = lowerText.indexOf(lowerKeyword, end);
		}
		return spannable;
	}
}
