/* Stand-in for the in-app billing helper: Play billing is not here. Only the members DialogActivity calls. */
package com.evrotia.goscreenlock.theme.rocketq.getjar.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Setup always succeeds. A SKU is owned, and its purchase flow succeeds, only after a test's own
 * call to setPurchased; otherwise the purchase flow reports that the user cancelled.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final Set<String> sPurchased = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String publicKey) {
	}

	public static synchronized void setPurchased(String sku, boolean purchased) {
		if (purchased) {
			sPurchased.add(sku);
		} else {
			sPurchased.remove(sku);
		}
	}

	private static synchronized boolean isPurchased(String sku) {
		return sPurchased.contains(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(new HashSet<String>(sPurchased));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (isPurchased(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"User canceled."), null);
		}
	}

	/**
	 * The purchase flow here answers at once, so no purchase of this helper's is ever pending.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
