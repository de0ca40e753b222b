/*
 * Forwards each call to the matching android.util.Log method while the static PRINT_LOG flag is
 * true. Otherwise it returns 0 and logs nothing.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.util.Log;

/**
 * Wrapper on Log implementation. Used to disable log when we need.
 */
public class LogUtil {
	/**
	 * Public and mutable, and every wrapper reads it on each call, so switching it at runtime
	 * takes effect on the next log call. It defaults to true.
	 */
	public static boolean PRINT_LOG = true;

	public static int v(String tag, String msg) {
		// Passes through Log's own return value when logging and returns 0 when suppressed.
		return PRINT_LOG ? Log.v(tag, msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return PRINT_LOG ? Log.v(tag, msg, tr) : 0;
	}

	public static int d(String tag, String msg) {
		return PRINT_LOG ? Log.d(tag, msg) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return PRINT_LOG ? Log.d(tag, msg, tr) : 0;
	}

	public static int i(String tag, String msg) {
		return PRINT_LOG ? Log.i(tag, msg) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return PRINT_LOG ? Log.i(tag, msg, tr) : 0;
	}

	public static int w(String tag, String msg) {
		return PRINT_LOG ? Log.w(tag, msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return PRINT_LOG ? Log.w(tag, msg, tr) : 0;
	}

	public static int w(String tag, Throwable tr) {
		return PRINT_LOG ? Log.w(tag, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return PRINT_LOG ? Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return PRINT_LOG ? Log.e(tag, msg, tr) : 0;
	}

}
