/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

public class Pricing {
	private final int mBasePrice;

	public Pricing(int basePrice) {
		mBasePrice = basePrice;
	}

	public int getBasePrice() {
		return mBasePrice;
	}
}
