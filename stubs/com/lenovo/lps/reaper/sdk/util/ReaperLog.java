// Stand-in for the analytics SDK's own log, which can't be had: it writes to android.util.Log.
package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

public final class ReaperLog {
	private static final String TAG = "Reaper";

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
