/*
 * A ResultReceiver that reports on the given Handler. When the result is RESULT_OK, it stores the
 * paid state through PurchaseStateManager, uploads a paid record, broadcasts paid=true with this
 * package's name, and finishes the activity. For any other result, and from uploadClickDialog, it
 * sends empty message 0 to the handler, which reopens the pay options. Each upload runs on a new
 * thread; the id saved by uploadClickDialog is added to every later record.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Takes GetJar's answer after its reward page, answers the host lock screen app with the
 * purchase state and uploads click and purchase statistics.
 */
public class RewardsReceiver extends ResultReceiver {
	private static final String TAG = "RewardsReceiver";
	public static final String ACTION_PURCHASE_STATE = "com.evrotia.goscreenlock.theme.purchase_state";

	// click types of the statistics records
	public static final int CLICK_DIALOG = 0;
	public static final int CLICK_GETJAR = 1;
	public static final int CLICK_AIB = 2;
	public static final int CLICK_SPON = 3;
	public static final int CLICK_TAPJOY = 4;

	private static final int NOT_PAID = 0;
	private static final int PAID = 1;

	/** "#"-separated pay options: 1 in-app billing, 2 SponsorPay, 3 Tapjoy, 4 GetJar. */
	public String mPayTypes = "4#1#2#3";
	public String mImei = null;
	/**
	 * Stays at -1 until a caller sets it; the paid record sends whatever value it holds at that
	 * moment.
	 */
	public int mFinalPrice = -1;

	private Handler mHandler;
	private Activity mActivity;
	private String mAndroidId;
	private PurchaseStateManager mPurchaseStateManager;
	private boolean mPaid = false;
	private String mId = null;

	public RewardsReceiver(Handler handler, Activity activity, String androidId,
			PurchaseStateManager manager) {
		super(handler);
		mHandler = handler;
		mActivity = activity;
		mAndroidId = androidId;
		mPurchaseStateManager = manager;
		// getDeviceId can throw without the phone permission, and catching Throwable keeps the
		// constructor going. A null or empty id then falls back to the Android id.
		try {
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			mImei = tm.getDeviceId();
		} catch (Throwable e) {
			LogUtil.w(TAG, "no device id: " + e);
		}
		if (mImei == null || mImei.equals("")) {
			mImei = androidId;
		}
	}

	/**
	 * mPaid is what sendBroadcastResponse reports. The manager's key is updated only when paid is
	 * true; passing false just clears the flag.
	 */
	public void updateKey(boolean paid) {
		mPaid = paid;
		if (paid) {
			mPurchaseStateManager.updateKey();
		}
	}

	public void sendBroadcastResponse() {
		Intent intent = new Intent(ACTION_PURCHASE_STATE);
		intent.putExtra("theme", mActivity.getPackageName());
		intent.putExtra("paid", mPaid);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Uploads one statistics record on the calling thread; a failed upload is logged and dropped.
	 */
	public void sendDataToServer(int clickType, int paidSucessed, int price) {
		// This blocks on the network, so it must stay off the main thread; upload() wraps it in a
		// thread of its own.
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			body.append("package=").append(encode(mActivity.getPackageName()));
			body.append("&androidid=").append(encode(mAndroidId));
			// Example body: package=...&androidid=...&country=...&clicktype=1&paid=1&price=-1,
			// with &id=... appended once an id is known.
			body.append("&country=").append(encode(GetJarUtils.getCountry(mActivity)));
			body.append("&clicktype=").append(clickType);
			body.append("&paid=").append(paidSucessed);
			body.append("&price=").append(price);
			if (mId != null) {
				body.append("&id=").append(encode(mId));
			}
			// The URL comes from PayId, as filled by XmlUtils.initData. Any failure here, an unset
			// URL included, ends in the catch below.
			connection = (HttpURLConnection) new URL(PayId.sStatisticsUrl).openConnection();
			// Limits of 5 s to connect and 5 s to read, so one record can block for about 10 s.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			LogUtil.i(TAG, "statistics " + body + " -> " + connection.getResponseCode());
		} catch (Exception e) {
			LogUtil.w(TAG, "statistics upload failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A null value is sent as an empty field, for example "androidid=".
	 */
	private static String encode(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * One new thread per record, with no order kept between records.
	 */
	private void upload(final int clickType, final int paid, final int price) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendDataToServer(clickType, paid, price);
			}
		}).start();
	}

	/**
	 * Uploads the opening of the pay options with the host's id, and opens them whether or not
	 * the upload works.
	 */
	public void uploadClickDialog(String id, int price) {
		// The id is saved before the upload starts, so this record and every later one carry it.
		mId = id;
		upload(CLICK_DIALOG, NOT_PAID, price);
		// Message 0 makes the handler open the pay options; this does not wait for the upload.
		mHandler.sendEmptyMessage(0);
	}

	public void uploadClickAIB(int price) {
		upload(CLICK_AIB, NOT_PAID, price);
	}

	public void uploadClickSpon(int price) {
		upload(CLICK_SPON, NOT_PAID, price);
	}

	public void uploadClickTapjoy(int price) {
		upload(CLICK_TAPJOY, NOT_PAID, price);
	}

	public void uploadSuccessAIB(int price) {
		upload(CLICK_AIB, PAID, price);
	}

	/**
	 * GetJar's answer after its reward page: RESULT_OK is a purchase; anything else opens the
	 * pay options again.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle data) {
		if (resultCode == Activity.RESULT_OK) {
			// The key is stored before the broadcast, so the host's later checks see the theme as
			// paid.
			updateKey(true);
			mPurchaseStateManager.removeShowRewards();
			upload(CLICK_GETJAR, PAID, mFinalPrice);
			sendBroadcastResponse();
			mActivity.finish();
		} else {
			// Any other code, for example RESULT_CANCELED, shows the options again.
			mHandler.sendEmptyMessage(0);
		}
	}
}
