/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk.utilities;

public class StringUtility {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
