/* Stand-in for the Tapjoy SDK, an offer wall that can't be had here. */
package com.tapjoy.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class TapjoyConnect {
	public static final String ACTION_OFFERS = "com.tapjoy.sdk.android.publisher.OFFERS";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_SECRET_KEY = "secretKey";

	private static TapjoyConnect sInstance = null;

	private final Context mContext;
	private final String mAppId;
	private final String mSecretKey;

	private TapjoyConnect(Context context, String appId, String secretKey) {
		mContext = context;
		mAppId = appId;
		mSecretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(context, appId, secretKey);
		TapjoyLog.i("TapjoyConnect", "connect " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	/** Starts the offers screen in a new task, carrying the app id and key. */
	public void showOffers() {
		Intent intent = new Intent(ACTION_OFFERS);
		intent.putExtra(EXTRA_APP_ID, mAppId);
		intent.putExtra(EXTRA_SECRET_KEY, mSecretKey);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
