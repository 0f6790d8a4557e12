package com.obvivex.npns.util;

/**
 * Conversions between the engine's numbers and the text the platform uses: timer ids in broadcast
 * actions, IPv4 addresses as numbers.
 */
public class NpnsConverter {

	/** The decimal number in the text, or -1 when it holds none. */
	public static int string2Int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static String int2String(int i) {
		return Integer.toString(i);
	}

	/** "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; 0 when the text is no IPv4 address. */
	public static long ip2Long(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long result = 0;
		for (String part : parts) {
			int b = string2Int(part);
			if (b < 0 || b > 255) {
				return 0;
			}
			result = (result << 8) | b;
		}
		return result;
	}
}
