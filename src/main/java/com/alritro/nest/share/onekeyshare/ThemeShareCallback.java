/*
 * Receives, for sharing, a map from each Platform to its String-keyed values.
 */
package com.alritro.nest.share.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	
	public void doShare(HashMap<Platform, HashMap<String, Object>> platformMap);
}
