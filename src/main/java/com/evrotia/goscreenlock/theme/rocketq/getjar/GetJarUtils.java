/*
 * Derives a lowercased language and country key and a country code from the SIM country, falling
 * back to the device's default locale, and loads two country-keyed integer maps from XML resources
 * through a ThemeGetJarPriceParser. Each method catches failures in its lookups and returns a
 * value instead of throwing.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class GetJarUtils {
	private static final String PARST_COUNRTY_XML = "countries.xml";	
	
	/**
	 * Builds "language_country": for example, default language "en" with SIM country "US" gives
	 * "en_us". If the SIM lookup throws or yields null or empty, the country part comes from the
	 * default locale instead.
	 */
	public static String getLanguage(Context context){
		String country = null;
		try {
			TelephonyManager tep = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tep != null){
				country = tep.getSimCountryIso();
				if(country != null && !country.equals("")){
					country = String.format("%s_%s", Locale.getDefault().getLanguage().toLowerCase(), country.toLowerCase());
				}
			}
		} catch (Throwable e) {
		}
		if(country == null || country.equals("")){
			country = String.format("%s_%s", Locale.getDefault().getLanguage().toLowerCase(), Locale.getDefault().getCountry().toLowerCase());
		}
		return country == null ? "error" : country;
	}
	
	/**
	 * Returns the SIM country exactly as TelephonyManager reports it, without lowercasing.
	 * Otherwise it returns the lowercased default-locale country, which can be empty when the
	 * locale has no country.
	 */
	public static String getCountry(Context context){
		String country = null;
		try {
			TelephonyManager tep = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tep != null){
				country = tep.getSimCountryIso();
			}
		} catch (Throwable e) {
		}
		if(country == null || country.equals("")){
			country = Locale.getDefault().getCountry().toLowerCase();
		}
		return country == null ? "error" : country;
	}
	
	/**
	 * Hands a fresh map and the countries resource parser to ThemeGetJarPriceParser and returns
	 * that map, even if it is empty. A false result from the parser is only logged, so callers
	 * cannot tell a failed parse from an empty one.
	 */
	public static HashMap<String, Integer> getPriceByCountry(Context context){
		HashMap<String, Integer> list = new HashMap<String, Integer>();
		try {
			XmlResourceParser xmlParser = context.getResources().getXml(R.xml.countries);
			if(xmlParser!= null){
				ThemeGetJarPriceParser parser = new ThemeGetJarPriceParser() ;
				boolean isSuccess = parser.parserThemeXml(xmlParser,list);
				if (!isSuccess) {
					Log.e("TEST", "parse theme price fault-----");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	/**
	 * Same flow as getPriceByCountry, but it reads the countries_deadprice resource.
	 */
	public static HashMap<String, Integer> getDeadPriceByCountry(Context context){
		HashMap<String, Integer> list = new HashMap<String, Integer>();
		try {
			XmlResourceParser xmlParser = context.getResources().getXml(R.xml.countries_deadprice);
			if(xmlParser!= null){
				ThemeGetJarPriceParser parser = new ThemeGetJarPriceParser() ;
				boolean isSuccess = parser.parserThemeXml(xmlParser,list);
				if (!isSuccess) {
					Log.e("llx", "parse theme price fault-----");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
}
