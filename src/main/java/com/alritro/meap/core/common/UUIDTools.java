/*
 * Produces random UUID strings with the hyphens removed, leaving 32 hex characters.
 */
package com.alritro.meap.core.common;

import java.util.UUID;

public class UUIDTools {

	public static String getUUIDRANDOM() {
		String uuid = UUID.randomUUID().toString();
		// 去掉“-”符号
		return uuid.replaceAll("-", "");
	}

}
