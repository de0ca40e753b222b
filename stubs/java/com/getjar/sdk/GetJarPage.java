/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The reward page. No page or gold account is here: showing it answers at once through the
 * context's receiver, RESULT_OK with the product id for a product that Licensing holds licensed,
 * else RESULT_CANCELED (the user left the page unpaid).
 */
public class GetJarPage {
	private static final String KEY_PRODUCT_ID = "productId";

	private final GetJarContext mContext;
	private Product mProduct;

	public GetJarPage(GetJarContext context) {
		mContext = context;
	}

	public void setProduct(Product product) {
		mProduct = product;
	}

	public void showPage() {
		Bundle data = new Bundle();
		if (mProduct != null && Licensing.isLicensed(mProduct.getProductId())) {
			data.putString(KEY_PRODUCT_ID, mProduct.getProductId());
			mContext.getReceiver().send(Activity.RESULT_OK, data);
		} else {
			mContext.getReceiver().send(Activity.RESULT_CANCELED, data);
		}
	}
}
