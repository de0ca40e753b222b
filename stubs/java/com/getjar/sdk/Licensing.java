/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

import java.util.HashSet;
import java.util.Set;

/** Nothing is licensed unless a test's own call to setLicensed says so. */
public class Licensing {
	private static final Set<String> sLicensed = new HashSet<String>();

	public Licensing(GetJarContext context) {
	}

	public static synchronized void setLicensed(String productId, boolean licensed) {
		if (licensed) {
			sLicensed.add(productId);
		} else {
			sLicensed.remove(productId);
		}
	}

	static synchronized boolean isLicensed(String productId) {
		return sLicensed.contains(productId);
	}

	public void isUnmanagedProductLicensedAsync(String productId,
			IsUnmanagedProductLicensedListener listener) {
		listener.isUnmanagedProductLicensedEvent(productId, isLicensed(productId));
	}
}
