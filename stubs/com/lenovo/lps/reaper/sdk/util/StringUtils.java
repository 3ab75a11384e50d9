// Stand-in for the analytics SDK's string helper, which can't be had: sanitize trims a value and
// drops its control characters, null staying null.
package com.lenovo.lps.reaper.sdk.util;

public final class StringUtils {
	public static String sanitize(String value) {
		return value == null ? null : value.replaceAll("\\p{Cntrl}", "").trim();
	}
}
