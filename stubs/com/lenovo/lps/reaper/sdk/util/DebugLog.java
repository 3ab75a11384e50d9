// Stand-in for the analytics SDK's debug log, which can't be had: it writes to android.util.Log
// only in test mode.
package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

public final class DebugLog {
	private static boolean testMode;

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static void debug(String tag, String message) {
		if (testMode) {
			Log.d(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable e) {
		if (testMode) {
			Log.e(tag, String.valueOf(message), e);
		}
	}
}
