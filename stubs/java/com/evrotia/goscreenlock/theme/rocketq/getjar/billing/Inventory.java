/* Stand-in for the in-app billing helper: Play billing is not here. Only the members DialogActivity calls. */
package com.evrotia.goscreenlock.theme.rocketq.getjar.billing;

import java.util.Set;

public class Inventory {
	private final Set<String> mOwnedSkus;

	Inventory(Set<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku) {
		return mOwnedSkus.contains(sku);
	}
}
