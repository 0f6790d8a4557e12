/*
 * Reads the access origins from the config XML resource into compiled patterns on init and answers
 * whether a URL matches any of them; the list is static and shared, and both methods lock on the
 * class. Until init runs, or when the resource is missing, the list is empty and every URL is
 * refused.
 */
package com.alritro.meap.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alritro.meap.core.util.NSMeapLogger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 容器的地址白名单：res/xml/config.xml 的 access origin("*" 为任意地址，origin 中的 * 为不含 / ? # 的任意字符)，
 * 地址为 origin 本身或其下的路径时允许
 */
public class Config {

	private static final List<Pattern> whiteList = new ArrayList<Pattern>();

	public static synchronized void init(Context context) {
		// Cleared first so calling init again does not add duplicates.
		whiteList.clear();
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "access".equals(parser.getName())) {
					String origin = parser.getAttributeValue(null, "origin");
					if (origin != null) {
						StringBuilder regex = new StringBuilder();
						for (String part : origin.split("\\*", -1)) {
							regex.append(regex.length() == 0 ? "" : "[^/?#]*").append(Pattern.quote(part));
						}
						whiteList.add(Pattern.compile(regex + "([/?#].*)?", Pattern.CASE_INSENSITIVE));
					}
				}
			}
		} catch (Exception e) {
			NSMeapLogger.e("config.xml 读取失败: " + e);
		} finally {
			parser.close();
		}
	}

	public static synchronized boolean isUrlWhiteListed(String url) {
		for (Pattern pattern : whiteList) {
			// matches() requires the whole URL to fit, not just a prefix.
			if (pattern.matcher(url).matches()) {
				return true;
			}
		}
		return false;
	}
}
