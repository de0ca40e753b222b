/*
 * Holds mutable static payment settings: base gold amounts for each provider, provider app ids and
 * tokens, a device id, a billing key and a statistics URL. The string fields stay null until
 * assigned.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

public class PayId {
	
	public static boolean sIsLog = false;
	public static int sBase_Gold_GetJar = 200;
	public static int sBase_Gold_Spon = 100;
	public static int sBase_Gold_TapJoy = 150;
	
	public static String IMEI;
	
	public static String APP_BILLING_SECURITY_KEY;
	public static String sAppid_TapJoy;
	public static String sToken_TapJoy;

	public static String sAppid_Spon;
	public static String sToken_Spon;
	
	public static String sAppid_GetJar;
	public static String sToken_GetJar;

	public static String sStatisticsUrl;
}
