/* Stand-in for the in-app billing helper: Play billing is not here. Only the members DialogActivity calls. */
package com.evrotia.goscreenlock.theme.rocketq.getjar.billing;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
