/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

public class LicensableProduct extends Product {
	public LicensableProduct(String productId, String name, String description, int amount,
			int iconResId, License.LicenseScope scope) {
		super(productId, amount);
	}
}
