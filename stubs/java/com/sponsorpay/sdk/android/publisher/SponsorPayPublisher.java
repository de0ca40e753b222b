/* Stand-in for the SponsorPay publisher SDK, an offer wall that can't be had here. */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.publisher.OFFER_WALL";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_SHOULD_STAY_OPEN = "shouldStayOpen";
	public static final String EXTRA_APP_ID = "appId";

	/** The Intent that opens the offer wall, carrying the given values. */
	public static Intent getIntentForOfferWallActivity(Context context, String userId,
			boolean shouldStayOpen, String appId) {
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
		intent.putExtra(EXTRA_APP_ID, appId);
		return intent;
	}
}
