/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import com.getjar.sdk.listener.RecommendedPricesListener;

import java.util.List;

/** No price service is here: each recommended price is the pricing's own base price. */
public class Localization {
	public Localization(GetJarContext context) {
	}

	public void getRecommendedPricesAsync(List<Pricing> prices, RecommendedPricesListener listener) {
		RecommendedPrices recommended = new RecommendedPrices();
		for (Pricing pricing : prices) {
			recommended.put(pricing, pricing.getBasePrice());
		}
		listener.recommendedPricesEvent(recommended);
	}
}
