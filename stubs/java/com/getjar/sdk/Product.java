/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

public class Product {
	private final String mProductId;
	private final int mAmount;

	protected Product(String productId, int amount) {
		mProductId = productId;
		mAmount = amount;
	}

	public String getProductId() {
		return mProductId;
	}

	public int getAmount() {
		return mAmount;
	}
}
