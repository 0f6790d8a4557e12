/*
 * Holds the eleven light-app keys, the same names that CopyAssetsToLocalLightUtil.copy unpacks
 * from assets, listed in a different order.
 */
package com.alritro.nest.utils;

/**
 * (获取本地轻应用key数组)
 */

public class LocalLightAppKeysUtil {
	public static String[] appKeys = {"hrV7kec0Xxal3i16yuNMgCgO","4VhVepZHOdrpy7rd2CmW9Z2R","Z4v4dJ2l4bZhYzICZ5vY6FMq",
			"yvUZhN57cUrBEYARD53F33DA","X6sKW0RcqQdkfCW2seF8t9DW","2qQ33GJlwhxQwchpuLzrG7pW","U2lx4T8E2Bjgo7lry0nnVZcG",
			"k0vHjram4D154s5JRDVcYxPH","wYzRsJj0VChaRoDuDBiBF3NH","8F45OO3R7Thb3yHv4p1iCUqJ","EImY2REgPJuUjKg1g9ZxiC2h"};
}
