/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

public class License {
	public enum LicenseScope {
		USER
	}
}
