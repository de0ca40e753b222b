/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import java.util.HashMap;
import java.util.Map;

public class RecommendedPrices {
	private final Map<Pricing, Integer> mPrices = new HashMap<Pricing, Integer>();

	void put(Pricing pricing, int price) {
		mPrices.put(pricing, price);
	}

	public Integer getRecommendedPrice(Pricing pricing) {
		return mPrices.get(pricing);
	}

	public int count() {
		return mPrices.size();
	}
}
