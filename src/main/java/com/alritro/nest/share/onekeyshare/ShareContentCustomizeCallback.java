package com.alritro.nest.share.onekeyshare;

import cn.sharesdk.framework.Platform;

/*** 
 * For your application to customize the content based on the share to embed 
 **/
public interface ShareContentCustomizeCallback {
	
	/**
	 * When a platform share a content, this method will be called
	 * @param platform current share platform
	 * @param paramsToShare customize it
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
	
}
