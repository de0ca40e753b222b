/*
 * Both public methods copy attributes of the first element of res/xml/payid.xml into PayId's
 * static fields. getSettings leaves the parser on that element. An attribute that is absent yields
 * null for the string fields, and false for the log flag, because parseBoolean(null) is false.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the app's settings from res/xml/payid.xml into PayId.
 */
public class XmlUtils {
	private static final String TAG = "XmlUtils";

	public static void initData(Context context) {
		XmlResourceParser parser = getSettings(context);
		// When the file can't be read, PayId's fields keep their earlier values.
		if (parser == null) {
			return;
		}
		PayId.sAppid_GetJar = parser.getAttributeValue(null, "getjar_appid");
		PayId.sToken_GetJar = parser.getAttributeValue(null, "getjar_token");
		PayId.sAppid_Spon = parser.getAttributeValue(null, "spon_appid");
		PayId.sAppid_TapJoy = parser.getAttributeValue(null, "tapjoy_appid");
		PayId.sToken_TapJoy = parser.getAttributeValue(null, "tapjoy_key");
		PayId.APP_BILLING_SECURITY_KEY = parser.getAttributeValue(null, "billing_key");
		PayId.sStatisticsUrl = parser.getAttributeValue(null, "statistics_url");
		parser.close();
	}

	public static void getIsLog(Context context) {
		XmlResourceParser parser = getSettings(context);
		if (parser == null) {
			return;
		}
		PayId.sIsLog = Boolean.parseBoolean(parser.getAttributeValue(null, "log"));
		parser.close();
	}

	/**
	 * The parser standing on the settings element, or null when the file can't be read.
	 */
	private static XmlResourceParser getSettings(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.payid);
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			return parser;
		} catch (Exception e) {
			LogUtil.e(TAG, "can't read the settings", e);
			// Closed here because the caller only gets null and has nothing to close.
			parser.close();
			return null;
		}
	}
}
