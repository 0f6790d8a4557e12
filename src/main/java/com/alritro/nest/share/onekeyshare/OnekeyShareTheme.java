package com.alritro.nest.share.onekeyshare;

/** The theme supported by OnekeyShare for your application */
public enum OnekeyShareTheme {
	/**
	 * Adding or reordering constants changes ordinal values and values() order.
	 */
	CLASSIC,
	SKYBLUE,
}
