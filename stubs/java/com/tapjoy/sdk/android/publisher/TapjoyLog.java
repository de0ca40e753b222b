/* Stand-in for the Tapjoy SDK, an offer wall that can't be had here. */
package com.tapjoy.sdk.android.publisher;

import android.util.Log;

public class TapjoyLog {
	private static boolean sLogging = false;

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}

	static void i(String tag, String message) {
		if (sLogging) {
			Log.i(tag, message);
		}
	}
}
